package com.dorvovik.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reads the wire format from a DataInputStream without checked exceptions, so that the content
 * object constructors can read their records field by field. An I/O error, including the end of
 * the stream in the middle of a field, is rethrown as an UncheckedIOException; the optional
 * trailing parts of a record rely on that to stop reading.
 */
public class DataInputWrapper {

	/**
	 * The wrapped stream, for readers that need the plain stream (nested packets, local formats).
	 */
	public DataInputStream dataIn;

	public DataInputWrapper(DataInputStream dataIn) {
		this.dataIn = dataIn;
	}

	public String readUTF() {
		try {
			return dataIn.readUTF();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte readByte() {
		try {
			return dataIn.readByte();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public boolean readBoolean() {
		try {
			return dataIn.readBoolean();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public short readShort() {
		try {
			return dataIn.readShort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int readInt() {
		try {
			return dataIn.readInt();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public long readLong() {
		try {
			return dataIn.readLong();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Reads exactly len bytes into a new array.
	 */
	public byte[] readByteArray(int len) {
		byte[] data = new byte[len];
		readToByteArray(data, 0, len);
		return data;
	}

	/**
	 * Reads exactly len bytes into buffer from offset on; a stream that ends first throws.
	 */
	public void readToByteArray(byte[] buffer, int offset, int len) {
		try {
			dataIn.readFully(buffer, offset, len);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Skips exactly len bytes. DataInputStream.skipBytes may skip fewer, so this loops, and a
	 * stream that ends first throws like a short read.
	 */
	public void skipBytes(int len) {
		try {
			while (len > 0) {
				int skipped = dataIn.skipBytes(len);
				if (skipped <= 0) {
					// skipBytes returns 0 both at the end and when nothing is buffered; a read
					// tells the two apart.
					if (dataIn.read() < 0) {
						throw new EOFException();
					}
					skipped = 1;
				}
				len -= skipped;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Bytes that can be read without blocking; for the in-memory packet bodies this is the number
	 * of bytes left.
	 */
	public int available() {
		try {
			return dataIn.available();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
