package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
 * The choice questions of the stand-in's survey "Choices", which advances by itself after a single
 * choice and has no way back.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIChoiceInputViewControllerTest {

	@Before
	public void startSurvey() throws Exception {
		SayUISurvey.start(StandIn.start(), "43");
	}

	@After
	public void stop() {
		SayUISurvey.stop();
	}

	private static NavigationState state() {
		return SayUISurvey.screen().navigationContainer.getCurrentNavigationState();
	}

	@Test
	public void singleChoiceAdvancesByItselfAndMultipleChoiceKeepsItsLimits() {
		SayUIChoiceInputViewController drink = SayUISurvey.screen("drink", SayUIChoiceInputViewController.class);
		assertEquals(View.INVISIBLE, drink.rootView.findViewById(R.id.top_back_button).getVisibility());
		assertEquals(View.GONE, drink.navigationContainer.getFabNextButton().getVisibility());
		SayUISurvey.tap("Tea");

		SayUIChoiceInputViewController fruit = SayUISurvey.screen("fruit", SayUIChoiceInputViewController.class);
		assertEquals(2, SayUISurvey.answer("drink").answerNumber);
		SayUISurvey.tap("Apples");
		assertEquals(NavigationState.StateInfo, state());
		SayUISurvey.next();
		assertEquals("Please select between 2 and 3 options", fruit.navigationContainer.getExtendedFab().getText().toString());
		assertTrue(SayUISurvey.screen() == fruit);
		SayUISurvey.tap("Cherries");
		assertEquals(NavigationState.StateNext, state());
		// "None of these" stands alone.
		SayUISurvey.tap("None of these");
		assertEquals(NavigationState.StateNext, state());
		SayUISurvey.tap("Grapes");
		SayUISurvey.tap("Bananas");
		SayUISurvey.next();


		SayUISurvey.screen("rank", SayUIChoiceInputViewController.class);
		AnswerPacket fruits = SayUISurvey.answer("fruit");
		assertArrayEquals(new int[] {1, 2, 3, 4, 9}, fruits.answerIds);
		assertArrayEquals(new boolean[] {false, true, false, true, false}, fruits.answerSelects);
	}

	@Test
	public void rankingKeepsTheOrderOfTheTapsAndTheSearchBarFiltersTheChoices() {
		SayUISurvey.screen("drink", SayUIChoiceInputViewController.class);
		SayUISurvey.tap("Coffee");
		SayUISurvey.screen("fruit", SayUIChoiceInputViewController.class);
		SayUISurvey.tap("Apples");
		SayUISurvey.tap("Bananas");
		SayUISurvey.next();

		SayUIChoiceInputViewController rank = SayUISurvey.screen("rank", SayUIChoiceInputViewController.class);
		SayUISurvey.tap("Autumn");
		SayUISurvey.next();
		assertEquals("Please select between 2 and 2 options in order", rank.navigationContainer.getExtendedFab().getText().toString());
		SayUISurvey.tap("Spring");
		assertEquals("2", ((TextView) ((View) SayUISurvey.find(rank.rootView, "Spring").getParent()).findViewById(R.id.ranking_number)).getText().toString());
		SayUISurvey.next();

		SayUIChoiceInputViewController city = SayUISurvey.screen("city", SayUIChoiceInputViewController.class);
		assertEquals("3,1", SayUISurvey.answer("rank").inputAnswer);
		EditText search = SayUISurvey.find(city.rootView, EditText.class);
		search.setText("zur");
		SayUISurvey.settle();
		assertNotNull(SayUISurvey.find(city.rootView, "Z\u00fcrich"));
		search.setText("ber");
		SayUISurvey.settle();
		assertNull(SayUISurvey.find(city.rootView, "Amsterdam"));
		assertNotNull(SayUISurvey.find(city.rootView, "Berlin"));
		SayUISurvey.tap("Bern");

		SayUISurvey.screen("thanks", SayUITextBoxViewController.class);
		assertEquals(3, SayUISurvey.answer("city").answerNumber);
	}
}
