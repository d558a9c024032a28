package com.dorvovik.ui.controller;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;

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

@RunWith(RobolectricTestRunner.class)
public class FormViewControllerTest {

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	/** A form item: object id, label, layout, appearance, no commands, no default command. */
	private static Rec item(Rec form, String objectId, String label) {
		return form.utf(objectId, label).i(0).b(0).pairs().utf("");
	}

	@Test
	public void formChecksItsFieldsAndAnswersWithOnePacketPerInput() throws Exception {
		Rec form = new Rec(9, "f").utf("About you").pairs("send", "__validateform(f,__answer)").s(4);
		item(form, "intro", "");
		item(form, "name", "Name");
		item(form, "age", "Age");
		item(form, "city", "City");
		form.utf("", "").pairs();
		ReactorSection section = screens.section("s1",
				new Rec(3, "send").utf("Send").b(4).b(1).utf("").pairs(),
				form,
				new Rec(25, "intro").utf("", "Tell us about you", "").pairs(),
				new Rec(5, "name").utf("Name", "").s(40).pairs().i(0).utf("", "", "").pairs(),
				new Rec(7, "age").pairs().utf("Age").i(1).i(120).i(0).utf("", "").pairs(),
				new Rec(6, "city").pairs().utf("City", "").s(2).s(11).utf("Oulu").s(12).utf("Turku")
						.s(0).utf("").utf("", "", "", "", "", "").utf("").pairs());
		FormViewController screen = screens.show(section, "f");

		EditText name = (EditText) screen.itemViews.get(section.getObject("name"));
		EditText age = (EditText) screen.itemViews.get(section.getObject("age"));
		Spinner city = (Spinner) screen.itemViews.get(section.getObject("city"));
		name.setText("Ann");
		age.setText("130");
		city.setSelection(1);
		screens.tap(screen, "send");
		assertEquals("Please enter a value between 1 and 120", ShadowToast.getTextOfLatestToast());

		age.setText("30");
		screens.tap(screen, "send");

		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_FORM_ANSWER);
		assertEquals("f", answer.answerId);
		assertEquals(3, answer.ansPackets.length);
		assertEquals("Ann", answer.getAnswerPacketWithObjectId("name").inputAnswer);
		assertEquals(30, answer.getAnswerPacketWithObjectId("age").answerNumber);
		assertEquals(12, answer.getAnswerPacketWithObjectId("city").answerNumber);
	}

	@Test
	public void multipleTextNeedsEveryRequiredFieldAndTellsItsType() throws Exception {
		Rec form = new Rec(9, "q1").utf("Your two favourite books").pairs("send", "__answer").s(2);
		item(form, "survey.q1_a", "First");
		item(form, "survey.q1_b", "Second");
		form.utf("", "").pairs("type", "multiple_text");
		ReactorSection section = screens.section("s1",
				new Rec(3, "send").utf("Send").b(4).b(1).utf("").pairs(),
				form,
				new Rec(5, "survey.q1_a").utf("First", "").s(40).pairs().i(0).utf("", "", "").pairs(),
				new Rec(5, "survey.q1_b").utf("Second", "").s(40).pairs().i(0).utf("", "", "").pairs());
		MultipleTextViewController screen = screens.show(section, "q1");

		EditText first = (EditText) screen.itemViews.get(section.getObject("survey.q1_a"));
		EditText second = (EditText) screen.itemViews.get(section.getObject("survey.q1_b"));
		first.setText("Kalevala");
		screens.tap(screen, "send");
		assertEquals("Please fill in all required fields", ShadowToast.getTextOfLatestToast());

		second.setText("Seitsemän veljestä");
		screens.tap(screen, "send");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_FORM_ANSWER);
		assertEquals("Kalevala", answer.getAnswerPacketWithObjectId("q1_a").inputAnswer);
		assertEquals("Seitsemän veljestä", answer.getAnswerPacketWithObjectId("q1_b").inputAnswer);
		assertEquals("multiple_text", answer.getAnswerPacketWithObjectId("type").inputAnswer);
	}
}
