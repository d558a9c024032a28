package com.dorvovik.ui.controller;

import static org.junit.Assert.assertEquals;
import static testsupport.ClassicScreens.OK;

import android.view.ViewGroup;
import android.widget.TimePicker;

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
public class DateTimeInputViewControllerTest {

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	@Test
	public void timeOutsideTheLimitsIsToldAndATimeWithinSentAsDateAnswer() throws Exception {
		ReactorSection section = screens.section("s1", OK,
				new Rec(20, "start").utf("Start time", "08:30:00").pairs("ok", "__answer").l(0).b(2).utf("", "")
						.pairs("timelimit_min", "08:00:00", "timelimit_max", "17:00:00"));
		DateTimeInputViewController screen = screens.show(section, "start");
		assertEquals(8, screen.getHour());
		assertEquals(30, screen.getMinute());

		TimePicker picker = (TimePicker) ((ViewGroup) screen.getContentView()).getChildAt(0);
		picker.setHour(18);
		picker.setMinute(15);
		screens.tap(screen, "ok");
		assertEquals("Please enter a value between 08:00:00 and 17:00:00", ShadowToast.getTextOfLatestToast());

		picker.setHour(9);
		picker.setMinute(45);
		screens.tap(screen, "ok");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_DATE_ANSWER);
		assertEquals("start", answer.answerId);
		// Hour and minute as GMT time of the epoch day.
		assertEquals((9 * 60 + 45) * 60000L, answer.dateAnswer.getTime());
	}

	@Test
	public void minuteRoundedUpToTheFullHourMovesTheClockToTheNextHour() throws Exception {
		ReactorSection section = screens.section("s1", OK, new Rec(27, "clock").utf("").pairs("minute-interval", "5"),
				new Rec(20, "start").utf("Start time", "08:58:00").pairs("ok", "__answer").l(0).b(2).utf("clock", "").pairs());
		DateTimeInputViewController screen = screens.show(section, "start");
		assertEquals(9, screen.getHour());
		assertEquals(0, screen.getMinute());
	}
}
