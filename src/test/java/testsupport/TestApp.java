package testsupport;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.Re4ctorConfig;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.ResourceFileStore;
import com.dorvovik.net.SectionPacket;

import org.robolectric.Robolectric;

/**
 * The engine for a test: started the way its activity starts it, without connecting; and the
 * engine's application as a host app subclasses it, with no plugins of its own, for tests that
 * name it in @Config (the gateway and entrance are settings of its configuration, pointed at
 * 127.0.0.2 by each test).
 */
public class TestApp extends Re4ctorApplication {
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

	public static ReactorController start() {
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		activity.startReactor(null, false);
		return ReactorController.reactorController;
	}

	/**
	 * An empty section, arrived as from the server and shown as the current one.
	 */
	public static ReactorSection openSection(ReactorController controller, String sectionId) {
		controller.packetArrived(new SectionPacket(sectionId, SectionPacket.SECTION_FILL));
		return controller.getSection(sectionId);
	}
}
