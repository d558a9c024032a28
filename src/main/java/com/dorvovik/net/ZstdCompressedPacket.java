package com.dorvovik.net;

import com.dorvovik.Console;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.util.ZstdHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packet that carries another packet compressed with ZSTD.
 */
public class ZstdCompressedPacket extends ReactorPacket {

	public final static int DEFAULT_ZSTD_COMPRESSION_LEVEL = 3;

	// Packets with a smaller payload are not compressed
	public final static int DEFAULT_MIN_COMPRESS_SIZE = 512;

	// Upper limit for the compressed and uncompressed sizes of a received packet
	public final static int DEFAULT_MAXIMUM_PACKET_SIZE = 1024 * 1024 * 16;

	public final static String COMPRESSION_PROPERTY_VALUE = "2.1";

	private ReactorPacket reactorPacket = null;
    private byte[] innerPacketData = null;

    /**
	 * This method is for packet reception.
	 */
	public ZstdCompressedPacket(DataInputWrapper data) throws java.io.IOException {
		// Type 62 marks a compressed packet on the wire. The body is the uncompressed size, then
		// the compressed size, then the compressed bytes.
		super(62);

        // This way compression will never be attempted on this packet
        setCompressible(false);

		int uSize = data.readInt();

		boolean error = false;

		// Both sizes are checked before any allocation. On error the compressed bytes are still
		// skipped so the stream stays aligned.
		if (uSize < 0 || uSize > DEFAULT_MAXIMUM_PACKET_SIZE) {
			Console.println("Uncompressed packet size " + uSize + " not within 0.." + DEFAULT_MAXIMUM_PACKET_SIZE + ", aborting.");
			error = true;
		}

		int cSize = data.readInt();

		if (cSize < 0 || cSize > DEFAULT_MAXIMUM_PACKET_SIZE) {
			Console.println("Compressed packet size " + cSize + " not within 0.." + DEFAULT_MAXIMUM_PACKET_SIZE + ", aborting.");
			error = true;
		}

		byte[] compressed = null;

		if (error) {
            if (cSize > 0) {
                data.skipBytes(cSize);
            }
		} else {
            compressed = new byte[cSize];
            try {
                data.readToByteArray(compressed, 0, cSize);
            } catch (Exception e) {
                Console.println("Compressed bytes read less than expected length " + cSize + ", aborting.", e);
                error = true;
            }
        }

		if (!error) {
    		byte[] uncompressed = new byte[uSize];
    		int actualDSize = ZstdHelper.decompress(uncompressed, compressed);

    		// A length mismatch counts as corrupt data, and the inner packet is not parsed.
    		if (actualDSize != uSize) {
                Console.println("Decompressed bytes " + actualDSize + " != expected length " + uSize + ", aborting.");
    			error = true;
    		}

    		if (!error) {
    			this.reactorPacket = ReactorPacket.readParsePacket(new DataInputStream(new ByteArrayInputStream(uncompressed)));
    		}
		}
		if (error) {
			// On any error a type 0 packet is returned instead of an exception, so callers always
			// get a non-null inner packet.
			this.reactorPacket = new ReactorPacket(0);
		}
	}

    /**
     * This method is for sending one reactor packet, which is serialized
     * and compressed when written.
     */
	public ZstdCompressedPacket(ReactorPacket reactorPacket) {
		super(62);

        // This way compression will never be attempted on this packet
        setCompressible(false);

		this.reactorPacket = reactorPacket;
	}

    /**
     * This method is for sending an already serialized packet, which is
     * compressed when written.
     */
    public ZstdCompressedPacket(byte[] reactorPacket) {
        super(62);

        // This way compression will never be attempted on this packet
        setCompressible(false);

        this.innerPacketData = reactorPacket;
    }

	public void writePacketData(DataOutputStream dos) throws IOException {
		super.writePacketData(dos);

        // Bytes that were already serialized are preferred, so the packet is not serialized twice.
        byte uncompressed[] = innerPacketData != null ? innerPacketData : reactorPacket.getPacketAsArray();

        // compress
        byte[] compressed = ZstdHelper.compress(uncompressed, DEFAULT_ZSTD_COMPRESSION_LEVEL);

		dos.writeInt(uncompressed.length);

		dos.writeInt(compressed.length);

		dos.write(compressed);
	}

	public ReactorPacket getDecompressedPacket() {
		return reactorPacket;
	}

    /**
     * Only compressible packets of at least 512 bytes are wrapped. An unknown length forces
     * serialization first. A small result is sent as a ByteArrayPacket so those bytes are reused.
     */
    public static ReactorPacket maybeCompress(ReactorPacket p) {
    	if (p.isCompressible()) {
            if (p.getLength() > 0) {
            	if (p.getLength() >= DEFAULT_MIN_COMPRESS_SIZE) {
            		return new ZstdCompressedPacket(p);
            	}
            } else {
            	// Length is not known until the packet has been serialized
            	byte[] packetArray = p.getPacketAsArray();
            	if (p.getLength() >= DEFAULT_MIN_COMPRESS_SIZE) {
                    return new ZstdCompressedPacket(packetArray);
            	}
            	return new ByteArrayPacket(p.getType(), packetArray);
            }
        }
        return p;
    }

    // Writes the payload of an already serialized packet
    public static class ByteArrayPacket extends ReactorPacket {

        private byte[] innerPacketData = null;

        public ByteArrayPacket(int type) {
            super(type);
        }
        public ByteArrayPacket(int type, byte[] byteBuffer) {
            super(type);

            innerPacketData = byteBuffer;

            // The serialized array includes the 6-byte header that super writes again, so it is
            // excluded here. Example: a 520-byte array gives length 514.
            setLength(innerPacketData.length - 6);
        }

        public void writePacketData(DataOutputStream dos) throws IOException {
            super.writePacketData(dos);
            if (innerPacketData != null) {
                dos.write(innerPacketData, 6, innerPacketData.length - 6);
            }
        }
    }
}
