/*
 * Checks EchoUartCmd on its own, with cmd data built by hand rather than parsed from a frame.
 */
package com.eltavan.serialport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseCmdDataTest {
	/**
	 * Sets only cmd1 and cmd2, the two fields EchoUartCmd reads.
	 */
	private static GetCmdData cmd(int cmd1, int cmd2) {
		GetCmdData data = new GetCmdData();
		data.setCmd1(cmd1);
		data.setCmd2(cmd2);
		return data;
	}

	@Test
	public void echoGivesTheCodeOfC0CmdsAndRaisesKeyflagOnD3() {
		ParseCmdData parse = new ParseCmdData();
		assertEquals(0xB6, parse.EchoUartCmd(cmd(0xC0, 0xB6)));
		assertEquals(0, parse.getKeyflag());
		// D3 under a cmd1 other than C0 gives 0 and leaves keyflag down.
		assertEquals(0, parse.EchoUartCmd(cmd(0xC1, 0xD3)));
		assertEquals(0, parse.getKeyflag());
		assertEquals(0xD3, parse.EchoUartCmd(cmd(0xC0, 0xD3)));
		assertEquals(1, parse.getKeyflag());
	}
}
