package com.dorvovik.ui.controller.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ClassicScreens.OK;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TableRow;

import com.dorvovik.ReactorSection;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

/** Questions asked for several rows at once, the rows given as "gridquestion<N>" properties. */
@RunWith(RobolectricTestRunner.class)
public class GridScreensTest {

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	/** Row r of the grid's table: the inline title comes first, then the header row. */
	private static TableRow row(GridChoiceInputViewController screen, int r) {
		return (TableRow) ((ViewGroup) ((ViewGroup) screen.getContentView()).getChildAt(0)).getChildAt(r + 2);
	}

	@Test
	public void choiceGridNeedsAChoiceInEveryRowAndAnswersPerRow() throws Exception {
		ReactorSection section = screens.section("s1", OK,
				new Rec(6, "survey.q5").pairs("ok", "__answer").utf("Rate us", "").s(3)
						.s(1).utf("Poor").s(2).utf("Fair").s(3).utf("Good")
						.s(0).utf("").utf("", "", "", "", "", "", "", "", "").utf("")
						.pairs("gridquestion1", "Taste", "gridquestion2", "Price").s(0, 0, 0).s(0, 0, 0));
		GridChoiceInputViewController screen = screens.show(section, "survey.q5");

		// One choice a row: another choice clears the first.
		row(screen, 0).getChildAt(1).performClick();
		row(screen, 0).getChildAt(3).performClick();
		assertFalse(((RadioButton) row(screen, 0).getChildAt(1)).isChecked());
		assertFalse(screen.getCommandButton("ok").isEnabled());
		screens.tap(screen, "ok");
		assertEquals("You must select at least 1 items per question", ShadowToast.getTextOfLatestToast());

		row(screen, 1).getChildAt(1).performClick();
		assertTrue(screen.getCommandButton("ok").isEnabled());
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_FORM_ANSWER);
		assertEquals("survey.q5", answer.answerId);
		assertEquals(3, answer.getAnswerPacketWithObjectId("q5.1").answerNumber);
		assertEquals(1, answer.getAnswerPacketWithObjectId("q5.2").answerNumber);
	}

	@Test
	public void numberGridChecksEveryRowAgainstTheRange() throws Exception {
		ReactorSection section = screens.section("s1", OK,
				new Rec(7, "people").pairs("ok", "__answer").utf("How many?").i(0).i(10).i(0).utf("", "")
						.pairs("gridquestion1", "Adults", "gridquestion2", "Children"));
		GridNumericInputViewController screen = screens.show(section, "people");
		ViewGroup table = (ViewGroup) ((ViewGroup) screen.getContentView()).getChildAt(0);
		EditText adults = (EditText) ((TableRow) table.getChildAt(1)).getChildAt(1);
		EditText children = (EditText) ((TableRow) table.getChildAt(2)).getChildAt(1);

		adults.setText("2");
		children.setText("12");
		screens.tap(screen, "ok");
		assertEquals("Please enter a value between 0 and 10", ShadowToast.getTextOfLatestToast());

		children.setText("3");
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_FORM_ANSWER);
		assertEquals("people", answer.answerId);
		assertEquals(2, answer.getAnswerPacketWithObjectId("people.1").answerNumber);
		assertEquals(3, answer.getAnswerPacketWithObjectId("people.2").answerNumber);
	}
}
