package com.dorvovik.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SayUISession.back;
import static testsupport.SayUISession.compass;
import static testsupport.SayUISession.controller;
import static testsupport.SayUISession.next;
import static testsupport.SayUISession.shows;
import static testsupport.SayUISession.tap;
import static testsupport.SayUISession.texts;
import static testsupport.SayUISession.type;

import android.app.AlertDialog;
import android.os.Looper;

import com.dorvovik.SurveyFileStore;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;
import testsupport.Surveys;
import testsupport.TestApp;

/**
 * The survey "Pets and routines" (stand-in data sections/s48.xml) taken on the SayUI screens, the
 * upload of finished answers to the stand-in, and the condition actions on answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyHandlerTest {

	private StandInServer server;

	@Before
	public void newStore() {
		// The store folder is kept across the tests of a run; this test's app has its own.
		SurveyFileStore.fileStoreFolder = null;
	}

	private void logIn() throws Exception {
		server = StandIn.start();
		SayUISession.logIn();
	}

	@After
	public void stopServer() {
		SurveyUploadHandler.SEGMENT_MIN_SIZE = 500000;
		SurveyUploadHandler.SEGMENT_MAX_SIZE = 4000000;
		SurveyUploadHandler.MAX_SEGMENTS_IN_FLIGHT = 8;
		SayUISession.stop();
	}

	@Test
	@Config(qualifiers = "h1000dp") // the whole survey list in view
	public void aSurveyFromTheListIsTakenLeftResumedFinishedAndUploaded() throws Exception {
		logIn();
		SayUISession.waitForSurvey("48");
		shows("Everyday life", "Pets and routines");

		tap("Pets and routines");
		shows("How old are you?");
		type("16");
		next();
		assertEquals("You must be 18 or older to take part.", ShadowToast.getTextOfLatestToast());
		shows("How old are you?");
		type("70");
		next();
		shows("Would you answer a survey like this again?");
		back();
		shows("How old are you?");
		type("30");
		next();
		shows("Which pets do you have?");
		tap("Dog");
		tap("Cat");
		next();
		shows("Pet 1 of 2: what is it called?");
		type("Rex");
		next();
		shows("Pet 2 of 2: what is it called?");

		tap(com.drabevan.say.ui.R.id.top_pause_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SayUISession.settle();
		assertEquals("paused", compass().getSurveyListController().getSurveyState("48", "s48"));
		tap("Pets and routines");
		assertEquals("Continue or restart?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SayUISession.settle();
		shows("Pet 2 of 2: what is it called?");
		back();
		shows("Pet 1 of 2: what is it called?", "Rex");
		next();
		shows("Pet 2 of 2: what is it called?");
		type("Tom");
		next();
		shows("Which pet is your favourite?", "Dog", "Cat");
		assertFalse(texts().contains("Fish"));
		tap("Cat");
		next();
		List<String> routines = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			StandIn.waitFor("a routine question", () -> texts().contains("How often do you walk your dog?") && !routines.contains("walk")
					|| texts().contains("Who feeds your pets?") && !routines.contains("feed"));
			routines.add(texts().contains("How often do you walk your dog?") ? "walk" : "feed");
			tap(routines.get(i).equals("walk") ? "Every day" : "Someone else");
			next();
		}
		shows("Would you answer a survey like this again?");
		tap("Yes");
		next();

		StandIn.waitFor("the answers at the stand-in", () -> "normal".equals(compass().getSurveyListController().getSurveyState("48", "s48")));
		String log = StandIn.log(server);
		String answer = log.substring(log.indexOf("survey answer "));
		for (String line : new String[] { "s48:RespondentId=anna", "s48:EntryType=complete", "s48:age=30", "s48:pets=1,2",
				"cvar:petcount=2", "s48:1.petname=Rex", "s48:2.petname=Tom", "s48:favourite=2",
				"s48:randorder.routines=" + String.join(",", routines), "s48:walk=1", "s48:feed=2", "s48:again=1" }) {
			assertTrue(line + " in " + answer, answer.contains("\n  " + line + "\n"));
		}
		assertTrue(compass().getSurveyHandler().isSurveyCompleted("48"));
		shows("Pets and routines");
	}

	@Test
	public void anUploadCutByAReconnectGoesOnFromWhatTheServerHolds() throws Exception {
		logIn();
		char[] note = new char[400];
		Arrays.fill(note, 'x');
		SurveyFileStore.saveSurvey(new AnswerPacket("s48", "48", new ReactorPacket[] { new AnswerPacket("s48", "ClientStartTime", "1700000000000"),
				new AnswerPacket("s48", "age", "30"), new AnswerPacket("s48", "note", new String(note)) }), 1700000000000L, "s48");
		File stored = SurveyFileStore.listSurveyFiles("s48")[0];
		byte[] storedBytes = Files.readAllBytes(stored.toPath());
		final List<Float> progress = new ArrayList<Float>();
		controller().getHookManager().addPlugin(new Re4ctorPlugin() {
			@Override
			public void handleHook(String hook, Map<String, Object> args) {
				if (hook.equals("compassAnswerUploadReceipt")) {
					progress.add((Float) args.get("progress"));
				}
			}
		});
		SurveyUploadHandler.SEGMENT_MIN_SIZE = 200;
		SurveyUploadHandler.SEGMENT_MAX_SIZE = 200;
		SurveyUploadHandler.MAX_SEGMENTS_IN_FLIGHT = 2;

		// Connected again, the app uploads what is stored, a segment at a time; the connection
		// drops once the first is confirmed, and the new one holds nothing of the answer.
		controller().connectServer(true);
		SurveyUploadHandler uploads = compass().getSurveyHandler().getSurveyUploadHandler();
		long end = System.currentTimeMillis() + 20000;
		while (uploads.uploadProgress("48") == 0 && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		assertEquals(200f / (storedBytes.length + 2), uploads.uploadProgress("48"), 0.0001f);
		controller().connectServer(true);

		StandIn.waitFor("the upload", () -> SurveyFileStore.listSurveyFiles("s48").length == 0);
		String log = StandIn.log(server);
		assertTrue(log, log.contains(" of " + (storedBytes.length + 2) + ": InvalidPart, holding 0"));
		assertTrue(log, log.contains("survey answer 1700000000000.48\n  s48:ClientStartTime=1700000000000\n  s48:age=30\n"));
		byte[] received = Files.readAllBytes(new File(server.getLogFile().getParentFile(), "answers/1700000000000.48").toPath());
		assertTrue(Arrays.equals(Arrays.copyOfRange(storedBytes, 4, storedBytes.length), Arrays.copyOfRange(received, 6, received.length)));
		assertEquals(1f, progress.get(progress.size() - 1), 0f);
	}

	@Test
	public void conditionActionsSetAppendToAndResetAnswers() throws Exception {
		MultiChoiceInput b = new MultiChoiceInput("s1.b");
		b.choiceItems = new MenuItem[] { new MenuItem("1"), new MenuItem("2"), new MenuItem("3") };
		SurveyInstance survey = Surveys.start(TestApp.start(), Surveys.survey("<survey type='survey'>"
				+ "<item id='a'><postcondition then=\"setans(C,'hello');appendans(C,' world')\"/></item>"
				+ "<item id='b' alias='B'><postcondition then='appendans(B,3)'/></item>"
				+ "<item id='c' alias='C'><postcondition then='resetans(B)'/></item>"
				+ "<item id='end'/></survey>"), b);
		survey.saveAnswer(new AnswerPacket("s1", "q", "x"));
		survey.next(null);
		survey.saveAnswer(new AnswerPacket("s1", "q", new int[] { 1, 2, 3 }, new boolean[] { true, false, false }));
		survey.next(null);

		assertEquals("hello world", survey.getAnswer("c").asString());
		assertEquals("1,3", survey.getAnswer("b").asString());
		survey.next(null);
		assertNull(survey.getAnswer("b"));
	}
}
