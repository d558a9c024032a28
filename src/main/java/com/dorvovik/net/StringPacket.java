package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet whose body is one UTF string; the type tells what it means: 6 names a section's main
 * object, 21 the id of an object whose screens a section update refreshes.
 */
public class StringPacket extends ReactorPacket {

	private String string;

	public StringPacket(int type, String string) {
		super(type);
		this.string = string;
	}

	public StringPacket(int type, DataInputWrapper dis) {
		super(type);
		string = dis.readUTF();
	}

	public String getString() {
		return string;
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeUTF(string);
	}
}
