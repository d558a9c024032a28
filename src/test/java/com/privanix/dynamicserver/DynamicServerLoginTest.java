package com.privanix.dynamicserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.kwpsmartpanel.KWPSmartPanelApplication;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.c2dm.C2DMPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;
import testsupport.SayUISession;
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
		SayUISession.stop();
	}

	/**
	 * Logs in on the login screen with the user id and password typed.
	 */
	private void logIn(String userId, String password) {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(KWPSmartPanelActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(KWPSmartPanelActivity.class, launch).setup();
		StandIn.waitFor("the login screen", () -> activity.get().findViewById(R.id.username) != null);
		SayUISession.logIn(activity, userId, password);
	}

	/**
	 * The start as a user makes it: the application, the launcher activity the manifest names, a
	 * login against the stand-in, the engine's connection and the landing page with the survey
	 * list. Push registration goes through firebase-messaging, which gets no token here (no
	 * network, no Google Play services): the start goes on without one.
	 */
	@Test
	public void startLogsInAndShowsTheLandingPageWithTheSurveyList() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof KWPSmartPanelApplication);
		logIn("Anna ", "Summer2024");

		SayUISession.waitForScreen(SayUILandingPageViewController.class);
		SayUISession.shows("Everyday life");
		String log = StandIn.log(server);
		assertTrue(log, log.contains("api respondent_auth anna: 200"));
		assertTrue(log, log.contains("section 2"));
		assertTrue(log, log.contains("TEXTANSWER sec=2, obj=login.userid, ans=anna"));
		assertTrue(log, log.contains("login anna"));

		StandIn.waitFor("the push registration to fail", () -> ShadowLog.getLogsForTag("Console").stream()
				.anyMatch(entry -> entry.msg.startsWith("Could not get Firebase registration token")));
		assertNull(Re4ctorApplication.currentApp.getClientInfoProperty(C2DMPlugin.PROPERTY_REGISTRATION_ID));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		logIn("anna", "Winter2024");

		assertEquals("The user ID or password is not correct.", SayUISession.waitForAlert(activity));
		String log = StandIn.log(server);
		assertTrue(log, log.contains("api respondent_auth anna: 401"));
		assertFalse(log, log.contains("ticket"));
	}
}
