package com.dorvovik.ui.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import com.dorvovik.ReactorSection;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.view.ReactorVideoRecorderView;
import com.dorvovik.ui.view.ReactorVideoView;
import com.dorvovik.ui.view.VideoCaptureMediaRecorderView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoInputControllerTest.FilmingRecorder.class)
public class VideoInputControllerTest {

	private static final byte[] CLIP = { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' };

	/** Robolectric's recorder, leaving a short clip in its output file when it stops. */
	@Implements(MediaRecorder.class)
	public static class FilmingRecorder extends ShadowMediaRecorder {
		static MediaRecorder latest;
		@RealObject
		private MediaRecorder recorder;

		@Override
		@Implementation
		protected void start() {
			super.start();
			latest = recorder;
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try {
				// The recorder writes to a path or to the descriptor of a file that the view reads.
				(getOutputPath() != null ? new FileOutputStream(getOutputPath()) : new FileOutputStream(getOutputFileDescriptor())).write(CLIP);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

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

	@Test
	public void previewRecorderStopsAtItsMaximumDurationAndSendsTheClip() throws Exception {
		// The device: a back camera that records at low quality.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, MediaRecorder.OutputFormat.THREE_GPP,
						MediaRecorder.VideoEncoder.H264, 256000, 15, 176, 144, MediaRecorder.AudioEncoder.AMR_NB, 12200, 8000, 1));
		ReactorSection section = screens.section("s1",
				new Rec(3, "rec").utf("Record").b(1).b(1).utf("").pairs(),
				new Rec(3, "send").utf("Send").b(4).b(1).utf("").pairs(),
				new Rec(16, "clip").pairs("rec", "__start", "send", "__if(ui.validateAnswer(true),__upload)").utf("Show us", "", "")
						.pairs("video_max_duration", "5"));
		PreviewVideoInputController screen = screens.show(section, "clip");
		VideoCaptureMediaRecorderView capture = (VideoCaptureMediaRecorderView) screen.getContentView();
		capture.surfaceCreated(((SurfaceView) capture.getChildAt(0)).getHolder());

		screens.tap(screen, "send");
		assertEquals("Please record a video", ShadowToast.getTextOfLatestToast());

		screens.tap(screen, "rec");
		assertEquals(View.GONE, screen.getCommandButton("rec").getVisibility());
		ShadowMediaRecorder recorder = shadowOf(FilmingRecorder.latest);
		assertEquals(5000, recorder.getMaxDuration());
		recorder.getInfoListener().onInfo(FilmingRecorder.latest, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		ClassicScreens.idle();
		assertEquals(View.VISIBLE, screen.getCommandButton("send").getVisibility());

		screens.tap(screen, "send");
		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_VIDEO_ANSWER);
		assertEquals("clip", answer.answerId);
		assertEquals("video/3gpp", answer.getContentType());
		assertArrayEquals(CLIP, answer.answerBuffer);
	}

	@Test
	public void playerShowsItsFinishCommandsOnceTheVideoEndsAndTellsAFailedLoad() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String intro = "http://127.0.0.2:9/intro.mp4";
		String missing = "http://127.0.0.2:9/missing.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(intro)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(missing)), new IOException("not found"));
		ReactorSection section = screens.section("s1",
				new Rec(3, "next").utf("Next").b(4).b(1).utf("").pairs(),
				new Rec(18, "intro").pairs("next", "__msg(next)").utf("Welcome", intro, "", "")
						.pairs("on-finished", "__msg(watched)", "show-after-finish", "next"),
				new Rec(18, "broken").pairs().utf("Oops", missing, "", "").pairs("on-error", "__msg(no-video)"));

		VideoPlayerController broken = screens.show(section, "broken");
		broken.getVideoView().surfaceCreated(broken.getVideoView().getSurfaceHolder());
		assertEquals("__msg(no-video)", screens.nextMessage());

		VideoPlayerController screen = screens.show(section, "intro");
		ReactorVideoView video = screen.getVideoView();
		video.surfaceCreated(video.getSurfaceHolder());
		assertEquals(View.GONE, screen.getCommandButton("next").getVisibility());
		// The play key of the media controls.
		video.start();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, screen.getCommandButton("next").getVisibility());
		assertEquals("__msg(watched)", screens.nextMessage());
	}

	@Test
	public void playerTellsAnErrorOfItsNewPlayerAfterTheSurfaceCameBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String intro = "http://127.0.0.2:9/intro.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(intro)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ReactorSection section = screens.section("s1",
				new Rec(18, "intro").pairs().utf("Welcome", intro, "", "").pairs("on-finished", "__msg(watched)", "on-error", "__msg(no-video)"));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

		VideoPlayerController screen = screens.show(section, "intro");
		ReactorVideoView video = screen.getVideoView();
		video.surfaceCreated(video.getSurfaceHolder());
		shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("__msg(no-video)", screens.nextMessage());
		// The surface goes and comes back; its new player fails too.
		video.surfaceDestroyed(video.getSurfaceHolder());
		video.surfaceCreated(video.getSurfaceHolder());
		shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("__msg(no-video)", screens.nextMessage());
	}
}
