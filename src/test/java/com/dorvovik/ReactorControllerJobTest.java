package com.dorvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.TicketPacket;
import com.dorvovik.ui.controller.Re4ctorViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testsupport.LoopbackServer;
import testsupport.SayUISession;
import testsupport.SectionPackets;
import testsupport.StandIn;
import testsupport.TestApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ReactorControllerJobTest {

	/**
	 * With a stored ticket and the gateway in the configuration, the engine connects, identifies
	 * itself with its ticket, shows the section the server sends, sends the typed answer back when
	 * OK is pressed, and connects again when the server drops the connection. As the app is
	 * configured, the engine itself stays disconnected then, and the section's connection-lost
	 * target "__reconnect" connects again.
	 */
	@Test
	public void connectsShowsSectionAnswersAndReconnects() throws Exception {
		try (LoopbackServer server = new LoopbackServer()) {
			TestApp app = (TestApp) RuntimeEnvironment.getApplication();
			Re4ctorConfig config = app.getRe4ctorConfig();
			config.setGatewayURL(server.gatewayUrl());
			config.disconnectIfConnectionLost = true;
			TicketManager.saveTicket(app.getStorageManager(), config.getEntranceURL(), config.getDomain(), new TicketPacket(42, "secret"));

			Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).setup().get();
			activity.startReactor(null, true);
			server.accept();
			ClientInfoPacket hello = server.next(ClientInfoPacket.class);
			TicketPacket ticket = (TicketPacket) hello.getNestedPackets()[0];
			assertEquals(42, ticket.ticketId);
			assertEquals("secret", ticket.ticket);

			server.send(SectionPackets.question("sec1", "q1", "__answer", "connlosttarget", "__reconnect"));
			ReactorController controller = app.getController();
			StandIn.waitFor("the section's screen", () -> controller.uiController.getCurrentViewController() != null);
			Re4ctorViewController screen = controller.uiController.getCurrentViewController();
			assertEquals("q1", screen.getObject().objectId);
			assertSame(screen.getView(), activity.mainActivityView.getChildAt(0));

			String text = "yes, long enough to go out compressed. ".repeat(20);
			SayUISession.find(screen.getView(), EditText.class).setText(text);
			screen.getCommandButton("ok").performClick();
			AnswerPacket answer = server.next(AnswerPacket.class);
			assertEquals("sec1", answer.answerSection);
			assertEquals("q1", answer.answerId);
			assertEquals(text, answer.inputAnswer);

			server.drop();
			server.accept();
			assertEquals(42, ((TicketPacket) server.next(ClientInfoPacket.class).getNestedPackets()[0]).ticketId);
			controller.disconnectServer();
		}
	}
}
