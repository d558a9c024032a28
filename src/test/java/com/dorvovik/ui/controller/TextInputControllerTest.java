package com.dorvovik.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ClassicScreens.OK;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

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
public class TextInputControllerTest {

	/** The server's OK target: the answer goes only when the screen's own check passes. */
	private static final String CHECKED_ANSWER = "__if(ui.validateAnswer(true),__answer)";

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	/** A text field record (object type 5) with the MIDP constraints and properties given. */
	private static Rec textField(String id, int constraints, String... properties) {
		return new Rec(5, id).utf("Your answer", "").s(100).pairs("ok", CHECKED_ANSWER).i(constraints).utf("", "", "").pairs(properties);
	}

	/** Types the text key by key, so that the field's filters judge each key. */
	private static void type(EditText field, String text) {
		field.setText("");
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	private TextInputController answerWith(ReactorSection section, String objectId, String text) {
		TextInputController screen = screens.show(section, objectId);
		type(screen.inputView, text);
		screens.tap(screen, "ok");
		return screen;
	}

	@Test
	public void numberOutOfRangeIsToldAndANumberInRangeSent() throws Exception {
		ReactorSection section = screens.section("s1", OK,
				new Rec(7, "age").pairs("ok", CHECKED_ANSWER).utf("Age?").i(1).i(120).i(0).utf("", "").pairs());

		TextInputController screen = answerWith(section, "age", "500");
		assertEquals("Please enter a value between 1 and 120", ShadowToast.getTextOfLatestToast());
		// a ui. condition whose number does not read is false
		assertFalse(section.validateCondition("ui.uiAction(none)"));
		type(screen.inputView, "42");
		screens.tap(screen, "ok");

		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_NUMERIC_ANSWER);
		assertEquals("age", answer.answerId);
		assertEquals(42, answer.answerNumber);
	}

	@Test
	public void emailMustBeAnAddress() throws Exception {
		ReactorSection section = screens.section("s1", OK, textField("mail", 1));

		TextInputController screen = answerWith(section, "mail", "not an address");
		assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
		type(screen.inputView, "someone@example.com");
		screens.tap(screen, "ok");

		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER);
		assertEquals("mail", answer.answerId);
		assertEquals("someone@example.com", answer.inputAnswer);
	}

	@Test
	public void fieldsTakeTheKeysOfTheirKindAndAnswerWithText() throws Exception {
		ReactorSection section = screens.section("s1", OK,
				textField("free", 0, "min_len", "3"),
				textField("price", 5, "decimal-places-allowed", "2", "min", "0", "max", "1000"),
				textField("pin", 0x10000),
				textField("phone", 3));

		TextInputController free = answerWith(section, "free", "ok");
		assertTrue(free instanceof MultiLineTextInputController);
		assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
		type(free.inputView, "Fine,\nthanks");
		screens.tap(free, "ok");
		assertEquals("Fine,\nthanks", ((AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER)).inputAnswer);

		// Keys that would give a third decimal are dropped.
		answerWith(section, "price", "12.345");
		assertEquals("12.34", ((AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER)).inputAnswer);

		TextInputController pin = answerWith(section, "pin", "1234");
		assertTrue(pin.inputView.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("1234", ((AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER)).inputAnswer);

		TextInputController phone = answerWith(section, "phone", "+358 40 123");
		assertEquals(InputType.TYPE_CLASS_PHONE, phone.inputView.getInputType());
		assertEquals("+358 40 123", ((AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER)).inputAnswer);
	}

	@Test
	public void aMinimumLengthThatIsNoNumberSetsNoMinimum() throws Exception {
		ReactorSection section = screens.section("s1", OK, textField("note", 0, "min_len", ""));

		answerWith(section, "note", "Hi");
		assertEquals("Hi", ((AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_TEXT_ANSWER)).inputAnswer);
	}
}
