package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SayUISession.message;
import static testsupport.SayUISession.state;
import static testsupport.SayUISession.type;

import android.widget.EditText;

import com.drabevan.say.ui.contentmodels.SayUIMultipleTextReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.drabevan.say.ui.items.SayUIActionButton;
import com.drabevan.say.ui.items.SayUINavigationContainer.NavigationState;
import com.dorvovik.net.AnswerPacket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The text and number questions of the stand-in's survey "Numbers and words".
 */
@RunWith(RobolectricTestRunner.class)
public class SayUITextInputViewControllerTest {

	@Before
	public void startSurvey() throws Exception {
		StandIn.start();
		SayUISession.startSurvey("44");
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private static EditText input() {
		return SayUISession.find(SayUISession.screen().rootView, EditText.class);
	}

	/**
	 * Answers the three single inputs as the first test does.
	 */
	private static void answerSingleInputs() {
		SayUISession.screen("nick", SayUITextInputViewController.class);
		type(input(), "Jo");
		SayUISession.next();
		SayUISession.screen("count", SayUITextInputViewController.class);
		type(input(), "12345");
		SayUISession.next();
		SayUISession.screen("price", SayUITextInputViewController.class);
		type(input(), "3.45");
		SayUISession.next();
	}

	@Test
	public void textNumericAndDecimalInputsKeepTheirLimitsAndComeBackWithTheirAnswers() {
		SayUITextInputViewController nick = SayUISession.screen("nick", SayUITextInputViewController.class);
		assertEquals(NavigationState.StateInfo, state());
		SayUISession.next();
		assertEquals("Please enter between 2 and 10 characters", message());
		assertSame(nick, SayUISession.screen());
		type(input(), "Jo");
		assertEquals(NavigationState.StateNext, state());
		SayUISession.next();

		SayUISession.screen("count", SayUITextInputViewController.class);
		type(input(), "200000");
		assertEquals("200,000", input().getText().toString());
		SayUISession.next();
		assertEquals("Please enter a value between 1 and 100000", message());
		type(input(), "12345");
		assertEquals("12,345", input().getText().toString());
		SayUISession.next();

		SayUISession.screen("price", SayUITextInputViewController.class);
		type(input(), "3.456");
		assertEquals("", input().getText().toString());
		type(input(), "3.45");
		SayUISession.back();
		SayUISession.screen("count", SayUITextInputViewController.class);
		assertEquals("12,345", input().getText().toString());
		SayUISession.next();
		SayUISession.screen("price", SayUITextInputViewController.class);
		type(input(), "3.45");
		SayUISession.next();

		SayUISession.screen("meals", SayUIMultipleTextViewController.class);
		assertEquals("Jo", SayUISession.answer("nick").inputAnswer);
		assertEquals("12345", SayUISession.answer("count").inputAnswer);
		assertEquals("3.45", SayUISession.answer("price").inputAnswer);
	}

	@Test
	public void multipleTextAndNumericFormsCheckEachInputAndTheTotal() throws Exception {
		answerSingleInputs();

		SayUIMultipleTextViewController meals = SayUISession.screen("meals", SayUIMultipleTextViewController.class);
		assertEquals(NavigationState.StateInfo, state());
		SayUISession.next();
		assertEquals("Please fill in all required fields", message());
		assertSame(meals, SayUISession.screen());
		type(meals.textInputs.get(0), "Porridge");
		assertEquals(NavigationState.StateNext, state());
		SayUISession.next();

		SayUIMultipleTextViewController budget = SayUISession.screen("budget", SayUIMultipleTextViewController.class);
		type(budget.textInputs.get(0), "60");
		type(budget.textInputs.get(1), "30");
		assertTrue(message(), message().startsWith("Current 90") && message().endsWith("Remaining 10"));
		SayUISession.next();
		assertSame(budget, SayUISession.screen());
		type(budget.textInputs.get(1), "40");
		SayUISession.next();

		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
		AnswerPacket mealsAnswer = SayUISession.answer("meals");
		assertEquals("Porridge", mealsAnswer.getAnswerPacketWithObjectId("meals.breakfast").inputAnswer);
		assertEquals("", mealsAnswer.getAnswerPacketWithObjectId("meals.lunch").inputAnswer);
		assertEquals("multiple_text", mealsAnswer.getAnswerPacketWithObjectId("type").inputAnswer);
		AnswerPacket budgetAnswer = SayUISession.answer("budget");
		assertEquals(60, budgetAnswer.getAnswerPacketWithObjectId("budget.rent").answerNumber);
		assertEquals("100", budgetAnswer.getAnswerPacketWithObjectId("budget.sumtotarget").inputAnswer);

		// a form that allows decimals keeps a share that is no whole number
		AnswerPacket decimal = (AnswerPacket) ((SayUIMultipleTextReactorModel) budget.getModel())
				.getAnswer(new JSONObject().put("s44.budget.rent", "60.5").put("s44.budget.food", ""));
		assertEquals("60.5", decimal.getAnswerPacketWithObjectId("budget.rent").inputAnswer);
		assertNull(decimal.getAnswerPacketWithObjectId("budget.food"));
	}

	@Test
	public void aMinimumLengthThatIsNoNumberSetsNoMinimum() {
		SayUITextInputViewController nick = SayUISession.screen("nick", SayUITextInputViewController.class);
		((SayUIReactorModel) nick.getModel()).contentObject.setProperty("min_len", "two");
		type(input(), "J");
		assertEquals(NavigationState.StateNext, state());
		SayUISession.next();
		SayUISession.screen("count", SayUITextInputViewController.class);
		assertEquals("J", SayUISession.answer("nick").inputAnswer);
	}

	@Test
	public void anActionPickedAfterAButtonWithoutLabelSendsItsOwnId() throws Exception {
		SayUITextInputViewController nick = SayUISession.screen("nick", SayUITextInputViewController.class);
		type(input(), "Jo");
		nick.actionButton = new SayUIActionButton(new JSONObject("{\"buttons\": [{\"id\": 1, \"label\": \"\"}, {\"id\": 2, \"label\": \"Not sure\"}]}"));
		nick.invokeCustomButton();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SayUISession.screen("count", SayUITextInputViewController.class);
		assertEquals("2", SayUISession.survey().getVariable("actionanswernick", null));
	}
}
