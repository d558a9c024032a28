package com.drabevan.kwpsmartpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovik.MidpResource;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.StandIn;

/**
 * The rules of the start that the login test (DynamicServerLoginTest) does not pass through.
 */
@RunWith(RobolectricTestRunner.class)
public class KWPSmartPanelStartTest {

	@After
	public void tearDown() {
		StandInServer.stop();
		// The configuration is static: the next test starts without a downloaded entry section.
		KWPSmartPanelApplication.kwpSmartPanelConfig.entrySectionDownloaded = false;
	}

	/**
	 * A returning user, logged in at an earlier start that cached the entry section, starts the
	 * app with no server to reach: the entry section opens from the cache, and no connection is
	 * tried.
	 */
	@Test
	public void theCachedEntrySectionOpensOfflineForAReturningUser() throws Exception {
		StandInServer server = StandIn.start();
		byte[] entrySection;
		try (InputStream in = new URL("http://127.0.0.2:" + server.getHttpPort() + "/resources/__section(2)").openStream()) {
			entrySection = in.readAllBytes();
		}
		StandInServer.stop();
		Re4ctorApplication app = Re4ctorApplication.currentApp;
		app.initStorageManager();
		app.getStorageManager().setPersistentProperty("lc_user_id", "anna");
		app.getStorageManager().setPersistentProperty("LAST_APPVER", "1.0");
		app.getSharedPreferences(Re4ctorApplication.DYNAMIC_SERVER_SHARED_PREFERENCES, 0).edit()
				.putBoolean(Re4ctorApplication.PREFERENCE_DYNAMIC_SERVER_STARTED, true).commit();
		new MidpResource("__section(2)", true).resourceLoaded(entrySection, 1);

		Robolectric.buildActivity(KWPSmartPanelActivity.class).setup();

		StandIn.waitFor("the entry section", () -> app.getController() != null && app.getController().uiController.getCurrentViewController() != null);
		Re4ctorViewController screen = app.getController().uiController.getCurrentViewController();
		assertEquals("2", screen.getSection().getId());
		assertTrue(app.getRe4ctorConfig().entrySectionDownloaded);
		assertFalse(app.getController().isConnectedOrConnecting());
	}
}
