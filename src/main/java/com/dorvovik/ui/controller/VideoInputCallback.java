package com.dorvovik.ui.controller;

/**
 * Told when the video input screen has stopped a recording.
 */
public interface VideoInputCallback {
	void onVideoRecorded(VideoInputController controller);
}
