/*
 * Groups complete packets under a section id and an action code. Each nested packet is written
 * with its own six-byte header and read back through readParsePacket, so it can be any packet type
 * and is parsed in turn from the section's payload.
 */
package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SectionPacket extends ReactorPacket {
	public static final int SECTION_FILL 	= 0;
	public static final int SECTION_UPDATE 	= 1;
	public static final int SECTION_CLEAR 	= 2;

	private int sectionAction;
	private String sectionId;
	private Vector<ReactorPacket> sectionPackets;
	
	public SectionPacket(DataInputWrapper dis) throws IOException {
		super(ReactorPacket.PACKET_TYPE_SECTION);
		sectionId = dis.readUTF();
		sectionAction = dis.readByte();
		int subPackets = dis.readInt();
		sectionPackets = new Vector<ReactorPacket>();
		// A nested packet that fails to parse comes back as null and is stored as a null entry,
		// but its bytes are still consumed.
		for(int i=0;i<subPackets; i++) {
			sectionPackets.addElement(ReactorPacket.readParsePacket(dis));
		}
	}

	/**
	 * An empty section packet for the sending side; addSectionPacket fills it.
	 */
	public SectionPacket(String sectionId, int sectionAction) {
		super(ReactorPacket.PACKET_TYPE_SECTION);
		this.sectionId = sectionId;
		this.sectionAction = sectionAction;
		sectionPackets = new Vector<ReactorPacket>();
	}

	public String getSectionId() {
		return sectionId;
	}

	public int getAction() {
		return sectionAction;
	}

	/**
	 * Returns a new array, so changing it does not change the packet's list.
	 */
	public ReactorPacket[] getPackets() {
		return sectionPackets.toArray(new ReactorPacket[sectionPackets.size()]);
	}
	
	public void addSectionPacket(ReactorPacket rp) {
		sectionPackets.addElement(rp);
		
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeUTF(sectionId);
		dos.writeByte(sectionAction);
		dos.writeInt(sectionPackets.size());
		for (int i = 0; i < sectionPackets.size(); i++) {
			sectionPackets.elementAt(i).writePacket(dos);
		}
	}

}
