package com.dorvovik;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Persistent name/value properties kept in one file of the application's private files folder.
 * The application's own store uses the default file; other parts of the program keep their
 * settings apart by naming a file of their own.
 */
public class StorageManager {
	public static final String DEFAULT_STORAGE_NAME = "reactor_properties";

	private final String storageName;
	private final Properties properties = new Properties();
	private Context context;

	public StorageManager() {
		this(DEFAULT_STORAGE_NAME);
	}

	public StorageManager(String storageName) {
		this.storageName = storageName;
	}

	/**
	 * Reads the file through the running application. Throws when the file is missing, as it is
	 * before the first property has been saved.
	 */
	public void loadPersistentProperties() throws IOException {
		loadPersistentProperties(Re4ctorApplication.currentApp);
	}

	/**
	 * For callers that run without the application having been set up, such as the messaging
	 * service; the context is also used for later saves.
	 */
	public void loadPersistentProperties(Context context) throws IOException {
		this.context = context;
		FileInputStream in = context.openFileInput(storageName);
		try {
			synchronized (properties) {
				properties.load(in);
			}
		} finally {
			in.close();
		}
	}

	public String getPersistentProperty(String name) {
		return properties.getProperty(name);
	}

	public void setPersistentProperty(String name, String value) {
		setPersistentProperty(name, value, true);
	}

	/**
	 * A null value removes the property. With save false the change stays in memory until the
	 * next save.
	 */
	public void setPersistentProperty(String name, String value, boolean save) {
		synchronized (properties) {
			if (value == null) {
				properties.remove(name);
			} else {
				properties.setProperty(name, value);
			}
		}
		if (save) {
			savePersistentProperties();
		}
	}

	public void removePersistentProperty(String name) {
		setPersistentProperty(name, null, true);
	}

	/**
	 * The whole set is written each time, so the file always matches memory; a failed write is
	 * only logged.
	 */
	private void savePersistentProperties() {
		Context ctx = context != null ? context : Re4ctorApplication.currentApp;
		try {
			FileOutputStream out = ctx.openFileOutput(storageName, Context.MODE_PRIVATE);
			try {
				synchronized (properties) {
					properties.store(out, null);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Console.println("Could not save persistent properties to " + storageName, e);
		}
	}
}
