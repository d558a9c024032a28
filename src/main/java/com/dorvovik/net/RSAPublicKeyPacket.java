package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

/**
 * The server's RSA public key, type 52. The body is an int length followed by that many bytes of
 * the X.509-encoded key.
 */
public class RSAPublicKeyPacket extends ReactorPacket {

	public byte[] keyData;

	public RSAPublicKeyPacket(DataInputWrapper dis) {
		super(PACKET_TYPE_RSA_PUBLIC_KEY);
		keyData = dis.readByteArray(dis.readInt());
	}
}
