package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A named value, type 46. The body is the UTF name followed by the UTF value; numbers and flags
 * travel as their decimal or "true"/"false" text.
 */
public class PropertyPacket extends ReactorPacket {

	public String propertyName;

	public String propertyValue;

	public PropertyPacket(String propertyName, String propertyValue) {
		super(PACKET_TYPE_PROPERTY);
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public PropertyPacket(String propertyName, int propertyValue) {
		this(propertyName, String.valueOf(propertyValue));
	}

	public PropertyPacket(String propertyName, boolean propertyValue) {
		this(propertyName, String.valueOf(propertyValue));
	}

	public PropertyPacket(DataInputWrapper dis) {
		super(PACKET_TYPE_PROPERTY);
		propertyName = dis.readUTF();
		propertyValue = dis.readUTF();
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeUTF(propertyName);
		dos.writeUTF(propertyValue);
	}
}
