package com.privanix.dynamicserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.kwpsmartpanel.KWPSmartPanelApplication;
import com.drabevan.say.ui.controllers.SayUIForgotPasswordViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUILoginViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.c2dm.C2DMPlugin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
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

	/**
	 * The refused login's alert survives a rotation; closing it then leaves the app running.
	 */
	@Test
	public void theRefusedLoginAlertClosesAfterARotation() throws Exception {
		logIn("anna", "Winter2024");
		SayUISession.waitForAlert(activity);
		activity.recreate();
		SayUISession.alert(activity).cancel();
		SayUISession.settle();
		assertNull(SayUISession.alert(activity));
	}

	/**
	 * The engine's alert on screen: its message, after which OK closes it.
	 */
	private static String closeAlert(String title) {
		StandIn.waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SayUISession.settle();
		assertFalse(alert.isShowing());
		return message;
	}

	/**
	 * The password changed elsewhere between the login on the app's screen and the engine's own
	 * login, which the gateway refuses: the SayUI login screen's forgot-password form has the
	 * gateway send a passcode, and back on the login screen the respondent logs in.
	 */
	@Test
	public void aRefusedLoginLeadsToTheServersForgotPasswordFormAndBackToTheLogin() throws Exception {
		logIn("anna", "Summer2024");
		// The login screen's check runs on its own thread; the engine starts on the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (!StandIn.log(server).contains("api respondent_auth anna: 200") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Path users = server.getLogFile().toPath().resolveSibling("users.txt");
		Files.write(users, new String(Files.readAllBytes(users), StandardCharsets.UTF_8).replace("Summer2024", "Autumn2024").getBytes(StandardCharsets.UTF_8));

		assertEquals("The user ID or password is not correct.", closeAlert("Login failed"));
		SayUISession.waitForScreen(SayUILoginViewController.class);
		SayUISession.tap("Forgot your password?");
		SayUIForgotPasswordViewController form = SayUISession.waitForScreen(SayUIForgotPasswordViewController.class);
		SayUISession.type("nobody");
		SayUISession.click(SayUISession.find(form.rootView, "Send passcode"));
		assertEquals("There is no account with this user ID.", closeAlert("Unknown user ID"));
		SayUISession.type("Anna");
		SayUISession.click(SayUISession.find(form.rootView, "Send passcode"));
		closeAlert("Passcode sent");
		assertTrue(StandIn.log(server).matches("(?s).*passcode \\d{6} for anna sent to anna@example.org \\(forgot_password form\\).*"));

		// Back on the login screen, the respondent logs in with the new password.
		SayUISession.tap("Back to login");
		SayUILoginViewController login = SayUISession.waitForScreen(SayUILoginViewController.class);
		SayUISession.type(login.rootView.findViewById(R.id.username), "anna");
		SayUISession.type(login.rootView.findViewById(R.id.password), "Autumn2024");
		SayUISession.click(login.rootView.findViewById(R.id.login_btn));
		SayUISession.waitForScreen(SayUILandingPageViewController.class);
		assertFalse(StandIn.log(server), StandIn.log(server).contains("obj=login.userid, ans= "));
	}

	/**
	 * The configuration server answers an error without a body: the bundled configuration is used.
	 */
	@Test
	public void aConfigErrorWithoutABodyFallsBackToTheBundledConfig() throws Exception {
		HttpServer config = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
		config.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		config.start();
		try {
			DynamicServerViewModel viewModel = new DynamicServerViewModel();
			viewModel.getLoginConfig(RuntimeEnvironment.getApplication().getResources(), R.raw.login_config,
					"http://127.0.0.2:" + config.getAddress().getPort() + "/login_config.json");
			StandIn.waitFor("the bundled configuration", () -> viewModel.getLoginConfig().getValue() != null);
		} finally {
			config.stop(0);
		}
	}
}
