package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.SayUISession.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.items.SayUINavigationContainer.NavigationState;
import com.dorvovik.content.Menu;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.net.AnswerPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The forms of the stand-in's survey "Home and mood": rows of mixed inputs, a rating with a
 * comment and a slider, then a menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIMultitypeInputViewControllerTest {

	private StandInServer server;

	@Before
	public void startSurvey() throws Exception {
		server = StandIn.start();
		SayUISession.startSurvey("45");
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void rowsRatingAndSliderWantTheirRequiredInputAndTheMenuLeadsOnToTheEnd() {
		SayUIMultitypeInputViewController home = SayUISession.screen("home", SayUIMultitypeInputViewController.class);
		SayUISession.next();
		assertEquals("Please fill in all required fields", message());
		assertSame(home, SayUISession.screen());
		((EditText) home.rootView.findViewById(R.id.numericTextInput)).setText("2");
		((CheckBox) home.rootView.findViewById(R.id.booleanItemAccessoryView)).setChecked(true);
		SayUISession.settle();
		SayUISession.next();

		SayUIFeedbackViewController rating = SayUISession.screen("rating", SayUIFeedbackViewController.class);
		SayUISession.next();
		assertEquals("Please give a rating", message());
		SayUISession.touch(rating.rootView.findViewById(R.id.rating_question_bar), 0.7f);
		SayUISession.next();

		SayUISliderMessageViewController mood = SayUISession.screen("mood", SayUISliderMessageViewController.class);
		assertEquals(NavigationState.StateInfo, SayUISession.state());
		SayUISession.next();
		assertEquals("Please move the slider to continue", message());
		SayUISession.touch(mood.rootView.findViewById(R.id.slider1), 0.9f);
		SayUISession.next();

		// A menu takes no answer: its items lead on.
		SayUISurveyMenuViewController more = SayUISession.screen("more", SayUISurveyMenuViewController.class);
		assertEquals(View.GONE, more.navigationContainer.getFabNextButton().getVisibility());
		assertNull(SayUISession.find(more.rootView, "Not shown"));
		SayUISession.tap("No, that is all");

		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
		AnswerPacket homeAnswer = SayUISession.answer("home");
		assertEquals("2", homeAnswer.getAnswerPacketWithObjectId("home.adults").inputAnswer);
		assertEquals("", homeAnswer.getAnswerPacketWithObjectId("home.children").inputAnswer);
		assertEquals("1", homeAnswer.getAnswerPacketWithObjectId("home.pets").inputAnswer);
		assertEquals("4", SayUISession.answer("rating").getAnswerPacketWithObjectId("rating.1").inputAnswer);
		assertEquals(5, SayUISession.answer("mood").answerNumber);

		// The survey's end reads the answer the menu's item kept.
		SayUISession.next();
		StandIn.waitFor("the answers at the stand-in", () -> StandIn.log(server).contains("survey answer "));
		assertTrue(StandIn.log(server).contains("\n  s45:more=3\n"));
	}

	@Test
	public void aMenuEntryWithoutItsItemLeavesTheOtherEntriesTheirTargets() {
		SayUISession.screen("home", SayUIMultitypeInputViewController.class);
		((Menu) SayUISession.survey().getSection().getObject("s45.more")).addItem(new TargetedMenuItem("s45.more.gone", "__goto(home)"), 0);
		SayUISession.survey().getSection().invokeTarget("__goto(more)");
		SayUISession.screen("more", SayUISurveyMenuViewController.class);
		SayUISession.tap("No, that is all");
		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
	}
}
