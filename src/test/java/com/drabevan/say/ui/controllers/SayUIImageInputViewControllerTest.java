package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SayUISession.message;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The photo question of the stand-in's survey "Pictures". Robolectric's shadows stand in for the
 * camera app and the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIImageInputViewControllerTest {

	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startSurvey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		StandIn.start();
		activity = SayUISession.startSurvey("46");
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private static void writePicture(OutputStream out) throws Exception {
		try (OutputStream picture = out) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		}
	}

	/**
	 * Taps the cell that adds a photo and picks the source from the dialog; returns the activity
	 * the app asked for.
	 */
	private IntentForResult addPhoto(String source) {
		SayUISession.tap("Tap to take/upload (you can take/upload up to 2 photos)");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source.equals("camera") ? 0 : 1);
		SayUISession.settle();
		return shadowOf(activity.get()).getNextStartedActivityForResult();
	}

	@Test
	public void photosComeFromTheCameraAndTheGalleryUpToTheirMaximum() throws Exception {
		SayUIImageInputViewController photo = SayUISession.screen("photo", SayUIImageInputViewController.class);
		SayUISession.next();
		assertEquals("Please add a photo", message());
		assertSame(photo, SayUISession.screen());

		IntentForResult camera = addPhoto("camera");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(activity.get().getContentResolver().openOutputStream(output));
		shadowOf(activity.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		SayUISession.settle();

		IntentForResult gallery = addPhoto("gallery");
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = File.createTempFile("picked", ".png");
		writePicture(new FileOutputStream(picked));
		shadowOf(activity.get()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		SayUISession.settle();

		// Two photos are the most: the cell takes no more taps.
		AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		SayUISession.tap("Tap to take/upload (you can take/upload up to 2 photos)");
		assertSame(lastDialog, ShadowAlertDialog.getLatestAlertDialog());
		SayUISession.next();

		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
		AnswerPacket photos = SayUISession.answer("photo");
		for (String id : new String[] {"photo.1", "photo.2"}) {
			MediaAnswerPacket image = (MediaAnswerPacket) photos.getAnswerPacketWithObjectId(id);
			assertTrue(id, new File(image.getFilePath()).length() > 0);
		}
		assertEquals("image", photos.getAnswerPacketWithObjectId("type").inputAnswer);
	}
}
