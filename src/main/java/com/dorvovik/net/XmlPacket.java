package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.nio.charset.StandardCharsets;

/**
 * An XML document, type 12. The whole body is the document's UTF-8 bytes, with no length field of
 * its own: the packet length from the header tells where it ends.
 */
public class XmlPacket extends ReactorPacket {

	public String xmlString;

	public XmlPacket(DataInputWrapper dis, int length) {
		super(PACKET_TYPE_XML);
		xmlString = new String(dis.readByteArray(length), StandardCharsets.UTF_8);
	}
}
