package com.dorvovik.ui.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.view.View;

import com.dorvovik.ReactorSection;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.view.ReactorVideoRecorderView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoInputControllerTest.FilmingRecorder.class)
public class VideoInputControllerTest {

	private static final byte[] CLIP = { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' };

	/** Robolectric's recorder, leaving a short clip in its output file when it stops. */
	@Implements(MediaRecorder.class)
	public static class FilmingRecorder extends ShadowMediaRecorder {
		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try {
				new FileOutputStream(getOutputFileDescriptor()).write(CLIP);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private ClassicScreens screens;

	@Before
	public void connect() throws Exception {
		screens = new ClassicScreens();
	}

	@After
	public void disconnect() throws Exception {
		screens.close();
	}

	@Test
	public void recordedClipIsSentAsVideoAnswer() throws Exception {
		ReactorSection section = screens.section("s1",
				new Rec(3, "rec").utf("Record").b(1).b(1).utf("").pairs(),
				new Rec(3, "stop").utf("Stop").b(1).b(1).utf("").pairs(),
				new Rec(3, "send").utf("Send").b(4).b(1).utf("").pairs(),
				new Rec(16, "clip").pairs("rec", "__start", "stop", "__stop", "send", "__upload").utf("Show us", "", "").pairs());
		VideoInputController screen = screens.show(section, "clip");
		ReactorVideoRecorderView recorder = (ReactorVideoRecorderView) screen.getContentView();
		// The camera surface is ready.
		recorder.surfaceCreated(((SurfaceView) recorder.getChildAt(0)).getHolder());

		screens.tap(screen, "rec");
		assertEquals(View.GONE, screen.getCommandButton("rec").getVisibility());
		assertEquals(View.VISIBLE, screen.getCommandButton("stop").getVisibility());
		screens.tap(screen, "stop");
		assertEquals(View.VISIBLE, screen.getCommandButton("send").getVisibility());
		screens.tap(screen, "send");

		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_VIDEO_ANSWER);
		assertEquals("clip", answer.answerId);
		assertArrayEquals(CLIP, answer.answerBuffer);
	}
}
