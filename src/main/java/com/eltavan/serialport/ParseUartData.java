package com.eltavan.serialport;

import android.util.Log;

import java.util.Arrays;

/*
 *family interactive cmd format
 * header	    bakup		len		cmd1		cmd2/data       checksun   		 tail
 * 0xAD		0xDA/0xDB 	$len		direct/weight	XX              XX         		0xAF 0xFA
 * 
 */

public class ParseUartData{
	private static final String TAG = "ParseUartData";
	
	private  final  int  datalen=4;
	/**
	 * Fixed at datalen bytes until setCmdData replaces it; ParseData then writes into the caller's
	 * array.
	 */
	public byte[] cmd=new byte[datalen];
	public byte[] ACK_cmd=new byte[datalen];
	
	private byte[] getAckData = null;
	private String CmdStr="00000000";
	private String ACK_CmdStr="00000000";
	//get cmd struct data
	public GetCmdData getCmdData=new GetCmdData();
	
	////for get tv cmds and ack,not only param cmds
	public ParseUartData() {
		super();
	}
	////for send cmds normal --header+bakup+len,...+check_sum+tail code
	public byte[] SetSendCmdData(byte[] cmd,int ack)//ack=1
	{
		// For cmd {02 C0 A1 FF} and ack 0 this gives AD DA 00 04 02 C0 A1 FF 0D AF FA.
		byte[] databuf= new byte[cmd.length+7];
		
		databuf[0] = (byte) 0xAD;//head code
		//reply or resend cmd bakup 
		if (ack == 1) {
			databuf[1] = (byte) 0xDB;//reply
		} else {
			databuf[1] = (byte) 0xDA;//no reply
		}
		databuf[2] = 0x00;
		databuf[3] = (byte) (cmd.length & 0xFF);
		
		for (int i = 0; i < cmd.length; i++) {
			databuf[i+4] = cmd[i];
		}
		databuf[cmd.length + 4] = chechSum(cmd);
		
		databuf[cmd.length + 5] = (byte) 0xAF;//tail code
		databuf[cmd.length + 6] = (byte) 0xFA;
		
		return databuf;

	}
	
