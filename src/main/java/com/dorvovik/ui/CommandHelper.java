package com.dorvovik.ui;

/**
 * Command types as the server sends them (the MIDP command types).
 */
public class CommandHelper {

	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int OK = 4;
	public static final int ITEM = 8;

	/**
	 * OK, SCREEN and ITEM commands move the user forward; BACK, CANCEL, STOP, EXIT and HELP do
	 * not.
	 */
	public static boolean isCommandTypePositive(int commandType) {
		return commandType == OK || commandType == SCREEN || commandType == ITEM;
	}
}
