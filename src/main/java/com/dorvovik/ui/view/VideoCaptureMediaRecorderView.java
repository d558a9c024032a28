/*
 * Shows a camera preview in a child SurfaceView and records video with audio to a file through
 * MediaRecorder. The surface callbacks run the camera side: surfaceCreated opens, configures,
 * orients and starts the preview, surfaceChanged re-orients it, and surfaceDestroyed releases the
 * recorder and then the camera. A recording runs through setRecordStarting, which builds, prepares
 * and starts a recorder; stopRecording, also reached from the max-duration info event, ends it and
 * promotes the temporary file to the recorded file used by getFilePath, getRecordedData and
 * getVideoUri. cameraDegrees, set while orienting the preview, feeds the recorder's orientation
 * hint, and the activity is held in landscape from camera open until stop or teardown.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.controller.PreviewVideoInputController;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoCaptureMediaRecorderView extends ViewGroup implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener
{
	/**
	 * Prefers the size from getBestPreviewSize that fits inside width by height; when none fits,
	 * it falls back to the size with the smallest sum of width and height differences, e.g. for
	 * 320x240 the sizes 352x288 (distance 80) and 640x480 (distance 560) yield 352x288.
	 */
	public Camera.Size getBestPreviewSizeForSize(List<Camera.Size> sizes, int width, int height)
	{
		Camera.Size optimalSize = getBestPreviewSize(sizes, width, height);

		if(optimalSize != null)
			return optimalSize;

		// No size fits inside the requested bounds, take the closest one.
		for(int i = 0 ; i < sizes.size(); i++)
		{
			Camera.Size ss = sizes.get(i);
			if(optimalSize == null || ((Math.abs(ss.width-width)+Math.abs(ss.height - height))
					< (Math.abs(optimalSize.width-width)+Math.abs(optimalSize.height - height)) ))
				optimalSize = ss;
		}
		
		Console.println("Best preview size: " + optimalSize.width +"x" + optimalSize.height);
		return optimalSize;
	}

	/**
	 * Set only through setController; createMediaRecorder needs it to get the output file and
	 * onInfo needs it to send events.
	 */
	private PreviewVideoInputController reactorViewController;
	/** Indicates that the view has a video capture in progress. */
    private boolean isRecording = false;
    /**
     * True once a recording has been stopped; cleared again when a new preview or recording
     * starts, or on reset.
     */
    private boolean isRecordingFinished = false;

    private boolean centerCameraViewEnabled = true;
    private boolean cameraCurrentlyPreviewing = false;

    private boolean frontFacingCameraEnabled;
    
    /**
     * Name, not path, of the last finished recording; getFileStreamPath and openFileInput resolve
     * it in the app's private files directory.
     */
    private String videoRecordedFileName ;
    /**
     * Name of the file the current recorder writes to; stopRecording moves it into
     * videoRecordedFileName.
     */
    private String tempFileName;

    public static final String REC_DATA_FILENAME_EXT = ".3gp";
    
    /** Video recording duration in seconds, default to 2 minutes. */
    private int videoDuration = 120;

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private Camera currentCamera;
    private MediaRecorder mediaRecorder;
    private FileOutputStream recordingOutputStream;
    /**
     * Display orientation last applied to the preview, in degrees; prepareMediaRecorder turns it
     * into the recording's orientation hint.
     */
    private int cameraDegrees = 0;     
    
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	
	/**
	 * Used as the preview size, the recorder video size and the aspect ratio that rescaleFrame
	 * keeps.
	 */
	private int recordingWidth = 320;
	private int recordingHeight = 240;	
	
    /**
     * Creates a view that records video from the back camera or, if enabled,
     * from the front-facing camera.
     */
    public VideoCaptureMediaRecorderView(Context context, boolean frontFacingCameraEnabled)
    {
        super(context);
        this.frontFacingCameraEnabled = frontFacingCameraEnabled;
        createVideoSurface(context);
		addView(surfaceView) ;

    }
    
    public void createVideoSurface(Context context)
    {
  	    surfaceView = new SurfaceView(context);
		surfaceView.setKeepScreenOn(true) ;
	    surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this) ;
		// Older platform versions require the push-buffers type for a camera preview surface;
		// newer ones set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public void createMediaRecorder()
	{
		// The camera must be unlocked before the recorder can take it through setCamera;
		// destroyPreviewCamera locks it again before releasing it.
		this.currentCamera.unlock();
				
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(this.currentCamera);
		// The sources have to be set before setProfile, which fills in the output format, encoders
		// and bit rates from the low-quality profile.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        mediaRecorder.setProfile(camcorderProfile);

	    try 
	    {
	    	// stopRecording clears tempFileName once it promotes the file, so a remaining name
	    	// belongs to a recorder that was never stopped, and its file is deleted here.
	    	if(tempFileName != null)
	    		deleteTempFile();
	    	
	    	// Relies on setController having supplied a PreviewVideoInputController; any exception
	    	// here is printed and the recorder is left without an output file.
	    	File fileTemp = this.reactorViewController.getSection().getReactorController().getAnswerStorage().getNewVideoAnswerFile(reactorViewController.getObject().getObjectId());	    	
			tempFileName = fileTemp.getName();
			
			this.mediaRecorder.setOutputFile(fileTemp.toString());
					
		} catch (Exception e) 
		{
			e.printStackTrace();
		} 
	    // Comes after setProfile so this size replaces the profile's size; it matches the preview
	    // size set in initCamera.
	    mediaRecorder.setVideoSize(this.recordingWidth, this.recordingHeight);
		    
		// The max duration is given in milliseconds, so the default of 120 seconds becomes 120000;
		// reaching it calls onInfo.
		mediaRecorder.setOnInfoListener(this);
		// This will cause an info event after given time when recording stops.
		mediaRecorder.setMaxDuration(videoDuration * 1000);
		isRecording = false;
		isRecordingFinished = false;
					
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
	}
	
	/** Opens the back camera, or the front-facing camera if enabled. */
	public void openCamera()
	{
		// Returns early because onLayout calls this on every layout pass, in addition to
		// surfaceCreated.
		if (this.currentCamera != null)
			return ;
		// The device in landscape mode
		this.setOrientationLock(frontFacingCameraEnabled);
		
		if(!frontFacingCameraEnabled) {
			this.currentCamera = Camera.open(); 
		} else {	    		
			//Find the total number of cameras available
			int cameraCount = 0;
			cameraCount = Camera.getNumberOfCameras();
			
			Console.println("cameraCount "+cameraCount);
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			// get all Cameras info
			for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
					Camera.getCameraInfo( camIdx, cameraInfo );
					// discover the frontal face
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
						this.currentCamera = Camera.open(camIdx);
					}
			}
		}
	}
	
	public void initCamera()
	{
		if(this.currentCamera == null) 
				return ;
		Camera.Parameters params = currentCamera.getParameters();
		// Uses the recording size for the preview, so the aspect ratio that rescaleFrame lays out
		// matches what is shown.
		params.setPreviewSize(this.recordingWidth, this.recordingHeight);
		currentCamera.setParameters(params);
		
		try {
			
			// Binding to the holder works only once the surface exists, which is why
			// surfaceCreated drives this method.
			currentCamera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void startCameraPreview()
	{
		if (this.currentCamera!=null)
		{
			this.currentCamera.startPreview();
			cameraCurrentlyPreviewing = true;
		}
	}
	
	public void stopCameraPreview()
	{
		if (this.currentCamera!=null)
		{
			this.currentCamera.stopPreview();
		}
		cameraCurrentlyPreviewing = false;
	}
	
	public void prepareMediaRecorder()
	{
		try {
			// The hint must be set before prepare; for the front camera 90 becomes 270 and 270
			// becomes 90, while 0 or 180 leave the hint unset.
			if(frontFacingCameraEnabled) {
				// Also there's a difference between back and front camera:
				// the angle of the front camera is mirrored.
				if(this.cameraDegrees == 90)
					mediaRecorder.setOrientationHint(270);
				else if(this.cameraDegrees == 270)
					mediaRecorder.setOrientationHint(90);
			} else {
				mediaRecorder.setOrientationHint(this.cameraDegrees);
			}
			mediaRecorder.prepare();
		} catch (Exception e) {
	  		e.printStackTrace();
		}
	}
	
		
    /** Callback function from mediaRecorder used to check if the preview reached maximum duration.
     * 
     */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra)
	{
		// Fires because createMediaRecorder set a maximum duration; the controller receives the
		// stop target first, then the event saying the limit was reached.
		if( what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED ) 
		{
            Console.println("Maximum Duration Reached");
            
        	
        	this.reactorViewController.invokeTarget("__stop");        	
        	this.reactorViewController.invokeTarget("video_capture_max_duration_reach");
        	
		}
	}
	
	public void destroyPreviewCamera()
	{
		Console.println("destroyPreviewCamera()");
		// Any running recording is stopped first so its file is finished before the camera is
		// taken back and released.
		stopRecording();

		if(currentCamera != null)
		{
			// lock takes the camera back from the recorder that createMediaRecorder gave it to
			// through unlock, before release.
			currentCamera.lock();
			currentCamera.release();
		}
		this.releaseOrientationLock(); // Allow other orientations.
		this.currentCamera = null;		
	}   

	public void destroyMediaRecorder()
	{
		Console.println("destroyMediaRecorder()");
		stopRecording();

		if(mediaRecorder != null)
			mediaRecorder.release();
		this.releaseOrientationLock(); // Allow other orientations.		
		this.mediaRecorder = null;		
	}   
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Console.println("media surfaceCreated()");
		try
		{
			openCamera() ;
			initCamera() ;
			setCameraDisplayOrientation(this.currentCamera);
			startCameraPreview() ;
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
        Console.println("media surfaceChanged(holder,"+format+","+w+","+h+")");
    	try
    	{
    		stopCameraPreview();
			setCameraDisplayOrientation(this.currentCamera);
    		startCameraPreview();
    	} catch(Exception e)
    	{
    		e.printStackTrace();
    	}
        
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        Console.println("media surfaceDestroyed()");
        
		// The recorder goes first because it holds the camera; the camera is released after it.
		this.destroyMediaRecorder();
		this.destroyPreviewCamera();
 
    }		
	
	/**
     * Used to scale the preview surface to the correct dimensions so it is not squished
     */
    private void rescaleFrame(int l, int t, int r, int b)
    {
        if (this.getChildCount() < 0)
            return;

        View cameraView = this.getChildAt(0);
        
        int fullWidth= r-l;
        int fullHeight = b-t;

        int videoWidth = this.recordingWidth;
        int videoHeight = this.recordingHeight;
        
        try
        {
        	int current_rotation = getCameraRotationAngle(sdkVersion);
        
	        // At 90 or 270 degrees the preview is shown sideways, so its width and height swap
	        // before the scale is computed.
	        if (current_rotation ==90 || current_rotation ==270)
	        {
	            videoWidth = this.recordingHeight;
	            videoHeight = this.recordingWidth;
	        }
        } catch(Throwable e)
        {
        	Console.println("Could not get rotation", e);
        }
        	
        
        float factorX = fullWidth/(float)videoWidth;
        float factorY = fullHeight/(float)videoHeight;

        // Fits the video inside the view without distortion and centers it: for an 800x480 view
        // and 320x240 video at rotation 0, the factors 2.5 and 2.0 give a scale of 2.0, a 640x480
        // frame and the bounds (80, 0, 720, 480).
        float scaleFactor = Math.min(factorX, factorY);

        int newWidth = (int) (videoWidth * scaleFactor);
        int newHeight = (int) (videoHeight * scaleFactor);

        int newX = (fullWidth - newWidth) / 2;
        int newY = (fullHeight - newHeight) / 2;

        cameraView.layout(newX, newY, (fullWidth + newWidth) / 2, (fullHeight + newHeight) / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    	// Opens the camera in case the surface callbacks have not done so yet; only a layout whose
    	// bounds changed rescales the preview.
    	openCamera();
        
        if (changed)
            this.rescaleFrame(l,t,r,b);
            
    }    

    /** Closes the recording output stream in case it was opened.
     * 
     */
    public void closeOutputFile()
    {
        try
        {
        	if (recordingOutputStream != null)
        		recordingOutputStream.close();
        	recordingOutputStream = null;
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
    
    public void setPreviewStarting()
    {
    	isRecording = false;
    	isRecordingFinished = false;
    }
    
    /**
     * Builds, prepares and starts a recorder in that order; if start fails or there is no
     * recorder, destroyMediaRecorder tears it down again.
     */
    public void setRecordStarting()
    {
    	isRecording = true;
    	isRecordingFinished = false;    	
    	createMediaRecorder();
    	prepareMediaRecorder();
    	
    	
    	if(!startRecording())
    	{
    		destroyMediaRecorder();
    	}
    }
    

    /**
     * Returns false instead of throwing when there is no recorder or start fails, so
     * setRecordStarting can clean up.
     */
    public boolean startRecording()
    {
        Console.println("startRecording()");
        
        try {
        	if(this.mediaRecorder != null) {
        		this.mediaRecorder.start();
        		isRecording = true;
    			isRecordingFinished = false;
        	} else {
        		Console.w("Cannot start recording, mediaRecorder is null");
        		return false;
        	}
        } catch(Exception e) {
        	Console.println("Could not start recording", e);
        	return false;
    	}
        
        return true;
    }

    public void stopRecording()
    {
        Console.println("stopRecording()");

        // Does nothing unless a recording is in progress, so the second call during teardown
        // returns without touching the recorder.
        if (isRecording)
        {
        	releaseOrientationLock(); // Allow other orientations.
        	
            isRecording = false;
            isRecordingFinished = true;

            try {
	            this.mediaRecorder.stop();
            } catch(Exception e) {
            	Console.println("Could not stop recording", e);
            }

            try
            {
            	closeOutputFile();
            } catch(Exception e) {
                Console.println("Could not close recording output file", e);
            }
            
            // Only the newest recording is kept: the previous recorded file is deleted and the
            // temporary name takes its place, so a later createMediaRecorder will not delete it.
            if(videoRecordedFileName!=null)
            	Re4ctorApplication.currentApp.deleteFile(videoRecordedFileName);
            
            videoRecordedFileName = this.tempFileName;
            this.tempFileName = null;
        }
    }

    /** Returns an indication of whether a video is currently being recorded
     * by the video capture view.
     * 
     * @return An indication of whether a video is currently being recorded
     * by the video capture view.
     */
    public boolean isRecording()
    {
    	Console.println("isRecording "+this.isRecording);
        return isRecording;
    }

    public boolean isRecordingFinished()
    {
    	Console.println("isRecordingFinished "+this.isRecordingFinished);        
        return isRecordingFinished;
    }    
     
    
    
    public boolean isFrontFacingCameraEnabled()
    {
		return frontFacingCameraEnabled;
	}

	public void setFrontFacingCameraEnabled(boolean frontFacingCameraEnabled)
	{
		this.frontFacingCameraEnabled = frontFacingCameraEnabled;
	}
    
    public void switchCamera() 
    {
    	this.frontFacingCameraEnabled = !this.frontFacingCameraEnabled ;
    }
    
    
     /**
     * Gets the recording state of the view, which indicates if the user has recorded a video.
     * 
     * @return true if the user has recorded a video and false otherwise.
     */
    public boolean isRecordedFileFound()
    {
    	File recordedFile = null;
        try
        {
        	recordedFile = getFilePath();
        }
        catch (FileNotFoundException e)
        {
        	recordedFile = null;
        }
        
        // True only when a name is set, the file exists and it is longer than zero bytes; the
        // missing-name exception counts as not found.
        return !((recordedFile == null) || (!recordedFile.exists()) || (recordedFile.length() <= 0));
    }
         
    public File getFilePath() throws FileNotFoundException
    {
        if (videoRecordedFileName == null)
            throw new FileNotFoundException("Video not recorded yet!");

        return Re4ctorApplication.currentApp.getFileStreamPath(this.videoRecordedFileName);
        
    }

    /** Sets the state of the video capture view to the initial state.
     * 
     */
    public void reset()
    {
        isRecording = false;  
        isRecordingFinished = false;
    }

    public void deleteTempFile()
    {
    	try
    	{
            // Any exception from the delete is ignored.
            Re4ctorApplication.currentApp.deleteFile(tempFileName);
    	} catch(Exception e)
    	{
    		
    	}
    }
        
    
    /** Gets the bytes from the recorded file.
     * 
     * @return Bytes from the recorded file.
     * @throws IOException Reading camera recorded data failed.
     */
    public byte[] getRecordedData() throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int chunk = 0;
        byte[] data = new byte[4096];

        // Reads the whole recorded file into memory in 4096-byte chunks until read returns -1.
        FileInputStream fileInputStream =  Re4ctorApplication.currentApp.openFileInput(this.videoRecordedFileName);

        while((chunk = fileInputStream.read(data)) != -1)
        {
            bos.write(data, 0, chunk);
        }

        return bos.toByteArray();
    }

    public void setCenterCameraViewEnabled(boolean enabled)
    {
        centerCameraViewEnabled = enabled;
    }

    public boolean isCenterCameraViewEnabled()
    {
        return centerCameraViewEnabled;
    }
    
    public String getOutputFormat()
    {
    	return "video/3gpp";
    }
        
	// Get rotation degree
	private int getCameraRotationAngle(final int sdkVersion)
	{
		int orientation = this.getResources().getConfiguration().orientation;
		int rotation;
		int current_rotation = 0;
		int display_rotation;
		// Above SDK 7 getRotation is used, otherwise the older getOrientation; both give a Surface
		// rotation constant that rotationToAngle turns into degrees.
		if (sdkVersion > 7) {
			Display display = ReactorController.reactorController.rootActivity.getWindowManager()
					.getDefaultDisplay();
			display_rotation = rotation = display.getRotation();
			current_rotation = rotationToAngle(rotation);
		}
		else {
			Display display = ReactorController.reactorController.rootActivity.getWindowManager()
					.getDefaultDisplay();
			display_rotation = rotation = display.getOrientation();
			current_rotation = rotationToAngle(rotation);
		}
		
		Console.println("getCameraRotationAngle() SDK_VERSION="+sdkVersion+" resources.config.orientation="+orientation+" display_rotation="+current_rotation);
		
		// Without camera info (below SDK 9 or on failure) the sensor is assumed to be mounted at
		// 90 degrees; camera index 0 is read whichever camera is open.
		int camera_rotation = 90;
		if (sdkVersion >= 9) {
			try
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
		        Camera.getCameraInfo(0, info);
		        Console.println("CameraInfo facing="+info.facing+" orientation="+info.orientation);
		        camera_rotation = info.orientation;
			} catch(Throwable x)
			{
				Console.println("Can't get CameraInfo "+x.getMessage());
			}
		}
		current_rotation = backHTCChaChaA810e_FIX(rotation, display_rotation, current_rotation);
		// The result is sensor angle minus display angle, kept between 0 and 359: a sensor at 90
		// gives 90 with the display at 0, 0 with it at 90, and (90 - 270 + 360) % 360 = 180 with
		// it at 270.
		return (camera_rotation - current_rotation + 360) % 360;
	}
	
	private int backHTCChaChaA810e_FIX(int rotation, int display_rotation,
			int current_rotation) {
		// On this one device model, a landscape configuration whose rotation reads ROTATION_0 gets
		// 90 degrees added to the display angle before the subtraction.
		if("HTC ChaCha A810e".equals(android.os.Build.MODEL))
		{
			if(
					(rotation == Surface.ROTATION_0) && 
					(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
					)
					current_rotation += 90; 

		}
		return current_rotation;
	}
	
	public void setCameraDisplayOrientation()
	{
		setCameraDisplayOrientation(this.currentCamera);
	}
	
    public void setCameraDisplayOrientation(Camera currentCamera)
    {
    	// Refuses to change the display orientation while recording, which also keeps
    	// cameraDegrees fixed for the running recorder.
    	if(isRecording)
    	{
    		Console.println("cannot set display orientation while recording");
    		return ;
    	}
    	
    	try {
    		int current_rotation = getCameraRotationAngle(sdkVersion);
    		this.cameraDegrees = current_rotation;
    		currentCamera.setDisplayOrientation(current_rotation);
    	} catch(Throwable e)
    	{
    		Console.println("Could not get rotation", e);
    	}
    }
        
    private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int width, int height)
    {
	    // Picks, among sizes no larger than width by height, the one whose aspect ratio is closest
	    // to the target: for 640x480 (1.333) it chooses 320x240 (difference 0) over 640x360
	    // (0.444) and skips 800x600 as too large. It returns null when no size fits.
	    final float targetRatio = ((float)width/(float)height);
	    Camera.Size optimalSize = null;
	    float minRatioDiff = Float.MAX_VALUE;
	    for (Camera.Size size : sizes)
	    {
	    	final float ratio = ((float)size.width/(float)size.height) - targetRatio;
	    	if( (Math.abs(ratio) < minRatioDiff) && (size.width <= width) && (size.height <= height) )
	    	{
	    		minRatioDiff = Math.abs(ratio);
	    		optimalSize = size;
	    	}
	    }
	    return optimalSize;
    }    
    
    public void setVideoDuration(int videoDuration)
    {
    	this.videoDuration = videoDuration;
    }

    public void setController(Re4ctorViewController controller)
    {
    	// Other controller types are ignored and the previous controller stays in place.
    	if(controller instanceof PreviewVideoInputController)
    	{
    		this.reactorViewController = (PreviewVideoInputController) controller;
    	}
    }
    
    
    public Uri getVideoUri()
    {
        // Builds a file URI for the recorded name inside the app's private files directory.
        return Uri.fromFile(Re4ctorApplication.currentApp.getFileStreamPath(this.videoRecordedFileName));
    }

	public String getVideoRecordedFileName()
	{
		return videoRecordedFileName;
	}

	public void setVideoRecordedFileName(String videoRecordedFileName)
	{
		this.videoRecordedFileName = videoRecordedFileName;
	}    
	
	public void setOrientationLock(int orientation)
	{
		ReactorController.reactorController.getRootActivity().setRequestedOrientation(orientation);
	}	
	
	/**
	 * Called from openCamera; the activity's requested orientation becomes landscape for either
	 * camera.
	 */
	public void setOrientationLock(boolean front_camera_enabled)
	{
		if(front_camera_enabled) {
			ReactorController.reactorController.getRootActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			ReactorController.reactorController.getRootActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
		
	public void releaseOrientationLock()
	{
		// Restores the orientation the root activity holds as its initial request.
		ReactorController.reactorController.getRootActivity().resetToInitialRequestedOrientation();
	}
	
	
	/**
	 * Inverse of rotationToAngle; any angle other than 0, 90, 180 or 270 maps to ROTATION_0.
	 */
	public int angleToRotation(int angle)
	{
	    switch(angle)
	    {
	    	case 0: return Surface.ROTATION_0;
	    	case 90: return Surface.ROTATION_90;
	    	case 180: return Surface.ROTATION_180;
	    	case 270: return Surface.ROTATION_270;
	    }
	    return Surface.ROTATION_0;
	}
		
	/**
	 * Any unknown rotation value maps to 0 degrees.
	 */
	public int rotationToAngle(int rotation)
	{
	    switch(rotation)
	    {
	    	case Surface.ROTATION_0: return 0;
	    	case Surface.ROTATION_90: return 90;
	    	case Surface.ROTATION_180: return 180;
	    	case Surface.ROTATION_270: return 270;
	    }
		return 0;
	}

	
}
