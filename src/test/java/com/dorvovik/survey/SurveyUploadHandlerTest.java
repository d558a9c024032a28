package com.dorvovik.survey;

import static org.junit.Assert.assertEquals;

import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.SurveyFileStore;
import com.dorvovik.content.TextBox;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ReactorPacket;
import com.drabevan.lclib.LumiCompassLibPlugin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.LoopbackServer;
import testsupport.StandIn;
import testsupport.TestApp;

/**
 * The receipts of an upload of stored survey answers, as a server may send them.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyUploadHandlerTest {

	private LoopbackServer gateway;
	private SurveyUploadHandler uploads;
	private ReactorSection section;

	@Before
	public void storeAnswersAndConnect() throws Exception {
		// The store folder is kept across the tests of a run; this test's app has its own.
		SurveyFileStore.fileStoreFolder = null;
		ReactorController controller = TestApp.start();
		section = TestApp.openSection(controller, "home");
		TextBox sent = new TextBox("sent");
		sent.setTitle("Sent");
		sent.setProperty("textbox-type", "toast");
		TextBox refused = new TextBox("refused");
		refused.setTitle("Refused");
		refused.setProperty("textbox-type", "toast");
		section.addReplaceObject(sent);
		section.addReplaceObject(refused);
		uploads = ((LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyHandler().getSurveyUploadHandler();
		SurveyFileStore.saveSurvey(new AnswerPacket("s7", "7", new ReactorPacket[] { new AnswerPacket("s7", "ClientStartTime", "1700000000000"),
				new AnswerPacket("s7", "note", "a note of some length, longer than the segments of this test") }), 1700000000000L, "s7");
		SurveyUploadHandler.SEGMENT_MIN_SIZE = 40;
		SurveyUploadHandler.SEGMENT_MAX_SIZE = 40;
		SurveyUploadHandler.MAX_SEGMENTS_IN_FLIGHT = 2;
		gateway = new LoopbackServer();
		gateway.connect(controller);
	}

	@After
	public void disconnect() throws IOException {
		SurveyUploadHandler.SEGMENT_MIN_SIZE = 500000;
		SurveyUploadHandler.SEGMENT_MAX_SIZE = 4000000;
		SurveyUploadHandler.MAX_SEGMENTS_IN_FLIGHT = 8;
		gateway.close();
	}

	/**
	 * The upload id and the offset of the next part that the app sends.
	 */
	private String[] nextPart() throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(gateway.nextBinary("compassAnswerPart").getBinaryData()));
		String uploadId = in.readUTF();
		in.readUTF();
		in.readLong();
		return new String[] { uploadId, String.valueOf(in.readLong()) };
	}

	private void receipt(String uploadId, String response, long offset, long size, long progress) throws Exception {
		JSONObject receipt = new JSONObject().put("upload_id", uploadId).put("answer_id", "1700000000000.7").put("response", response)
				.put("offset", offset).put("segment_size", size).put("progress", progress);
		gateway.send(new BinaryPacket("compassAnswerPartReceipt", receipt.toString().getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void receiptsOutOfStepAreIgnoredAndInvalidPartSendsAgainFromTheServersProgress() throws Exception {
		uploads.uploadSavedSurveys(null, section, "sent", "refused", null, null);
		String uploadId = nextPart()[0];
		receipt(uploadId, "OK", 40, 40, 80);
		receipt(uploadId, "OK", 0, 40, 40);
		assertEquals("40", nextPart()[1]);
		receipt(uploadId, "OK", 0, 40, 40);
		receipt(uploadId, "InvalidPart", 40, 40, 20);

		assertEquals("20", nextPart()[1]);
		assertEquals(20f / (SurveyFileStore.listSurveyFiles("s7")[0].length() + 2), uploads.uploadProgress("7"), 0.0001f);
	}

	@Test
	public void aRefusedAnswerRunsTheFailTargetAndIsSentAgainNextTime() throws Exception {
		uploads.uploadSavedSurveys(null, section, "sent", "refused", null, null);
		String uploadId = nextPart()[0];
		receipt(uploadId, "Refused", 0, 40, 0);
		StandIn.waitFor("the fail target", () -> "Refused".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, SurveyFileStore.listSurveyFiles("s7").length);

		uploads.uploadSavedSurveys(null, section, "sent", "refused", null, null);
		assertEquals("0", nextPart()[1]);
	}
}
