package com.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.TicketPacket;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.LoopbackServer;
import testsupport.StandIn;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TicketManagerTest {
	private TestApp app;
	private Re4ctorConfig config;
	private HttpServer entrance;
	private final List<String> requests = new ArrayList<String>();

	@Before
	public void setUp() {
		app = (TestApp) RuntimeEnvironment.getApplication();
		config = app.getRe4ctorConfig();
	}

	@After
	public void tearDown() {
		if (entrance != null) {
			entrance.stop(0);
		}
		app.getController().disconnectServer();
	}

	/** An entrance on 127.0.0.2 that records each request and answers with the status and body. */
	private void startEntrance(final int status, final String body) throws IOException {
		entrance = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0), 0);
		entrance.createContext("/entrance/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
					+ " " + exchange.getRequestHeaders().getFirst("Reactor-Client-Properties"));
			byte[] answer = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		entrance.start();
		config.setEntranceURL("http://127.0.0.2:" + entrance.getAddress().getPort() + "/entrance/");
	}

	private TicketPacket storedTicket() {
		return TicketManager.getTicket(app, config.getEntranceURL(), config.getGatewayURL(), config.getDomain());
	}

	@Test
	public void ticketIsKeptForTheSameHostAndClearedWhenTheHostChanges() {
		TicketManager.saveTicket(app.getStorageManager(), config.getEntranceURL(), config.getDomain(), new TicketPacket(5, "a"));
		app.initRe4ctor();
		assertEquals(5, storedTicket().ticketId);

		config.setDomain("other");
		TicketManager.saveTicket(app.getStorageManager(), config.getEntranceURL(), "other", new TicketPacket(6, "b"));
		app.initRe4ctor();
		assertNull(storedTicket());

		TicketManager.saveTicket(app.getStorageManager(), config.getEntranceURL(), "other", new TicketPacket(6, "b"));
		app.initRe4ctor();
		assertEquals(6, storedTicket().ticketId);
	}

	@Test
	public void withoutATicketTheEntranceGivesOneAndTheConnectionUsesIt() throws Exception {
		startEntrance(200, "{\"ticket_id\": 9, \"ticket\": \"from-entrance\"}");
		try (LoopbackServer gateway = new LoopbackServer()) {
			config.setGatewayURL(gateway.gatewayUrl());
			Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
			activity.startReactor(null, true);
			gateway.accept();
			TicketPacket sent = (TicketPacket) gateway.next(ClientInfoPacket.class).getNestedPackets()[0];
			assertEquals(9, sent.ticketId);
			assertEquals("from-entrance", sent.ticket);
			assertEquals(9, storedTicket().ticketId);

			assertEquals(1, requests.size());
			String[] request = requests.get(0).split(" ", 3);
			assertEquals("POST", request[0]);
			assertEquals("domain=test&gateway=" + gateway.gatewayUrl().replace(":", "%3A").replace("/", "%2F"), request[1]);
			assertEquals("Android", new JSONObject(request[2]).getString("microedition.platform"));
		}
	}

	@Test
	public void refusedTicketRequestIsNotRepeatedAndTellsTheUser() throws Exception {
		startEntrance(500, "no");
		Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
		activity.startReactor(null, true);
		StandIn.waitFor("the connect-failed dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(config.firstConnectFailMessage, shadowOf(dialog).getMessage());
		assertTrue(app.getTicketManager().ticketRequestFailed);
		assertFalse(app.getTicketManager().hasPendingTicketRequest);
		assertEquals(1, requests.size());
		assertNull(storedTicket());
		assertFalse(app.getController().isConnectedOrConnecting());
	}
}
