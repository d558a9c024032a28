package com.dorvovik;

import java.util.Timer;

/**
 * Base splash screen manager. The static currentSplash variable refers to the
 * most recently created splash screen, so the app can reach the current one.
 * Platform specific behaviour is provided by subclasses overriding the empty hooks.
 */
public class SplashScreen {
 
	/**
	 * Created when the class loads; every later constructor call replaces it.
	 */
	public static SplashScreen currentSplash = new SplashScreen();

	// Hook for subclasses
	public void loadController() {}
	private Timer splashTimer = null;
    public void timeout() {}
	public void run() {
		loadController();		
	}
	public void dispose() {}

	// Default splash box size 320x480
	public static final int DEFAULT_SPLASH_SCREEN_DELAY = 500; //0.5 sec
	public static int screenWidth = 320;
	public static int screenHeight = 480;
	// Track states
	private String loadingMessage;
	private int loadingProgress;
	public static final int UPDATE_DELAY = 200; //1/5 sec
	private int timeoutCount;
	private boolean hasOfflineSection = false;
	private boolean isControllerLoaded = false;
	
	//------------------------------------------------------------
	// Splash info statics
	public static int getSplashTimeout() {
		// Fixed timeout
		return DEFAULT_SPLASH_SCREEN_DELAY;
	}
	
	public static boolean shouldSkipSplash() { return false; }
	
	public void setMessageById(String strKey) {}
	public void setMessage(String message) {
		loadingMessage = message;
    }
	/**
	 * Lower values are ignored, so progress never goes backwards.
	 */
	public void setProgress(int progress) {
		// Progress only moves forward
		if (progress > loadingProgress) {
		    loadingProgress = progress;
		}
    }
	/**
	 * The message hook is called even when the progress value is ignored.
	 */
	public void setProgress(int progress, String strKey) {
		if (progress > loadingProgress) {
			loadingProgress = progress;
		}
		setMessageById(strKey);
	}
	public int getProgress() {
		return loadingProgress;
	}
	
	/**
	 * Registers this instance as the current one, including instances made by subclasses.
	 */
	public SplashScreen() {
		currentSplash = this;
		
	}
	
}
