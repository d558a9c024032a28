package com.drabevan.say.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.SayUISession.message;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.drabevan.belritra.BelritraBarcodePicker;
import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.R;
import com.dorvovik.net.AnswerPacket;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.privanix.zxingbarcodelib.AugaZXingBarcodeScannerActivity;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The barcode questions of the stand-in's survey "Shopping": a code scanned through the ZXing
 * plugin (Robolectric stands in for the camera app, the test for the picture it takes) and one
 * through the barcode plugin's picker (the test hands the picker's listener a session, as the
 * SDK's camera would).
 */
@RunWith(RobolectricTestRunner.class)
public class SayUIBarcodeInputViewControllerTest {

	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startSurvey() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		StandIn.start();
		activity = SayUISession.startSurvey("49");
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	/**
	 * The scanner activity the Scan button started, with the camera app's picture of the code.
	 */
	private void takePictureOf(String ean13) throws Exception {
		Intent started;
		do {
			started = shadowOf(activity.get()).getNextStartedActivity();
		} while (!started.getComponent().getClassName().equals(AugaZXingBarcodeScannerActivity.class.getName()));
		ActivityController<AugaZXingBarcodeScannerActivity> scanner = Robolectric.buildActivity(AugaZXingBarcodeScannerActivity.class, started).setup();
		IntentForResult camera = shadowOf(scanner.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		BitMatrix bars = new EAN13Writer().encode(ean13, BarcodeFormat.EAN_13, 400, 200);
		BufferedImage picture = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < bars.getWidth(); x++) {
			for (int y = 0; y < bars.getHeight(); y++) {
				picture.setRGB(x, y, bars.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = scanner.get().getContentResolver().openOutputStream(output)) {
			ImageIO.write(picture, "png", out);
		}
		shadowOf(scanner.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		SayUISession.settle();
	}

	@Test
	public void codesComeFromTheScannerAppAndTheBarcodePlugin() throws Exception {
		SayUIBarcodeInputViewController product = SayUISession.screen("product", SayUIBarcodeInputViewController.class);
		assertNotNull(SayUISession.find(product.rootView, "Scan the barcode of your last purchase."));
		SayUISession.next();
		assertEquals("Please scan a barcode", message());
		assertSame(product, SayUISession.screen());
		SayUISession.tap("Scan");
		takePictureOf("4006381333931");
		assertEquals("4006381333931", ((EditText) product.rootView.findViewById(R.id.barcode_input)).getText().toString());
		SayUISession.next();

		SayUIMultitypeBarcodeInputViewController purchase = SayUISession.screen("purchase", SayUIMultitypeBarcodeInputViewController.class);
		AnswerPacket productAnswer = SayUISession.answer("product");
		assertEquals("4006381333931", productAnswer.inputAnswer);
		assertEquals("EAN_13", productAnswer.getContentType());
		((EditText) purchase.rootView.findViewById(R.id.numericTextInput)).setText("3");
		SayUISession.next();
		assertEquals("Please scan a barcode", message());
		// The survey names no licence key for the barcode plugin, so the test makes the picker.
		BelritraBarcodePicker picker = new BelritraBarcodePicker(activity.get(), "", false, false);
		BarcodeCapture capture = BarcodeCapture.forDataCaptureContext(DataCaptureContext.forLicenseKey(""), new BarcodeCaptureSettings());
		picker.onBarcodeScanned(capture, new BarcodeCaptureSession(new Barcode(Symbology.EAN8, "96385074")), null);
		SayUISession.settle();
		SayUISession.next();

		SayUISession.screen("thanks", SayUIMultitypeInputViewController.class);
		AnswerPacket purchaseAnswer = SayUISession.answer("purchase");
		assertEquals("96385074", purchaseAnswer.getAnswerPacketWithObjectId("purchase.barcode").inputAnswer);
		assertEquals("camera", purchaseAnswer.getAnswerPacketWithObjectId("purchase.barcode_input").inputAnswer);
		assertEquals("3", purchaseAnswer.getAnswerPacketWithObjectId("purchase.count").inputAnswer);
		assertEquals("multitype_barcode", purchaseAnswer.getAnswerPacketWithObjectId("type").inputAnswer);
	}
}
