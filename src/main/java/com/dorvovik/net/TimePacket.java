package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The server's clock, type 47: the body is the server time as a long of milliseconds since the
 * epoch.
 */
public class TimePacket extends ReactorPacket {

	private long serverTime;

	public TimePacket(long serverTime) {
		super(PACKET_TYPE_TIME);
		this.serverTime = serverTime;
	}

	public TimePacket(DataInputWrapper dis) {
		super(PACKET_TYPE_TIME);
		serverTime = dis.readLong();
	}

	public long getTime() {
		return serverTime;
	}

	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeLong(serverTime);
	}
}
