package com.privanix.kwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUILoginViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.net.BinaryPacket;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * Single sign-on, the terms samples of a new login, and the panel home web item with the token
 * the stand-in's panel home API issues.
 */
@RunWith(RobolectricTestRunner.class)
public class KwpPluginTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		activity = SayUISession.logIn();
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private static ReactorSection section() {
		return Re4ctorApplication.currentApp.getController().getCurrentSection();
	}

	private static void hook(String hook, String key, Object value) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put(key, value);
		if (hook.equals("compassSetRespondentSample")) {
			args.put("alias", "company_variables");
		}
		Re4ctorApplication.currentApp.getController().getHookManager().throwHook(hook, args);
	}

	/**
	 * Taps the landing page's "Panel home" tile.
	 */
	private void openPanelHome() {
		SayUISession.shows("Panel home");
		SayUISession.tap("Panel home");
	}

	/**
	 * Opens the panel home and waits for the error it shows.
	 */
	private String panelHomeError() {
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		openPanelHome();
		// The loading indicator shows meanwhile, as a progress dialog.
		StandIn.waitFor("the panel home error", () -> ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
		alert.dismiss();
		return message;
	}

	@Test
	public void newLoginAcceptsTheTerms() throws Exception {
		String log = StandIn.log(server);
		assertTrue(log, log.contains("binary compassSetRespondentSample {\"alias\":\"terms_and_conditions_accepted\",\"value\":\"Yes\"}"));
		assertTrue(log, log.contains("binary compassSetRespondentSample {\"alias\":\"terms_and_conditions_ans_date\""));
	}

	@Test
	public void singleSignOnLogsInWithTheTokenOfTheIntent() throws Exception {
		// The respondent leaves the account: the app starts anew on the server's login form.
		section().invokeTarget("__resetapp");
		SayUISession.waitForScreen(SayUILoginViewController.class);
		assertNull(LumiCompassLibPlugin.getUserId());

		// The panel's web site opens the app with its token.
		Intent intent = new Intent(activity.get(), KWPSmartPanelActivity.class).putExtra("sso", "kwp-sso-5e1f0c2a");
		activity.newIntent(intent).pause().resume();

		SayUISession.waitForScreen(SayUILandingPageViewController.class);
		StandIn.waitFor("ben's login", () -> "ben".equals(LumiCompassLibPlugin.getUserId()));
		String log = StandIn.log(server);
		assertTrue(log, log.contains("answer FORMANSWER sec=2, obj=single_sign_on_packet, len=1 { TEXTANSWER sec=2, obj=kwp_single_sign_on.encodedurl, ans=kwp-sso-5e1f0c2a }"));
		assertTrue(log, log.contains("single sign-on ben"));
		assertNull(Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty("kwp_sso_token"));
	}

	@Test
	public void panelHomeOpensWithTheScopeToken() throws Exception {
		openPanelHome();

		StandIn.waitFor("the panel home page", () -> shadowOf(activity.get()).peekNextStartedActivity() != null
				&& Intent.ACTION_VIEW.equals(shadowOf(activity.get()).peekNextStartedActivity().getAction()));
		String log = StandIn.log(server);
		Matcher token = Pattern.compile("panelhome \\{\"panelist_id\":\"P-1001\",\"country_code\":\"FI\"\\}: 200 \\{\"scope_token\":\"(\\w+)\"\\}").matcher(log);
		assertTrue(log, token.find());
		assertEquals("http://127.0.0.2:" + server.getHttpPort() + "/panelhome.html?scope_token=" + token.group(1),
				shadowOf(activity.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void panelHomeErrorsShowTheirCodes() throws Exception {
		StandIn.waitFor("the GPM profile", () -> {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("var", "gpm_businessId");
			Re4ctorApplication.currentApp.getController().getHookManager().throwHook("getGpmVar", args);
			return "P-1001".equals(args.get("value"));
		});
		String endpoint = section().getPropertyValue("panelhome-api-endpoint");

		section().setProperty("panelhome-api-key", "wrong");
		assertEquals("Invalid API key (Error: 1004)", panelHomeError());
		section().setProperty("panelhome-api-key", "standin-panelhome-key");

		section().setProperty("panelhome-api-endpoint", endpoint.replace("/panelhome/token", "/login_config.json"));
		assertEquals("An exception occurred (Error: 1006)", panelHomeError());
		section().setProperty("panelhome-api-endpoint", endpoint.replace("/panelhome/token", "/nothing"));
		assertEquals("An exception occurred (Error: 1007)", panelHomeError());
		section().setProperty("panelhome-api-endpoint", endpoint);

		hook("compassSetRespondentSample", "value", "{\"CountryCode\": \"SE\"}");
		assertEquals("Panelist not found (Error: 1003)", panelHomeError());
		hook("compassSetRespondentSample", "value", "");
		assertEquals("User not found (Error: 1002)", panelHomeError());

		hook("binaryPacketArrived", "packet", new BinaryPacket("gpm-profile", "{\"first_name\": \"Anna\"}".getBytes(StandardCharsets.UTF_8)));
		assertEquals("User not found (Error: 1001)", panelHomeError());
		assertTrue(StandIn.log(server).contains("panelhome {\"panelist_id\":\"P-1001\",\"country_code\":\"SE\"}: 200 {\"error\":\"Panelist not found\"}"));
	}

	@Test
	public void panelHomeErrorWithoutABodyShowsItsCode() throws Exception {
		HttpServer panelHome = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
		panelHome.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		panelHome.start();
		try {
			StandIn.waitFor("the GPM profile", () -> {
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("var", "gpm_businessId");
				Re4ctorApplication.currentApp.getController().getHookManager().throwHook("getGpmVar", args);
				return "P-1001".equals(args.get("value"));
			});
			section().setProperty("panelhome-api-endpoint", "http://127.0.0.2:" + panelHome.getAddress().getPort() + "/panelhome/token");
			assertEquals("An exception occurred (Error: 1007)", panelHomeError());
		} finally {
			panelHome.stop(0);
		}
	}
}
