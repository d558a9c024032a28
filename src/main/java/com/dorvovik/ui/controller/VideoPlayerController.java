/*
 * Shows a VideoPlayer content object in a ReactorVideoView and, when the object's "videorecorder"
 * property names a VideoInput, adds a recorder view whose recording becomes the answer.
 * createContentView reads the player settings, then throws a hook whose listeners may write string
 * flags into the shared params map to change autostart, block playback, hide controls or show
 * finish commands. The video source is resolved only after the view reports it is initialized, and
 * later resource-load and progress callbacks finish that setup. Finish and error callbacks route
 * to content targets, and the answer-packet methods read from the recorder view.
 */
package com.dorvovik.ui.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.widget.Button;

import com.dorvovik.Console;
import com.dorvovik.MidpResource;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.ResourceObject;
import com.dorvovik.content.VideoInput;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.view.ReactorVideoRecorderView;
import com.dorvovik.ui.view.ReactorVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoPlayerController extends Re4ctorViewController implements ReactorVideoView.VideoViewCallback {
	/**
	 * Written by setVideoResource for in-memory resources and deleted in viewWillDisappear;
	 * because the name is fixed, each buffered video overwrites the previous one.
	 */
	public static final String TEMP_DATA_FILENAME = "videodata.tmp";
	
	private ReactorVideoView videoView;
	
	/** Not-null, if this VideoPlayer references a video resource */
	ResourceObject videoObject;
	private ReactorVideoRecorderView videoRecorderView;
	
	/**
	 * Starts from the player's autostart setting, may be overridden by the creation hook, and
	 * reaches the view only in revalidate.
	 */
	private boolean autoStart = false;
	
	public View createContentView() {
		videoView = new ReactorVideoView(ReactorController.reactorController.rootActivity, this);
		// Without a controllerView the media controller anchors to the video view itself.
		videoView.setMediaControllerAnchorView(controllerView != null ? controllerView : videoView);
		videoView.setMediaControllerEnabled(getVideoPlayer().isMediaControlsEnabled());
		this.autoStart = getVideoPlayer().isAutostartEnabled();
		
		// Passing false hides and disables the show-after-finish commands until onVideoFinished
		// shows them.
		setupCommandVisibility(getVideoPlayer(), false);
		
		videoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoView.popupMediaController();
			}
		});
		
		if (getVideoInput() != null) {
			videoRecorderView = new ReactorVideoRecorderView(
					ReactorController.reactorController.rootActivity,
					getVideoInput().useFrontFacingCamera());
			videoView.setVideoRecorderView(videoRecorderView);
		}
		
		// Hook listeners get this controller as "view_controller" and may put "0" or "1" strings
		// back; a missing key or any other value leaves the player's settings unchanged, so "0"
		// for video_auto_start turns autostart off even when the player enables it.
		HashMap params = new HashMap();
		
		params.put("view_controller", this);
		
		reactorSection.getReactorController().getHookManager().throwHook("onVideoPlayerControllerCreateContentView", params);
		
		String video_auto_start = (String)params.get("video_auto_start");
		String allow_play = (String)params.get("allow_play");
		String not_allowed_target = (String)params.get("not_allowed_target");
		String hide_controls = (String)params.get("hide_controls");
		String show_finish_commands = (String)params.get("show_finish_commands");
	
		if ("0".equals(video_auto_start)) {
			this.autoStart = false;
		} else if ("1".equals(video_auto_start)) {
			this.autoStart = true;
		}
		
		// Blocking playback disables the controller and autostart and then runs
		// not_allowed_target; the view is still returned.
		if ("0".equals(allow_play)) {
			videoView.setMediaControllerEnabled(false);
			this.autoStart = false;
			
			reactorSection.invokeTarget(not_allowed_target);
		}
		
		if ("1".equals(hide_controls)) {
			videoView.setMediaControllerEnabled(false);
		}
		
		if ("1".equals(show_finish_commands)) {
			setupCommandVisibility(this.getVideoPlayer(), true);
		}
		
		return videoView;
	}
	
	public VideoPlayer getVideoPlayer() {
		return (VideoPlayer) contentObject;
	}
	public VideoInput getVideoInput() {
		// Returns null when the property is absent, when the section has no such object, or when
		// that object is not a VideoInput.
		String videoInputId = contentObject.getPropertyString("videorecorder", null);
		if (videoInputId == null) return null;
		ContentObject object = reactorSection.getObject(videoInputId);
		if (object == null || !(object instanceof VideoInput)) {
			return null;
		} else {
			return (VideoInput) object;
		}
	}
	
	@Override
	public void revalidate() {
		super.revalidate();
		
		// Applied after super.revalidate so any hook override made in createContentView is what
		// the view receives.
		videoView.setAutostart(this.autoStart);
		
		this.updateCommandVisiblity();
	}
	
	/**
	 * Update the visibility of start,stop,pause commands depending on whether media controls are enabled
	 */
	public void updateCommandVisiblity() {
		// The start, stop and pause commands are hidden only when media controls are on, while
		// adjustaudiovol is hidden in every case.
		if (getVideoPlayer().isMediaControlsEnabled()) {
			setCommandVisibleContainingTarget("__start", false);
			setCommandVisibleContainingTarget("__stop", false);
			setCommandVisibleContainingTarget("__pause", false);
		}
		setCommandVisibleContainingTarget("adjustaudiovol", false);
	}
	
	public void setupVideoObject() {
		String playerVideo = getVideoPlayer().playerVideo;
		// A value containing "://" goes to the view as a URL, and videoObject stays null so
		// resourceLoaded and resourceDownloadProgress ignore every resource.
		if (playerVideo.indexOf("://") != -1) {
			videoObject = null;
			videoView.setVideo(playerVideo);
		} else {
			videoObject = reactorSection.getVideo(playerVideo);
			if (videoObject == null) {
				Console.w("Could not find video object for "+getVideoPlayer().getObjectId());
			} else {
				// With a loading protocol the resource id string itself is the source; otherwise
				// the bytes come from the section's resource store.
				if (videoObject.isLoadingProtocolSpecified()) {
					videoView.setVideo(videoObject.resourceId);
				} else {
					MidpResource res = reactorSection.getResourceStore(videoObject);
					if (res == null) {
						Console.w("Could not find resource for video object "+videoObject.objectId);
					} else {
						// A resource that is not yet available is left alone here; resourceLoaded
						// calls setVideoResource once the matching id arrives.
						if (res.isAvailable()) setVideoResource(res);
					}
				}
			}
		}
	}
	
	public void setVideoResource(MidpResource res) {
		if (res.isAvailable()) {
			// With a locator, an existing file is opened through its descriptor and anything else
			// is opened as an asset descriptor; each descriptor is closed right after setVideo
			// returns.
			if (res.getResourceLocator() != null) {
				try {
					File file = new File(res.getResourceLocator());
					if (file.exists()) {	
						FileInputStream fis = new FileInputStream(file);
						Console.println("Setting data source using file descriptor "+fis.toString());
						videoView.setVideo(fis.getFD());
						fis.close();
					} else {
						AssetFileDescriptor afd = res.openAssetFileDescriptor();
						Console.println("Setting data source using assets file descriptor");
						videoView.setVideo(afd);
						afd.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Without a locator, the first getResourceSize() bytes of the buffer are
					// written to the private temp file, which is then reopened to get a file
					// descriptor.
					FileOutputStream fout = Re4ctorApplication.currentApp.openFileOutput(TEMP_DATA_FILENAME, Context.MODE_PRIVATE);
					fout.write(res.getResourceBuffer(), 0, res.getResourceSize());
					fout.close();
					
					FileInputStream fis = Re4ctorApplication.currentApp.openFileInput(TEMP_DATA_FILENAME);
					videoView.setVideo(fis.getFD());
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void deleteTempFiles() {
		try {
			Re4ctorApplication.currentApp.deleteFile(TEMP_DATA_FILENAME);
		} catch (Exception e) {}	
	}
	
	public void invokeTarget(String target) {
		// Targets are matched by prefix, so "__start" and any longer target beginning with it both
		// start playback; "__upload" acts only when a recorder view exists, stopping the recording
		// before uploading.
		if (target.startsWith("__start")) videoView.startVideoPlayer();
		else if (target.startsWith("__pause")) videoView.pauseVideoPlayer();
		else if (target.startsWith("__stop")) videoView.stopVideoPlayer();
		else if (target.startsWith("__upload")) {
			if (videoRecorderView != null) {
				videoRecorderView.stopRecording();
				this.uploadData();
			}
		}
		else super.invokeTarget(target);
	}

	public void resourceLoaded(MidpResource resource) {
		Console.println("Resource has been loaded: "+resource.getResourceId()+", size="+resource.getResourceSize()+", locator="+resource.getResourceLocator());
		// Only the resource this player waits for is applied, but super is notified of every
		// loaded resource.
		if (videoObject != null && videoObject.resourceId.equals(resource.getResourceId())) {
			this.setVideoResource(resource);
		}
		super.resourceLoaded(resource);
	}
	
	public void resourceDownloadProgress(MidpResource resource, int neededTransfer, int currentTransfer) {
		if (videoObject != null && videoObject.resourceId.equals(resource.getResourceId())) {
			videoView.updateLoadingMessage(currentTransfer, neededTransfer);
		}
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		
		// Orientation is locked according to the recorder's camera choice and reset in
		// viewWillDisappear, both only when a recorder view exists.
		if (videoRecorderView != null) VideoInputController.setOrientationLock(videoRecorderView.isFrontFacingCameraEnabled());
	}

	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		
		this.deleteTempFiles();
		
		if (videoRecorderView != null) {
			ReactorController.reactorController.getRootActivity().resetToInitialRequestedOrientation();
		}
	}

	/* Set up the video source once the player is ready */
	public void onVideoPlayerInitialized(ReactorVideoView videoView) {
		// The source is resolved here rather than in createContentView, after the view reports it
		// is initialized.
		this.setupVideoObject();
	}

	public void onVideoPlayError(ReactorVideoView view) {
		reactorSection.invokeTarget(getVideoPlayer().getProperty("on-error"));
	}
	
	public void onVideoFinished(ReactorVideoView view) {
		HashMap params = new HashMap();
		// The finish target is read before the hook runs and is passed through this controller's
		// invokeTarget, so "__start" and similar targets work here.
		String onfinished = getVideoPlayer().getOnFinsihedTarget();
		
		setupCommandVisibility(getVideoPlayer(), true);
		
		params.put("view_controller", this);
		reactorSection.getReactorController().getHookManager().throwHook("onVideoFinished", params);
		
		// Only hide_controls is read back from this hook; any other value left in the map is
		// ignored.
		if (params.get("hide_controls") != null && ((String)params.get("hide_controls")).equals("1")) {
			videoView.setMediaControllerEnabled(false);
		}
		
		if (onfinished != null) invokeTarget(onfinished);
	}
	public void uploadData() {
		if (videoRecorderView == null) return;
		
		VideoInputController.uploadData(videoRecorderView, getContext(), reactorSection, getVideoInput());
	}
	public ReactorVideoView getVideoView() {
		return videoView;
	}
	/**
	 * A willDisappear of true enables and shows every listed command button and false disables it
	 * and sets it GONE; a null list does nothing and ids with no button are skipped.
	 */
	public void setupCommandVisibility(VideoPlayer player, boolean willDisappear) {
		
		String showAfterFinishCommandIds[] = player.getShowAfterFinishCommandIds();
		
		if (showAfterFinishCommandIds != null) {
			for (String showAfterFinishCommandId: showAfterFinishCommandIds) {
				Button btn = this.getCommandButton(showAfterFinishCommandId);
				if (willDisappear) {
					if (btn != null) {
						btn.setEnabled(true);
						btn.setVisibility(Button.VISIBLE);
					}
				} else {
					if (btn != null) {
						btn.setEnabled(false);
						btn.setVisibility(Button.GONE);
					}
				}
			}
		}
	}
	/**
	 * Returns null when there is no recorder, when reading the data throws IOException, or when
	 * the data is null.
	 */
	public AnswerPacket getAnswerPacket() {
		if (videoRecorderView == null) return null;
		
		byte data[] = null;
		
		try {
			data = videoRecorderView.getRecordedData();
		} catch (IOException e) {
			data = null;
		}
		
		if (data == null) return null;
		
		return new AnswerPacket(
				35,
				this.getSection().getId(),
				getObject().getObjectId(),
				data,
				ReactorVideoRecorderView.getOutputFormat());
	}
	public AnswerPacket getAnswerPacketWithVideoInfo(String answerId) {
		AnswerPacket videoInputPacket = this.getAnswerPacket();
		
		if (videoInputPacket == null) return null;
		
		// The inner data packet carries answerId, and the wrapper packet is keyed by this object's
		// id.
		videoInputPacket.answerId = answerId;
		
		String sectionId = this.getSection().getId();
		
		// For answerId "q1" the sub-packets are the data packet, "q1.rotation", "q1.height",
		// "q1.width" and an unprefixed "type" set to "video", in that order.
		ReactorPacket videoSubPackets[] = new ReactorPacket[5];
		videoSubPackets[0] = videoInputPacket;
		videoSubPackets[1] = new AnswerPacket(
				sectionId,
				answerId+".rotation",
				String.valueOf(videoRecorderView.getVideoRotation()));
		videoSubPackets[2] = new AnswerPacket(
				sectionId,
				answerId+".height",
				String.valueOf(videoRecorderView.getVideoHeight()));
		videoSubPackets[3] = new AnswerPacket(
				sectionId,
				answerId+".width",
				String.valueOf(videoRecorderView.getVideoWidth()));
		videoSubPackets[4] = new AnswerPacket(sectionId, "type", "video");
		
		return new AnswerPacket(
				sectionId, getObject().getObjectId(),
				videoSubPackets);
	}
	public boolean validateAnswer(boolean displayMessage) {
		// Players without a recorder always validate; with one, only a finished recording passes,
		// and displayMessage has no effect.
		if (videoRecorderView == null) return true;
		if (videoRecorderView.isRecordingFinished()) {
			return true;
		} else {
			return false;
		}
	}
	public boolean hasVideoInputView() { return videoRecorderView != null; }
}
