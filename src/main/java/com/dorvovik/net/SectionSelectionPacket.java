package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tells the client which section to show, type 8. The body is the UTF section id.
 */
public class SectionSelectionPacket extends ReactorPacket {

	private String sectionId;

	public SectionSelectionPacket(String sectionId) {
		super(PACKET_TYPE_SECTION_SELECTION);
		this.sectionId = sectionId;
	}

	public SectionSelectionPacket(DataInputWrapper dis) {
		super(PACKET_TYPE_SECTION_SELECTION);
		sectionId = dis.readUTF();
	}

	public String getSectionId() {
		return sectionId;
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeUTF(sectionId);
	}
}
