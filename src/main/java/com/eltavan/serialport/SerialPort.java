/*
 * Loads the serial_port3 native library when the class is initialized and exposes its static open,
 * read, write and close calls.
 */
package com.eltavan.serialport;

public class SerialPort {
	
	static{
		System.loadLibrary("serial_port3");
	}

	public native static int open(String devicePath, int baudrate);
	
	public native static int ReadAvalible(int handle);
	
	public native static byte[] Read();
    
	public native static int Write(byte[] buffer, int size);
	
	public native static void ClosePort(int handle);

}
