package com.dorvovik;

import com.dorvovik.net.PropertyPacket;

import java.util.Vector;

public class ReactorMidlet {
	public static ReactorMidlet reactorMidlet = new ReactorMidlet();
	public static final String APPID_RECORD_NAME = "AppId";
	public static final String APPVERSION_RECORD_NAME = "AppVersion";
	public static final String FIRST_START_FLAG_RECORD_NAME = "HasBeenStarted";
	public static final String MESSAGE_LIBRARY_LOADING_FAILED = "Library loading failed\nCheck that your device supports MIDP 2.0";

	public static boolean midletInitialized = false;
	
	public static Vector applicationProperties = new Vector();
	
	public ReactorMidlet() {
		reactorMidlet = this;
	}

	/**
	 * Gets any Reactor related property found in the system, application or build properties
	 * @param propertyName
	 * @return the property value or null if not found
	 */
	public static String getReactorProperty(String propertyName) {
		// Lookup order is system property, then application property, then build property; the
		// first non-null value wins.
		String val = System.getProperty(propertyName);
		if (val != null) return val;
		
		val = reactorMidlet.getAppProperty(propertyName, null);		
		if (val != null) return val;

		val = getBuildAppProperty(propertyName, null);		
		if (val != null) return val;

		return null;
	}
	
	/**
	 * Gets any Reactor related property found in the system, application or build properties
	 * @param propertyName
	 * @return the property value or defaultValue if not found
	 */
	public static String getReactorProperty(String propertyName, String defaultValue) {
		String val = getReactorProperty(propertyName);
		if (val == null) return defaultValue;
		return val;
	}
	
	/**
	 * Returns the entry section of the application. Returns null if there is none, if the value starts with '$' or if it is empty.
	 */
	public static String getEntrySection() {
		String entrySection = getReactorProperty("entry_section");
		if (entrySection == null)
			return null;
		// A value starting with "$" is treated as having no entry section.
		if (entrySection.startsWith("$"))
			return null;
		if (entrySection.length() <= 0)
			return null;
		return entrySection;
	}

	/**
	 * Returns true if the application has an entry section
	 */
	public static boolean hasOfflineSection() {
		return getEntrySection() != null;
	}
	
	public void showSplashScreen() {
	}

	public void showMessageBox(String title, String text, boolean calledBySystem, boolean exitAfterInput) {}
	public void exitMidlet() {}
	
	public void exitMessage(String title, String msg) {
		// Null title or message falls back to build properties, then to fixed defaults; an empty
		// exit_msg also uses the default.
		if (title == null) title = getBuildAppProperty("exit_title", "Reactor exiting");
		if (msg == null) {
			msg = getBuildAppProperty("exit_msg", null);
			if (msg == null || msg.length() == 0) msg = ReactorMidlet.MESSAGE_LIBRARY_LOADING_FAILED;
		} 
		showMessageBox(title, msg, false, true);
	}

	/**
	 * Returns a property value as set in the build.
	 * @param name
	 * @param defaultValue
	 * @return the property value or defaultValue if not found
	 */
	public static String getBuildAppProperty(String name, String defaultValue) {
		for (int i = 0; i < applicationProperties.size(); i++) {
			PropertyPacket pp = (PropertyPacket)applicationProperties.elementAt(i);
			// Returns the first match, so an earlier entry with the same name shadows later ones.
			if (pp.propertyName.equals(name)) return pp.propertyValue;
		}
		return defaultValue;
	}
	
	public static int getColorProperty(String name, int defaultValue) {
		String v = getBuildAppProperty(name, null);
		if (v == null) return defaultValue;
		try {			
			// The value is parsed as hex without a prefix, for example "FF0000" gives 16711680. A
			// "#" or "0x" prefix makes parsing fail and returns the default.
			return Integer.parseInt(v, 16);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public String getAppProperty(String key, String defaultStr) {
		String val = getAppProperty(key);
		if (val == null) return defaultStr;
		
		val = val.trim();
		if (val == null) return defaultStr;
		
		// Strips trailing line breaks left after trim, then trims again; a value that ends up
		// empty returns the default.
		while (val.endsWith("\r") || val.endsWith("\n")) {
			val = val.substring(0, val.length() - 1);
		}
		val = val.trim();
		
		if (val.length() == 0) return defaultStr;
		return val;
	}

	public static long getJarTimestamp() {
		// A missing buildtime parses "" and fails, so -1 is returned.
		String tstamp = getBuildAppProperty("buildtime", "");
		try {
			return Long.parseLong(tstamp);
		} catch (Exception ex) {
			Console.println("Could not get JAR timestamp", ex);
			return -1;
		}
	}

	public String getAppProperty(String key) {
		// Always null here, so getReactorProperty never finds application properties in this
		// class.
		return null;
	}
}
