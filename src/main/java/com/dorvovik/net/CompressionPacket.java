package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.io.HuffmanInputStream;

import java.io.IOException;

/**
 * A packet compressed with the fixed Huffman table of HuffmanInputStream, type 54. The whole body
 * is the coded form of one fully framed packet; the inner header's length tells where the decoding
 * stops, so the padding bits of the last byte are never read as data.
 */
public class CompressionPacket extends ReactorPacket {

	private ReactorPacket reactorPacket;

	public CompressionPacket(DataInputWrapper dis) throws IOException {
		super(PACKET_TYPE_COMPRESSED_HUFFMAN_1);
		// Never compressed again when it is passed on.
		setCompressible(false);
		reactorPacket = ReactorPacket.readParsePacket(new HuffmanInputStream(dis.dataIn));
	}

	public ReactorPacket getDecompressedPacket() {
		return reactorPacket;
	}
}
