package com.eltavan.serialport;

/*
 * The four bytes of the last cmd parsed: len, cmd1 (direct/weight), cmd2 (code), value.
 */
public class GetCmdData {
	private int cmdlen;
	private int cmd1;
	private int cmd2;
	private int val;

	public void setCmdlen(int cmdlen) {
		this.cmdlen = cmdlen;
	}
	public void setCmd1(int cmd1) {
		this.cmd1 = cmd1;
	}
	public int getCmd1() {
		return cmd1;
	}
	public void setCmd2(int cmd2) {
		this.cmd2 = cmd2;
	}
	public int getCmd2() {
		return cmd2;
	}
	public void setVal(int val) {
		this.val = val;
	}
}
