/*
 * Carries an arbitrary byte payload under a type label as packet type 61, sent as a UTF label, an
 * int length and the raw bytes.
 */
package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementation class for Binary Extension Packet Type
 */
public class BinaryPacket extends ReactorPacket{
	
	private String binaryType = null;
	
	private byte[] binaryData = null;
	
	/**
	 * Reads the fields in the order writePacketData writes them; the length prefix tells how many
	 * bytes follow.
	 */
	public BinaryPacket(final DataInputWrapper dataIO) {
		super(61);
		binaryType = dataIO.readUTF();
		int len = dataIO.readInt();
		binaryData = dataIO.readByteArray(len);
	}
	
	public BinaryPacket(final String binType, final byte[] binData) {
		super(61);
		this.binaryType = binType;
		this.binaryData = binData;
	}

	@Override
	public void writePacketData(final DataOutputStream dataOut) throws IOException {
		dataOut.writeUTF(binaryType);
		dataOut.writeInt(binaryData.length);
		dataOut.write(binaryData);
	}
	
	public String getBinaryType(){
		return binaryType;
	}
	
	public byte[] getBinaryData() {
		return binaryData;
	}

}
