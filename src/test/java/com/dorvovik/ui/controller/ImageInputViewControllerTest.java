package com.dorvovik.ui.controller;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.View;

import com.dorvovik.ReactorSection;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import testsupport.ClassicScreens;
import testsupport.ClassicScreens.Rec;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageInputViewControllerTest.PhotoCamera.class)
public class ImageInputViewControllerTest {

	/** Robolectric's camera, taking a 1600 x 1200 JPEG photo instead of an empty one. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		@RealObject
		private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream photo = new ByteArrayOutputStream();
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
			jpeg.onPictureTaken(photo.toByteArray(), camera);
		}
	}

	@Rule
	public final ClassicScreens screens = new ClassicScreens();

	@Test
	public void capturedPhotoIsSentScaledToTheMaximumSize() throws Exception {
		ReactorSection section = screens.section("s1",
				new Rec(3, "capture").utf("Take").b(1).b(1).utf("").pairs(),
				new Rec(3, "upload").utf("Send").b(4).b(1).utf("").pairs(),
				new Rec(15, "photo").pairs("capture", "__capture", "upload", "__upload").utf("Your receipt", "", "")
						.pairs("max-width", "400"));
		ImageInputViewController screen = screens.show(section, "photo");
		assertEquals(View.GONE, screen.getUploadButton().getVisibility());

		screens.tap(screen, "capture");
		assertEquals(View.GONE, screen.getCaptureButton().getVisibility());
		assertEquals(View.VISIBLE, screen.getUploadButton().getVisibility());
		screens.tap(screen, "upload");

		AnswerPacket answer = (AnswerPacket) screens.next(ReactorPacket.PACKET_TYPE_IMAGE_ANSWER);
		assertEquals("photo", answer.answerId);
		assertEquals("image/jpeg", answer.getContentType());
		Bitmap sent = BitmapFactory.decodeByteArray(answer.answerBuffer, 0, answer.answerBuffer.length);
		// Scaled to 400 x 300, then turned as the camera's orientation asks.
		assertEquals(400, Math.max(sent.getWidth(), sent.getHeight()));
		assertEquals(300, Math.min(sent.getWidth(), sent.getHeight()));
	}

	@Test
	public void formSavedBeforeAPhotoIsTakenLeavesTheScreenWorking() throws Exception {
		ReactorSection section = screens.section("s1",
				new Rec(3, "save").utf("Save").b(1).b(1).utf("").pairs(),
				new Rec(3, "capture").utf("Take").b(1).b(1).utf("").pairs(),
				new Rec(15, "photo").pairs("save", "__saveform", "capture", "__capture").utf("Your receipt", "", "").pairs());
		ImageInputViewController screen = screens.show(section, "photo");

		screens.tap(screen, "save");
		screens.tap(screen, "capture");
		assertEquals(View.GONE, screen.getCaptureButton().getVisibility());
	}
}
