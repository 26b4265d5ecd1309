package com.eltavan.serialport;

/*
 * Makes the code of the last cmd read from the tv, and raises keyflag when the tv asks for the
 * box's key code.
 */
public class ParseCmdData {
	private static final int CMD_DIRECT = 0xC0;
	private static final int MESON_KEYCODE = 0xD3;

	//1: the service sends its last key code at the next data read
	private int keyflag;

	public int getKeyflag() {
		return keyflag;
	}
	public void setKeyflag(int keyflag) {
		this.keyflag = keyflag;
	}

	//the code (cmd2) of a cmd whose cmd1 is 0xC0, else 0
	public int EchoUartCmd(GetCmdData cmddata) {
		if (cmddata.getCmd1() != CMD_DIRECT)
			return 0;
		if (cmddata.getCmd2() == MESON_KEYCODE)
			keyflag = 1;
		return cmddata.getCmd2();
	}
}
