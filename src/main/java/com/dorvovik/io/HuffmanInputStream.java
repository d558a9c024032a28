/*
 * Decodes a bit stream from the wrapped stream into bytes, one symbol per read() call, using the
 * fixed code table below. Raw bytes are kept in currentData, and bitPos marks the next undecoded
 * bit; both persist between calls. Each read first compacts and refills the buffer when fewer than
 * five bytes are left ahead of that bit. It then takes the next bits as a 32-bit window and tries
 * code lengths from 3 upward, binary searching each table row until one holds the prefix.
 */
package com.dorvovik.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream that decodes Huffman coded bytes from the wrapped stream using a fixed code table.
 */
public class HuffmanInputStream extends InputStream {

	/**
	 * Capacity of currentData; each refill moves the unread bytes to the front and reads into the
	 * space after them.
	 */
	public static final int BUFFER_SIZE = 128;

	// two dimensional array of sorted integers
	/**
	 * Huffman code table. The row index is the code length in bits; each row holds the codes of that length in
	 * ascending order, every code prefixed with a marker 1 bit.
	 */
	public static final int[][] SORTED_HUFFMAN_2D_TABLE_1 = {
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {10, 11},
			new int[] {16, 19, 28},
			new int[] {35, 36, 48, 50, 51, 53, 55, 60, 61, 63},
			new int[] {75, 104, 116, 119},
			new int[]
			{136, 149, 197, 211, 216, 217, 234, 235, 237, 248, 251},
			new int[]
			{274, 276, 278, 279, 297, 393, 398, 420, 437, 438, 439, 473, 499, 501},
			new int[] {554, 592, 784, 795, 843, 872, 996},
			new int[] {1100, 1102, 1111, 1570, 1584, 1585, 1587, 1597, 1599, 1685, 1888, 1889, 1994, 2001},
			new int[]
			{2202, 2203, 2206, 2207, 2220, 2372, 2374, 3142, 3143, 3172, 3173, 3176, 3177, 3178, 3192, 3193, 3196, 3197, 3369, 3492, 3494, 3495, 3781, 3783, 3990, 3991, 4005, 4006, 4007},
			new int[] {4443, 4746, 4747, 4751, 6359, 6987, 7564, 7565, 8000, 8001, 8002, 8003, 8008, 8009},
			new int[] {8885, 9500, 12717, 13472, 13473, 13973, 15121, 15122},
			new int[] {17768, 17769, 19003, 25432, 27944, 27945, 30240},
			new int[] {38004, 50866, 50867, 53899, 60482, 60492, 60493, 60494},
			new int[] {107792, 120990, 120991},
			new int[] {152020, 152021, 152022, 152023},
			new int[] {431178, 483871},
			new int[]
			{862344, 862345, 862346, 862347, 862348, 862349, 862350, 862351, 862352, 862353, 862354, 862355, 862358, 862359, 862360, 862361, 862362, 862363, 862364, 862365, 862366, 862367, 862368, 862369,
					862370, 862371, 862372, 862373, 862374, 862375, 862376, 862377, 862378, 862379, 862380, 862381, 862382, 862383, 862400, 862401, 862402, 862403, 862404, 862405, 862406, 862407, 862408, 862409,
					862410, 862411, 862412, 862413, 862414, 862415, 862416, 862417, 862418, 862419, 862420, 862421, 862422, 862423, 862424, 862425, 862426, 862427, 862428, 862429, 862430, 862431, 862432, 862433,
					862434, 862435, 862436, 862437, 862438, 862439, 862440, 862441, 862442, 862443, 862444, 862445, 862446, 862447, 862448, 862449, 862450, 862451, 862452, 862453, 862454, 862455, 862456, 862457,
					862458, 862459, 862460, 862461, 862462, 862463, 967728, 967729, 967730, 967731, 967732, 967733, 967734, 967735, 967736, 967737, 967738, 967739, 967740, 967741},};

