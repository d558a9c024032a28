/*
 * Shows a camera preview in one child SurfaceView and records video with microphone audio into a
 * private app file. Once the surface exists, the MediaRecorder is built and prepared: initCamera
 * opens the camera, picks the preview size nearest 640x480, sets the display orientation and swaps
 * the base dimensions for portrait angles, then hands the camera to the recorder. onLayout fits
 * the surface to those base dimensions. stopRecording closes the output file, and then
 * getRecordedData or getRecordedDataInputStream read it back. When the surface is destroyed,
 * recording stops and the camera and recorder are released.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ReactorVideoRecorderView extends ViewGroup implements SurfaceHolder.Callback {

	private Camera currentCamera;
	private MediaRecorder mediaRecorder;
	private FileOutputStream recordingOutputStream;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private boolean isRecording = false;
	private boolean isRecordingFinished = false;
	private boolean frontFacingCameraEnabled;

	private boolean centerCameraViewEnabled = true;

	/**
	 * These give the preview's aspect ratio, used only for layout. initCamera replaces them with
	 * the chosen preview size, and setUpSurfaceRatio may swap them.
	 */
	private int baseWidth = 640;
	private int baseHeight = 480;

	/**
	 * This is the fixed size of the encoded video, independent of the preview size.
	 */
	private int recordingWidth = 320;
	private int recordingHeight = 240;

	private int rotation = 0;

	/**
	 * Names the file in the app's private storage that the recorder writes and the static readers
	 * open.
	 */
	public static final String REC_DATA_FILENAME = "rec_video_tmp.3gp"; 


	/**
	 * Only the surface is made here; the recorder is built later, from surfaceCreated.
	 */
	public ReactorVideoRecorderView(Context ctx, boolean startWithFrontFacingCamera) {
		super(ctx);

		this.frontFacingCameraEnabled = startWithFrontFacingCamera;

		createVideoSurface(ctx);
		addView(surfaceView);
	}


	public void createVideoSurface(Context ctx) {
		surfaceView = new SurfaceView(ctx);
		surfaceView.setKeepScreenOn(true);
		surfaceHolder = surfaceView.getHolder();		
		surfaceHolder.addCallback(this);	
		// Older Android releases needed the push-buffers type for a camera preview surface; newer
		// ones set it themselves.
		surfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
	}


	public void setUpSurfaceRatio(int displayOrientationDifference) {
		int theWidth = baseWidth;
		int theHeight = baseHeight;
		Console.println("ReactorVideoRecorderView setting up size from angle "+displayOrientationDifference );
		// The swap happens only when the width is larger than the height, so a second call at 90
		// keeps the portrait size. For example, 640x480 at 90 becomes 480x640 and then stays that
		// way. Any other angle leaves the values unchanged.
		if( displayOrientationDifference==90 && theWidth>theHeight ) {
			baseWidth = theHeight;
			baseHeight = theWidth;
		} else {
			baseHeight = theHeight;
			baseWidth = theWidth;
		}
	}


	/**
	 * MediaRecorder needs this order of calls: camera first, then sources, then output format,
	 * then encoders and size, then output file and preview, and prepare last.
	 */
	public void createMediaRecorder() {
		mediaRecorder = new MediaRecorder();

		// initCamera calls mediaRecorder.setCamera, so it must come after the recorder is created.
		initCamera();

		mediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
		mediaRecorder.setVideoSource( MediaRecorder.VideoSource.DEFAULT );
		mediaRecorder.setOutputFormat( MediaRecorder.OutputFormat.THREE_GPP );
		mediaRecorder.setAudioEncoder( MediaRecorder.AudioEncoder.DEFAULT );
		mediaRecorder.setVideoEncoder( MediaRecorder.VideoEncoder.H264 );
        mediaRecorder.setVideoSize(recordingWidth, recordingHeight);
		// If the file cannot be opened, the error is only printed and setup goes on.
		try {
			recordingOutputStream = Re4ctorApplication.currentApp.openFileOutput(REC_DATA_FILENAME, Context.MODE_PRIVATE);
			mediaRecorder.setOutputFile( recordingOutputStream.getFD() );
		} catch (Exception e) {
			e.printStackTrace();
		}
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

		isRecording = false;
		isRecordingFinished = false;
		try {
			mediaRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void destroyMediaRecorder() {
		// Stopping first ends the recording and closes the output file before anything is
		// released.
		stopRecording();
		if ( currentCamera != null ) {
			currentCamera.release();
		}
		if ( mediaRecorder != null ) {
			mediaRecorder.release();
		}
	}


	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Console.println("surfaceCreated()");
		// Errors in opening the camera or setting up the recorder are printed here instead of
		// being passed to the surface callback.
		try {
			createMediaRecorder();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Console.println("surfaceChanged(holder,"+format+","+width+","+height+")");
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Console.println("surfaceDestroyed()");
		// The second stopRecording inside destroyMediaRecorder does nothing, because isRecording
		// is already false.
		stopRecording();
		destroyMediaRecorder();
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Console.println("ReactorVideoRecorderView.onLayout: "+changed+","+l+","+t+","+r+","+b);

		for ( int i = 0; i < getChildCount(); i++ ) {
			View theView = getChildAt(i);

			// Only the preview surface is positioned; any other child is left without a layout.
			if (theView == surfaceView) {
				// The size is passed from the origin because child coordinates are relative to
				// this view.
				Rect videoRect = getVideoSurfacePosition(0, 0, r - l, b - t);

				Console.println("Setting camera surface rect: "+videoRect.toShortString());
				theView.layout( videoRect.left, videoRect.top, videoRect.right, videoRect.bottom );
			} 
		}
	}

	
	public Rect getVideoSurfacePosition(int l, int t, int r, int b) {
		float w = (float)baseWidth;
		float h = (float)baseHeight;

		float wd = (float)( r - l );
		float hd = (float)( b - t );

		// Scales to fit inside the view while keeping the aspect ratio. For example, base 480x640
		// in a 1080x1920 view gives scale min(2.25, 3.0) = 2.25, which is 1080x1440; centering
		// then gives Rect(0, 240, 1080, 1680).
		float scale = Math.min( wd / w, hd / h );

		int rw = (int)( w * scale );
		int rh = (int)( h * scale );

		if ( centerCameraViewEnabled ) {
			l = l + ( ( (int)wd - rw ) / 2 );
			t = t + ( ( (int)hd - rh ) / 2 );
		}

		return new Rect( l, t, l + rw, t + rh );
	}


	public Camera getCurrentCamera() {
		return currentCamera;
	}

	public void initCamera() {
		if( frontFacingCameraEnabled ) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int nCameras = Camera.getNumberOfCameras();
            currentCamera = null;
            // The loop does not stop at the first match, so the last front camera found is the one
            // kept.
            for (int i = 0; i < nCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    currentCamera = Camera.open(i);
                    Camera.Parameters cameraParameters = currentCamera.getParameters();
                    currentCamera.setParameters(cameraParameters);
                }
            }
            // no front facing camera found, use the default camera
            if (currentCamera == null) {
                currentCamera = Camera.open();
            }
		} else {
            currentCamera = Camera.open();
		}

		// The base size is set here, before setCameraDisplayOrientation may swap it for a portrait
		// angle.
		Camera.Size prevSize =  getBestPreviewSizeForSize( currentCamera.getParameters().getSupportedPreviewSizes(), 640, 480);

		baseWidth = prevSize.width;
		baseHeight = prevSize.height;


		// Assign rotation and size!!!!
		setCameraDisplayOrientation( currentCamera );


		currentCamera.getParameters();

		// The camera must be unlocked before mediaRecorder.setCamera so the recorder can take
		// control of it.
		currentCamera.unlock();


		mediaRecorder.setCamera(currentCamera);

		// A new layout pass is requested so onLayout refits the surface to the new base size.
		requestLayout();
	}


	public void closeOutputFile() {
		try {
			if (recordingOutputStream != null) {
				recordingOutputStream.close();
			}			
			// Clearing the field makes a later call do nothing.
			recordingOutputStream = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public boolean startRecording() {
		Console.println("startRecording()");

		try {
			if( mediaRecorder != null ) {
				// start only works after prepare has succeeded in createMediaRecorder; a failure
				// is logged and returns false.
				mediaRecorder.start();
				isRecording = true;
				isRecordingFinished = false;
				return true;
			} else {
				Console.w("Cannot start recording, mediaRecorder is null");
				return false;
			}
		} catch (Exception e) {
			Console.println("Could not start recording", e);
			return false;
		}
	}


	public void stopRecording() {
		Console.println("stopRecording()");

		// Calling this when not recording does nothing. The flags are set before stop, so even if
		// stop throws, the state reads as finished and the file is still closed.
		if( isRecording ) {

			isRecording = false;
			isRecordingFinished = true;

			try {
				mediaRecorder.stop();
			} catch(Exception e) {
				Console.println("Could not stop recording", e);
			}

			try {
				closeOutputFile();
			} catch( Exception e ) {
				Console.println("Could not close recording output file", e);
			}

		}
	}

	public boolean isRecording() {
		return isRecording;
	}

	public boolean isRecordingFinished() {
		return isRecordingFinished;
	}


	public boolean isFrontFacingCameraEnabled() {
		return frontFacingCameraEnabled;
	}


	public void setFrontFacingCameraEnabled(boolean frontFacingCameraEnabled) {
		this.frontFacingCameraEnabled = frontFacingCameraEnabled;
	}


	public static FileInputStream getRecordedDataInputStream() throws FileNotFoundException {
		// Reads the file that createMediaRecorder writes; the caller must close the stream.
		return Re4ctorApplication.currentApp.openFileInput(REC_DATA_FILENAME);
	}


	public static void deleteTempFiles() {
		try {
			// Errors are ignored, so deleting a file that does not exist does nothing.
			Re4ctorApplication.currentApp.deleteFile(REC_DATA_FILENAME);
		} catch (Exception ex) {
		}
	}

	
	public byte[] getRecordedData() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = new byte[4096];		
		FileInputStream fis = getRecordedDataInputStream();
		int r = 0;
		// Copies in 4096-byte chunks until read returns -1; an empty file gives an empty array.
		while ( ( r = fis.read(buff) ) != -1 ) {
			baos.write(buff,0,r);
		}
		return baos.toByteArray();
	}


	public void setCenterCameraViewEnabled(boolean centerCameraViewEnabled) {
		this.centerCameraViewEnabled = centerCameraViewEnabled;
	}


	public boolean isCenterCameraViewEnabled() {
		return centerCameraViewEnabled;
	}


	public static String getOutputFormat() {
		// This MIME type matches the THREE_GPP output format set in createMediaRecorder.
		String outputFormat = "video/3gpp";
		return outputFormat;
	}


	public int getImageOrientationAngle() {
		return getCameraRotationAngle(Build.VERSION.SDK_INT);
	}


	public int getImageOrientationRotation() {
		// Turns the angle into a rotation index from 0 to 3.
		return angleToRotation( getCameraRotationAngle(Build.VERSION.SDK_INT) );
	}


	private int getCameraRotationAngle(int sdkVersion) {
		Configuration config = getResources().getConfiguration();

		int display_rotation = 0;
		int camera_orientation = 0;

		// get display rotation
		if(sdkVersion > 7){ // only works for SDK version >7
			// Turns the display's rotation index into degrees.
			display_rotation = rotationToAngle( ReactorController.reactorController.rootActivity.getWindowManager().getDefaultDisplay().getRotation() );
		}
		else{ // for other SDK version
			display_rotation = rotationToAngle( ReactorController.reactorController.rootActivity.getWindowManager().getDefaultDisplay().getOrientation() );
		}

		if (sdkVersion >= 9) {
			// retrieve the orientation of the camera in use
			try {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				// Info is read for the camera that initCamera opens (last front camera or first back
				// camera); on failure 90 is used.
				int wantedFacing = frontFacingCameraEnabled ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
				int cameraId = -1;
				for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == wantedFacing && (cameraId < 0 || frontFacingCameraEnabled)) {
						cameraId = i;
					}
				}
				// If no camera with the wanted facing exists, cameraId stays -1 and this call
				// fails.
				Camera.getCameraInfo(cameraId, cameraInfo );
				Console.println("CameraInfo facing="+cameraInfo.facing+" orientation="+cameraInfo.orientation);
				camera_orientation = cameraInfo.orientation;
			} catch (Throwable ex) {
				Console.println("Can't get CameraInfo "+ex.getMessage());
				camera_orientation = 90;
			}
		} else {
			camera_orientation = 90;
		}

		int final_angle = camera_orientation + display_rotation;

		// For the front camera, folds the sum into 0..359 and mirrors it; for example 90 + 90 = 180
		// gives 180, and 270 + 90 = 360 gives 0. The back camera subtracts the display rotation.
		int backFacingAngle = (360 - final_angle % 360) % 360;
		if ( !frontFacingCameraEnabled ) {
			// For example, camera orientation 90 with display rotation 270 gives (90 - 270 + 360)
			// % 360 = 180.
			backFacingAngle = (camera_orientation - display_rotation + 360) % 360;
		}
		return backFacingAngle;
	}


	public void setCameraDisplayOrientation( Camera camera ) {
		// Changes are refused while recording, so the stored rotation and the base size stay as
		// they were when recording began.
		if( isRecording ) {
			Console.println("cannot set display orientation while recording");
			return;
		}

		try {
			int sdkVersion = Build.VERSION.SDK_INT;
			int cameraRotationAngle = getCameraRotationAngle(sdkVersion);

			Console.println("setting rotation to "+cameraRotationAngle);
			// Stored so that getVideoRotation reports the angle that was applied.
			rotation = cameraRotationAngle;

			// Angles of 90 and 270 show the preview upright in portrait, so the base size is
			// swapped to tall.
			if( cameraRotationAngle==90 || cameraRotationAngle==270 ) {
				setUpSurfaceRatio(90);
			} else {
				setUpSurfaceRatio(0); // at 180deg, won't trigger anything
			}

			camera.setDisplayOrientation(cameraRotationAngle);
		} catch( Throwable ex ) {
			Console.println("Could not get rotation", ex);
		}

	}

	public Camera.Size getBestPreviewSizeForSize( List<Camera.Size> sizes, int w, int h ) {
		Camera.Size chosenSize = null;

		// Picks the size with the smallest sum of width and height differences, and on a tie the
		// earlier size wins. For a 640x480 target, 720x480 scores 80 and 640x360 scores 120, so
		// 720x480 is chosen.
		for( int i=0; i<sizes.size(); i++ ) {
			Camera.Size sz = sizes.get(i);
			Console.println("Available preview size: "+sz.width+"x"+sz.height);

			if ( chosenSize==null ) {
				chosenSize = sz;
			}
			else if ( Math.abs(sz.width-w)+Math.abs(sz.height-h) < Math.abs(chosenSize.width-w)+Math.abs(chosenSize.height-h) ) {
				chosenSize = sz;
			}
		}

		// The list must not be empty: with no entries, chosenSize stays null when it is used here.
		Console.println("Best preview size: "+chosenSize.width+"x"+chosenSize.height);

		return chosenSize;
	}


	public int getVideoHeight() {
		return recordingHeight;
	}
	public int getVideoWidth() {
		return recordingWidth;
	}
	/**
	 * Holds the angle last applied by setCameraDisplayOrientation, and 0 until then.
	 */
	public int getVideoRotation() {
		return rotation;
	}


	public int angleToRotation(int angle) {
		// Maps degrees to a 0 to 3 rotation index; any angle not listed, including negative ones,
		// gives 0.
		switch (angle) {
		case 90:
			return 1;
		case 180:
			return 2;
		case 270:
			return 3;
		default:
			return 0;
		}
	}

	public int rotationToAngle(int rot) {
		// This is the reverse of angleToRotation; any unknown index gives 0 degrees.
		switch (rot) {
		case 1:
			return 90;
		case 2:
			return 180;
		case 3:
			return 270;
		default:
			return 0;
		}
	}

}
