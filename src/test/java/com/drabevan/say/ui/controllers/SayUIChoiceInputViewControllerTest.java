package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.SayUISession.message;
import static testsupport.SayUISession.state;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.items.SayUINavigationContainer.NavigationState;
import com.dorvovik.net.AnswerPacket;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The choice questions of the stand-in's survey "Choices", which advances by itself after a single
 * choice and has no way back.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIChoiceInputViewControllerTest {

	private StandInServer server;

	@Before
	public void startSurvey() throws Exception {
		server = StandIn.start();
		SayUISession.startSurvey("43");
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void singleChoiceAdvancesByItselfAndMultipleChoiceKeepsItsLimits() {
		SayUIChoiceInputViewController drink = SayUISession.screen("drink", SayUIChoiceInputViewController.class);
		assertEquals(View.INVISIBLE, drink.rootView.findViewById(R.id.top_back_button).getVisibility());
		assertEquals(View.GONE, drink.navigationContainer.getFabNextButton().getVisibility());
		SayUISession.tap("Tea");

		SayUIChoiceInputViewController fruit = SayUISession.screen("fruit", SayUIChoiceInputViewController.class);
		assertEquals(2, SayUISession.answer("drink").answerNumber);
		SayUISession.tap("Apples");
		assertEquals(NavigationState.StateInfo, state());
		SayUISession.next();
		assertEquals("Please select between 2 and 3 options", message());
		assertTrue(SayUISession.screen() == fruit);
		SayUISession.tap("Cherries");
		assertEquals(NavigationState.StateNext, state());
		// "None of these" stands alone.
		SayUISession.tap("None of these");
		assertEquals(NavigationState.StateNext, state());
		SayUISession.tap("Grapes");
		SayUISession.tap("Bananas");
		SayUISession.next();


		SayUISession.screen("rank", SayUIChoiceInputViewController.class);
		AnswerPacket fruits = SayUISession.answer("fruit");
		assertArrayEquals(new int[] {1, 2, 3, 4, 9}, fruits.answerIds);
		assertArrayEquals(new boolean[] {false, true, false, true, false}, fruits.answerSelects);
	}

	@Test
	public void rankingKeepsTheOrderOfTheTapsTheSearchBarFiltersTheChoicesAndTheAnswersAreSent() {
		SayUISession.screen("drink", SayUIChoiceInputViewController.class);
		SayUISession.tap("Coffee");
		SayUISession.screen("fruit", SayUIChoiceInputViewController.class);
		SayUISession.tap("Apples");
		SayUISession.tap("Bananas");
		SayUISession.next();

		SayUIChoiceInputViewController rank = SayUISession.screen("rank", SayUIChoiceInputViewController.class);
		SayUISession.tap("Autumn");
		SayUISession.next();
		assertEquals("Please select between 2 and 2 options in order", message());
		SayUISession.tap("Spring");
		assertEquals("2", ((TextView) ((View) SayUISession.find(rank.rootView, "Spring").getParent()).findViewById(R.id.ranking_number)).getText().toString());
		SayUISession.next();

		SayUIChoiceInputViewController city = SayUISession.screen("city", SayUIChoiceInputViewController.class);
		assertEquals("3,1", SayUISession.answer("rank").inputAnswer);
		EditText search = SayUISession.find(city.rootView, EditText.class);
		search.setText("zur");
		SayUISession.settle();
		assertNotNull(SayUISession.find(city.rootView, "Z\u00fcrich"));
		search.setText("ber");
		SayUISession.settle();
		assertNull(SayUISession.find(city.rootView, "Amsterdam"));
		assertNotNull(SayUISession.find(city.rootView, "Berlin"));
		SayUISession.tap("Bern");

		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
		assertEquals(3, SayUISession.answer("city").answerNumber);
		SayUISession.next();

		StandIn.waitFor("the answers at the stand-in", () -> StandIn.log(server).contains("survey answer "));
		assertTrue(StandIn.log(server).contains("\n  s43:rank=3,1\n  s43:city=3\n"));
		assertEquals(1, new File(server.getLogFile().getParentFile(), "answers").list().length);
	}
}
