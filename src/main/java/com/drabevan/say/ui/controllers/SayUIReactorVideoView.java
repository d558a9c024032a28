/*
 * Hosts one SurfaceView inside a ViewGroup and drives a MediaPlayer on it, while also serving as
 * the MediaPlayerControl that a MediaController operates. The player exists only while the surface
 * does. surfaceCreated builds it and reports onVideoPlayerInitialized, and surfaceDestroyed saves
 * the playing state and position before releasing it. The setVideo overloads need a live player,
 * and after preparation the saved state is restored only once both onPrepared and
 * onVideoSizeChanged have fired. Layout scales the surface to the video's aspect ratio, and
 * completion and errors are forwarded to the VideoViewCallback once per player.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class SayUIReactorVideoView extends ViewGroup 
	implements SurfaceHolder.Callback, MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Events this view reports back to its owner: player creation, end of playback, a player error
	 * and each layout of the video surface.
	 */
	public static interface VideoViewCallback
	{
		public void onVideoPlayerInitialized(SayUIReactorVideoView videoView);
		public void onVideoFinished(SayUIReactorVideoView videoView);
		public void onVideoPlayError(SayUIReactorVideoView videoView);
		public void onLayoutChanged();
	}
	private VideoViewCallback videoViewCallback;
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;
	private View mediaControllerAnhorView;
	
	private boolean mediaControllerEnabled = true;
	private boolean autoStartEnabled = true;
	/**
	 * Remembers a start request made while no player existed, so surfaceCreated can honour it;
	 * stopVideoPlayer clears it.
	 */
	private boolean hasTriedToStartPlayer = false;
	
	/**
	 * These flags are reset in createVideoPlayer, so they always describe the current player
	 * instance.
	 */
	private boolean isMediaPrepared = false;
	private boolean isVideoSizeKnown = false;
	private boolean isPlayerRunning= false;
	private boolean isPlayerCompleted = false;
	private boolean isPlayerError = false;
	private boolean isPlayerFocused = false;

	/**
	 * Playback state saved in surfaceDestroyed and replayed on the next prepared player; a
	 * position of -1 means nothing is saved.
	 */
	boolean onDestroyVideoPlaying = false;
	int onDestroyMediaPosition = -1;
	
	/**
	 * Written by getVideoSurfacePosition. posy is not assigned in this class, so unless it is set
	 * from outside, the surface rect starts at the top edge.
	 */
	public int destw = 0;
	public int desth = 0;
	public int posx = 0;
	public int posy = 0;
	
	public SayUIReactorVideoView(Context context, VideoViewCallback videoViewCallback) {
		super(context);
		this.videoViewCallback = videoViewCallback;
		createVideoSurface(context);
		addView(surfaceView);
	}
	
	public void createVideoSurface(Context context) 
	{
		surfaceView = new SurfaceView(context);
		surfaceHolder = surfaceView.getHolder();
		// Registering here makes the surface lifecycle drive creation and release of the player.
		surfaceHolder.addCallback(this);
	}
	
	public void setMediaControllerAnchorView(View anchorView)
	{
		mediaControllerAnhorView = anchorView;
	}
	
	public void setMediaControllerEnabled(boolean enabled)
	{
		mediaControllerEnabled = enabled;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Console.println("surfaceCreated()");
		try 
		{
			// A second surfaceCreated with a live player keeps the existing player instead of
			// replacing it.
			if (mediaPlayer == null)
			{
				createVideoPlayer();

				videoViewCallback.onVideoPlayerInitialized(this);
				
				if (hasTriedToStartPlayer)
				{
					startVideoPlayer();
				}
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Console.println("surfaceChanged(holder," + format + "," + width + "," + height + ")");
		
		// Forces onLayout to recompute the surface rect for the new size.
		requestLayout();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		// Read before stopVideoPlayer, which clears isPlayerRunning. A completed video saves
		// position 0 so that restoring rewinds instead of landing at the end, since
		// getCurrentPosition reports the full duration after completion.
		onDestroyVideoPlaying = isPlaying();
		if (isPlayerCompleted){
			onDestroyMediaPosition = 0;
		} else {
			onDestroyMediaPosition = getCurrentPosition();		
		}
		Console.println("setting onDestroyVideoPlaying=" + onDestroyVideoPlaying + " onDestroyMediaPosition=" + onDestroyMediaPosition);
		stopVideoPlayer();
		destroyVideoPlayer();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++) 
        {
			View childView = getChildAt(i);
			if (childView == surfaceView)
			{
				// Coordinates are relative to this view, so the fit is computed within its own
				// width and height.
				Rect r = getVideoSurfacePosition(0, 0, right - left, bottom - top);
				Console.println("Setting video surface rect: " + r.toShortString());
				childView.layout(r.left, r.top, r.right, r.bottom);
				videoViewCallback.onLayoutChanged();
			}
        }
	}
	
	/**
	 * Fits the video inside the box without distortion and centres it horizontally. Until the
	 * player reports a width, a 176x144 size is assumed. Example: a 1280x720 box with 176x144
	 * gives wratio 7.27 and hratio 5.0, so ratio 5 yields 880x720, posx (1280-880)/2 = 200 and
	 * Rect(200,0,1080,720).
	 */
	public Rect getVideoSurfacePosition(int left, int top, int right, int bottom)
	{
		int maxw = right-left;
		int maxh = bottom-top;
	
		float vw, vh;
		
		if (mediaPlayer != null && mediaPlayer.getVideoWidth() > 0)
		{
			vw = mediaPlayer.getVideoWidth();
			vh = mediaPlayer.getVideoHeight();
		}
		else
		{
			Console.println("Mediaplayer not yet created - could not get actual video size");
			vw = 176.0f;
			vh = 144.0f;
		}
		
		float wratio = maxw / vw;
		float hratio = maxh / vh;
		float ratio = Math.min(wratio, hratio);
		
		destw = (int)(vw * ratio);
		desth = (int)(vh * ratio);
		posx = left + (maxw - destw) / 2;
		Rect result = new Rect(posx, posy, posx + destw, posy + desth);
		return result;
	}

	/**
	 * Binds a new player to the surface and routes its size, prepared, completion and error events
	 * to this object. It also builds a fresh controller anchored to the configured anchor view, or
	 * to this view if none is set.
	 */
	public void createVideoPlayer() 
		throws IllegalArgumentException, IllegalStateException, IOException
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// A fresh player starts with all state flags reset.
		isMediaPrepared = false;
		isVideoSizeKnown = false;
		isPlayerRunning = false;
		isPlayerCompleted = false;
		isPlayerError = false;
		isPlayerFocused = false;
		
		Re4ctorActivity rootContext = ReactorController.reactorController.rootActivity;
		View anchor = mediaControllerAnhorView;
		if (anchor == null) anchor = this;
		createMediaController(rootContext, anchor);

		// The enabled flag is applied only when a player is created, so setMediaControllerEnabled
		// takes effect on the next player.
		if (mediaControllerEnabled) 
		{
			mediaController.setEnabled(true);
		} 
		else
		{
			mediaController.setEnabled(false);
		}
	}

	public void createMediaController(Context context, View anchorView)
	{
		mediaController = new MediaController(context);
		mediaController.setAnchorView(anchorView);
		// The controller's buttons and seek bar call back into this class's MediaPlayerControl
		// methods.
		mediaController.setMediaPlayer(this);
	}
	public void popupMediaController() 
	{
		if (mediaController != null && !mediaController.isShowing())
		{
			mediaController.show();
		}
	}
	public void hideMediaController() {
		if (mediaController != null && mediaController.isShowing()) {
			mediaController.hide();
		}
	}
	public boolean isMediaControllerShowing() {
		if (mediaController != null) {
			return mediaController.isShowing();
		}
		return false;
	}
	
	public void destroyVideoPlayer() 
	{
		if (mediaPlayer != null) 
		{
			mediaPlayer.release();
			// Nulling the field makes later queries return their 0/false defaults and makes
			// setVideo(String) and startVideoPlayer do nothing.
			mediaPlayer = null;
			if (mediaController != null) mediaController.hide();
		}
	}

	public void startVideoPlayer() 
	{
		// Set before the null check, so a request made without a player is replayed by
		// surfaceCreated.
		hasTriedToStartPlayer = true;
		if (mediaPlayer == null)
		{
			Console.w("Cannot start media, mediaPlayer is null");
			return;
		}
		// Repeated starts are ignored while already running.
		if (isPlayerRunning) return;
		
		mediaPlayer.start();
		isPlayerRunning = true;
		isPlayerCompleted = false;
		isPlayerFocused = true;
	}
	public void stopVideoPlayer() 
	{
		// Unlike pauseVideoPlayer, this also cancels any pending start and drops focus.
		hasTriedToStartPlayer = false;
		if (mediaPlayer != null) 
		{
			mediaPlayer.pause();
		}
		isPlayerRunning = false;
		isPlayerFocused = false;
	}
	
	// Pauses playback but keeps the player focused
	public void pauseVideoPlayer() 
	{
		if (mediaPlayer != null) 
		{
			mediaPlayer.pause();
		}
		isPlayerRunning = false;
		isPlayerFocused = true;
	}

	public void setVideo(String url)
	{
		if (mediaPlayer == null)
		{
			Console.println("Cannot set video to " + url + " - no mediaPlayer");
			return;
		}
		
		Console.println("Setting video to " + url);
		try
		{
			if (url.startsWith("file://"))
			{
				String fileUrl = url.substring(7); 
				FileInputStream fis = new FileInputStream(fileUrl);
				Console.println("Setting data source using file descriptor " + fis.toString());
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
			}
			else
			{
				Re4ctorActivity rootContext = ReactorController.reactorController.rootActivity;
				mediaPlayer.setDataSource(rootContext, Uri.parse(url));
			}
			// prepare() is synchronous, and it triggers onPrepared, which may restore saved
			// playback.
			mediaPlayer.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The start offset and length let a region inside a larger packaged file be played.
	 */
	public void setVideo(AssetFileDescriptor assetFileDescriptor)
	{
		try
		{
			Console.println("Setting data source using asset file descriptor");
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			mediaPlayer.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setVideo(FileDescriptor fileDescriptor)
	{
		try
		{
			Console.println("Setting data source using file descriptor " + fileDescriptor.toString());
			mediaPlayer.setDataSource(fileDescriptor);
			mediaPlayer.prepare();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Console.println("onMeasure: " + widthMeasureSpec + "x" + heightMeasureSpec);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	//
	// MediaPlayerControl methods
	//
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
	/**
	 * Reports 0 rather than the player's actual audio session.
	 */
	@Override
	public int getAudioSessionId() {
		return 0;
	}
	
	/**
	 * Returns playback progress as a percentage, not buffered data. For example, 30000 ms of
	 * 120000 ms gives 25. The zero-duration guard prevents a division by zero.
	 */
	@Override
	public int getBufferPercentage() 
	{
		if (mediaPlayer == null || !isMediaPrepared)
		{
			return 0;
		}
		if (mediaPlayer.getDuration() == 0) return 0;
		return getCurrentPosition() * 100 / mediaPlayer.getDuration(); 
	}
	
	@Override
	public int getCurrentPosition() 
	{
		if (mediaPlayer == null || !isMediaPrepared)
		{
			return 0;
		}
		// After completion the full duration is reported, so the controller's progress stays at
		// the end.
		if (isPlayerCompleted) return getDuration();
		return mediaPlayer.getCurrentPosition();
	}
	@Override
	public int getDuration() 
	{
		if (mediaPlayer == null || !isMediaPrepared)
		{
			return 0;
		}
		return mediaPlayer.getDuration();
	}
	@Override
	public boolean isPlaying() 
	{
		return isPlayerRunning && !isPlayerCompleted;
	}
	
	public boolean isPlayerCompleted()
	{
		return isPlayerCompleted;
	}
	public boolean isPlayerFocused() {
		return isPlayerFocused && !isPlayerCompleted;
	}
	@Override
	public void pause() {
		pauseVideoPlayer();
	}
	/**
	 * Seeking to a point before the end clears the completed state, and seeking to exactly the
	 * duration keeps it.
	 */
	@Override
	public void seekTo(int position) 
	{
		if (mediaPlayer == null || !isMediaPrepared)
		{
			return;
		}
		mediaPlayer.seekTo(position);
		if(position < getDuration()){
			isPlayerCompleted=false;
		}
	}
	@Override
	public void start() {
		startVideoPlayer();
	}

	
	/**
	 * Prepared and size events can arrive in either order, and whichever comes second triggers
	 * onPreparedAndVideoSizeKnown.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		System.out.println("onPrepared() onDestroyVideoPlaying=" + onDestroyVideoPlaying + " onDestroyMediaPosition=" + onDestroyMediaPosition);
		isMediaPrepared = true;
		if (isVideoSizeKnown)
		{
			onPreparedAndVideoSizeKnown();
		}
	}
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) 
	{
		Console.println("onVideoSizeChanged() " + width + "x" + height);
		isVideoSizeKnown = true;
		if (isMediaPrepared)
		{
			onPreparedAndVideoSizeKnown();
		}
	}
	/**
	 * Relayouts for the real video size, then restores the saved position if it lies within the
	 * duration and resumes playback if it was playing. For example, a surface destroyed at 42000
	 * ms while playing seeks to 42000 and starts again. The state is then cleared to -1 so that
	 * later size changes do not replay it.
	 */
	public void onPreparedAndVideoSizeKnown()
	{
		requestLayout();
		
		// Restore the playback state saved when the surface was destroyed
		if (onDestroyMediaPosition != -1)
		{
			if (onDestroyMediaPosition <= getDuration())
			{
				seekTo(onDestroyMediaPosition);
			}
			if (onDestroyVideoPlaying) 
			{
				startVideoPlayer();
			}
			onDestroyVideoPlaying = false;
			onDestroyMediaPosition = -1;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ignores events from a player other than the current one.
		if (mp != mediaPlayer)
			return;
		// Fires the callback once per completion, and startVideoPlayer or seekTo re-arm it.
		if (!isPlayerCompleted) {
			isPlayerCompleted = true;
			isPlayerRunning = false;
			videoViewCallback.onVideoFinished(this);
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mp != mediaPlayer)
			return false;
		// Reports only the first error of each player. Returning true marks it handled, so
		// MediaPlayer does not follow it with onCompletion.
		if (!isPlayerError) {
			isPlayerError = true;
			videoViewCallback.onVideoPlayError(this);
			return true;
		}
		return false;
	}
	

	//
	// Getters / Misc
	//
	public MediaPlayer getMediaPlayer()
	{
		// This is null whenever no surface, and therefore no player, exists.
		return mediaPlayer;
	}
}
