package com.dorvovik;

import com.evbevia.reactor.clientloglib.ClientLog;

/**
 * Lets the engine write to the client log, the log that the client log library keeps and sends
 * to the server, as well as to the console.
 */
public class ClientLogHelper {

	public static void details(String tag, String message) {
		Console.println(tag + ": " + message);
		ClientLog.details(tag, message);
	}

	public static void warn(String tag, String message) {
		Console.println(tag + ": " + message);
		ClientLog.warn(tag, message);
	}
}
