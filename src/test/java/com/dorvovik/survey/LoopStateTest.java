package com.dorvovik.survey;

import static org.junit.Assert.assertEquals;

import com.dorvovik.ReactorController;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.net.AnswerPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Surveys;
import testsupport.TestApp;

/**
 * Loops and random order as a running survey walks them: the answer ids of each iteration, and
 * the order of a randomized folder kept through a checkpoint, and a finished run that starts anew.
 */
@RunWith(RobolectricTestRunner.class)
public class LoopStateTest {

	private ReactorController controller;

	@Before
	public void startApp() {
		controller = TestApp.start();
	}

	/**
	 * Answers each question with the text and returns the answer ids of the questions shown, the
	 * first included, until the survey ends.
	 */
	private static List<String> walk(SurveyInstance survey, String answer) {
		List<String> shown = new ArrayList<String>();
		while (survey.getCurrentlyShowingQuestion() != null && !survey.surveyFinished && shown.size() < 20) {
			shown.add(survey.getCurrentlyShowingQuestion().getMainAnswerId());
			survey.saveAnswer(new AnswerPacket("s1", "q", answer));
			survey.next(null);
		}
		return shown;
	}

	@Test
	public void aPipedLoopRunsOnceForEachChosenOptionButTheExcluded() throws Exception {
		MultiChoiceInput pets = new MultiChoiceInput("s1.pets");
		pets.choiceItems = new MenuItem[] { new MenuItem("1"), new MenuItem("2"), new MenuItem("3") };
		pets.choiceItems[2].setProperty("alias", "none");
		SurveyInstance survey = Surveys.start(controller, Surveys.survey("<survey type='survey'><item id='pets' alias='Pets'/>"
				+ "<folder id='f' alias='F' order='sequential' pipe_from='Pets' pipe_exclude='none'><item id='name'/></folder>"
				+ "<item id='end'/></survey>"), pets);
		survey.saveAnswer(new AnswerPacket("s1", "pets", new int[] { 1, 2, 3 }, new boolean[] { true, false, true }));
		survey.next(null);

		assertEquals(Arrays.asList("1.name", "end"), walk(survey, "x"));
	}

	@Test
	public void anInnerLoopStartsWhereToldAndAgainInEachOuterIteration() throws Exception {
		SurveyInstance survey = Surveys.start(controller, Surveys.survey("<survey type='survey'>"
				+ "<folder id='outer' alias='Outer' order='sequential' loop='2'>"
				+ "<folder id='inner' alias='Inner' order='sequential' loop='2' loop_start='5'><item id='q'/></folder></folder>"
				+ "<item id='end'/></survey>"));

		assertEquals(Arrays.asList("1.5.q", "1.6.q", "2.5.q", "2.6.q", "end"), walk(survey, "x"));
	}

	@Test
	public void loopCountsAndConditionsReadTheVariablesThatTheLastAnswerSet() throws Exception {
		SurveyInstance survey = Surveys.start(controller, Surveys.survey("<survey type='survey'>"
				+ "<item id='start'><postcondition then='setvar(max,2);setvar(more,1)'/></item>"
				+ "<folder id='counted' order='sequential' loop='var(max)' loop_while='var(more) == 1'><item id='q'/></folder>"
				+ "<folder id='w' order='sequential' loop_while='var(more) == 1'>"
				+ "<item id='r' alias='R'><postcondition if=\"ans(R) == 'enough'\" then='setvar(more,0)'/></item></folder>"
				+ "<item id='end'/></survey>"));
		List<String> shown = new ArrayList<String>();
		for (String answer : new String[] { "x", "again", "again", "again", "enough" }) {
			shown.add(survey.getCurrentlyShowingQuestion().getMainAnswerId());
			survey.saveAnswer(new AnswerPacket("s1", "q", answer));
			survey.next(null);
		}

		assertEquals(Arrays.asList("start", "1.q", "2.q", "1.r", "2.r"), shown);
		assertEquals("end", survey.getCurrentlyShowingQuestion().getMainAnswerId());
	}

	@Test
	public void aFinishedRunStartsAgainAtItsFirstQuestion() throws Exception {
		String xml = "<survey type='survey'><item id='first'/><item id='second'/></survey>";
		assertEquals(Arrays.asList("first", "second"), walk(Surveys.start(controller, Surveys.survey(xml)), "x"));

		assertEquals(Arrays.asList("first", "second"), walk(Surveys.start(controller, Surveys.survey(xml)), "x"));
	}

	@Test
	public void aRandomizedFolderKeepsItsOrderThroughACheckpoint() throws Exception {
		String xml = "<survey type='survey'><item id='first'/><folder id='r' order='randomized'>"
				+ "<item id='a'/><item id='b'/><item id='c'/><item id='d'/><item id='e'/><item id='f'/></folder></survey>";
		SurveyInstance survey = Surveys.start(controller, Surveys.survey(xml));
		survey.saveAnswer(new AnswerPacket("s1", "q", "x"));
		survey.next(null);
		String order = survey.getAnswer("randorder.r").asString();
		assertEquals(order.split(",")[0], survey.getCurrentlyShowingQuestion().getMainAnswerId());

		// The app starts again: the survey object comes anew, in the order its XML gives.
		CompassSurveyObject again = Surveys.survey(xml);
		SurveyInstance resumed = Surveys.start(controller, again);

		assertEquals(order, String.join(",", walk(resumed, "x")));
	}
}