	/**
	 * Decoded byte for each code, at the same row and position as the code in SORTED_HUFFMAN_2D_TABLE_1.
	 */
	public static final byte[][] SORTED_HUFFMAN_2D_TABLE_1_BYTES = {
			new byte[] {},
			new byte[] {},
			new byte[] {},
			new byte[] {(byte) 0x00, 32},
			new byte[] {'a', 't', 'e'},
			new byte[] {'l', 'u', 'd', 'm', 'h', 'r', 's', 'i', 'o', 'n'},
			new byte[] {'1', 'f', 'c', '.'},
			new byte[] {'2', '3', (byte) 0xfd, 'k', '_', (byte) 0x01, 'y', 'b', 'w', 'p', 'g'},
			new byte[] {'7', (byte) 0x0a, 'T', '8', '0', '9', (byte) 0x06, '6', (byte) 0x02, '5', 'v', '4', (byte) 0x19, ','},
			new byte[] {'S', (byte) 0x08, 'I', (byte) 0x07, '-', (byte) 0x18, 'x'},
			new byte[] {'F', (byte) 0x05, 'W', 'K', (byte) 0x09, (byte) 0x03, 'B', 'C', 'D', 'M', 'A', '?', 'H', (byte) 0x04},
			new byte[] {'&', '/', (byte) 0x1d, (byte) 0x10, '!', (byte) 0x0c, (byte) 0x11, (byte) 0x14, 'L', (byte) 0x15, (byte) 0xe4, 'J', 'O', 'R', 'G', 'N', (byte) 0x0d, 'E', 'q', (byte) 0x13, 'z', (byte) 0x1b, ':', ')', 'Y', (byte) 0x6a, (byte) 0x1a, 'P', '('},
			new byte[] {'Z', '%', (byte) 0x1f, (byte) 0x16, (byte) 0x0e, (byte) 0x1e, (byte) 0x27, (byte) 0x17, (byte) 0x12, 'V', (byte) 0x0b, (byte) 0x1c, '\"', (byte) 0x0f},
			new byte[] {'*', ';', (byte) 0xf6, '+', '#', 'X', '$', 'U'},
			new byte[] {'[', '\\', '>', 'Q', '@', '=', '<'},
			new byte[] {'|', (byte) 0xa3, (byte) 0x7f, ']', '}', '^', '{', '`'},
			new byte[] {(byte) 0xf1, (byte) 0xac, '~'},
			new byte[] {(byte) 0xe9, (byte) 0xed, (byte) 0xc5, (byte) 0xbf},
			new byte[] {(byte) 0xfc, (byte) 0xe5},
			new byte[]
			{(byte) 0xae, (byte) 0xa9, (byte) 0xb8, (byte) 0xb9, (byte) 0xa7, (byte) 0xa6, (byte) 0xa5, (byte) 0xa4, (byte) 0xfe, (byte) 0xff, (byte) 0xfa, (byte) 0xfb, (byte) 0x90, (byte) 0xf4, (byte) 0x84, (byte) 0x83, (byte) 0x91, (byte) 0x9e, (byte) 0x8a, (byte) 0x88, (byte) 0xec, (byte) 0xef, (byte) 0xcb, (byte) 0xca, (byte) 0xc1, (byte) 0xc0, (byte) 0x9f, (byte) 0x9d, (byte) 0x9a, (byte) 0x9b, (byte) 0xbc, (byte) 0xbd,
					(byte) 0xdc, (byte) 0xdd, (byte) 0xb0, (byte) 0xb1, (byte) 0xa0, (byte) 0xa2, (byte) 0x99, (byte) 0xe1, (byte) 0xe7, (byte) 0xe6, (byte) 0xad, (byte) 0xaf,
					(byte) 0xde, (byte) 0xdf, (byte) 0x9c, (byte) 0xea, (byte) 0xf5, (byte) 0xf7, (byte) 0xf8, (byte) 0xf9, (byte) 0xe8, (byte) 0xeb, (byte) 0xbe, (byte) 0xa8,
					(byte) 0xb2, (byte) 0xb3, (byte) 0xba, (byte) 0xa1, (byte) 0x8c, (byte) 0x8b, (byte) 0xc3, (byte) 0xc2, (byte) 0x8f, (byte) 0x8e, (byte) 0xb6, (byte) 0xb7,
					(byte) 0xab, (byte) 0xaa, (byte) 0x8d, (byte) 0xcd, (byte) 0xda, (byte) 0xdb, (byte) 0x81, (byte) 0xd7, (byte) 0xd4, (byte) 0xd5, (byte) 0xd1, (byte) 0xd6, (byte) 0xd3, (byte) 0xd0, (byte) 0xc7, (byte) 0xc6,
					(byte) 0x89, (byte) 0xc4, (byte) 0x92, (byte) 0x93, (byte) 0x96, (byte) 0x97, (byte) 0xcf, (byte) 0xce, (byte) 0xc9, (byte) 0xc8, (byte) 0x98, (byte) 0xe0, (byte) 0xe3,
					(byte) 0xe2, (byte) 0xf2, (byte) 0xf3, (byte) 0xee, (byte) 0xf0, (byte) 0x82, (byte) 0x80, (byte) 0xb4, (byte) 0xb5, (byte) 0x86, (byte) 0x85, (byte) 0xbb, (byte) 0x87, (byte) 0xd8,
					(byte) 0xd9, (byte) 0xcc, (byte) 0xd2, (byte) 0x94, (byte) 0x95},};

