package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The ticket the entrance issued, type 23, sent first inside the client info when connecting to
 * the gateway. The body is the int ticket id followed by the UTF ticket string; id -1 with an
 * empty string stands for "no ticket".
 */
public class TicketPacket extends ReactorPacket {

	public int ticketId;

	public String ticket;

	public TicketPacket(int ticketId, String ticket) {
		super(PACKET_TYPE_TICKET);
		this.ticketId = ticketId;
		this.ticket = ticket;
	}

	public TicketPacket(DataInputWrapper dis) {
		super(PACKET_TYPE_TICKET);
		ticketId = dis.readInt();
		ticket = dis.readUTF();
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeInt(ticketId);
		dos.writeUTF(ticket);
	}
}
