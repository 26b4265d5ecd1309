/*
 * Runs a background service that owns the serial port. onCreate opens /dev/ttyS0 at 19200 baud,
 * writes the MESON_TO_TV frame twice, and starts a thread that polls the port every 500 ms. Each
 * received buffer goes through onDataReceived, which lets ParseUartData parse it, switches the
 * keyboard and mouse settings from the parsed command, may forward the last key code, and stores
 * the value of ParseCmdData.EchoUartCmd in a static field. Bound clients reach sendKeycode2Tv,
 * sendData2Tv and that stored value through ServiceStub. SendData and onDataReceived are
 * synchronized on the service because both use the shared four-byte cmd array.
 */
package com.eltavan.uartservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindowManager;

import com.eltavan.serialport.GetCmdData;
import com.eltavan.serialport.ParseCmdData;
import com.eltavan.serialport.ParseUartData;
import com.eltavan.serialport.SerialPort;

import java.lang.ref.WeakReference;

public class UartService extends Service {
	private static final String TAG = "UartService";

	public static final Intent ACTION_START = null;
	
	private ReadThread mReadThread;
	private int keycode;
	private volatile boolean threadDisable;//stops the read thread when true
	/**
	 * Fetched when the service object is constructed; SendKey2Tv uses it to read the last key
	 * code.
	 */
	private IWindowManager mIWindowManager = IWindowManager.Stub.asInterface(ServiceManager.getService("window"));
	private static final String SerialDev="/dev/ttyS0";
	
	public ParseUartData uartData=new ParseUartData();//串口发送和接收关联类
	public ParseCmdData parseCmdData=new ParseCmdData();
	
	//key code which send from M1 to tv by uart
	//all the keycode string stands for MesonHost to other slave type as Tv,Box...
	public static final int MESON_TO_TV = 0xA1;
	public static final int MESON_TO_TVSOURCE = 0xB0;
	public static final int MESON_IS_HOST = 0xA2;
	public static final int MESON_IS_SLAVE = 0xA3;

	public static final int TV_TIMERMENU_SHOW = 0xd2;
	public static final int TV_TIMERMENU_HIDE = 0xd4;
	public static final int TV_MENUSHOW = 0xd0;
	public static final int TV_MENUHIDE = 0xd1;
	
	public static final int LANGUAGE_CN = 0xA4;
	public static final int LANGUAGE_EN = 0xA5;

	//interactive command between M1 and TV
	public static final int HUASHU_OPEN = 0xd5;
	public static final int HUASHU_CLOSE = 0xd6;

	public static final int CLOSE_3D = 0xf0;
	public static final int LEFTRIGHT_3D = 0xf1;
	public static final int UPDOWN_3D = 0xf2;
	////////////////////////////////////////////////////////////////////
	public int sendData2Tv(int cmdtype){  
		// Maps cmdtype 1 to 6 onto one command byte each, always with value 255 and one write;
		// e.g. cmdtype 3 sends LANGUAGE_EN. Any other cmdtype writes nothing and returns 0.
		return cmdtype==1?SendData(MESON_TO_TVSOURCE,255,1):
			(cmdtype==2?SendData(LANGUAGE_CN,255,1):
			(cmdtype==3?SendData(LANGUAGE_EN,255,1):
			(cmdtype==4?SendData(CLOSE_3D,255,1):
			(cmdtype==5?SendData(LEFTRIGHT_3D,255,1):
			(cmdtype==6?SendData(UPDOWN_3D,255,1):0)))));
	}	
	
	public static final int MESON_KEYCODE = 0xD3;
	public int sendKeycode2Tv(int keycode) {  
		// Only keycode 2 sends a frame, and that frame carries the fixed value 255, not the key
		// code; other values return 0 without writing.
		return keycode==2?SendData(MESON_KEYCODE,255,1):0;
	}	
	//////////////////////////////////////////////////////////////////////////////

	//result of the last serial write
	private static int SendCmdOk;
	//last result of EchoUartCmd, read by clients
	private static int lastTvCmdCode=0x00;
	
	private int fd;
	
	/**
	 * SendData overwrites this array on each send, and onDataReceived passes the same array to
	 * uartData, so a valid received frame's bytes are written into it.
	 */
	private byte[] cmd= new byte[4];
	
	//enable or disable keyboard and mouse by command from tv
	public void ControlInput(GetCmdData getcmd) {
		Log.d(TAG, "ControlInput");
		int cmd1=getcmd.getCmd1();
		int cmd2=getcmd.getCmd2();
		System.out.println(cmd1);
		System.out.println(cmd2);
		// Only commands whose cmd1 byte is 0xC0 (192) are acted on, the same cmd1 that SendData
		// puts in its own frames.
		if(cmd1==192)
		switch (cmd2) 
		{
			// The slave and show codes write 0 to both input settings, and the host and hide codes
			// write 1. Any other cmd2 leaves them unchanged.
			case MESON_IS_SLAVE:			
			case TV_MENUSHOW:
			case TV_TIMERMENU_SHOW:
				// disable keyboard
				Settings.System.putInt(getContentResolver(), "inputdev.enable.keyboard", 0);
				// disable mouse
				Settings.System.putInt(getContentResolver(), "inputdev.enable.mouse", 0);

				Log.d(TAG, "disable input device");
				break;
			case MESON_IS_HOST:
			case TV_TIMERMENU_HIDE:
			case TV_MENUHIDE:
				Settings.System.putInt(getContentResolver(), "inputdev.enable.keyboard", 1);
				Settings.System.putInt(getContentResolver(), "inputdev.enable.mouse", 1);
				Log.d(TAG, "enable input device");

				break;
		default:
		}
	
	}
	////////////////////////////////////////////////////////////////////////////

