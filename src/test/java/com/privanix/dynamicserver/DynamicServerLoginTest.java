package com.privanix.dynamicserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DynamicServerLoginTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startServer() throws Exception {
		server = StandIn.start();
	}

	@After
	public void stopServer() {
		ReactorController controller = Re4ctorApplication.currentApp == null ? null : Re4ctorApplication.currentApp.getController();
		if (controller != null) {
			controller.disconnectServer();
		}
		StandInServer.stop();
	}

	/**
	 * Logs in on the login screen with the user id and password typed.
	 */
	private void logIn(String userId, String password) {
		activity = Robolectric.buildActivity(KWPSmartPanelActivity.class).setup();
		StandIn.waitFor("the login screen", () -> activity.get().findViewById(R.id.username) != null);
		((EditText) activity.get().findViewById(R.id.username)).setText(userId);
		((EditText) activity.get().findViewById(R.id.password)).setText(password);
		((CheckBox) activity.get().findViewById(R.id.terms_and_privacy_checkbox)).setChecked(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		activity.get().findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void loginReachesTheLandingPageThroughTheGateway() throws Exception {
		logIn("Anna ", "Summer2024");

		StandIn.waitFor("the landing page", () -> {
			Object top = Re4ctorApplication.currentApp.getController() == null ? null
					: Re4ctorApplication.currentApp.getController().uiController.getCurrentViewController();
			return top instanceof SayUIRe4ctorViewController
					&& ((SayUIRe4ctorViewController) top).viewController instanceof SayUILandingPageViewController;
		});
		String log = StandIn.log(server);
		assertTrue(log, log.contains("api respondent_auth anna: 200"));
		assertTrue(log, log.contains("section 2"));
		assertTrue(log, log.contains("TEXTANSWER sec=2, obj=login.userid, ans=anna"));
		assertTrue(log, log.contains("login anna"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		logIn("anna", "Winter2024");

		StandIn.waitFor("the login failed dialog",
				() -> activity.get().getSupportFragmentManager().findFragmentByTag("SayUIAlertDialogFragment") != null);
		String log = StandIn.log(server);
		assertTrue(log, log.contains("api respondent_auth anna: 401"));
		assertFalse(log, log.contains("ticket"));
	}
}
