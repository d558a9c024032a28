package com.dorvovik.ui.controller;

import android.view.View;
import android.widget.Toast;

import com.dorvovik.Console;
import com.dorvovik.content.VideoInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.ui.view.VideoCaptureMediaRecorderView;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Video input of a survey: the camera preview stays on screen while recording, a recording is
 * limited to the object's "video_max_duration" seconds, and it is kept as an answer file whose
 * path the answer carries (the survey sends the file later). Commands with the __start, __stop
 * and __upload targets show as the recorder state allows.
 */
public class PreviewVideoInputController extends Re4ctorViewController implements InputViewController {
	private static final int DEFAULT_VIDEO_DURATION = 120;

	private VideoCaptureMediaRecorderView captureView;
	private String initialFileName;

	public VideoInput getVideoInput() {
		return (VideoInput) contentObject;
	}

	@Override
	public View createContentView() {
		captureView = new VideoCaptureMediaRecorderView(getContext(), getVideoInput().useFrontFacingCamera());
		captureView.setController(this);
		captureView.setVideoDuration(getObject().getPropertyInt("video_max_duration", DEFAULT_VIDEO_DURATION));
		if (initialFileName != null) {
			captureView.setVideoRecordedFileName(initialFileName);
		}
		updateCommands();
		return captureView;
	}

	/**
	 * Targets match by prefix. Reaching the maximum duration runs __stop through here as well.
	 */
	@Override
	public void invokeTarget(String target) {
		if (target.startsWith("__start")) {
			captureView.setRecordStarting();
			if (!captureView.isRecording()) {
				Toast.makeText(getContext(), VideoInputController.REC_START_ERROR, Toast.LENGTH_SHORT).show();
			}
			updateCommands();
		} else if (target.startsWith("__stop")) {
			captureView.stopRecording();
			updateCommands();
		} else if (target.startsWith("__upload")) {
			if (captureView.isRecording()) {
				captureView.stopRecording();
			}
			AnswerPacket answer = getAnswerPacket();
			if (answer != null) {
				getSection().getReactorController().sendPacket(answer);
			}
		} else {
			super.invokeTarget(target);
		}
	}

	/**
	 * Start shows before recording, stop while recording, upload once a recording is finished.
	 */
	public void updateCommands() {
		setCommandVisibleContainingTarget("__start", !captureView.isRecording());
		setCommandVisibleContainingTarget("__stop", captureView.isRecording());
		setCommandVisibleContainingTarget("__upload", captureView.isRecordingFinished());
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		captureView.setOrientationLock(captureView.isFrontFacingCameraEnabled());
	}

	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		captureView.releaseOrientationLock();
	}

	/**
	 * The recorded file as a video answer, or null before anything was recorded.
	 */
	public AnswerPacket getAnswerPacket() {
		if (!captureView.isRecordedFileFound()) {
			return null;
		}
		try {
			return new MediaAnswerPacket(35, getSection().getId(), getObject().getObjectId(),
					captureView.getFilePath().getPath(), captureView.getOutputFormat());
		} catch (FileNotFoundException e) {
			Console.println("Recorded video file missing", e);
			return null;
		}
	}

	/**
	 * An earlier video answer names the recording the screen starts with.
	 */
	public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
		if (packet instanceof MediaAnswerPacket) {
			initialFileName = new File(((MediaAnswerPacket) packet).getFilePath()).getName();
		}
	}

	/**
	 * A recording must exist unless the answer is optional.
	 */
	public boolean validateAnswer(boolean tellReason) {
		if (getObject().getBooleanProperty("optional_response", false) || captureView.isRecordedFileFound()) {
			return true;
		}
		if (tellReason) {
			Toast.makeText(getContext(), getSection().getStyleString("sayui-toolbar-validate-add-video", getStyleClass(), "Please record a video"), Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
