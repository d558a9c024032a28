package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SayUISession.message;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drabevan.say.ui.R;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.net.MediaAnswerPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The video questions of the stand-in's survey "Films". Robolectric's shadows stand in for the
 * camera, the recorder and the media player: the test writes the frames the recorder would and
 * brings up the surfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIVideoInputViewControllerTest {

	private Application app;

	@Before
	public void startSurvey() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(30, 1, 2, 3, 64000, 15, 320, 240, 3, 12200, 8000, 1));
		StandIn.start();
		SayUISession.startSurvey("47");
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void aRecordedVideoAndAWatchedFilmAnswerTheirQuestions() throws Exception {
		SayUIVideoInputViewController clip = SayUISession.screen("clip", SayUIVideoInputViewController.class);
		SayUISession.next();
		assertEquals("Please record a video", message());
		SayUISession.tap("Record");
		File[] takes = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".3gp"));
		assertEquals(1, takes.length);
		try (FileOutputStream frames = new FileOutputStream(takes[0])) {
			frames.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
		}
		SayUISession.tap("Stop");
		SayUISession.next();

		SayUIVideoPlayerViewController film = SayUISession.screen("film", SayUIVideoPlayerViewController.class);
		assertEquals(takes[0].getPath(), ((MediaAnswerPacket) SayUISession.answer("clip")).getFilePath());
		String video = ((VideoPlayer) film.getModel().getContentObject()).playerVideo;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		SurfaceView surface = SayUISession.find(film.rootView, SurfaceView.class);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		SayUISession.next();
		assertEquals("Please watch the video before continuing", message());
		assertSame(film, SayUISession.screen());
		film.rootView.findViewById(R.id.play_button).performClick();
		// The film plays its second to the end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SayUISession.next();

		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
		assertNotNull(SayUISession.answer("film"));
	}

	@Test
	public void aFilmThatFailsAgainOnANewSurfaceIsNotCountedAsWatched() throws Exception {
		SayUISession.screen("clip", SayUIVideoInputViewController.class);
		SayUISession.tap("Record");
		File[] takes = app.getFilesDir().listFiles((dir, name) -> name.endsWith(".3gp"));
		try (FileOutputStream frames = new FileOutputStream(takes[0])) {
			frames.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
		}
		SayUISession.tap("Stop");
		SayUISession.next();

		SayUIVideoPlayerViewController film = SayUISession.screen("film", SayUIVideoPlayerViewController.class);
		String video = ((VideoPlayer) film.getModel().getContentObject()).playerVideo;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		SayUIReactorVideoView player = SayUISession.find(film.rootView, SayUIReactorVideoView.class);
		SurfaceHolder holder = SayUISession.find(film.rootView, SurfaceView.class).getHolder();
		player.surfaceCreated(holder);
		shadowOf(player.getMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The surface goes and comes back; its new player fails too.
		player.surfaceDestroyed(holder);
		player.surfaceCreated(holder);
		shadowOf(player.getMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		SayUISession.next();
		assertEquals("Please watch the video before continuing", message());
		assertSame(film, SayUISession.screen());
	}
}