	private InputStream inputStream;
	private byte[] currentData;
	/**
	 * Number of valid bytes at the front of currentData; bytes past this index are stale and not
	 * part of the stream.
	 */
	private int dataByteCount;
	/**
	 * Bit offset of the next undecoded bit, counted from the high bit of currentData[0]; it only
	 * advances when a code is matched.
	 */
	private int bitPos;

	/**
	 * The buffer starts empty, so the first read() always takes the refill path.
	 */
	public HuffmanInputStream(InputStream is) {
		this.inputStream = is;
		currentData = new byte[BUFFER_SIZE];
		dataByteCount = 0;
		bitPos = 0;
	}

	@Override
	public int read() throws IOException {
		// Rows 0 to 2 of the table are empty, so the search starts at three-bit codes.
		int targetLength = 3;

		// first check buffer validity
		int readbit = bitPos;
		// The byte holding the next bit, and bcut is how many of its high bits were already
		// consumed.
		int readbyte = readbit >> 3;
		int bcut = readbit & 0x07;

		// A refill happens once fewer than five bytes remain from readbyte, e.g. readbyte 124 with
		// dataByteCount 128 gives 128 >= 128.
		if (readbyte + 4 >= dataByteCount) {// huffman symbol could be max four bytes
			// From here dataByteCount counts only the bytes not yet fully consumed, including the
			// partly used one.
			dataByteCount -= readbyte;

			// move remaining bytes to the start of the buffer
			for (int i = 0; i < dataByteCount; ++i) {
				currentData[i] = currentData[readbyte + i];
			}
			// The partly used byte is now at index 0, so only its in-byte offset is kept as the
			// new bit position.
			readbyte = 0;
			readbit = bcut;
			bitPos = readbit;

			int readCount;
			// Reading repeats until more than four bytes are buffered or the stream returns no
			// bytes.
			do {
				readCount = inputStream.read(currentData, dataByteCount, currentData.length - dataByteCount);
				if (readCount > 0)// -1 marks end of stream
				{
					dataByteCount += readCount;
				}
			} while (readCount > 0 && dataByteCount <= 4);
			// For an empty stream, bitPos 0 >= 0 at once, so -1 is returned.
			if (bitPos >= (dataByteCount << 3)) {// no bits left to decode
				return -1;
			}
		}

		// Packs four buffered bytes big-endian so that the earliest stream bit sits in bit 31.
		int searchVal = ((currentData[readbyte] & 0xFF) << 24)
				| ((currentData[readbyte + 1] & 0xFF) << 16)
				| ((currentData[readbyte + 2] & 0xFF) << 8)
				| (currentData[readbyte + 3] & 0xFF);
		// After the left shift by bcut, the next unread bit is in bit 31; the right shift moves it
		// to bit 30, and bit 31 is then overwritten with the marker.
		searchVal <<= bcut;
		searchVal >>= 1;
		searchVal |= (1 << 31);// marker bit in front of the code bits, as in the table values

		// search until correct byte is found
		while (true) {
			// The last row holds 19-bit codes; if no length up to that matches, an exception is
			// thrown and bitPos is left unchanged.
			if (targetLength >= SORTED_HUFFMAN_2D_TABLE_1.length) {
				throw new IOException("Invalid Huffman code");
			}
			int[] arry = SORTED_HUFFMAN_2D_TABLE_1[targetLength];
			// Keeps the marker plus the first targetLength stream bits, e.g. stream bits 011 at
			// length 3 give binary 1011 = 11, found in row 3 at index 1, so the decoded byte is
			// 32.
			int searchIndx = (searchVal >>> (31 - targetLength));
			int boundLeft = 0;
			int maxEnd = arry.length - 1;

			// Binary search that relies on each row being sorted ascending.
			while (boundLeft <= maxEnd) {
				int middle = (boundLeft + maxEnd) >>> 1;
				int search = arry[middle];
				if (search < searchIndx) {
					boundLeft = middle + 1;
				}
				else if (search > searchIndx) {
					maxEnd = middle - 1;
				}
				else {
					// Only the matched code's bits are consumed; the next call starts right after
					// them.
					bitPos += targetLength;
					// Masking maps bytes 0x80 to 0xff to 128 to 255, so a decoded byte is never
					// returned as a negative value such as the -1 end marker.
					return (int) SORTED_HUFFMAN_2D_TABLE_1_BYTES[targetLength][middle] & 0xFF;
				}
			}
			// The shortest length whose row contains the prefix wins; otherwise one more bit is
			// tried.
			++targetLength;
		}
	}
}
