package com.dorvovik;

/**
 * A timeout that counts only the time without a server connection: it is polled (every 2
 * seconds by the startnetworktimeout macro) and fires once the connection has been missing for
 * its whole time without a break. Each poll that finds a connection starts the count again.
 */
public class NetworkTimeout extends GeneralTimeout {
	private long offlineSince = -1;

	public NetworkTimeout(String target, long time, String name, ReactorSection section) {
		super(target, time, name, section);
	}

	public void run() {
		if (section.getReactorController().isConnected()) {
			offlineSince = -1;
			return;
		}
		long now = ReactorController.currentTimeMillis();
		if (offlineSince == -1) {
			offlineSince = now;
		}
		if (now - offlineSince >= time) {
			cancel();
			super.run();
		}
	}
}
