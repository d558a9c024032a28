package com.dorvovik.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvovik.ReactorController;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.net.AnswerPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Surveys;
import testsupport.TestApp;

/**
 * The expressions of a running survey's conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyExpressionEvaluatorTest {

	private ReactorController controller;
	private SurveyInstance survey;

	@Before
	public void startSurvey() throws Exception {
		controller = TestApp.start();
		MultiChoiceInput pets = new MultiChoiceInput("s1.pets");
		pets.choiceItems = new MenuItem[] { new MenuItem("1"), new MenuItem("2"), new MenuItem("3") };
		survey = Surveys.start(controller, Surveys.survey("<survey type='survey'>"
				+ "<item id='age' alias='Age'/>"
				+ "<item id='pets' alias='Pets'><postcondition then='setvar(total,anscount(Pets)*10)'/></item>"
				+ "<folder id='l' alias='L' order='sequential' loop='2'><item id='name'/></folder>"
				+ "<item id='end'><postcondition then='setvar(GLOBAL:visits,globalvar(visits)+1)'/></item></survey>"), pets);
	}

	@Test
	public void operandsCompareAsNumbersOrElseAsTextWithoutCase() {
		assertTrue(survey.evaluateCondition("10 > 9"));
		assertTrue(survey.evaluateCondition("2 == 2.0"));
		assertTrue(survey.evaluateCondition("1+2 == 3"));
		assertTrue(survey.evaluateCondition("'Abc' == 'aBC'"));
		assertTrue(survey.evaluateCondition("'b' > 'A'"));
		assertFalse(survey.evaluateCondition("'abc' != 'ABC'"));
	}

	@Test
	public void conditionsCombineWithAndOrNotAndParentheses() {
		assertFalse(survey.evaluateCondition("1 == 1 && 2 == 3"));
		assertTrue(survey.evaluateCondition("1 == 2 || 2 == 2"));
		assertTrue(survey.evaluateCondition("!(1 == 2)"));
		assertTrue(survey.evaluateCondition("(1 == 2 || 2 == 2) && !(3 < 1)"));
	}

	@Test
	public void arithmeticTakesChainsNegativeNumbersAndADivisionByZero() {
		assertTrue(survey.evaluateCondition("1+2+3 == 6"));
		assertTrue(survey.evaluateCondition("1+2-5 == -2"));
		assertTrue(survey.evaluateCondition("2-5 == -3"));
		assertTrue(survey.evaluateCondition("3*(1+2) == 9"));
		assertFalse(survey.evaluateCondition("1/0 == 0"));
	}

	@Test
	public void itemConditionsTakeBracketsAndWordsHoldingAndOr() {
		survey.saveAnswer(new AnswerPacket("s1", "q", "Orlando"));
		survey.next(null);
		assertTrue(ExpressionEvaluator.evaluateAndOrExpression("ans,Age,==,ORLANDO", survey));
		assertTrue(ExpressionEvaluator.evaluateAndOrExpression("[ans,Age,==,orlando]", survey));
		assertFalse(ExpressionEvaluator.evaluateAndOrExpression("[ans,Age,==,orlando", survey));
	}

	@Test
	public void functionsReadTheAnswersVariablesAndLoopsOfTheRun() {
		assertTrue(survey.evaluateCondition("!hasans(Age)"));
		survey.saveAnswer(new AnswerPacket("s1", "q", "30"));
		survey.next(null);
		assertTrue(survey.evaluateCondition("hasans(Age) && ans(Age) >= 18"));
		survey.saveAnswer(new AnswerPacket("s1", "q", new int[] { 1, 2, 3 }, new boolean[] { true, false, true }));
		survey.next(null);

		assertTrue(survey.evaluateCondition("anscount(Pets) == 2 && var(total) == 20 && loopcount(L) == 1"));
		assertEquals("20", controller.getSection("s1").getVariableReplacement("$var(total)"));
		survey.saveAnswer(new AnswerPacket("s1", "q", "Rex"));
		survey.next(null);
		assertTrue(survey.evaluateCondition("loopcount() == 2"));
	}

	@Test
	public void aQuotedBracketStaysInsideItsArgument() {
		controller.getSection("s1").invokeTarget("__setvar(greeting,'Hi :)')");
		assertEquals("Hi :)", controller.getSection("s1").getVariableReplacement("$var(greeting)"));
	}

	@Test
	public void aGlobalVariableOutlivesTheRunThatSetsIt() throws Exception {
		for (int run = 1; run <= 2; run++) {
			while (!survey.surveyFinished) {
				survey.saveAnswer(new AnswerPacket("s1", "q", "1"));
				survey.next(null);
			}
			survey = Surveys.start(controller, survey.getSurveyObject());
		}

		assertEquals("2", survey.getExpressionEvaluator().resolveFunctionString("globalvar(visits)", false));
	}
}
