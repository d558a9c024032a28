/*
 * Frames every packet as a six-byte header followed by the payload; the header is a two-byte type
 * and a four-byte big-endian payload length. On the sending side, getPacketAsArray has the
 * subclass write its payload after a placeholder length, then patches the real length into the
 * header. On the receiving side, readParsePacket reads the header, reads exactly the declared
 * number of payload bytes and hands a stream over that buffer to parsePacket, which picks the
 * subclass constructor by type. A parse failure only drops that one packet and returns null. The
 * important and compressible flags are only stored here for callers to read.
 */
package com.dorvovik.net;

import com.dorvovik.Console;
import com.dorvovik.io.DataInputWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReactorPacket {
	
	/**
	 * Type codes go over the wire through writeShort and come back as unsigned 16-bit values, so
	 * only codes up to 0xFFFF survive a round trip.
	 */
	public static final int PACKET_TYPE_NULL				=	0x0000;

	public static final int PACKET_TYPE_CONTENT_OBJECT		= 	0x0001;
	public static final int PACKET_TYPE_LOG_MESSAGE			= 	0x0002;
	public static final int PACKET_TYPE_CLIENT_INFO			= 	0x0003;
	public static final int PACKET_TYPE_CONNECTION_CLOSE   	= 	0x0004;
	public static final int PACKET_TYPE_SECTION				=	0x0005;
	public static final int PACKET_TYPE_SECTION_MAIN		=	0x0006;
	public static final int PACKET_TYPE_USER				=	0x0007;
	public static final int PACKET_TYPE_SECTION_SELECTION	=	0x0008;
	
	public static final int PACKET_TYPE_TEXT_ANSWER			= 	0x0009;
	public static final int PACKET_TYPE_CHOICE_ANSWER			= 	0x000a;
	public static final int PACKET_TYPE_NUMERIC_ANSWER			= 	0x000b;

	public static final int PACKET_TYPE_XML					= 	0x000c;
	public static final int PACKET_TYPE_SECTION_LIST_REQUEST=	0x000d;
	public static final int PACKET_TYPE_SECTION_REQUEST		= 	0x000e;
	public static final int PACKET_TYPE_REQUEST				= 	0x000f;
	public static final int PACKET_TYPE_REQUEST_ANSWER		= 	0x0010;
	public static final int PACKET_TYPE_EVENT				=   0x0011;
	public static final int PACKET_TYPE_CONFIG_REQUEST      =	0x0012;
	public static final int PACKET_TYPE_SECTION_CLOSE       =	0x0013;
	public static final int PACKET_TYPE_OBJECT_UPDATE		= 	0x0015;

	public static final int PACKET_TYPE_FILE_UPLOAD = 49;
	public static final int PACKET_TYPE_PROJECT_CONTEXT_PACKET = 50;
	
	
	public static final int PACKET_TYPE_STATUS_REQUEST      =	0x14;
	public static final int PACKET_TYPE_SMS					=	0x16;
	public static final int PACKET_TYPE_TICKET				=	0x17;
	public static final int PACKET_TYPE_USER_CLIENT			=	0x18;
	public static final int PACKET_TYPE_AUTHENTICATION		=	0x19;
	public static final int PACKET_TYPE_USER_INFO			=	0x1a;
	public static final int PACKET_TYPE_RESOURCE			=	0x1b;
	
	public static final int PACKET_TYPE_RESOURCE_REQUEST	=   0x1c;
	public static final int PACKET_TYPE_PING				=   0x1d;
	public static final int PACKET_TYPE_RESOURCE_HEADERS_REQUEST	=   0x1e;
	public static final int PACKET_TYPE_IMAGE_ANSWER		=   0x1f;

	
	public static final int PACKET_TYPE_ANSWER_REQUEST_INPUT		=	0x20;
	public static final int PACKET_TYPE_ANSWER_REQUEST_CHOICE		=	0x21;
	public static final int PACKET_TYPE_ANSWER_REQUEST_NUMERIC_INPUT=	0x22;
	public static final int PACKET_TYPE_VIDEO_ANSWER				=	0x23;
	public static final int PACKET_TYPE_AUDIO_ANSWER				=	0x24;
	
	public static final int PACKET_TYPE_DATE_ANSWER		   =		0x26;
	public static final int PACKET_TYPE_FORM_ANSWER		   =		0x25;
	public static final int PACKET_TYPE_ANSWER_REQUEST_DATE=		0x27;
	public static final int PACKET_TYPE_LOGIN 			   =		0x28;
	public static final int PACKET_TYPE_LOGOUT			   =		0x29;

	public static final int PACKET_TYPE_ANSWER_REQUEST_AUDIO	 =		0x2a;
	public static final int PACKET_TYPE_ANSWER_REQUEST_VIDEO	 =		0x2b;
	public static final int PACKET_TYPE_GROUP_REGISTER		=		0x2c;
	public static final int PACKET_TYPE_MULTI_CHOICE_ANSWER	 =		0x2d;
	public static final int PACKET_TYPE_PROPERTY			 =		0x2e;
	public static final int PACKET_TYPE_TIME				=		0x2f;
	public static final int PACKET_TYPE_SCORE				= 		0x30;
	// Size is from covering the data part of the packet i.e. everything after the header
	private int packetLength = 0;
	
	/**
	 * Two bytes of type plus four bytes of payload length.
	 */
	public static final int HEADER_SIZE = 6;
	private int packetType;

	public static final int PACKET_TYPE_RSA_PUBLIC_KEY = 52;
	public static final int PACKET_TYPE_ENCRYPTED = 51;
	
	public static final int PACKET_TYPE_LOCATION = 53;
	
	public static final int PACKET_TYPE_COMPRESSED_HUFFMAN_1= 54;
	
	public static final int PACKET_TYPE_IMAGE_UPLOAD =	55;
	
	public static final int PACKET_TYPE_MENU_CONFIG_REQUEST	= 56;
	
	public static final int PACKET_TYPE_SYSTEM_USER_DATA_REQUEST = 57;
	
	public static final int PACKET_TYPE_DEFAULT_CONFIG_REQUEST = 60;
	
	public static final int PACKET_TYPE_BINARY = 61;

    public static final int PACKET_TYPE_COMPRESSED_ZSTD = 62;

	public static final int PACKET_TYPE_FORM_BUFFER_ANSWER_PACKET = 58;
	
	public static final int PACKET_TYPE_SECTION_REVISION_REQUEST = 59;
	
	public boolean isImportant() {
		return isImportant;
	}
	
	public void setImportant(boolean isImportant) {
		this.isImportant = isImportant;
	}
	
	private boolean isImportant;
	
	public int getType() {
		return packetType;
	}
	



	/**
	 * New packets are not important and are compressible until a setter says otherwise.
	 */
	public ReactorPacket(int type) {
		isImportant = false;
		isCompressible = true;
		packetType = type;
	}

	/**
	 * Zero until getPacketAsArray computes it or readParsePacket copies it from the header.
	 */
	public int getLength() {
		return packetLength;
	}

	public void setLength(int length) {
		packetLength = length;
	}
	
	public boolean isHandled = false;
	
	public void writePacket(OutputStream out) throws IOException {
		out.write(getPacketAsArray());
	}
	
	public void writePacket(OutputStream out, boolean fixUnconverted) throws IOException {
		out.write(getPacketAsArray(fixUnconverted));
	}
	
	public byte[] getPacketAsArray() {
		return getPacketAsArray(false);
	}
	
	public byte[] getPacketAsArray(boolean fixUnconverted) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(packetType);
			// The four zero bytes keep the header at six bytes so the payload starts at the right
			// offset; they are overwritten below once the size is known.
			dos.writeInt(0); //Come back later and set this value
			
			// Goes through the two-argument form, so subclasses that override only the
			// one-argument writePacketData are still reached through its default below.
			writePacketData(dos, fixUnconverted);
		} catch (IOException ex) {
			
		}
		
		byte[] packet = baos.toByteArray();
		// For example, a payload of 10 bytes gives a 16-byte array and a length of 10.
		packetLength = (packet.length - ReactorPacket.getHeaderSize());
		// Patches header bytes 2 to 5 in big-endian order, the same order writeInt uses; a length
		// of 300 becomes 00 00 01 2C.
		packet[HEADER_SIZE-4] =  (byte) ((packetLength >> 24) & 0xff);
		packet[HEADER_SIZE-3] =  (byte) ((packetLength >> 16) & 0xff);
        packet[HEADER_SIZE-2] =  (byte) ((packetLength >> 8) & 0xff);
        packet[HEADER_SIZE-1] =  (byte)  (packetLength  & 0xff);
        
        return packet;
	}
	
	/**
	 * The default two-argument form ignores the flag and calls the one-argument form; subclasses
	 * can override either.
	 */
	public void writePacketData(DataOutputStream dos, boolean fixUnconverted) throws IOException {
		writePacketData(dos);
	}
	
	/**
	 * Empty by default, so a bare ReactorPacket is sent as just its six-byte header with length 0.
	 */
	public void writePacketData(DataOutputStream dos) throws IOException {
		//noop
	}
	
	/**
	 * Masking each byte with 0xFF stops sign extension, so bytes 00 00 01 2C give 300. A first
	 * length byte of 0x80 or more gives a negative int, which readPacketData rejects.
	 */
	public static int getPacketSizeFromHeader(byte[] header) {
		int size=0;
		size = size | (((int) header[2]) & 0xFF)  << 24;
		size = size | (((int) header[3]) & 0xFF)  << 16;
		size = size | (((int) header[4]) & 0xFF)  << 8;
		size = size | (((int) header[5]) & 0xFF);
		return size;
	}
	
	/**
	 * Reads bytes 0 and 1 as an unsigned big-endian value, so the result lies between 0 and 65535.
	 */
	public static int getPacketTypeFromHeader(byte[] header) {
		int type=0;
		type = type | (((int) header[0]) & 0xFF)  << 8;
		type = type | (((int) header[1]) & 0xFF);
		return type;
	}

	/**
	 * Reads from the stream held inside the wrapper, which lets SectionPacket pull nested packets
	 * from the same payload stream.
	 */
	public static ReactorPacket readParsePacket(DataInputWrapper dis) throws IOException {
		return readParsePacket(dis.dataIn, false);
	}

    public static ReactorPacket readParsePacket(InputStream istream) throws IOException {
        return readParsePacket(istream, false);
    }
	
	/**
	 * readFully throws EOFException if the stream ends inside the header. returnChecksumErrors
	 * only reaches the AnswerPacket constructor.
	 */
	public static ReactorPacket readParsePacket(InputStream istream, boolean returnChecksumErrors) throws IOException {
		DataInputStream dis = new DataInputStream(istream);
		
		byte[] header = new byte[ReactorPacket.getHeaderSize()];
		dis.readFully(header);
		
		int packetType =  getPacketTypeFromHeader(header);
		int messageLen  =  getPacketSizeFromHeader(header);
		
		// The whole payload is read before parsing, so a constructor that reads too few bytes or
		// throws still leaves the source stream at the start of the next packet.
		byte data[] = readPacketData(dis, messageLen);
		ReactorPacket p = null;
		try {
			// Catching Throwable means even an Error from a constructor only drops this packet, so
			// callers must be ready for a null result.
			p = parsePacket(new DataInputStream(new ByteArrayInputStream(data)), data, packetType, messageLen, returnChecksumErrors);
		} catch (Throwable ex) {
			Console.println("Could not parse packet " + packetType + ", length=" + messageLen, ex);
			p=null; //Something went wrong during parsing, we just drop it.
		}
		if(p != null) {
			// The length recorded is the header value, not anything the subclass measured.
			p.packetLength = messageLen;
		}
return p;
	}
	
	/**
	 * Reads exactly length bytes or throws EOFException. The buffer is at most 64 KiB and the
	 * output grows only as bytes really arrive, so a large declared length is not allocated up
	 * front. A length of 0 skips the loop and returns an empty array.
	 */
	private static byte[] readPacketData(DataInputStream dis, int length) throws IOException {
		if (length < 0) {
			throw new IOException("Invalid packet length " + length);
		}
		int chunkSize = Math.min(length, 65536);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);
		byte[] buf = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop keeps going until remaining
			// reaches zero.
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			baos.write(buf, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
	}

	public static int getHeaderSize() {
		return HEADER_SIZE; 
	}
	
	public static ReactorPacket parsePacket(DataInputStream istream, byte []rawData, int packetType, int messageLen) throws IOException {
		return parsePacket(istream, rawData, packetType, messageLen, false);
	}

	
	/**
	 * Each constructor reads from a wrapper over the payload buffer. XML and resource packets also
	 * get the length, and resource packets get the raw array so their chunk can be used in place.
	 */
	public static ReactorPacket parsePacket(DataInputStream istream, byte []rawData, int packetType, int messageLen, boolean returnChecksumErrors) throws IOException {
		DataInputWrapper dis = new DataInputWrapper(istream);
		ReactorPacket p;
		switch(packetType) {
			case ReactorPacket.PACKET_TYPE_CONTENT_OBJECT:
				 p = new ContentObjectPacket(dis);
				break;
			case ReactorPacket.PACKET_TYPE_SECTION:
				p = new SectionPacket(dis);
				break;
			case ReactorPacket.PACKET_TYPE_SECTION_MAIN:
                // Section-main and object-update packets both use StringPacket, which is told its
                // type explicitly.
                p = new StringPacket(ReactorPacket.PACKET_TYPE_SECTION_MAIN, dis);
				break;
			case ReactorPacket.PACKET_TYPE_SECTION_SELECTION:
				p = new SectionSelectionPacket(dis);
				break;
			case ReactorPacket.PACKET_TYPE_XML:
				p = new XmlPacket(dis, messageLen);
				break;
				
			case ReactorPacket.PACKET_TYPE_BINARY:
				p = new BinaryPacket(dis);
				break;
			case ReactorPacket.PACKET_TYPE_EVENT:
				p = new EventPacket(dis);
				break;	
			
			case ReactorPacket.PACKET_TYPE_RESOURCE:
				p = new ResourcePacket(dis, rawData, messageLen);
				break;
			case ReactorPacket.PACKET_TYPE_OBJECT_UPDATE:
                p = new StringPacket(ReactorPacket.PACKET_TYPE_OBJECT_UPDATE, dis);
				break;
				
			case ReactorPacket.PACKET_TYPE_TIME:
				p = new TimePacket(dis);
				break;
				
			case ReactorPacket.PACKET_TYPE_PROPERTY:
				p = new PropertyPacket(dis);
				break;
				
			case ReactorPacket.PACKET_TYPE_RSA_PUBLIC_KEY:
				p = new RSAPublicKeyPacket(dis);
				break;
			case ReactorPacket.PACKET_TYPE_COMPRESSED_HUFFMAN_1:
				p = new CompressionPacket(dis);
				break;

            case ReactorPacket.PACKET_TYPE_COMPRESSED_ZSTD:
                p = new ZstdCompressedPacket(dis);
                break;

			default:

				// Answer types go to AnswerPacket. Any other unknown type becomes a bare
				// ReactorPacket carrying only its type, and its payload is discarded.
				if (AnswerPacket.isAnswerPacketType(packetType)) {
					p = new AnswerPacket(packetType, dis, returnChecksumErrors);
				} else {
					p = new ReactorPacket(packetType);
				}

		}
        return p;
	}
	
	/**
	 * Defaults to true from the constructor; this class only stores the flag.
	 */
	public boolean isCompressible() {
		return isCompressible;
	}
	
	public void setCompressible(boolean isCompressible) {
		this.isCompressible = isCompressible;
	}
	private boolean isCompressible;

}
