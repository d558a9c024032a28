package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
}