		private final IBinder binder = new ServiceStub(this);
	

	
	@Override
	public IBinder onBind(Intent arg0) {
		Log.v(TAG, "in  onBind(Intent arg0)");
		return binder;
	}

	/**
	 * Holds the service through a WeakReference, so the stub does not by itself keep the service
	 * reachable.
	 */
	static class ServiceStub extends MyUartService.Stub {
		WeakReference<UartService> mService; 
		
		ServiceStub(UartService service) {
			mService = new WeakReference<UartService>(service);
		}
		
		public int sendKeycode(int keycode) throws RemoteException {
			return mService.get().sendKeycode2Tv(keycode);
		}	
		
		public int sendData(int cmdtype) throws RemoteException {
			return mService.get().sendData2Tv(cmdtype);
		}
		
		public int revieverData() throws RemoteException {         	
			return UartService.revieverTvData();
		}	
	}

	public static int revieverTvData() {
		return lastTvCmdCode;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Begin!!!");		  
        
        fd = SerialPort.open(SerialDev, 19200);

        // The last argument of SendData is a repeat count, so this frame is written twice.
        SendData(MESON_TO_TV,255,2);
        
		mReadThread = new ReadThread();
		mReadThread.start();
				
	}

	public int SendKey2Tv() {
		int ret = 0;
		try {
			// If this call throws, keycode keeps its previous value, which is 0 only before the
			// first successful call.
			keycode = mIWindowManager.getLastInputKeycode();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (keycode!=0) {
			
			Log.d(TAG,"get M1 press keycode ");
			System.out.println(keycode);
			// SendData casts the key code to one byte, so codes above 255 lose their high bits;
			// e.g. 300 is sent as 44.
			ret=SendData(MESON_KEYCODE,keycode,1);//////get current key code,send 1Cycle
			Log.d(TAG, "close shortcut menu of tv");
			}
		return ret;
		
	}
	
	
	/**
	 * Frames the payload 0x02, 0xC0, cmdData, value through SetSendCmdData with ack 0 (byte 1 is
	 * 0xDA), an 11-byte frame, and writes it i times. Returns the last write's result, or the
	 * previous SendCmdOk when i is 0.
	 */
	public synchronized int SendData(int cmdData,int value,int i) {

		cmd[0] = 0x02;
		cmd[1] = (byte) 0xc0;
		cmd[2] =(byte) cmdData;
		cmd[3] =(byte) value;
		
		for(int t=0;t<i;t++)
		SendCmdOk=SerialPort.Write(uartData.SetSendCmdData(cmd,0),uartData.SetSendCmdData(cmd,0).length);
		return SendCmdOk;
		
	}


	protected synchronized int onDataReceived(byte[] buffer, int size) {
		
		// Setting cmd and its hex string first makes them the reference that an incoming ACK is
		// compared with; a mismatched ACK resends these bytes.
		uartData.setCmdData(cmd);//put cmd array for reply
		uartData.setCmdStr();
		uartData.ParseData(buffer);
		
		
		// If the buffer held no valid frame, getCmddata still returns the previously parsed
		// values, and ControlInput applies them again.
		ControlInput(uartData.getCmddata());
		
		if (1 == parseCmdData.getKeyflag()) {
			Log.d(TAG,"read keycode");
			int written=SendKey2Tv();//get keycode
			Log.d(TAG,"writed keycode to com");
			// 11 is the frame length for a four-byte payload (4 + 7). The flag is cleared only
			// when the write returns that length; otherwise the next received buffer tries again.
			if(11==written)
			parseCmdData.setKeyflag(0);
		}

		return parseCmdData.EchoUartCmd(uartData.getCmddata());

	}
		
	private class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			Log.d(TAG, "Creat Serial Read Thread!!!");
			// threadDisable is volatile, so the write in onDestroy is seen here. The loop can
			// still sleep up to 500 ms and handle one read before it exits.
			while (!threadDisable) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
					// size is only tested for > 0. onDataReceived gets the whole array from Read,
					// and ParseData checks only start offsets below its length minus 10.
					int size = SerialPort.ReadAvalible(33);

					if (size > 0) {
						byte[] buffer = SerialPort.Read();
						lastTvCmdCode=onDataReceived(buffer, size);
	
					}

			}

		}

	}
	
	@Override
	public void onLowMemory() {
		Log.v(TAG, "in  onLowMemory()");
		super.onLowMemory();
	}


	public void onRebind(Intent intent) {
		Log.v(TAG, "in  onRebind(Intent intent)");
		super.onRebind(intent);
	}

	
	
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "in  onStart(Intent intent, int startId)");
		super.onStart(intent, startId);
	}

	public boolean onUnbind(Intent intent) {
		Log.v(TAG, "in  onUnbind(Intent intent)");
		return super.onUnbind(intent);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loop reads this only at its next check, so the port is closed once the thread has ended.
		threadDisable = true;
		try {
			mReadThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		SerialPort.ClosePort(fd);
		Log.d(TAG, "on destroy");
	}

}
