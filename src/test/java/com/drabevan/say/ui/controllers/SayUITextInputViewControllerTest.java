package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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

	@Test
	public void multipleTextAndNumericFormsCheckEachInputAndTheTotal() {
		answerSingleInputs();

		SayUIMultipleTextViewController meals = SayUISurvey.screen("meals", SayUIMultipleTextViewController.class);
		assertEquals(NavigationState.StateInfo, state());
		SayUISurvey.next();
		assertEquals("Please fill in all required fields", message());
		assertSame(meals, SayUISurvey.screen());
		type(meals.textInputs.get(0), "Porridge");
		assertEquals(NavigationState.StateNext, state());
		SayUISurvey.next();

		SayUIMultipleTextViewController budget = SayUISurvey.screen("budget", SayUIMultipleTextViewController.class);
		type(budget.textInputs.get(0), "60");
		type(budget.textInputs.get(1), "30");
		assertTrue(message(), message().startsWith("Current 90") && message().endsWith("Remaining 10"));
		SayUISurvey.next();
		assertSame(budget, SayUISurvey.screen());
		type(budget.textInputs.get(1), "40");
		SayUISurvey.next();

		SayUISurvey.screen("thanks", SayUITextBoxViewController.class);
		AnswerPacket mealsAnswer = SayUISurvey.answer("meals");
		assertEquals("Porridge", mealsAnswer.getAnswerPacketWithObjectId("meals.breakfast").inputAnswer);
		assertEquals("", mealsAnswer.getAnswerPacketWithObjectId("meals.lunch").inputAnswer);
		assertEquals("multiple_text", mealsAnswer.getAnswerPacketWithObjectId("type").inputAnswer);
		AnswerPacket budgetAnswer = SayUISurvey.answer("budget");
		assertEquals(60, budgetAnswer.getAnswerPacketWithObjectId("budget.rent").answerNumber);
		assertEquals("100", budgetAnswer.getAnswerPacketWithObjectId("budget.sumtotarget").inputAnswer);
	}
}
