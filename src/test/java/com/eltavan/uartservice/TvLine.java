package com.eltavan.uartservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** The TV's end of a socat pty pair whose other end is at SERIAL_PORT_DEV, the box's line. */
class TvLine implements AutoCloseable {
	final File boxEnd = new File(System.getenv("SERIAL_PORT_DEV"));
	final File tvEnd = new File(boxEnd.getParentFile(), "tty-tv");
	private final Process socat;
	private final RandomAccessFile tv;
	private final FileInputStream in;

	TvLine() throws Exception {
		boxEnd.delete();
		tvEnd.delete();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + boxEnd, "pty,raw,echo=0,link=" + tvEnd)
				.inheritIO().start();
		for (int i = 0; i < 100 && !(boxEnd.exists() && tvEnd.exists()); i++)
			Thread.sleep(50);
		tv = new RandomAccessFile(tvEnd, "rw");
		in = new FileInputStream(tv.getFD());
	}

	void write(int... frame) throws IOException {
		byte[] b = new byte[frame.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) frame[i];
		tv.write(b);
	}

	/** Up to n bytes, read until they are all there or timeoutMs has passed. */
	int[] read(int n, long timeoutMs) throws Exception {
		int[] got = new int[n];
		int have = 0;
		for (long end = System.currentTimeMillis() + timeoutMs; have < n && System.currentTimeMillis() < end;) {
			if (in.available() > 0)
				got[have++] = in.read();
			else
				Thread.sleep(20);
		}
		return Arrays.copyOf(got, have);
	}

	@Override
	public void close() throws Exception {
		tv.close();
		socat.destroy();
		socat.waitFor();
	}
}
