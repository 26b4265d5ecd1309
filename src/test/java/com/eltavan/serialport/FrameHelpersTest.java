/*
 * Checks the frame helpers against a fixed four-byte cmd (len 02, C0, A1, FF): a frame built by
 * CmdConstruct is read back by ParseUartData, and a frame built by ParseUartData survives a trip
 * through its hex string. The checksum byte 0D is 13, the set bits of C0 (2), A1 (3) and FF (8).
 */
package com.eltavan.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameHelpersTest {
	private static final byte[] CMD = {0x02, (byte) 0xC0, (byte) 0xA1, (byte) 0xFF};

	@Test
	public void cmdConstructFrameIsTakenByParseData() {
		byte[] frame = new CmdConstruct().SetSendCmdData(CMD, 0);
		ParseUartData parser = new ParseUartData();
		assertEquals("ADDA040302C0A1FF0DAFFA", parser.byte2HexString(frame));
		// ParseData fills both the ACK bytes and the cmd data from this one frame.
		parser.ParseData(frame);
		// set only when the checksum is right
		assertArrayEquals(CMD, parser.getGetAckData());
		assertEquals(0xC0, parser.getCmddata().getCmd1());
		assertEquals(0xA1, parser.getCmddata().getCmd2());
	}

	@Test
	public void hexStringRoundTrip() {
		ParseUartData parser = new ParseUartData();
		// Built with 1 this frame starts AD DB 00 04, unlike the AD DA 04 03 frame above.
		byte[] frame = parser.SetSendCmdData(CMD, 1);
		assertEquals("ADDB000402C0A1FF0DAFFA", parser.byte2HexString(frame));
		// Turning the upper-case hex string back into bytes must give the same eleven bytes.
		assertArrayEquals(frame, parser.HexString2Bytes(parser.byte2HexString(frame)));
	}
}
