package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.EditText;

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
 * The text and number questions of the stand-in's survey "Numbers and words".
 */
@RunWith(RobolectricTestRunner.class)
public class SayUITextInputViewControllerTest {

	@Before
	public void startSurvey() throws Exception {
		SayUISurvey.start(StandIn.start(), "44");
	}

	@After
	public void stop() {
		SayUISurvey.stop();
	}

	private static EditText input() {
		return SayUISurvey.find(SayUISurvey.screen().rootView, EditText.class);
	}

	private static void type(EditText input, String text) {
		input.setText(text);
		SayUISurvey.settle();
	}

	private static NavigationState state() {
		return SayUISurvey.screen().navigationContainer.getCurrentNavigationState();
	}

	private static String message() {
		return SayUISurvey.screen().navigationContainer.getExtendedFab().getText().toString();
	}

	/**
	 * Answers the three single inputs as the first test does.
	 */
	private static void answerSingleInputs() {
		SayUISurvey.screen("nick", SayUITextInputViewController.class);
		type(input(), "Jo");
		SayUISurvey.next();
		SayUISurvey.screen("count", SayUITextInputViewController.class);
		type(input(), "12345");
		SayUISurvey.next();
		SayUISurvey.screen("price", SayUITextInputViewController.class);
		type(input(), "3.45");
		SayUISurvey.next();
	}

	@Test
	public void textNumericAndDecimalInputsKeepTheirLimitsAndComeBackWithTheirAnswers() {
		SayUITextInputViewController nick = SayUISurvey.screen("nick", SayUITextInputViewController.class);
		assertEquals(NavigationState.StateInfo, state());
		SayUISurvey.next();
		assertEquals("Please enter between 2 and 10 characters", message());
		assertSame(nick, SayUISurvey.screen());
		type(input(), "Jo");
		assertEquals(NavigationState.StateNext, state());
		SayUISurvey.next();

		SayUISurvey.screen("count", SayUITextInputViewController.class);
		type(input(), "200000");
		assertEquals("200,000", input().getText().toString());
		SayUISurvey.next();
		assertEquals("Please enter a value between 1 and 100000", message());
		type(input(), "12345");
		assertEquals("12,345", input().getText().toString());
		SayUISurvey.next();

		SayUISurvey.screen("price", SayUITextInputViewController.class);
		type(input(), "3.456");
		assertEquals("", input().getText().toString());
		type(input(), "3.45");
		SayUISurvey.previous();
		SayUISurvey.screen("count", SayUITextInputViewController.class);
		assertEquals("12,345", input().getText().toString());
		SayUISurvey.next();
		SayUISurvey.screen("price", SayUITextInputViewController.class);
		type(input(), "3.45");
		SayUISurvey.next();

		SayUISurvey.screen("meals", SayUIMultipleTextViewController.class);
		assertEquals("Jo", SayUISurvey.answer("nick").inputAnswer);
		assertEquals("12345", SayUISurvey.answer("count").inputAnswer);
		assertEquals("3.45", SayUISurvey.answer("price").inputAnswer);
	}
}
