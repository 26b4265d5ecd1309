package com.eltavan.serialport;

/*
 *family interactive cmd format
 * header	    bakup		len		cmd1		cmd2/data       checksun   		 tail
 * 0xAD		0xDA/0xDB 	$len		direct/weight	XX              XX         		0xAF 0xFA
 * 
 */

public class CmdConstruct extends ParseUartData{	
	
	public byte[] SetSendCmdData(byte[] cmd,int ack)
	{
		// Seven bytes beyond cmd, so a 4-byte cmd gives an 11-byte frame.
		byte[] databuf=new byte[cmd.length+7] ;
		
		for (int i = 0; i < cmd.length ; i++) {
			databuf[i+4] = cmd[i];
		}
		
		databuf[0] = (byte) 0xAD;//head code
		//reply or resend cmd bakup 
		if (ack == 1) {
			databuf[1] = (byte) 0xDB;//reply
		} 
		else {
			databuf[1] = (byte) 0xDA;//no reply
		}
		databuf[2] = (byte) (cmd.length & 0xFF);
		databuf[3] = (byte) (databuf[2] - 1);
		databuf[cmd.length + 4] = super.chechSum(cmd);
		
		databuf[cmd.length + 5] = (byte) 0xAF;//tail code
		databuf[cmd.length + 6] = (byte) 0xFA;
		
		return databuf;
	}
	
}
