package com.dorvovik.ui.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.ClassicScreens.OK;

import android.view.ViewGroup;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

@RunWith(RobolectricTestRunner.class)
public class ChoiceInputViewControllerTest {

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	/** A multi-choice record with four items and the properties given. */
	private static Rec multiChoice(String... properties) {
		return multiChoiceWithId("q", properties);
	}

	private static Rec multiChoiceWithId(String objectId, String... properties) {
		Rec rec = new Rec(24, objectId).pairs("ok", "__answer").utf("Which?", "").s(4);
		for (int i = 1; i <= 4; i++) {
			rec.s(i).utf("Item " + i).bool(false);
		}
		rec.utf("", "");
		for (int i = 1; i <= 4; i++) {
			rec.utf("", "", "");
		}
		return rec.pairs(properties).s(0, 0, 0, 0).s(0, 0, 0, 0);
	}

	/** A single choice of three pictures in a grid, with the given initial selection (0: none). */
	private ReactorSection pictureGrid(int initialSelected) throws Exception {
		return screens.section("s1", OK,
				new Rec(27, "pictures").utf("").pairs("choice-style", "grid"),
				new Rec(6, "q").pairs("ok", "__answer").utf("Which logo?", "").s(3)
						.s(1).utf("Sun").s(2).utf("Moon").s(3).utf("Star")
						.s(initialSelected).utf("pictures").utf("sun.png", "", "", "moon.png", "", "", "star.png", "", "").utf("")
						.pairs().s(0, 0, 0).s(0, 0, 0));
	}

	private void tapRow(ChoiceInputViewController screen, int index) {
		screen.getVisibleMenuItemViewAtIndex(index).performClick();
		ClassicScreens.idle();
	}

	@Test
	public void singleChoiceNeedsAnItemAndSendsItsNumberOrTheOtherText() throws Exception {
		ReactorSection section = screens.section("s1", OK,
				new Rec(6, "q").pairs("ok", "__answer").utf("Colour?", "").s(3)
						.s(1).utf("Red").s(2).utf("Blue").s(3).utf("Other")
						.s(0).utf("").utf("", "", "", "", "", "", "", "", "").utf("")
						.pairs("choice-other-id", "3").s(0, 0, 0).s(0, 0, 0));
		ChoiceInputViewController screen = screens.show(section, "q");

		screens.tap(screen, "ok");
		assertEquals("You must select at least 1 item", ShadowToast.getTextOfLatestToast());

		tapRow(screen, 1);
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_CHOICE_ANSWER);
		assertEquals("q", answer.answerId);
		assertEquals(2, answer.answerNumber);

		// The "other" item answers with its text.
		tapRow(screen, 2);
		((ChoiceItemView) screen.getVisibleMenuItemViewAtIndex(2)).choiceOtherText.setText("Green");
		screens.tap(screen, "ok");
		answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER);
		assertEquals("q", answer.answerId);
		assertEquals("Green", answer.inputAnswer);
	}

	@Test
	public void multiChoiceKeepsToMaxSelectAndExclusiveItems() throws Exception {
		ReactorSection section = screens.section("s1", OK, multiChoice("max_select", "2", "single_choice", "4"));
		ChoiceInputViewController screen = screens.show(section, "q");

		tapRow(screen, 0);
		tapRow(screen, 1);
		tapRow(screen, 2);
		assertEquals("You cannot select more than 2 items", ShadowToast.getTextOfLatestToast());
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_MULTI_CHOICE_ANSWER);
		assertArrayEquals(new boolean[] { true, true, false, false }, answer.answerSelects);

		// The exclusive item clears the others, and another item clears it again.
		tapRow(screen, 3);
		screens.tap(screen, "ok");
		answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_MULTI_CHOICE_ANSWER);
		assertArrayEquals(new boolean[] { false, false, false, true }, answer.answerSelects);
		tapRow(screen, 0);
		screens.tap(screen, "ok");
		answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_MULTI_CHOICE_ANSWER);
		assertArrayEquals(new boolean[] { true, false, false, false }, answer.answerSelects);
	}

	@Test
	public void rankingSendsTheItemsInTheOrderTapped() throws Exception {
		ReactorSection section = screens.section("s1", OK, multiChoice("type", "ordered"));
		ChoiceInputViewController screen = screens.show(section, "q");

		tapRow(screen, 2);
		tapRow(screen, 0);
		tapRow(screen, 3);
		tapRow(screen, 2);
		assertEquals("2", ((OrderedChoiceItemButton) ((ChoiceItemView) screen.getVisibleMenuItemViewAtIndex(3)).getButton()).getText().toString());
		screens.tap(screen, "ok");

		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER);
		assertEquals("1,4", answer.inputAnswer);
	}

	@Test
	public void pictureGridNeedsAPictureAndSendsItsNumber() throws Exception {
		ChoiceInputPickController screen = screens.show(pictureGrid(0), "q");

		screens.tap(screen, "ok");
		assertEquals("You must select at least 1 item", ShadowToast.getTextOfLatestToast());

		// Two pictures a row, below the inline title.
		ViewGroup table = (ViewGroup) ((ViewGroup) screen.getContentView()).getChildAt(0);
		((ViewGroup) table.getChildAt(2)).getChildAt(0).performClick();
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_CHOICE_ANSWER);
		assertEquals("q", answer.answerId);
		assertEquals(3, answer.answerNumber);
	}

	@Test
	public void pictureTappedInPlaceOfTheInitialOneIsSentAfterARevalidate() throws Exception {
		ChoiceInputPickController screen = screens.show(pictureGrid(1), "q");

		ViewGroup table = (ViewGroup) ((ViewGroup) screen.getContentView()).getChildAt(0);
		((ViewGroup) table.getChildAt(2)).getChildAt(0).performClick();
		screen.revalidate();
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_CHOICE_ANSWER);
		assertEquals(3, answer.answerNumber);
	}

	@Test
	public void greyedItemStaysUnselectableWhenItsQuestionIsShownAgain() throws Exception {
		ReactorSection section = screens.section("s1", OK, multiChoice(),
				new Rec(2, "info").utf("Info", "").pairs().utf("", "").pairs());
		((MultiChoiceInput) section.getObject("q")).choiceItems[1].setSelectable(false);
		screens.show(section, "q");
		screens.show(section, "info");
		ChoiceInputViewController screen = screens.show(section, "q");

		tapRow(screen, 0);
		tapRow(screen, 1);
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_MULTI_CHOICE_ANSWER);
		assertArrayEquals(new boolean[] { true, false, false, false }, answer.answerSelects);
	}

	@Test
	public void generatedQuestionSkipsSourceAnswersOfQuestionsNotInTheSection() throws Exception {
		ReactorSection section = screens.section("s1", OK, multiChoiceWithId("survey.src"),
				multiChoiceWithId("survey.q", "generate-from-answer", "survey.src", "exclude-from-answer", "survey.src"));
		((MultiChoiceInput) section.getObject("survey.src")).lastAnswer = new AnswerPacket("s1", "survey.src", new ReactorPacket[] {
				new AnswerPacket(ReactorPacket.PACKET_TYPE_MULTI_CHOICE_ANSWER, "s1", "survey.gone", new int[] { 1 }, new boolean[] { true }, null) });
		ChoiceInputViewController screen = screens.show(section, "survey.q");

		// Only the question's own items are left.
		assertEquals("Item 1", screen.getVisibleMenuItemViewAtIndex(0).getLabelView().getText().toString());
	}
}
