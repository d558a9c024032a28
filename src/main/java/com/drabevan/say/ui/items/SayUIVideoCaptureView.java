/*
 * Shows a live camera preview on a SurfaceView and records audio and video clips with
 * MediaRecorder into files supplied by the model. The surface callbacks run the camera's
 * lifecycle: surfaceCreated opens, sizes, orients and starts the preview, surfaceChanged
 * re-orients it, and surfaceDestroyed releases the recorder and then the camera. A recording runs
 * through setRecordStarting, which creates the recorder on the unlocked camera, prepares it with
 * an orientation hint taken from cameraDegrees, and starts it. stopRecording ends the clip,
 * deletes the previously kept file and keeps the new one. When the maximum duration is reached,
 * the controller's stopCapture is called.
 */
package com.drabevan.say.ui.items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.drabevan.say.ui.contentmodels.SayUIVideoInputReactorModel;
import com.drabevan.say.ui.controllers.SayUIVideoInputViewController;
import com.drabevan.say.ui.interfaces.SayUIVideoInputInterface;
import com.dorvovik.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SayUIVideoCaptureView extends ViewGroup implements SurfaceHolder.Callback,
		MediaRecorder.OnInfoListener {

	// SDK version of this device
	private static final int sdkVersion = Build.VERSION.SDK_INT;

	public static final String REC_DATA_FILENAME_EXT = ".3gp";

	private SayUIVideoInputInterface model;
	private SayUIVideoInputViewController vc;

	/**
	 * Null until createMediaRecorder runs, and set back to null by destroyMediaRecorder.
	 */
	private MediaRecorder mediaRecorder;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private FileOutputStream recordingOutputStream;

	/**
	 * Null whenever no camera is held; openCamera opens one only while this is null.
	 */
	private Camera currentCamera;
	/**
	 * Set only when a front-facing camera is found; otherwise it keeps its previous value
	 * (initially 0), which CamcorderProfile lookups in createMediaRecorder still use.
	 */
	private int currentCameraId;

	/**
	 * Seconds; createMediaRecorder multiplies by 1000, so 120 becomes a 120000 ms limit.
	 */
	private int videoDuration = 120; // 120 seconds default

	/**
	 * stopRecording acts only while isRecording is true, and it sets isRecordingFinished once it
	 * does.
	 */
	private boolean isRecording = false;
	private boolean isRecordingFinished = false;

	private boolean frontFacingCameraEnabled = false;
	/**
	 * Set only by the constructor when no camcorder profile exists; it makes openCamera look for a
	 * front camera and flips the sign of the display term in getCameraRotationAngle.
	 */
	private boolean forceFrontFacingCamera = false;
	private boolean centerCameraViewEnabled = true; 

	/**
	 * Overwritten in the constructor with the default camera's profile frame size; also used as
	 * the target for preview size and layout aspect.
	 */
	private int recordingWidth = 320;
	private int recordingHeight = 240;


	//--------------------------------------------------------------------------------
	// Tracks the *currently* previewing state of the camera
	// this is not the "isRecording" state of the camera.
	//--------------------------------------------------------------------------------
	private boolean cameraCurrentlyPreviewing = false;
	//--------------------------------------------------------------------------------
	// Last calculated rotation of the camera, used as orientation hint
	// for the recording.
	//--------------------------------------------------------------------------------
	private int cameraDegrees = 0;
	//--------------------------------------------------------------------------------
	private String videoRecordedFileName;
	private String tempFileName;

	/**
	 * Registering this view as the holder callback ties camera open, preview and release to the
	 * surface's lifecycle.
	 */
	public void createVideoSurface(Context context) {
		surfaceView = new SurfaceView(context);
		surfaceView.setKeepScreenOn(true);
		surfaceHolder = surfaceView.getHolder();

		//add ourselves callback listeners
		surfaceHolder.addCallback(this);

		//deprecated push buffers surface type
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Requires an open currentCamera. unlock hands the camera to MediaRecorder, and
	 * destroyPreviewCamera locks it back before release. The sources must be set before
	 * setProfile, which also sets the output format and encoders.
	 */
	public void createMediaRecorder() {

		currentCamera.unlock();

		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(currentCamera);		
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

		// Quality is matched case-insensitively against the model's string. A null profile falls
		// back to the low profile, and the bitrate then overrides the profile's: 1*1024*1000 =
		// 1,024,000 bit/s.
		if(model.getVideoQualityType().equalsIgnoreCase(SayUIVideoInputReactorModel.VIDEO_QUALITY_TYPE_HIGH)) {
			CamcorderProfile profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_720P);
			
			//validate profile
			if(profile==null) {
				profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
			}

			mediaRecorder.setProfile(profile);
			mediaRecorder.setVideoEncodingBitRate(1*1024*1000);
		}
		else if(model.getVideoQualityType().equalsIgnoreCase(SayUIVideoInputReactorModel.VIDEO_QUALITY_TYPE_MEDIUM)) {
			// 500*1024 gives a 512,000 bit/s video bitrate.
			CamcorderProfile profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_480P);
	
			//validate profile
			if(profile==null) {
				profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
			}

			mediaRecorder.setProfile(profile);
			mediaRecorder.setVideoEncodingBitRate(500*1024);

		}
		else {
			// The low profile keeps its own bitrate.
			CamcorderProfile profile = CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_LOW);
			mediaRecorder.setProfile(profile);
		}

		try {
			// An earlier unkept clip is deleted before a new file is requested, so repeated starts
			// without a stop do not leave files behind.
			if(tempFileName!=null) {
				deleteTempFile();
			}

			// Only the file's name is kept; failures here are just printed.
			File f = model.getNewVideoAnswerFile();
			tempFileName = f.getName();
			mediaRecorder.setOutputFile(f.toString());

		} catch(Exception e) {
			e.printStackTrace();
		}

		// Called after setProfile, so the frame size from the constructor replaces the profile's
		// own frame size.
		mediaRecorder.setVideoSize(recordingWidth, recordingHeight);
		

		//add recording finished callback
		mediaRecorder.setOnInfoListener(this);

		//Set the duration for recording (in milliseconds).
		mediaRecorder.setMaxDuration(videoDuration*1000);

		//Set previewDisplay surface holder
		isRecording = false;
		isRecordingFinished = false;
		// The recorder draws its preview on the same surface the camera preview uses.
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
	}

	/**
	 * Does nothing while a camera is held, so calls from both onLayout and surfaceCreated are
	 * cheap. The first camera reporting front facing wins; otherwise Camera.open() opens the
	 * default camera.
	 */
	@SuppressLint("NewApi")
	public void openCamera() {

		if(currentCamera==null) {
			//lock the screen orientation while the camera is in use
			setOrientationLock(frontFacingCameraEnabled);

			//prefer non-frontfacing
			if(frontFacingCameraEnabled || forceFrontFacingCamera) {

				//find and open the front facing camera
				CameraInfo info = new CameraInfo();
				int cameraCount = Camera.getNumberOfCameras();

				Console.println("cameraCount "+cameraCount);

				// iterate over available cameras
				for (int i = 0; i < cameraCount; i++) {

					Camera.getCameraInfo(i, info);

					if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {

						currentCameraId = i;
						currentCamera = Camera.open(i);
						return;
					}
				}
				// no front facing camera found, use the default camera
				currentCamera = Camera.open();

			} else{
				currentCamera = Camera.open();
			}

		}
	}

	/*
	 * initCamera() sets the preview size and the preview display surface
	 * of the current camera.
	 */
	@SuppressLint("NewApi")
	public void initCamera(){
		// Preview size is the supported preview size closest to the recording size.
		if (currentCamera==null) return;
		try {

			Parameters parameters = currentCamera.getParameters();
			// Must run before startCameraPreview. The preview size follows the recording's aspect
			// ratio where a fitting size exists.
			Camera.Size previewSize = getBestPreviewSizeForSize(parameters.getSupportedPreviewSizes(), recordingWidth, recordingHeight);
			parameters.setPreviewSize(previewSize.width, previewSize.height);

			currentCamera.setParameters(parameters);
			currentCamera.setPreviewDisplay(surfaceHolder);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


	public void startCameraPreview() {
		if(currentCamera!=null) {

			currentCamera.startPreview();
			// Only this flag tracks preview state; stopCameraPreview clears it even when no camera
			// is held.
			cameraCurrentlyPreviewing = true;
		}
	}
	public void stopCameraPreview() {
		if(currentCamera!=null) {
			currentCamera.stopPreview();
		}
		cameraCurrentlyPreviewing = false;
	}



	/**
	 * Must follow createMediaRecorder. For a front camera, 90 and 270 are swapped, and 0 or 180
	 * sets no hint. Exceptions are only printed, so a failed prepare shows up later as a false
	 * result from startRecording.
	 */
	public void prepareMediaRecorder() {
		try {
			
			if (frontFacingCameraEnabled || forceFrontFacingCamera) {
				// front camera is mirrored, swap the hint
				if (cameraDegrees==90) {
					mediaRecorder.setOrientationHint(270);
				} else if (cameraDegrees==270) {
					mediaRecorder.setOrientationHint(90);
				}
			} else {
			    mediaRecorder.setOrientationHint(cameraDegrees);
			}
					
			mediaRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/*
	 * MEDIA RECORDER Callback
	 * onInfo is called when an info or a warning is generated
	 */
	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

		// Other info and warning codes are ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			Console.println("Maximum Duration Reached");
			vc.stopCapture();
		}
	}

	/**
	 * Stop and destroy the current preview camera.
	 */
	public void destroyPreviewCamera() {
		// stopRecording runs first so the recorder has finished with the camera. lock reclaims the
		// camera from MediaRecorder after the unlock in createMediaRecorder.
		Console.println("destroyPreviewCamera()");
		stopRecording();
		if ( currentCamera != null ) {

			currentCamera.lock();
			currentCamera.release();
		}
		currentCamera = null;
	}

	/**
	 * Stop recording and release the current media recorder.
	 */
	public void destroyMediaRecorder() {
		Console.println("destroyMediaRecorder()");
		// When not recording, stopRecording is a no-op, so this only releases the recorder.
		stopRecording();
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		mediaRecorder = null;
	}

	/**
	 * The recording size comes from the default camera's profile, picked by quality; for example
	 * QUALITY_720P gives 1280x720. If even the low profile is null, 320x240 is used and a front
	 * camera is forced. The SurfaceView becomes child 0, which rescaleFrame positions.
	 */
	public SayUIVideoCaptureView(Context context, boolean isFrontEnable, SayUIVideoInputInterface model, SayUIVideoInputViewController vc) {
		super(context);

		this.model = model;
		this.vc = vc;
		
		// get best possible video resolution
		CamcorderProfile profile;
		if(model.getVideoQualityType().equalsIgnoreCase(SayUIVideoInputReactorModel.VIDEO_QUALITY_TYPE_HIGH)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		} else if(model.getVideoQualityType().equalsIgnoreCase(SayUIVideoInputReactorModel.VIDEO_QUALITY_TYPE_MEDIUM)) {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
		} else {
			profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		}
	    if (profile==null) profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
		
	    // default resolution 
		if (profile==null) {
			recordingWidth = 320; recordingHeight = 240;
			forceFrontFacingCamera = true;
		} else {
			recordingWidth = profile.videoFrameWidth;
			recordingHeight = profile.videoFrameHeight;
		}
		this.frontFacingCameraEnabled = isFrontEnable;

		createVideoSurface(context);

		addView(surfaceView);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The camera is opened on each layout pass (a no-op once open), while the child is
		// repositioned only when the bounds changed.
		openCamera();
		if (changed) {
			rescaleFrame(l, t, r, b);
		}
	}

	/**
	 * Fits the recording's aspect ratio into the view box and centres it; H holds the horizontal
	 * extent and W the vertical one. Example: a 1000x1000 view with a 640x480 clip at rotation 0
	 * gives scale = min(1000/640, 1000/480) = 1.5625, so the child is 1000x750 at offset (0,125).
	 */
	private void rescaleFrame(int l, int t, int r, int b) {
		if (getChildCount()<0) {
			return;
		}
		View v = getChildAt(0);		// current camera view
		int H = r-l; int W = b-t;	
		int w = recordingWidth;
		int h = recordingHeight;
        
		try {
			// swap the dimensions if the camera is rotated by 90 degrees
			int rotation = getCameraRotationAngle(sdkVersion);
			// A 90 or 270 degree camera turns the frame, so 1280x720 is fitted as 720x1280.
			if (rotation==90 || rotation==270) {
				int wt = w; w = h; h = wt;
			}
		} catch(Throwable e) {
			// On failure the unswapped size is used.
			Console.println("Could not get rotation",e);
		}
		
		// rescale
		float scale = Math.min(H/(float)w,W/(float)h);
		int hs = (int)(w*scale);
		int ws = (int)(h*scale);
		
		// center
		int x0 = (H-hs)/2;
		int y0 = (W-ws)/2;
		v.layout(x0, y0, x0+hs, y0+ws);
	}

	public void closeOutputFile() {
		try {

			// Null-safe, so it can be called when no stream was opened.
			if(recordingOutputStream != null){
				recordingOutputStream.close();
			}

			recordingOutputStream = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets both flags only; the camera and recorder are untouched.
	 */
	public void setPreviewStarting() {
		isRecording = false;
		isRecordingFinished = false;
	}
	/**
	 * Creates, prepares and starts the recorder in that order. If the start fails,
	 * destroyMediaRecorder calls stopRecording while isRecording is still true, which runs the
	 * full stop path, including promoting tempFileName to videoRecordedFileName.
	 */
	public void setRecordStarting() {
		isRecording = true;
		isRecordingFinished = false;

		createMediaRecorder();
		prepareMediaRecorder();
		if (!startRecording()) destroyMediaRecorder();

	}


	/**
	 * Start Recording. Returns true on success.
	 */
	public boolean startRecording() {
		// Returns false for a null recorder or any exception from start, so the caller can clean
		// up.
		Console.println("startRecording()");
		try {
			if (mediaRecorder == null) {
				Console.w("Cannot start recording, mediaRecorder is null");
				return false;
			}
			
			mediaRecorder.start();
			
			isRecording = true;
			isRecordingFinished = false;
			return true;
		}
		catch(Exception e) {
			Console.println("Could not start recording", e);
			return false;
		}
	}



	/**
	 * Stop recording and keep the recorded file, replacing
	 * any previously recorded one.
	 */
	public void stopRecording() {
		// After the first call isRecording is false, so later calls, such as both destroy methods
		// in surfaceDestroyed, do nothing. Stop and close errors are only logged, and the file
		// swap happens anyway.
		Console.println("stopRecording()");
		if (isRecording) {
			releaseOrientationLock();
			
			isRecording = false;
			isRecordingFinished = true;
			
			try {
				mediaRecorder.stop();
			}
			catch(Exception e) {
				Console.println("Could not stop recording", e);
			}
			
			try {
				closeOutputFile();
			}
			catch(Exception e) {
				Console.println("Could not close recording output file", e);
			}
			
			// Only one kept clip exists at a time: the previous one is deleted before the new name
			// takes its place.
			if (videoRecordedFileName != null) {
				model.getCurrentApplication().deleteFile(videoRecordedFileName);
			}
			videoRecordedFileName = tempFileName;
			tempFileName = null;
		}
	}

	/**
	 * Returns whether or not this preview is currently recording.
	 */
	public boolean isRecording() {
		Console.println("isRecording "+isRecording);
		return isRecording;
	}

	/**
	 * Returns whether or not this preview finished recording.
	 */
	public boolean isRecordingFinished() {
		Console.println("isRecordingFinished "+isRecordingFinished);
		return isRecordingFinished;
	}

	/**
	 * Returns true if the camera to this preview is a front facing camera.
	 */
	public boolean isFrontFacingCameraEnabled() {
		return frontFacingCameraEnabled;
	}

	/**
	 * Sets whether or not this preview uses a front facing camera.
	 */
	public void setFrontFacingCameraEnabled(boolean frontFacingCamera) {
		this.frontFacingCameraEnabled = frontFacingCamera;
	}

	/**
	 * Toggles whether or not the front facing camera is used.
	 */
	public void switchCamera() {
		// Only flips the flag; it takes effect the next time openCamera runs after the camera has
		// been released.
		frontFacingCameraEnabled = !frontFacingCameraEnabled;
	}

	/**
	 * Checks if recording file is found
	 */
	public boolean isRecordedFileFound() {
		File f = null;
		
		try {			
			f = getFilePath();
		} catch (FileNotFoundException e) {
			// if file not found result is false
		}
		// False when nothing is recorded yet, the file is missing, or it is empty.
		return f != null && f.exists() && f.length() > 0;
	}	

	/** This method returns path of file recorded
	 */
	public File getFilePath() throws FileNotFoundException {
		// The name is resolved in the application's files directory.
		if(videoRecordedFileName==null) throw new FileNotFoundException("Video not recorded yet!");
		return model.getCurrentApplication().getFileStreamPath(videoRecordedFileName);
	}

	/**
	 * This method resets this video, making it ready to be recorded again.
	 */
	public void reset() {
		// Only the flags are reset; kept and temp files remain.
		isRecording = false;
		isRecordingFinished = false;
	}


	public void deleteTempFile() {
		
		try {
			// Errors are swallowed and tempFileName is not cleared; createMediaRecorder overwrites
			// it right after.
			model.getCurrentApplication().deleteFile(tempFileName);
		} catch (Exception e) {
			//ignore
		}
	}

	/**
	 * Gets the recorded data of the recorded video file.
	 */
	public byte[] getRecordedData() throws IOException {

		// The whole clip is read into memory in 4096-byte chunks, so its size is bounded by the
		// heap.
		FileInputStream res = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		res = model.getCurrentApplication().openFileInput(videoRecordedFileName);
		int l=0;

		while ( (l=res.read(buffer) )!= -1) {
			baos.write(buffer, 0, l);
		}
		return baos.toByteArray();
	}

	public void setCenterCameraViewEnabled(boolean centerCameraViewEnabled){
		this.centerCameraViewEnabled = centerCameraViewEnabled;
	}
	public boolean isCenterCameraViewEnabled(){
		return centerCameraViewEnabled;
	}

	public String getOutputFormat() {
		return "video/3gpp";
	}

	/**
	 * Combines the display rotation with the sensor orientation of camera 0 (90 if unavailable).
	 * Back: (sensor - display + 360) % 360, so sensor 90 in landscape (display 90) gives 0 and in
	 * portrait gives 90. Forced front: (sensor + display + 360) % 360, so 270 with display 90
	 * gives 0.
	 */
	private int getCameraRotationAngle(int api_level) {

		//Get display rotation			
		int degrees = 0;
		int display_rotation = 0;

		Configuration conf = this.getResources().getConfiguration();
		int orientation = conf.orientation;

		// Both branches turn a Surface rotation constant into 0, 90, 180 or 270 degrees.
		if(api_level > 7){

			Display displ = model.getRootActivity().getWindowManager().getDefaultDisplay();
			display_rotation = displ.getRotation();
			degrees = rotationToAngle(display_rotation); 
		}else{
			Display displ = model.getRootActivity().getWindowManager().getDefaultDisplay();
			display_rotation = displ.getOrientation();
			degrees = rotationToAngle(display_rotation);
		}

		Console.println("getCameraRotationAngle() SDK_VERSION="+api_level+" resources.config.orientation="+orientation+" display_rotation="+degrees);

		//Get the orientation of the camera sensor
		int camera_rotation = 90;
		// CameraInfo needs API 9; any failure keeps the 90 degree default.
		if (api_level>=9) {

			CameraInfo cameraInfo = new CameraInfo();

			try {
				Camera.getCameraInfo(0, cameraInfo);

				Console.println("CameraInfo facing="+cameraInfo.facing+" orientation="+cameraInfo.orientation);

				camera_rotation = cameraInfo.orientation;
			}
			catch(Throwable z){
				Console.println("Can't get CameraInfo "+z.getMessage());
			}
		}

		// Device specific case: landscape reported with ROTATION_0,
		// the compensation has to change by 90 degrees
		if (Build.MODEL.equals("HTC ChaCha A810e") && display_rotation==0 && orientation==Configuration.ORIENTATION_LANDSCAPE) {
			degrees+=90;
		}

		if(forceFrontFacingCamera){
			return (camera_rotation + degrees + 360) % 360; 
		}
		else{
			return (camera_rotation - degrees + 360) % 360;
		}

	}

	// set orientation of camera
	public void setCameraDisplayOrientation() {
		// set camera display orientation for current camera
		setCameraDisplayOrientation(currentCamera);
	}
	/**
	 * Skipped while recording. Otherwise cameraDegrees is refreshed here, and prepareMediaRecorder
	 * later uses it as the hint. A null camera throws, which the Throwable catch absorbs.
	 */
	public void setCameraDisplayOrientation(Camera camera) {

		// Set camera display orientation

		if (isRecording) {
			Console.println("cannot set display orientation while recording");
		}
		else {
			try {
				cameraDegrees = getCameraRotationAngle(sdkVersion);
				camera.setDisplayOrientation(cameraDegrees);
			}
			catch(Throwable e) {
				Console.println("Could not get rotation",e);
			}	
		}
	}	

	// select best preview size
	private Camera.Size getBestPreviewSize(List<Camera.Size> previewList, int maxWidth,int maxHeight) {
	    // Among sizes no wider than maxWidth and no taller than maxHeight, keeps the one whose
	    // ratio is closest to the target; the strict < keeps the first on ties. For 1280x720
	    // (1.778), 854x480 (1.779) beats 640x480 (1.333). Returns null if nothing fits.
	    Camera.Size result=null;
	    float requiredRatio = maxWidth/(float)maxHeight;
	    float ratio = requiredRatio;
	    float goodEnough = Float.MAX_VALUE;
	    for (Camera.Size size : previewList) {
	    	ratio = size.width/(float)size.height;
	        if ((Math.abs(ratio-requiredRatio)<goodEnough)) {
		        if (size.width<=maxWidth && size.height<=maxHeight) {
		        	goodEnough = Math.abs(ratio-requiredRatio);
		            result=size;
		        }
	    	}
	    }
	    return result;
	}
	/**
	 * Fallback when no size fits: the smallest |dw|+|dh|. For 320x240, 352x288 scores 32+48=80 and
	 * beats 640x480 at 560. The list must be non-empty, because the log line reads size.
	 */
	public Camera.Size getBestPreviewSizeForSize(List<Camera.Size> previewList, int maxWidth,int maxHeight) {
		Camera.Size size = getBestPreviewSize(previewList,maxWidth,maxHeight);
        if  (size!=null) return size;
        // otherwise pick the size closest to the requested one
        size = null;
        for(int k=0;k<previewList.size();k++) {
        	Camera.Size test = previewList.get(k);
        	if (size==null || Math.abs(test.width-maxWidth)+Math.abs(test.height-maxHeight)<Math.abs(size.width-maxWidth)+Math.abs(size.height-maxHeight)) size = test;
        }
    	Console.println("Best preview size: "+size.width+"x"+size.height);
        return size;
	}

	//Setter Getter Methods
	public void setVideoDuration(int videoDuration) {
		// Seconds; it applies to the next createMediaRecorder.
		this.videoDuration = videoDuration;
	}

	public Uri getVideoUri(){

		Uri uri = Uri.fromFile( model.getCurrentApplication().getFileStreamPath(videoRecordedFileName));

		return uri;
	}

	public String getVideoRecordedFileName() {
		return videoRecordedFileName;
	}

	/**
	 * Any name set here is deleted by the next successful stopRecording.
	 */
	public void setVideoRecordedFileName(String videoRecordedFileName) {
		this.videoRecordedFileName = videoRecordedFileName;
	}

	/**
	 * Either value requests landscape orientation.
	 */
	public void setOrientationLock(boolean b) {
		if(b){
			model.getRootActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			model.getRootActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	public void setOrientationLock(int screenOrientation) {
		model.getRootActivity().setRequestedOrientation(screenOrientation);
	}
	/**
	 * The model restores the orientation the activity had at first.
	 */
	public void releaseOrientationLock() {
		model.resetActivityToInitialRequestedOrientation();
	}

	
	/**
	 * Inverse of rotationToAngle; any angle other than 90, 180 or 270 maps to ROTATION_0.
	 */
	@SuppressLint("InlinedApi")
	public int angleToRotation(int angle) {
		switch (angle) {
		case 90: return android.view.Surface.ROTATION_90;
		case 180: return android.view.Surface.ROTATION_180;
		case 270: return android.view.Surface.ROTATION_270;
		}
		return android.view.Surface.ROTATION_0;
	}
	@SuppressLint("InlinedApi")
	public int rotationToAngle(int rotation) {
		switch (rotation) {
		case android.view.Surface.ROTATION_90: return 90;
		case android.view.Surface.ROTATION_180: return 180;
		case android.view.Surface.ROTATION_270: return 270;
		}
		return 0;
	}



	// SurfaceHolder.Callback Interface implementation

	@SuppressLint("NewApi")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// Order matters: the preview display and size must be set before startPreview. Failures
		// are printed, leaving no preview.
		Console.println("media surfaceCreated()");
		try {
			openCamera();
			initCamera();
			setCameraDisplayOrientation(currentCamera);
			startCameraPreview();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int what, int width, int height) {

		Console.println("media surfaceChanged(holder,"+what+","+width+","+height+")");
		try {

			// The preview is stopped around setDisplayOrientation, which older platform versions
			// reject while previewing.
			stopCameraPreview();
			setCameraDisplayOrientation(currentCamera);
			startCameraPreview();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Console.println("media surfaceDestroyed()");

		// The recorder is released before the camera because it holds the unlocked camera;
		// destroyPreviewCamera then locks and releases it.
		destroyMediaRecorder();
		destroyPreviewCamera();

	}
}
