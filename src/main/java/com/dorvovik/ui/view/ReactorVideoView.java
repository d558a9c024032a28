/*
 * Plays one video on a SurfaceView scaled to fit the view, with a centred loading or error message
 * on top and an optional recorder view laid out above the video. The MediaPlayer lives only while
 * the surface exists: surfaceCreated builds it and reports onVideoPlayerInitialized, and a
 * setVideo call is expected only after that, because setVideo needs a player. surfaceDestroyed
 * saves the playing flag and position, then releases the player. Playback begins only once both
 * onPrepared and onVideoSizeChanged have fired, in either order, and any saved state is restored
 * at that point. The view also serves as the MediaController's MediaPlayerControl, so the
 * controller reads position and playing state through the flags below.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.TextProperties;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ReactorVideoView extends ViewGroup implements SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String LOADING_TEXT = "Loading...";
	private static final String LOAD_FAILED_TEXT = "Could not load video";

	/**
	 * Callbacks: onVideoPlayerInitialized after a player is built in surfaceCreated,
	 * onVideoPlayError from showLoadFailedMessage or onError, and onVideoFinished from
	 * onCompletion.
	 */
	public static interface VideoViewCallback {
		public void onVideoPlayerInitialized(ReactorVideoView videoView);

		public void onVideoPlayError(ReactorVideoView videoView);

		public void onVideoFinished(ReactorVideoView videoView);
	}

	private VideoViewCallback videoViewCallback;
	private ReactorVideoRecorderView videoRecorderView;
	private boolean mediaControllerEnabled = true;
	private boolean autoStartEnabled = true;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private View mediaControllerAnhorView;
	private View loadMessageView;
	private ReactorTextView loadMessageTextView;
	/**
	 * isMediaPrepared gates every getter that queries the player, so calls made before preparation
	 * return 0 instead of reaching the player.
	 */
	private boolean isMediaPrepared = false;
	private boolean isVideoSizeKnown = false;
	private boolean isPlayerRunning = false;
	/**
	 * While set, getCurrentPosition reports the full duration instead of asking the player.
	 */
	private boolean isPlayerCompleted = false;
	private boolean isPlayerError = false;

	/**
	 * Playback state saved by surfaceDestroyed and consumed by onPreparedAndVideoSizeKnown; a
	 * position of -1 means there is nothing to restore.
	 */
	boolean onDestroyVideoPlaying = false;
	int onDestroyMediaPosition = -1;

	public ReactorVideoView(Context context, VideoViewCallback videoViewCallback) {
		super(context);
		this.videoViewCallback = videoViewCallback;
		createVideoSurface(context);
		addView(surfaceView);

		loadMessageTextView = new ReactorTextView(context);
		loadMessageView = loadMessageTextView;
		loadMessageTextView.setText(LOADING_TEXT);
		loadMessageTextView.setBackgroundColor(0x80000040);
		loadMessageTextView.setPadding(8, 8, 8, 8);
		loadMessageTextView.setGravity(Gravity.CENTER);
		loadMessageTextView.setTextColor(Color.WHITE);
		loadMessageTextView.setTextSize(TextProperties.DEFAULT_FONT_SIZE_LARGE);
		addView(loadMessageTextView);
	}

	public void createVideoSurface(Context context) {
		surfaceView = new SurfaceView(context);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// MediaPlayer output needs push buffers on older Android releases; newer releases set the
		// type themselves and ignore this call.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public View getMediaControllerAnchorView() {
		return mediaControllerAnhorView;
	}

	public void setMediaControllerAnchorView(View mediaControllerAnhorView) {
		this.mediaControllerAnhorView = mediaControllerAnhorView;
	}

	public boolean isMediaControllerEnabled() {
		return mediaControllerEnabled;
	}

	public void setMediaControllerEnabled(boolean mediaControllerEnabled) {
		this.mediaControllerEnabled = mediaControllerEnabled;
	}

	public boolean isAutoStartEnabled() {
		return autoStartEnabled;
	}

	public void setAutostart(boolean autoStartEnabled) {
		this.autoStartEnabled = autoStartEnabled;
	}

	public SurfaceHolder getSurfaceHolder() {
		return surfaceHolder;
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Console.println("surfaceCreated()");
		try {
			// A player is built only when none exists, so a repeated surfaceCreated keeps the
			// current one; a failure shows the error message and reports onVideoPlayError.
			if (mediaPlayer == null) {
				createVideoPlayer();
				videoViewCallback.onVideoPlayerInitialized(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showLoadFailedMessage();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Console.println("surfaceChanged(holder,"+format+","+width+","+height+")");
		// The surface size may have changed, so onLayout runs again to refit the video rectangle.
		requestLayout();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Console.println("surfaceDestroyed()");
		// State is read before stopVideoPlayer, which clears isPlayerRunning and rewinds to 0. A
		// completed video is saved at 0 so that it starts again from the beginning, instead of at
		// the duration that getCurrentPosition reports after completion.
		onDestroyVideoPlaying = this.isPlaying();
		if(isPlayerCompleted){
			onDestroyMediaPosition = 0;
		} else {
			onDestroyMediaPosition = getCurrentPosition();
		}
		Console.println("setting onDestroyVideoPlaying="+onDestroyVideoPlaying+" onDestroyMediaPosition="+onDestroyMediaPosition);
		stopVideoPlayer();
		destroyVideoPlayer();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Console.println("ReactorVideoView.onLayout: " + changed + "," + left
				+ "," + top + "," + right + "," + bottom);
		// Each child is matched by identity. For example, a 1000x800 view lays out the message at
		// 700x70 from (150,365). The recorder spans from (5,5) to 5px short of the right edge, and
		// ends 25px above the top of the video.
		int cc = getChildCount();
		for (int i = 0; i < cc; i++) {
			View child = getChildAt(i);
			if (child == surfaceView) {
				Rect surfaceRect = getVideoSurfacePosition(0, 0, right - left,
						bottom - top);
				Console.println("Setting video surface rect: "
						+ surfaceRect.toShortString());
				child.layout(surfaceRect.left, surfaceRect.top,
						surfaceRect.right, surfaceRect.bottom);
			}
			if (child == loadMessageView) {
				int loadMessageHeight = 70;
				int viewWidth = (right - left);
				int loadMessageWidth = (int) (viewWidth * 0.7f);
				int loadMessageLeft = (viewWidth - loadMessageWidth) / 2;
				int loadMessageTop = ((bottom - top) - loadMessageHeight) / 2;
				child.layout(loadMessageLeft, loadMessageTop,
						loadMessageLeft + loadMessageWidth,
						loadMessageTop + loadMessageHeight);

			}
			if (videoRecorderView != null && child == videoRecorderView) {
				Rect surfaceRect = getVideoSurfacePosition(0, 0, right - left,
						bottom - top);
				int bottomPadding = 25;
				child.layout(5, 5, right - left - 5, surfaceRect.top
						- bottomPadding);
			}
		}

	}

	/**
	 * Fits the video into the given area while keeping its aspect ratio, then centres it. For
	 * example, in a 880x1000 area with the 176x144 fallback: the ratios are 5 and about 6.94, so
	 * the scale is 5 and the result is 880x720 at (0,140,880,860).
	 */
	public Rect getVideoSurfacePosition(int view_left, int view_top,
			int view_right, int view_bottom) {
		float video_width;
		float video_height;
		// getVideoWidth stays 0 until the size is known, so layouts done before that use the
		// fallback size.
		if (mediaPlayer != null && mediaPlayer.getVideoWidth() > 0) {
			video_width = mediaPlayer.getVideoWidth();
			video_height = mediaPlayer.getVideoHeight();
		} else {
			Console.println("Mediaplayer not yet created - could not get actual video size");
			video_width = 176; //Assume qcif
			video_height = 144;
		}
		Console.println("getVideoSurfacePosition() video width="+video_width+" video_height="+video_height);
		int actual_width = view_right - view_left;
		int actual_height = view_bottom - view_top;
		float horzRatio = (float) actual_width / video_width;
		float vertRatio = (float) actual_height / video_height;
		float ratio = Math.min(horzRatio, vertRatio);
		int scaledWidth = (int) (video_width * ratio);
		int scaledHeight = (int) (video_height * ratio);
		int rectLeft = (actual_width - scaledWidth) / 2 + view_left;
		int rectTop = (actual_height - scaledHeight) / 2 + view_top;
		int rectRight = scaledWidth + rectLeft;
		int rectBottom = scaledHeight + rectTop;
		return new Rect(rectLeft, rectTop, rectRight, rectBottom);
	}

	public void createVideoPlayer() throws IllegalArgumentException,
			IllegalStateException, IOException {
		// Every listener points at this view. The flags are reset so that state left over from a
		// released player cannot leak into the new one.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		isMediaPrepared = false;
		isVideoSizeKnown = false;
		isPlayerRunning = false;
		isPlayerCompleted = false;
		isPlayerError = false;
		if (mediaControllerEnabled) {
			Re4ctorActivity activity = ReactorController.reactorController.rootActivity;
			// The controller is built on the root activity and anchored to the anchor view if one
			// is set, or to this view if not.
			createMediaController(activity, (mediaControllerAnhorView != null ? mediaControllerAnhorView : this));
		}
	}

	public void createMediaController(Context context, View anchorView) {
		mediaController = new MediaController(context);
		mediaController.setAnchorView(anchorView);
		mediaController.setMediaPlayer(this);
	}

	public void popupMediaController() {
		// Showing is skipped when the controller already shows, so repeated calls do not restart
		// its timeout.
		if (mediaController != null && !mediaController.isShowing()
				&& mediaControllerEnabled) {
			mediaController.show();
		}
	}

	public void destroyVideoPlayer() {
		Console.println("destroyVideoPlayer()");
		if (mediaPlayer != null) {
			// The reference is cleared after release so that the next surfaceCreated builds a new
			// player; the controller is hidden only when a player was present.
			mediaPlayer.release();
			mediaPlayer = null;
			if (mediaController != null) {
				mediaController.hide();
			}
		}
	}

	public void startVideoPlayer() {
		if (mediaPlayer == null) {
			Console.w("Cannot start media, mediaPlayer is null");
			return;
		}
		// Already running: return before the recorder is started a second time.
		if (isPlayerRunning) {
			return;
		}
		// Recording starts just before playback, so the two run over the same span.
		if(videoRecorderView != null){
			videoRecorderView.startRecording();
		}
		mediaPlayer.start();
		isPlayerRunning = true;
		// Clearing completion makes isPlaying true again after a replay.
		isPlayerCompleted = false;
		popupMediaController();
	}


	public void stopVideoPlayer() {
		if (mediaPlayer != null) {
			// Stopping is a pause plus a rewind to 0; if the rewind throws, it is ignored so that
			// the recorder is still stopped and the flag still cleared.
			mediaPlayer.pause();
			try {
				mediaPlayer.seekTo(0);
			} catch (Exception e) {
			}
		}
		if(videoRecorderView != null){
			videoRecorderView.stopRecording();
		}
		isPlayerRunning = false;
	}

	/**
	 * Like stopVideoPlayer, but the position is kept.
	 */
	public void pauseVideoPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if(videoRecorderView != null){
			videoRecorderView.stopRecording();
		}
		isPlayerRunning = false;
	}

	public void setVideo(String location) {
		if (mediaPlayer == null) {
			Console.println("Cannot set video to " + location
					+ " - no mediaPlayer");
			return;
		}
		Console.println("Setting video to " + location);
		try {
			showLoadingMessage();
			if (location.startsWith("file://")) {
				FileInputStream fis = new FileInputStream(location.substring(7));
				Console.println("Setting data source using file descriptor "
						+ fis.toString());
				mediaPlayer.setDataSource(fis.getFD());
				// setDataSource takes its own copy of the descriptor, so the stream can be closed
				// at once.
				fis.close();
			} else if (location.startsWith("videoinput://")) {
				FileInputStream fis = ReactorVideoRecorderView.getRecordedDataInputStream();
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
			} else {
				Re4ctorActivity activity = ReactorController.reactorController.rootActivity;
				mediaPlayer.setDataSource(activity, Uri.parse(location));
			}
			// Synchronous prepare; any failure on this path shows the failure message and reports
			// onVideoPlayError.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			showLoadFailedMessage();
		}
	}

	public void setVideo(AssetFileDescriptor afd) {
		try {
			Console.println("Setting data source using asset file descriptor");
			showLoadingMessage();
			// Offset and length let the player read just the asset's slice of a larger file.
			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			showLoadFailedMessage();
		}
	}

	public void setVideo(FileDescriptor fd) {
		try {
			Console.println("Setting data source using file descriptor "
					+ fd.toString());
			showLoadingMessage();
			mediaPlayer.setDataSource(fd);
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			showLoadFailedMessage();
		}
	}

	public void showLoadingMessage() {
		loadMessageTextView.setText(LOADING_TEXT);
		loadMessageView.setVisibility(View.VISIBLE);
	}
	public void updateLoadingMessage(int total, int downloaded) {
		// Sizes are in whole kilobytes, truncated. For example, downloaded 512000 and total
		// 2048000 give "Loading...\n500KB/2000KB".
		loadMessageTextView.setText(LOADING_TEXT+"\n"+toKb(downloaded)+"/"+toKb(total));
	}
	public String toKb(int bytes){
		return Integer.toString(bytes/1024) + "KB";
	}
	public void showLoadFailedMessage() {
		loadMessageTextView.setText(LOAD_FAILED_TEXT);
		loadMessageView.setVisibility(View.VISIBLE);
		// Setting the error flag makes a later onError for the same player report nothing more.
		isPlayerError = true;
		videoViewCallback.onVideoPlayError(this);
	}

	public void hideMessage() {
		// GONE rather than INVISIBLE, so the hidden message keeps no layout space.
		loadMessageView.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Console.println("onMeasure: " + widthMeasureSpec + "x" + heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Console.println("onSizeChanged: " + w + "x" + h + " " + oldw + "x"
				+ oldh);
	}

	//ReactorVideoView implements android.widget.MediaController.MediaPlayerControl

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		// This reports playback progress, not buffering: position 30000 of 120000 gives 25. A zero
		// duration returns 0 so that the division cannot fail.
		if (mediaPlayer == null || !isMediaPrepared) {
			return 0;
		}
		if (mediaPlayer.getDuration() == 0) {
			return 0;
		}
		return (getCurrentPosition() * 100) / mediaPlayer.getDuration();
	}


	@Override
	public int getCurrentPosition() {
		if (mediaPlayer == null || !isMediaPrepared) {
			return 0;
		}
		// After completion, the full duration is returned so the controller's bar reads as
		// finished.
		if(isPlayerCompleted) {
			return getDuration();
		}
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		if (mediaPlayer == null || !isMediaPrepared) {
			return 0;
		}
		return mediaPlayer.getDuration();
	}


	@Override
	public boolean isPlaying() {
		return isPlayerRunning && !isPlayerCompleted;
	}

	@Override
	public void pause() {
		pauseVideoPlayer();
	}

	@Override
	public void seekTo(int pos) {
		if (mediaPlayer != null && isMediaPrepared) {
			mediaPlayer.seekTo(pos);
			// A seek to any point before the end clears completion, so positions come from the
			// player again.
			if(pos < getDuration()){
				isPlayerCompleted = false;
			}
		}
	}

	@Override
	public void start() {
		startVideoPlayer();
	}


	@Override
	public void onPrepared(MediaPlayer mp) {
		Console.println("onPrepared() onDestroyVideoPlaying="+onDestroyVideoPlaying+" onDestroyMediaPosition="+onDestroyMediaPosition);
		// Whichever of prepared and size-known arrives second triggers
		// onPreparedAndVideoSizeKnown.
		isMediaPrepared = true;
		if (isVideoSizeKnown) {
			onPreparedAndVideoSizeKnown();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Console.println("onVideoSizeChanged() " + width + "x" + height);
		// Counterpart of onPrepared; the call runs only once preparation has also happened.
		isVideoSizeKnown = true;
		if (isMediaPrepared) {
			onPreparedAndVideoSizeKnown();
		}
	}
	public void onPreparedAndVideoSizeKnown() {
		hideMessage();
		requestLayout();
		// For saved state, the player seeks back only if the saved position fits within the new
		// duration, and resumes only if it was playing. The markers are then reset so that later
		// calls fall through to autostart. For example, a surface destroyed at 42000 while playing
		// seeks to 42000 and starts.
		if(onDestroyMediaPosition != -1){
			if(onDestroyMediaPosition <= getDuration()){
				seekTo(onDestroyMediaPosition);
			}
			if(onDestroyVideoPlaying){
				startVideoPlayer();
			}
			onDestroyVideoPlaying = false;
			onDestroyMediaPosition = -1;
		} else if (autoStartEnabled) {
			startVideoPlayer();
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Events from a released player and repeated completions are ignored.
		if (mp == mediaPlayer && !isPlayerCompleted) {
			if(videoRecorderView != null){
				videoRecorderView.stopRecording();
			}
			isPlayerCompleted = true;
			isPlayerRunning = false;
			popupMediaController();
			videoViewCallback.onVideoFinished(this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp == mediaPlayer && !isPlayerError) {
			if(videoRecorderView != null){
				videoRecorderView.stopRecording();
			}
			isPlayerError = true;
			videoViewCallback.onVideoPlayError(this);
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
		return false;
	}

	public ReactorVideoRecorderView getVideoRecorderView() {
		return videoRecorderView;
	}

	public void setVideoRecorderView(ReactorVideoRecorderView videoRecorderView) {
		// Only one recorder view is kept; any previous one is removed as a child before the new
		// one is added, and onLayout places it above the video.
		if(this.videoRecorderView != null){
			this.removeView(this.videoRecorderView);
		}
		this.videoRecorderView = videoRecorderView;
		this.videoRecorderView.setCenterCameraViewEnabled(false);
		this.addView(this.videoRecorderView);
	}
}
