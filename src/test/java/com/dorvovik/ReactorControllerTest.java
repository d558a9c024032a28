package com.dorvovik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvovik.content.TextInput;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.EventPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ResourcePacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.SectionSelectionPacket;
import com.dorvovik.net.TicketPacket;
import com.dorvovik.net.TimePacket;
import com.dorvovik.net.ZstdCompressedPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.UserInterface;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.LoopbackServer;
import testsupport.SectionPackets;
import testsupport.StandIn;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReactorControllerTest {
	private final List<String> targets = new ArrayList<String>();
	private TestApp app;
	private Re4ctorConfig config;
	private ReactorController controller;

	@Before
	public void setUp() {
		app = (TestApp) RuntimeEnvironment.getApplication();
		config = app.getRe4ctorConfig();
		TicketManager.saveTicket(app.getStorageManager(), config.getEntranceURL(), config.getDomain(), new TicketPacket(7, "t"));
		controller = TestApp.start();
		// Targets starting with "t_" are taken by this listener and recorded with their section.
		controller.registerSectionListener(new Re4ctorPlugin() {
			public boolean invokeTarget(ReactorSection section, UserInterface ui, String target) {
				if (!target.startsWith("t_")) {
					return false;
				}
				targets.add(section.getId() + ":" + target);
				return true;
			}
		});
	}

	@After
	public void tearDown() {
		controller.disconnectServer();
	}

	/** As the connection's input thread hands on what it read. */
	private void arrive(ReactorPacket packet) throws Exception {
		controller.packetArrived(ReactorPacket.readParsePacket(new ByteArrayInputStream(packet.getPacketAsArray())));
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleUntil(String target) {
		StandIn.waitFor(target, () -> targets.contains(target));
	}

	@Test
	public void pausingOrResumingBeforeAnyAudioGoesOnToTheNextTarget() {
		ReactorSection section = TestApp.openSection(controller, "a");
		section.invokeTarget("__pauseresumeaudio");
		section.invokeTarget("t_next");
		assertEquals(Arrays.asList("a:t_next"), targets);
	}

	@Test
	public void routesServerPacketsToSectionsListenersAndPlugins() throws Exception {
		final Map<String, Object> hookArgs = new HashMap<String, Object>();
		controller.registerPlugin(new Re4ctorPlugin() {
			public void handleHook(String hook, Map<String, Object> args) {
				if (hook.equals("binaryPacketArrived")) {
					hookArgs.putAll(args);
				}
			}
		});

		arrive(new ZstdCompressedPacket(SectionPackets.question("sec1", "q1", "__answer")));
		ReactorSection section = controller.getSection("sec1");
		assertSame(section, controller.getCurrentSection());
		assertEquals("q1", controller.uiController.getCurrentViewController().getObject().objectId);

		EventPacket event = new EventPacket();
		event.sectionId = "sec1";
		event.eventTarget = "t_event";
		arrive(event);
		assertEquals("[sec1:t_event]", targets.toString());

		arrive(new PropertyPacket("lobby", "home"));
		arrive(new PropertyPacket("color", "red"));
		assertEquals("home", controller.lobbyId);
		assertEquals("home", app.getLobbySectionId());
		assertEquals("red", section.getPropertyValue("color"));

		BinaryPacket binary = new BinaryPacket("gpm", new byte[] {1, 2});
		controller.packetArrived(binary);
		idle();
		assertSame(binary, hookArgs.get("packet"));

		arrive(new TimePacket(ReactorController.currentTimeMillis() + 3600000));
		assertEquals(3600000, controller.getServerCurrentTime() - ReactorController.currentTimeMillis(), 60000);

		arrive(SectionPackets.textInput("q1", "Changed", "ok", "__answer"));
		assertEquals("Changed", ((TextInput) section.getObject("q1")).objectTitle);

		arrive(new SectionPacket("sec1", SectionPacket.SECTION_CLEAR));
		assertNull(controller.getSection("sec1"));
	}

	@Test
	public void onlyImportantPacketsWaitForTheConnection() throws Exception {
		try (LoopbackServer server = new LoopbackServer()) {
			PropertyPacket dropped = new PropertyPacket("dropped", "1");
			PropertyPacket kept = new PropertyPacket("kept", "1");
			kept.setImportant(true);
			controller.sendPacket(dropped);
			controller.sendPacket(kept);

			config.setGatewayURL(server.gatewayUrl());
			app.startRe4ctor();
			server.accept();
			assertNotNull(server.next(ClientInfoPacket.class));
			assertEquals("kept", server.next(PropertyPacket.class).propertyName);
		}
	}

	/**
	 * A section asked for while the connection is down connects again; the request goes out on
	 * the new connection, and the section the server sends back is shown.
	 */
	@Test
	public void askingForASectionAfterTheConnectionDroppedConnectsAgain() throws Exception {
		try (LoopbackServer server = new LoopbackServer()) {
			config.setGatewayURL(server.gatewayUrl());
			app.startRe4ctor();
			server.accept();
			server.next(ClientInfoPacket.class);
			server.drop();
			StandIn.waitFor("the drop", () -> !controller.isConnected());

			controller.openSection("sec2", null, false);
			assertTrue(controller.uiController.isLoading());
			server.accept();
			assertNotNull(server.next(ClientInfoPacket.class));
			assertEquals("sec2", server.next(SectionSelectionPacket.class).getSectionId());

			server.send(SectionPackets.question("sec2", "q2", "__answer"));
			StandIn.waitFor("sec2", () -> controller.getSection("sec2") != null);
			assertFalse(controller.uiController.isLoading());
			assertEquals("q2", controller.uiController.getCurrentViewController().getObject().objectId);
		}
	}

	/**
	 * A server that sends nothing gets pings after the ping frequency, and after the ping timeout
	 * the connection is closed, so the section's connection-lost target connects again.
	 */
	@Test
	public void silentServerIsPingedThenTheConnectionIsMadeAnew() throws Exception {
		arrive(SectionPackets.question("sec1", "q1", "__answer", "connlosttarget", "__reconnect"));
		try (LoopbackServer server = new LoopbackServer()) {
			config.setGatewayURL(server.gatewayUrl());
			config.setPingDelay(50);
			config.setPingFrequency(50);
			config.setPingTimeout(400);
			app.startRe4ctor();
			server.accept();
			server.next(ClientInfoPacket.class);
			ReactorPacket ping = server.next(ReactorPacket.class);
			assertEquals(ReactorPacket.PACKET_TYPE_PING, ping.getType());

			server.accept();
			assertNotNull(server.next(ClientInfoPacket.class));
		}
	}

	@Test
	public void failedConnectRunsRetryTargetWhileAttemptsRemainThenFailTarget() throws Exception {
		arrive(SectionPackets.question("sec1", "q1", "__answer"));
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
		closed.close();
		app.setConnectParameters(config.getEntranceURL(), "socket://127.0.0.2:" + closed.getLocalPort(), config.getDomain(), null, null, null);

		controller.setRetryConnectAttempts(1);
		controller.tryConnectWithSuccessTarget(controller.getSection("sec1"), "t_ok", "t_fail", "t_retry");
		idleUntil("sec1:t_retry");
		controller.disconnectServer();

		controller.setRetryConnectAttempts(0);
		controller.tryConnectWithSuccessTarget(controller.getSection("sec1"), "t_ok", "t_fail", "t_retry");
		idleUntil("sec1:t_fail");
		assertEquals("[sec1:t_retry, sec1:t_fail]", targets.toString());
	}

	@Test
	public void connectingRunsTheSuccessTargetOnce() throws Exception {
		arrive(SectionPackets.question("sec1", "q1", "__answer"));
		try (LoopbackServer server = new LoopbackServer()) {
			app.setConnectParameters(config.getEntranceURL(), server.gatewayUrl(), config.getDomain(), null, null, null);
			controller.tryConnectWithSuccessTarget(controller.getSection("sec1"), "t_ok", "t_fail", "t_retry");
			server.accept();
			idleUntil("sec1:t_ok");
			controller.tryConnectWithSuccessTarget(controller.getSection("sec1"), "t_again", "t_fail", "t_retry");
			idle();
			assertEquals("[sec1:t_ok, sec1:t_again]", targets.toString());
			assertNull(controller.networkFailTarget);
		}
	}

	/**
	 * A resource is asked for with the "resreq" property, stored when it arrives, served from
	 * memory and then from the file cache, and asked for again with its date, to which the server
	 * may answer that it has not changed.
	 */
	@Test
	public void resourcesAreRequestedCachedAndRevalidated() throws Exception {
		arrive(SectionPackets.question("sec1", "q1", "__answer"));
		try (LoopbackServer server = new LoopbackServer()) {
			config.setGatewayURL(server.gatewayUrl());
			app.startRe4ctor();
			server.accept();

			controller.requestResource("img1", "t_done", "sec1", false, "t_timeout");
			JSONObject request = new JSONObject(server.next(PropertyPacket.class).propertyValue);
			assertEquals("img1", request.getString("id"));
			assertEquals(-1, request.getLong("mod"));
			assertEquals(0, request.getInt("offset"));

			server.send(new ResourcePacket("img1", new byte[] {1, 2, 3}, 1000));
			idleUntil("sec1:t_done");
			assertNull(controller.getTimeoutTimer("__waitforres(img1)"));

			controller.requestResource("img1", "t_again", "sec1", false, null);
			idle();
			assertTrue(targets.contains("sec1:t_again"));

			MidpResource loaded = controller.getResource("img1", true, false);
			assertSame(loaded, controller.getResourceList().unloadResource("img1", true));
			MidpResource cached = controller.getResource("img1", true, true);
			assertNotSame(loaded, cached);
			assertArrayEquals(new byte[] {1, 2, 3}, cached.getResourceBuffer());

			controller.reloadResource("img1");
			assertEquals(1000, new JSONObject(server.next(PropertyPacket.class).propertyValue).getLong("mod"));
			server.send(new ResourcePacket("img1", 1000));
			StandIn.waitFor("the answer to the reload", () -> !cached.isProgressPending);
			assertTrue(cached.notModified);
			assertArrayEquals(new byte[] {1, 2, 3}, cached.getResourceBuffer());
		}
	}

	@Test
	public void resourceNotArrivingInTimeRunsTheTimeoutTarget() throws Exception {
		arrive(SectionPackets.question("sec1", "q1", "__answer"));
		config.setPacketReadTimeout(50);
		controller.requestResource("img2", "t_done", "sec1", false, "t_timeout");
		idleUntil("sec1:t_timeout");
		assertFalse(targets.contains("sec1:t_done"));
	}

	@Test
	public void cacheOverItsSizeUnloadsTheLeastRecentlyUsedResource() throws Exception {
		for (String id : new String[] {"a", "b", "c"}) {
			controller.resourceArrived(new ResourcePacket(id, new byte[100], 1));
			Thread.sleep(2);
		}
		controller.getResource("a", true, false).getResourceBuffer();
		controller.setCacheSize(250);
		MidpResourceList list = controller.getResourceList();
		assertNotNull(list.getResource("a"));
		assertNull(list.getResource("b"));
		assertNotNull(list.getResource("c"));
	}
}
