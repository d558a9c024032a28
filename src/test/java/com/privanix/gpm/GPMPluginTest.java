package com.privanix.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.SayUISession.texts;

import android.widget.ListView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIIncentivesViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeInputViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The GPM profile and incentives the stand-in sends after a login, as a survey, the incentives
 * screen and the other plugins read them.
 */
@RunWith(RobolectricTestRunner.class)
public class GPMPluginTest {

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		activity = SayUISession.logIn();
		StandIn.waitFor("the GPM packets", () -> !gpmVar("first_name").equals("n/a") && incentives().length() > 0);
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private static Object hook(String hook, Map<String, Object> args) {
		Re4ctorApplication.currentApp.getController().getHookManager().throwHook(hook, args);
		return args.get("value");
	}

	private static String gpmVar(String name) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("var", name);
		return (String) hook("getGpmVar", args);
	}

	private static JSONArray incentives() {
		return (JSONArray) hook("getGpmIncentives", new HashMap<String, Object>());
	}

	@Test
	public void profileReachesTheSurveyAndIncentivesTheirScreen() throws Exception {
		String log = StandIn.log(server);
		assertTrue(log, log.contains("send gpm-profile to anna"));
		assertTrue(log, log.contains("send gpm-incentives to anna"));

		SayUISession.clickRow((ListView) activity.get().findViewById(R.id.menuList), "MY POINTS");
		SayUISession.waitForScreen(SayUIIncentivesViewController.class);
		String screen = texts(SayUISession.screen().rootView);
		assertTrue(screen, screen.contains("Incentive total: 150"));
		assertTrue(screen, screen.contains("Welcome bonus"));
		activity.get().onBackPressed();

		SayUISession.waitForScreen(SayUILandingPageViewController.class);
		Re4ctorApplication.currentApp.getController().getCurrentSection().invokeTarget("__lc_open_survey(42)");
		SayUISession.waitForScreen(SayUIMultitypeInputViewController.class);
		screen = texts(SayUISession.screen().rootView);
		assertTrue(screen, screen.contains("Hello Anna. A few questions"));
	}

	@Test
	public void dataIsKeptUntilTheApplicationIsReset() throws Exception {
		// A plugin of its own reads what the registered one saved.
		assertEquals("Tampere", new GPMPlugin().getGpmVar("city"));
		assertEquals(2, new GPMPlugin().getGpmIncentives().length());
		// a profile longer than one writeUTF takes
		String bio = "Tampere ".repeat(9000);
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("packet", new BinaryPacket("gpm-profile", ("{\"city\":\"Tampere\",\"bio\":\"" + bio + "\"}").getBytes(StandardCharsets.UTF_8)));
		hook("binaryPacketArrived", args);
		assertEquals(bio, new GPMPlugin().getGpmVar("bio"));

		hook("compassResetApplication", new HashMap<String, Object>());
		assertEquals("n/a", gpmVar("city"));
		assertEquals(0, incentives().length());
		assertEquals("n/a", new GPMPlugin().getGpmVar("city"));
		assertEquals(0, new GPMPlugin().getGpmIncentives().length());
	}

	@Test
	public void unknownNamesAndUnreadablePacketsGiveNotAvailable() throws Exception {
		assertEquals("n/a", gpmVar("postcode"));

		Map<String, Object> args = new HashMap<String, Object>();
		args.put("packet", new BinaryPacket("gpm-profile", "{not json".getBytes(StandardCharsets.UTF_8)));
		hook("binaryPacketArrived", args);
		assertEquals("Anna", gpmVar("first_name"));

		args.put("packet", new BinaryPacket("gpm-profile", "{}".getBytes(StandardCharsets.UTF_8)));
		hook("binaryPacketArrived", args);
		assertEquals("n/a", gpmVar("first_name"));
	}
}
