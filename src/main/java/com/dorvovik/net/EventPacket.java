package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the client to run a target in a section after a delay, type 17. The body is the UTF
 * section id, the UTF target and the int delay in milliseconds. __runtargetself builds one
 * locally.
 */
public class EventPacket extends ReactorPacket {

	public String sectionId;

	public String eventTarget;

	public int eventDelay;

	public EventPacket() {
		super(PACKET_TYPE_EVENT);
	}

	public EventPacket(DataInputWrapper dis) {
		super(PACKET_TYPE_EVENT);
		sectionId = dis.readUTF();
		eventTarget = dis.readUTF();
		eventDelay = dis.readInt();
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeUTF(sectionId);
		dos.writeUTF(eventTarget);
		dos.writeInt(eventDelay);
	}
}