	public void ParseData(byte[] data) {
		
		// A frame spans 11 bytes from cnt, so the last start is length-11; shorter buffers are not
		// scanned.
		for (int cnt = 0; cnt < (data.length-10) ; cnt++) {
			
			// 0xAD 0xDA opens a command frame, which is echoed back under 0xDB.
			int headcode = ((byte2int(data[cnt]) == 173) & (byte2int(data[cnt+1]) == 218))?1:0;
			if (0 != headcode)
			{
				Log.d(TAG, "headcode ok");
				if ((0xFF) == byte2int(data[cnt+2]))////////////////for resend cmd
				{
					Log.d(TAG, "Tv repeat send cmd!");
				}
				
				int backcode = ((byte2int(data[cnt + 5 + datalen]) == 175) & (byte2int(data[cnt + 6 + datalen]) == 250))?1:0;
				if (0 != backcode)
				{
					// The checksum byte at cnt+8 counts bits of cmd bytes cnt+5 to cnt+7 only.
					if (byte2int(data[cnt + 4 + datalen]) == chechSum(Arrays.copyOfRange(data, cnt + 4, cnt + 4 + datalen))) //check sum ok,send data back,else discard this data
					{
						// Bytes cnt+4 to cnt+7 are the cmd; they land in cmd and getCmdData only
						// after the checksum test.
						cmd[0] = data[cnt + 4];
						getCmdData.setCmdlen(byte2int(data[cnt + 4]));
						cmd[1] = data[cnt + 5];
						getCmdData.setCmd1(byte2int(data[cnt + 5]));
						cmd[2] = data[cnt + 6];
						getCmdData.setCmd2(byte2int(data[cnt + 6]));
						cmd[3] = data[cnt + 7];
						getCmdData.setVal(byte2int(data[cnt + 7]));
						Log.d(TAG, "receive valid dataframe from tv");
						setGetAckData(cmd);
						CmdStr = byte2HexString(cmd);//反馈重传cmd，用于比较 with ACK data 
						SetCmdData(getCmdData);//反馈到上一层
						Log.d("cmd=",CmdStr);
						SerialPort.Write(SetSendCmdData(cmd,1),SetSendCmdData(cmd,1).length);
						
					} else {
						Log.d(TAG, "check sum err!");
					}
				
					Log.d(TAG, "backcode ok");
				} else {
					Log.d(TAG, "backcode err");
				}

			}//组包OK
			
			//reply ACK
			int Ackcode = ((byte2int(data[cnt]) == 173) & (byte2int(data[cnt+1]) == 219))?1:0;
			if (0 != Ackcode) {
				Log.d(TAG, "get ACK headcode ok");
		
				int backcode = ((byte2int(data[cnt + 5 + datalen]) == 175) & (byte2int(data[cnt + 6 + datalen]) == 250))?1:0;
				if (0 != backcode)
				{
					if (byte2int(data[cnt + 4 + datalen]) == chechSum(Arrays.copyOfRange(data, cnt + 4, cnt + 4 + datalen))) //check sum ok,else discard this data
					{
						ACK_cmd=SettingCmdData(data,datalen,cnt);

						ACK_CmdStr = byte2HexString(ACK_cmd);////TV返回握手信息，用于判断对比
						Log.d("cmd=",CmdStr);
						Log.d("ACK cmd=",ACK_CmdStr);
						Log.d(TAG, "receive valid ACK dataframe from tv");
						// A match means the tv echoed the last cmd; otherwise cmd is resent under
						// 0xDA.
						if (ACK_CmdStr.equals(CmdStr)) {
							Log.d(TAG, " tv receive valid dataframe from M1");//M1发送，TV返回OK										
						} else {
							SerialPort.Write(SetSendCmdData(cmd,0),SetSendCmdData(cmd,0).length);
						}
					} else {
						Log.d(TAG, "ACK check sum err!");
					}
				
					Log.d(TAG, " ACK backcode ok");
				} else {
					Log.d(TAG, "ACK backcode err");
				}

			}//reply Ack define end
			
			
		}
	}
	/**
	 * Reads len bytes from offset+4; len must be at least 3, and the fourth is taken only when len
	 * equals datalen.
	 */
	public  byte[] SettingCmdData(byte[] s,int len,int offset)
	{
		byte[] Cmd = new byte[len];
		Cmd[0] = s[4 + offset];
		getCmdData.setCmdlen(byte2int(s[4 + offset]));
		Cmd[1] = s[5 + offset];
		getCmdData.setCmd1(byte2int(s[5 + offset]));
		Cmd[2] = s[6 + offset];
		getCmdData.setCmd2(byte2int(s[6 + offset]));
		if (datalen == len) {
					Cmd[3] = s[7 + offset];
					getCmdData.setVal(byte2int(s[7 + offset]));
			}
		return Cmd;
	}

	
	//count of set bits in all bytes but the first
	public byte chechSum(byte[] data) {
		
		// For a 4-byte cmd at most 24 bits are set, so the signed result equals the unsigned frame
		// byte; C0, A1, FF give 2+3+8 = 13.
		byte c_chk = 0;
		for (int cnt = 1; cnt < data.length; cnt++) {
			int it = byte2int(data[cnt]);
			for (int i = 0; i < 8; i++) {
				if ((it & (1 << i)) != 0){
				c_chk ++;}
			}
		}
		return c_chk;
	}
	

	
	public static int byte2int(byte res) {
		// (byte)0xAD gives 173 here, not -83.
		return res & 0xff;
	}
	
	public String byte2HexString(byte[] b) {

		char[] rets = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A',
				'B', 'C', 'D', 'E', 'F' };

		char[] newChar = new char[b.length*2];

		for (int i = 0; i < b.length; i++) {

			newChar[i*2] = rets[(b[i] & 0xf0) >> 4];

			newChar[i*2 + 1] = rets[b[i] & 0xf];
		}
		return new String(newChar);
	}

	
	/*
	 * 合并两个byte为一个byte
	 */
	public byte uniteBytes(byte src0, byte src1) {
		// Each byte must be one ASCII hex digit or Byte.decode throws; '4' and '1' give 0x41.
		byte _b0 = Byte.decode("0x" + new String(new byte[]{src0})).byteValue();
		_b0 = (byte)(_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[]{src1})).byteValue();
		return (byte)(_b0 | _b1);
	}

	/**
	 * 16进制串转换成字节数组
	 * 
	 * @param src  串
	 * @return byte[]
	 */
	public byte[] HexString2Bytes(String src) {
		byte[] tmp = src.getBytes();
		byte[] ret = new byte[tmp.length / 2];
		for (int i = 0; i < ret.length; i++)
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		return ret;
	}
	public void SetCmdData(GetCmdData cmddata)
	{
		getCmdData=cmddata;
	}
	public GetCmdData getCmddata() {
		return getCmdData;
	}
	public void setCmdData(byte[] CmdData) {
						cmd = CmdData;
	}
	public void setCmdStr() {
		CmdStr = byte2HexString(cmd);
	}
	public void setGetAckData(byte[] getAckData) {
		this.getAckData = getAckData;
	}
	public byte[] getGetAckData() {
		return getAckData;
	}

	}
