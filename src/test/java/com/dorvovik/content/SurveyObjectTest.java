package com.dorvovik.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.SayUISession.controller;
import static testsupport.SayUISession.shows;
import static testsupport.SayUISession.tap;
import static testsupport.SayUISession.type;

import com.dorvovik.ReactorSection;
import com.dorvovik.SurveyFileStore;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The quiz of the stand-in's section "quiz" (sections/quiz.xml), run by the section's quiz
 * macros on the classic screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyObjectTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// The store folder is kept across the tests of a run; this test's app has its own.
		SurveyFileStore.fileStoreFolder = null;
		server = StandIn.start();
		SayUISession.logIn();
	}

	@After
	public void stopServer() {
		SayUISession.stop();
	}

	@Test
	public void aQuizIsAnsweredStoredAndSent() throws Exception {
		controller().openSection("quiz", null, false);
		shows("Which planet is the largest?");
		tap("Mars");
		tap("Next");
		assertEquals("Not quite, try again.", ShadowToast.getTextOfLatestToast());
		shows("Which planet is the largest?");
		tap("Jupiter");
		tap("Next");
		shows("Name one of its moons.");
		tap("Back");
		shows("Which planet is the largest?");
		tap("Next");
		shows("Name one of its moons.");
		type("Europa");
		tap("Next");
		shows("planet: Jupiter\nmoon: Europa\n");
		tap("Send");

		StandIn.waitFor("the quiz's answers", () -> StandIn.log(server).contains("obj=quiz, len=3"));
		assertTrue(StandIn.log(server).contains("answer FORMANSWER sec=quiz, obj=quiz, len=3 { TEXTANSWER sec=quiz, obj=ClientStartTime, ans="));
		assertTrue(StandIn.log(server).contains("CHOICEANSWER sec=quiz, obj=quiz.planet, num=2 TEXTANSWER sec=quiz, obj=quiz.moon, ans=Europa }"));
		assertEquals(1, SurveyFileStore.listSurveyFiles("quiz").length);
	}

	@Test
	public void aMultichoiceQuizAnswerKeepsEveryNumber() throws Exception {
		controller().openSection("quiz", null, false);
		shows("Which planet is the largest?");
		ReactorSection quiz = controller().getSection("quiz");
		quiz.invokeTarget("__setquizanswer(quiz.planet,(1,2),multichoice)");
		assertArrayEquals(new int[] { 1, 2 }, ((SurveyObject) quiz.getObject("quiz")).getAnswer("planet").answerIds);
		quiz.invokeTarget("__setquizanswer(quiz.planet,12,multichoice)");
		assertArrayEquals(new int[] { 12 }, ((SurveyObject) quiz.getObject("quiz")).getAnswer("planet").answerIds);
	}

	@Test
	public void aConditionSplitsOnlyAtWholeAndOrWords() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("paint");
		out.writeUTF("paint");
		out.writeShort(1);
		out.writeUTF("COLOR");
		out.writeUTF("paint.color");
		out.writeShort(0);
		SurveyObject paint = new SurveyObject(new DataInputWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		paint.questionAnswered("paint.color", "COLOR", new AnswerPacket("paint", "paint.color", "sand"));

		assertTrue(paint.evaluateAndOrExpression("ans,COLOR,==,SAND"));
		assertTrue(paint.evaluateAndOrExpression("ans,COLOR,==,red OR hasans,COLOR"));
	}
}
