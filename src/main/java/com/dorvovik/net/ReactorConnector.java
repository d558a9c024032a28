package com.dorvovik.net;

/**
 * What the controller uses of a running server connection: it sends packets through it, asks
 * for its state, and closes or ends it.
 */
public interface ReactorConnector {
	public void sendPacket(ReactorPacket packet);

	public boolean hasPackets();

	public boolean isConnected();

	public boolean isConnecting();

	/**
	 * Closes the current connection; the connector then connects again by itself.
	 */
	public void closeCurrentConnection();

	/**
	 * Ends the connector for good.
	 */
	public void disconnect();
}
