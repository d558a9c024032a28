package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Identifies the client to the gateway when a connection opens, type 3: the ticket and the
 * client's properties. The body is an int count followed by that many fully framed packets, the
 * same nesting SectionPacket uses.
 */
public class ClientInfoPacket extends ReactorPacket {

	private Vector<ReactorPacket> nestedPackets = new Vector<ReactorPacket>();

	public ClientInfoPacket(ReactorPacket[] packets) {
		super(PACKET_TYPE_CLIENT_INFO);
		for (int i = 0; i < packets.length; i++) {
			nestedPackets.addElement(packets[i]);
		}
	}

	/**
	 * Reads the client info on the receiving side. parsePacket has no case for the ticket, so the
	 * nested packets are unframed here and the ticket is built directly.
	 */
	public ClientInfoPacket(DataInputWrapper dis) throws IOException {
		super(PACKET_TYPE_CLIENT_INFO);
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			byte[] header = dis.readByteArray(HEADER_SIZE);
			int type = getPacketTypeFromHeader(header);
			int length = getPacketSizeFromHeader(header);
			byte[] body = dis.readByteArray(length);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
			if (type == PACKET_TYPE_TICKET) {
				nestedPackets.addElement(new TicketPacket(new DataInputWrapper(in)));
			} else {
				nestedPackets.addElement(parsePacket(in, body, type, length));
			}
		}
	}

	public void addPropertyPacket(PropertyPacket packet) {
		nestedPackets.addElement(packet);
	}

	public ReactorPacket[] getNestedPackets() {
		return nestedPackets.toArray(new ReactorPacket[nestedPackets.size()]);
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeInt(nestedPackets.size());
		for (int i = 0; i < nestedPackets.size(); i++) {
			nestedPackets.elementAt(i).writePacket(dos);
		}
	}
}
