package com.dorvovik.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two streams of one open server connection. The connector reads packets from inStream on
 * its input thread and writes through this class on its output thread; packets go out framed
 * (type, length, body), the client info packet first.
 */
public class ReactorConnection {
	public InputStream inStream;
	public OutputStream outStream;

	/**
	 * Sends the client info packet, with the ticket and client properties, as the first packet of
	 * the connection, so the server knows the client before anything else arrives.
	 */
	public void doIdentification(ClientInfoPacket clientInfo) throws IOException {
		doOutput(clientInfo);
		flushOutput();
	}

	public void doOutput(ReactorPacket packet) throws IOException {
		packet.writePacket(outStream);
	}

	public void flushOutput() throws IOException {
		outStream.flush();
	}
}
