package testsupport;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.Re4ctorConfig;
import com.dorvovik.ResourceFileStore;

/**
 * The engine's application as a host app subclasses it, with no plugins of its own: the gateway
 * and entrance are settings of its configuration, pointed at 127.0.0.2 by each test.
 */
public class EngineTestApplication extends Re4ctorApplication {
	private final Re4ctorConfig config = new Re4ctorConfig("test", "http://127.0.0.2:9/entrance/", "socket://127.0.0.2:9");

	/**
	 * The engine's statics outlive the application in tests (each test has an application of its
	 * own in one process): the file cache folder is looked up again in this one's files.
	 */
	@Override
	public void onCreate() {
		ResourceFileStore.fileStoreFolder = null;
		super.onCreate();
	}

	@Override
	public Re4ctorConfig getRe4ctorConfig() {
		return config;
	}
}
