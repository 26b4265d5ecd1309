/*
 * Each test builds a socat pty pair through TvLine, which needs socat and SERIAL_PORT_DEV, creates
 * the service on the box's end, and first reads the 22 bytes it sends at start. The test then
 * plays the TV: it writes frames and checks the replies, the keyboard and mouse settings, the
 * binder's calls and what destroy leaves behind. After each test the service is destroyed unless
 * the test already did so, and the line is closed.
 */
package com.eltavan.uartservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.eltavan.serialport.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.IntStream;

/** The service as Android creates it, with the TV on the far end of the line. */
@RunWith(RobolectricTestRunner.class)
public class UartServiceTest {
	/**
	 * The same bytes as frame(0xDA, 0xA1, 0xFF): its checksum 0D is 2 + 3 + 8 set bits.
	 */
	private static final int[] MESON_TO_TV_FRAME = {0xAD, 0xDA, 0x00, 0x04, 0x02, 0xC0, 0xA1, 0xFF, 0x0D, 0xAF, 0xFA};

	private TvLine tv;
	private ServiceController<UartService> service;
	/** What the TV read of the service's start. */
	private int[] started;

	/** AD, DA or DB, 00, 04, cmd 02 C0 code value, the bits set in C0 code value, AF FA. */
	static int[] frame(int kind, int code, int value) {
		// The 0x02 len byte is not counted; for code B6 and value 01 the sum is 2 + 5 + 1 = 8.
		int sum = Integer.bitCount(0xC0) + Integer.bitCount(code) + Integer.bitCount(value);
		return new int[] {0xAD, kind, 0x00, 0x04, 0x02, 0xC0, code, value, sum, 0xAF, 0xFA};
	}

	static int[] concat(int[]... frames) {
		return Arrays.stream(frames).flatMapToInt(IntStream::of).toArray();
	}

	/**
	 * Polls up to 150 times at 20 ms, about 3 s, and returns without failing, so the assert after
	 * it reports a timeout.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++)
			Thread.sleep(20);
	}

	@Before
	public void start() throws Exception {
		tv = new TvLine();
		service = Robolectric.buildService(UartService.class).create();
		// Two 11-byte frames, taken here so that later reads see only what the tests cause.
		started = tv.read(22, 3000);
	}

	@After
	public void stop() throws Exception {
		// The destroy test has already destroyed the service and set this field to null.
		if (service != null)
			destroy();
		tv.close();
	}

	private void destroy() {
		service.destroy();
		service = null;
	}

	private static List<Thread> readThreads() {
		List<Thread> threads = new ArrayList<>(Thread.getAllStackTraces().keySet());
		// Keeps only threads whose class is UartService's nested ReadThread, found by name.
		threads.removeIf(t -> !t.getClass().getName().equals(UartService.class.getName() + "$ReadThread"));
		return threads;
	}

	@Test
	public void startSendsMesonToTvTwice() {
		assertArrayEquals(concat(MESON_TO_TV_FRAME, MESON_TO_TV_FRAME), started);
	}

	@Test
	public void tvCommandIsAnsweredUnderDbUnlessItsChecksumIsWrong() throws Exception {
		int[] wrong = frame(0xDA, UartService.MESON_IS_SLAVE, 0xFF);
		// One above the right checksum, so the frame must be dropped and get no reply within 1 s.
		wrong[8]++;
		tv.write(wrong);
		assertEquals(0, tv.read(11, 1000).length);
		// nor does it switch the keyboard off
		assertEquals(-1, Settings.System.getInt(service.get().getContentResolver(), "inputdev.enable.keyboard", -1));
		tv.write(frame(0xDA, 0xB6, 0x01));
		// A good DA frame is answered with the same code, value and checksum under DB.
		assertArrayEquals(frame(0xDB, 0xB6, 0x01), tv.read(11, 3000));
	}

	@Test
	public void keyboardAndMouseFollowTheTv() throws Exception {
		ContentResolver settings = service.get().getContentResolver();
		// Packs both settings into one number: 0 means both off, 11 both on, and -11 both unset.
		Callable<Integer> both = () -> Settings.System.getInt(settings, "inputdev.enable.keyboard", -1) * 10
				+ Settings.System.getInt(settings, "inputdev.enable.mouse", -1);
		tv.write(frame(0xDA, UartService.MESON_IS_SLAVE, 0xFF));
		await(() -> both.call() == 0);
		assertEquals(0, (int) both.call());
		tv.write(frame(0xDA, UartService.MESON_IS_HOST, 0xFF));
		await(() -> both.call() == 11);
		assertEquals(11, (int) both.call());
	}

	@Test
	public void tvAckOfAnotherCmdMakesTheBoxSendItsLastCmdAgain() throws Exception {
		// the right ACK is taken silently, so the resend comes before the answer to the command
		tv.write(concat(frame(0xDB, 0xA1, 0xFF), frame(0xDB, 0xA2, 0xFF), frame(0xDA, 0xB6, 0x01)));
		// DB A1 matches the cmd sent at start, while DB A2 does not, so the start frame comes
		// again before the DB answer to B6.
		assertArrayEquals(concat(MESON_TO_TV_FRAME, frame(0xDB, 0xB6, 0x01)), tv.read(22, 3000));
	}

	@Test
	public void binderSendsCmdsAndKeycodeAndGivesTheLastCode() throws Exception {
		MyUartService binder = MyUartService.Stub.asInterface(service.get().onBind(new Intent("com.eltavan.uartservice.MyUartService")));
		// Types 1 to 6 select these codes in order, each sent as a DA frame with value FF and 11
		// bytes written.
		int[] codes = {0xB0, 0xA4, 0xA5, 0xF0, 0xF1, 0xF2};
		for (int type = 1; type <= 6; type++) {
			assertEquals(11, binder.sendData(type));
			assertArrayEquals(frame(0xDA, codes[type - 1], 0xFF), tv.read(11, 3000));
		}
		// Type 7 and keycode 3 send nothing and return 0; keycode 2 sends code D3.
		assertEquals(0, binder.sendData(7));
		assertEquals(0, binder.sendKeycode(3));
		assertEquals(11, binder.sendKeycode(2));
		assertArrayEquals(frame(0xDA, 0xD3, 0xFF), tv.read(11, 3000));

		tv.write(frame(0xDA, 0xB6, 0x01));
		// The code is set as the TV's frame is read, outside this thread, so it is polled for.
		await(() -> binder.revieverData() == 0xB6);
		assertEquals(0xB6, binder.revieverData());
	}

	@Test
	public void destroyClosesThePortAndEndsTheReadThread() throws Exception {
		destroy();
		// The port was closed, so the write returns -1.
		assertEquals(-1, SerialPort.Write(new byte[11], 11));
		for (Thread t : readThreads())
			assertFalse(t.isAlive());
		tv.write(frame(0xDA, 0xB6, 0x01));
		// With no read thread alive, a TV frame gets no answer within 1 s.
		assertEquals(0, tv.read(11, 1000).length);
	}
}
