package com.dorvovik.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class HuffmanInputStreamTest {

	private static String decode(int... bytes) throws IOException {
		byte[] data = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			data[i] = (byte) bytes[i];
		}
		HuffmanInputStream in = new HuffmanInputStream(new ByteArrayInputStream(data));
		StringBuilder text = new StringBuilder();
		for (int c = in.read(); c != -1; c = in.read()) {
			text.append((char) c);
		}
		return text.toString();
	}

	@Test
	public void decodesCodesOfTheTableUntilTheBitsRunOut() throws IOException {
		// e = 1100, a = 0000, t = 0011, a = 0000
		assertEquals("eata", decode(0xC0, 0x30));
		// space = 011 (row 3, 1011), r = 10101 (row 5, 110101): the shortest matching code wins
		assertEquals(" r", decode(0x75));
	}

	@Test
	public void refillsItsBufferAcrossLongInput() throws IOException {
		// 300 zero bytes are 600 codes 0000 ('a'), more than the 128 byte buffer holds
		int[] zeros = new int[300];
		assertEquals("a".repeat(600), decode(zeros));
	}

	@Test
	public void decodesAStreamThatHandsOverOneByteAtATime() throws IOException {
		// - = 101001011 (row 9, 1101001011), a = 0000, space = 011
		HuffmanInputStream in = new HuffmanInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xA5, (byte) 0x83}) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		});
		assertEquals('-', in.read());
		assertEquals('a', in.read());
		assertEquals(' ', in.read());
		assertEquals(-1, in.read());
	}
}
