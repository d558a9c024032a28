/*
 * Wraps a ReactorVideoRecorderView for a VideoInput and drives it through the target commands
 * __start, __stop and __upload. After each change, updateCommands shows only the buttons that fit
 * the recorder's state: start before any recording, stop while recording, upload once it has
 * finished. While the view is shown, screen orientation is locked to portrait for the front camera
 * and to landscape otherwise, and it is reset on leaving. The answer is the recorded bytes, and
 * validation accepts every state.
 */
package com.dorvovik.ui.controller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.VideoInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.ui.view.ReactorVideoRecorderView;

public class VideoInputController extends Re4ctorViewController implements
		InputViewController {

	/**
	 * Optional; notified after each stop command.
	 */
	private VideoInputCallback videoInputCallback;
	private ReactorVideoRecorderView videoView;	
	
	public static final String UPLOAD_START_ERROR = "Could not start video upload";
	public static final String REC_START_ERROR = "Could not start video recorder";
	
	public void setVideoInputCallback(VideoInputCallback videoInputCallback) {
		this.videoInputCallback = videoInputCallback;
	}
	
	@Override
	public View createContentView() {
		videoView = new ReactorVideoRecorderView(ReactorController.reactorController.rootActivity, getVideoInput().useFrontFacingCamera());
		// Runs once the recorder exists, so the buttons start in the before-recording state.
		updateCommands();
		return videoView;
	}
	
	public VideoInput getVideoInput() {
		return (VideoInput)contentObject;
	}

	@Override
	public void revalidate() {
		super.revalidate();
	}
	
	@Override
	public void invokeTarget(String target) {
		// Matching is by prefix, so targets carrying a suffix after the command name also match.
		if (target.startsWith("__start")) {
			boolean result = videoView.startRecording();
			// Even after a failed start, updateCommands runs, so the buttons follow the recorder's
			// actual state.
			if (!result) Toast.makeText(getContext(), REC_START_ERROR, Toast.LENGTH_SHORT).show();
			updateCommands();
		} else if (target.startsWith("__stop")) {
			videoView.stopRecording();			
			if (videoInputCallback != null) videoInputCallback.onVideoRecorded(this);
			updateCommands();
		} else if (target.startsWith("__upload")) {
			// An active recording is ended before its data is read for upload.
			if (videoView.isRecording()) videoView.stopRecording();
			uploadData();
		} else {
			super.invokeTarget(target);
		}
	}	
	
	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		setOrientationLock(videoView.isFrontFacingCameraEnabled());
	}
	
	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();				
		ReactorController.reactorController.getRootActivity().resetToInitialRequestedOrientation();
	}
	
	public static void setOrientationLock(boolean flag) {
		// false selects landscape and true selects portrait.
		if (!flag) ReactorController.reactorController.getRootActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    	else ReactorController.reactorController.getRootActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void setupCommands() {
		super.setupCommands();
	}
	
	public void updateCommands() {
		// Before createContentView the recorder is null and button visibility is left untouched.
		if (videoView != null) {
			setTargetCommandVisible("__start", !videoView.isRecording() && !videoView.isRecordingFinished());
			setTargetCommandVisible("__stop", videoView.isRecording());
			setTargetCommandVisible("__upload", videoView.isRecordingFinished());
		}
	}
	
	public void setTargetCommandVisible(String target, boolean value) {
		// Commands with no matching button are skipped.
		Button vv = super.getCommandButtonContainingTarget(target);
		if (vv != null) {
			if (value) vv.setVisibility(View.VISIBLE);
			else vv.setVisibility(View.GONE);
		}
	}
	
	public void uploadData() {
		uploadData(videoView, getContext(), reactorSection, getVideoInput());
	}

	/**
	 * Sends the recorded video data as the answer for the given input.
	 */
	public static void uploadData(ReactorVideoRecorderView videoView, Context ctx, ReactorSection reactorSection, VideoInput input) {
		try {
			byte[] recData = videoView.getRecordedData();
			// With no recorded data nothing is sent and no toast appears; any exception is
			// reported in a toast together with its message.
			if (recData != null) {
				Toast.makeText(ctx, "Uploading "+recData.length+" bytes of video data", Toast.LENGTH_SHORT).show();
				reactorSection.sendAnswer(input, recData, "");
			} 
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(ctx, UPLOAD_START_ERROR+"\n"+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	public byte[] getVideoData() {
		byte[] recData = null;				
		try {
			recData = videoView.getRecordedData();
		} catch (Exception e) {
			Console.println("Could not get video data", e);
		}
		return recData;
	}

	public static void deleteTempFiles() {
		ReactorVideoRecorderView.deleteTempFiles();
	}
	
	@Override
	public AnswerPacket getAnswerPacket() {
		byte[] recData = getVideoData();
		// No recorded data means no packet. Otherwise the packet carries the section id, object
		// id, the bytes and the recorder's output format.
		if (recData == null) return null;
		else return new AnswerPacket(35, getSection().getId(), getObject().getObjectId(), recData, ReactorVideoRecorderView.getOutputFormat());
	}

	@Override
	public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
	}
	

	@Override
	public boolean validateAnswer(boolean tellReason) {
		return true;
	}
	
}
