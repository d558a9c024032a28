package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.items.SayUINavigationContainer.NavigationState;
import com.dorvovik.net.AnswerPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SayUISurvey;
import testsupport.StandIn;

/**
 * The forms of the stand-in's survey "Home and mood": rows of mixed inputs, a rating with a
 * comment and a slider, then a menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIMultitypeInputViewControllerTest {

	@Before
	public void startSurvey() throws Exception {
		SayUISurvey.start(StandIn.start(), "45");
	}

	@After
	public void stop() {
		SayUISurvey.stop();
	}

	private static String message() {
		return SayUISurvey.screen().navigationContainer.getExtendedFab().getText().toString();
	}

	@Test
	public void rowsRatingAndSliderWantTheirRequiredInputAndTheMenuLeadsOn() {
		SayUIMultitypeInputViewController home = SayUISurvey.screen("home", SayUIMultitypeInputViewController.class);
		SayUISurvey.next();
		assertEquals("Please fill in all required fields", message());
		assertSame(home, SayUISurvey.screen());
		((EditText) home.rootView.findViewById(R.id.numericTextInput)).setText("2");
		((CheckBox) home.rootView.findViewById(R.id.booleanItemAccessoryView)).setChecked(true);
		SayUISurvey.settle();
		SayUISurvey.next();

		SayUIFeedbackViewController rating = SayUISurvey.screen("rating", SayUIFeedbackViewController.class);
		SayUISurvey.next();
		assertEquals("Please give a rating", message());
		SayUISurvey.touch(rating.rootView.findViewById(R.id.rating_question_bar), 0.7f);
		SayUISurvey.next();

		SayUISliderMessageViewController mood = SayUISurvey.screen("mood", SayUISliderMessageViewController.class);
		assertEquals(NavigationState.StateInfo, mood.navigationContainer.getCurrentNavigationState());
		SayUISurvey.next();
		assertEquals("Please move the slider to continue", message());
		SayUISurvey.touch(mood.rootView.findViewById(R.id.slider1), 0.9f);
		SayUISurvey.next();

		// A menu takes no answer: its items lead on.
		SayUISurveyMenuViewController more = SayUISurvey.screen("more", SayUISurveyMenuViewController.class);
		assertEquals(View.GONE, more.navigationContainer.getFabNextButton().getVisibility());
		assertNull(SayUISurvey.find(more.rootView, "Not shown"));
		SayUISurvey.tap("No, that is all");

		SayUISurvey.screen("thanks", SayUITextBoxViewController.class);
		AnswerPacket homeAnswer = SayUISurvey.answer("home");
		assertEquals("2", homeAnswer.getAnswerPacketWithObjectId("home.adults").inputAnswer);
		assertEquals("", homeAnswer.getAnswerPacketWithObjectId("home.children").inputAnswer);
		assertEquals("1", homeAnswer.getAnswerPacketWithObjectId("home.pets").inputAnswer);
		assertEquals("4", SayUISurvey.answer("rating").getAnswerPacketWithObjectId("rating.1").inputAnswer);
		assertEquals(5, SayUISurvey.answer("mood").answerNumber);
	}
}
