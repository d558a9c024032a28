/*
 * Hosts a camera preview surface, takes a JPEG picture and hands it to the controller, which shows
 * it in its image preview. The constructor opens the camera and picks the supported preview size
 * closest to the display. The surface callbacks then attach the preview display, configure picture
 * and preview sizes and start the preview, and finally release the camera. onLayout centres the
 * surface scaled to the preview's aspect ratio, swapping sides when the camera image is rotated by
 * 90 or 270 degrees. imageData being non-null marks a captured picture on screen and stops preview
 * restarts, while cameraCurrentlyPreviewing gates setting the display orientation.
 */
package com.dorvovik.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.controller.ImageInputViewController;

import java.util.List;

public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback, PictureCallback, CameraPreviewInterface{
    SurfaceView surfaceView;
    Camera previewCamera;
    /**
     * Filled once the camera opens; until then onLayout lets the surface fill the whole view.
     */
    List<Size> availableSizes=null;
    Size previewSize=null;
    byte []imageData;
    boolean cameraCurrentlyOpen=false;
    boolean cameraCurrentlyPreviewing=false; 
    private ImageInputViewController previewCallback;
    
	public CameraPreview(Context context, ImageInputViewController previewCallback){
		super(context);
		this.previewCallback=previewCallback;
		try {
			surfaceView = new CameraSurfaceView(getContext());
			final SurfaceHolder holder = surfaceView.getHolder();
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			addView(surfaceView);
			// The camera opens before the surface exists; the later startCamera call in
			// surfaceCreated is then a no-op.
			startCamera();
		} catch ( Throwable t ) {
			Console.println("Could not start camera", t);
		}
	        
	}
	
	/**
	 * Picks the size with the smallest sum of width and height differences, and ties keep the
	 * earlier entry. For a target of 800x480, 640x480 scores 160 and 800x600 scores 120, so
	 * 800x600 wins.
	 */
	public Size getBestPreviewSizeForSize(List<Size> sizes, int maxWidth, int maxHeight) {
		Size bestSize= null;
		for ( int index = 0; index < sizes.size(); index++ ) {
			Size size = sizes.get(index);				
			Console.println("Available preview size: "+size.width+"x"+size.height);
			if ( bestSize == null || ( Math.abs(size.width - maxWidth) + Math.abs(size.height - maxHeight) < Math.abs(bestSize.width - maxWidth) + Math.abs(bestSize.height - maxHeight) ) ) {
				bestSize = size; 
			}
		}
		Console.println("Best preview size: "+bestSize.width+"x"+bestSize.height);
		return bestSize;
	}
	
	public class CameraSurfaceView extends SurfaceView {

		public CameraSurfaceView(Context ctx) {
			super(ctx);
		}
		
		@Override
		protected void onConfigurationChanged (Configuration newConfig) {
			previewCallback.onConfigurationChanged(newConfig);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// restart the preview so the display orientation is applied again
			if (previewCamera!=null && imageData==null) {
				try {
					previewCamera.stopPreview();
					cameraCurrentlyPreviewing=false;
					setCameraDisplayOrientation(previewCamera);
					previewCamera.startPreview();
					cameraCurrentlyPreviewing=true;
				} catch (Exception ex) {
				}
			}
			
			Console.println("Surface onSizeChanged: "+w+"x"+h+" "+oldw+"x"+oldh);
		    previewCallback.onCameraSurfaceViewSizeChanged(w, h, oldw, oldh);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Console.println("onSizeChanged: "+w+"x"+h+" "+oldw+"x"+oldh);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Console.println("onLayout1");
		if ( changed && getChildCount() > 0 ) {
			Console.println("onLayout2");
			View child = getChildAt(0);
			
			int width = right - left;
			int height = bottom - top;
			int previewWidth = width;
			int previewHeight = height;
			if (availableSizes!=null) {
				// The best size is chosen again for the view's own dimensions, replacing the one
				// chosen for the display in startCamera.
				previewSize = getBestPreviewSizeForSize(availableSizes, width, height);
				// swap the preview dimensions when the camera image is rotated
				int SDK_INT = android.os.Build.VERSION.SDK_INT;
				width=previewSize.width;
				height=previewSize.height;
				try {
					int rot = getCameraRotationAngle(SDK_INT);
					if (rot==90 || rot==270) {
						width=previewSize.height;
						height=previewSize.width;
					} 
				}catch (Throwable t) {
					Console.println("Could not get rotation", t);
				}
			} 
			
			// scale the preview to fit the view while keeping its aspect ratio, centered
			float widthToHeightRatio = Math.min(((float)previewWidth)/width, ((float)previewHeight)/height);
			
			int childWidth=(int)(widthToHeightRatio*width);
			int widthBorderSide=(previewWidth-childWidth)/2;
			int childHeight=(int)(widthToHeightRatio*height);
			int heightBorderSide=(previewHeight-childHeight)/2;
			child.layout(widthBorderSide,heightBorderSide,childWidth+widthBorderSide,childHeight+heightBorderSide);
		}
	}
	
	public void startCamera() {
		try {
			// Opens only once; if opening fails the error is logged, previewCamera stays null and
			// cameraCurrentlyOpen stays false.
			if ( previewCamera == null ) {
				Console.println("Opening camera");
				previewCamera = Camera.open();
				availableSizes = previewCamera.getParameters().getSupportedPreviewSizes();	
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
				windowManager.getDefaultDisplay().getMetrics(displayMetrics);
				previewSize = getBestPreviewSizeForSize(availableSizes, displayMetrics.widthPixels, displayMetrics.heightPixels);
				requestLayout();
				cameraCurrentlyOpen=true;
			}
		}
		catch (Throwable t) {
			Console.println("Could not open camera", t);
		}
	}
	
	public void stopCamera() {
		try {
			if ( previewCamera != null ) {
				previewCamera.stopPreview();
				previewCamera.release();
			}
			// Both flags are reset even when no camera was open, so a later startCamera opens a
			// fresh one.
			previewCamera = null;
			cameraCurrentlyOpen=false;
			cameraCurrentlyPreviewing=false;
		}
		catch (Throwable t) {
			Console.println("Could not stop camera", t);
		}
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			startCamera();
			Console.println("Setting camera preview display");
			previewCamera.setPreviewDisplay(holder);
		}
		catch (Throwable t) {
			Console.println("Could not setPreviewDisplay on camera", t);
		}
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopCamera();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		try {
			Console.println("surfaceChanged to "+w+"x"+h);
			surfaceChangedInternal(holder, format, w, h);
		} catch ( Throwable t ) {
			Console.println("Could not perform surfaceChanged", t);
		}
	}
	
	private int previewFormat;
	private String previewFormatString;
	public void surfaceChangedInternal(SurfaceHolder holder, int format, int w, int h) {
		Console.println("surfaceChanged: "+w+" "+h);
		Camera.Parameters parameters = previewCamera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatString = parameters.get("preview-format");
		parameters.setJpegQuality(75);
		parameters.setPictureFormat(ImageFormat.JPEG);
		// The picture size is the one closest to the current previewSize, and it then becomes
		// previewSize itself.
		Size bestPicSize=getBestPreviewSizeForSize(parameters.getSupportedPictureSizes(), previewSize.width, previewSize.height);
		// On one specific device model, a best picture size narrower than 640 is replaced by a
		// fixed 640x480.
		if ("GT-S5830".equals(android.os.Build.MODEL) && bestPicSize.width<640) {
			// device-specific workaround: enforce a minimum picture size
			parameters.setPictureSize(640, 480);
		} else { 
			parameters.setPictureSize(bestPicSize.width,bestPicSize.height);
		}
		requestLayout();
		previewSize = bestPicSize; 
		// The preview size is changed only while no preview runs, since the camera needs the
		// preview stopped before its preview size changes.
		if (!cameraCurrentlyPreviewing) {
			Size bestPreviewSize=getBestPreviewSizeForSize(parameters.getSupportedPreviewSizes(), bestPicSize.width, bestPicSize.height);
			parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
		}

			
		previewCamera.setParameters(parameters);
		setCameraDisplayOrientation(previewCamera);
		// When a captured picture is on screen, the preview is left stopped and the image stays
		// visible.
		if (imageData==null) {
			if (previewCallback.getImagePreview()!=null) {
				previewCallback.getImagePreview().setVisibility(View.GONE);
			}
			surfaceView.setVisibility(View.VISIBLE);
			previewCamera.startPreview();
			cameraCurrentlyPreviewing=true;
		}
	}
	/**
	 * Any angle other than 90, 180 or 270 maps to ROTATION_0.
	 */
	public int angleToRotation(int angle) {
	    switch(angle){
	    case 90:
	        return Surface.ROTATION_90;
	    case 180:
	        return Surface.ROTATION_180;
	    case 270:
	        return Surface.ROTATION_270;
	    }
		return Surface.ROTATION_0;	
	}
	
    public int rotationToAngle(int angle) {
	    switch(angle){
	    case Surface.ROTATION_90:
	        return 90;
	    case Surface.ROTATION_180:
	        return 180;
	    case Surface.ROTATION_270:
	        return 270;
	    }
		return 0;
    }

    public int getImageOrientationAngle() {
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
		return getCameraRotationAngle(SDK_INT);
    }
	
	public int getImageOrientationRotation() {
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
		return angleToRotation(getCameraRotationAngle(SDK_INT));
	}
	
	/**
	 * Turns the display rotation into degrees, using getRotation above SDK 7 and getOrientation
	 * otherwise. It subtracts that from the mounting angle of camera 0, which is read on SDK 9 and
	 * up and defaults to 90. For a camera at 90 degrees, display rotation 90 gives 0 and rotation
	 * 270 gives (90 - 270 + 360) % 360 = 180.
	 */
	private int getCameraRotationAngle(int sdkVer) {
		int rotation=0;
		int angle=0;
		android.content.res.Configuration config = getResources().getConfiguration();
		if (sdkVer>7) {
			rotation=this.rotationToAngle(ReactorController.reactorController.rootActivity.getWindowManager().getDefaultDisplay().getRotation());
		}
		else {
	        rotation=this.rotationToAngle(ReactorController.reactorController.rootActivity.getWindowManager().getDefaultDisplay().getOrientation());
		}
		
		Console.println("getCameraRotationAngle() SDK_VERSION="+sdkVer+" resources.config.orientation="+config.orientation+" display_rotation="+rotation);
		angle = 90;
		if  (sdkVer>=9) {
			try {
				// camera mounting orientation, falls back to 90 degrees
			     android.hardware.Camera.CameraInfo info =
				        new android.hardware.Camera.CameraInfo();
			     android.hardware.Camera.getCameraInfo(0, info);
			     Console.println("CameraInfo facing="+info.facing+" orientation="+info.orientation);
			     angle = info.orientation;
			} catch (Throwable t) {
				Console.println("Can't get CameraInfo "+t.getMessage());
			}
		} 
		int compensation=rotation;
		// On one specific device model, a landscape configuration that still reports rotation 0 is
		// treated as rotated by 90 degrees.
		if (android.os.Build.MODEL.equals("HTC ChaCha A810e") && rotation==0 && config.orientation==Configuration.ORIENTATION_LANDSCAPE) {
			compensation=rotation+90;
		}
		return (angle - compensation + 360) % 360;
	}

	public void setCameraDisplayOrientation(android.hardware.Camera camera) {
		int SDK_INT = android.os.Build.VERSION.SDK_INT;

		// Callers that need the orientation applied must stop the preview and clear this flag
		// first, as restartCamera and the surface view do.
		if (cameraCurrentlyPreviewing) {
			Console.println("cannot set display orientation while previewing");
			return;
		}

		try {
			camera.setDisplayOrientation(getCameraRotationAngle(SDK_INT));
		} catch (Throwable t) {
			Console.println("Could not get rotation", t);
		}
	}
	
	public void captureImage() {
		previewCamera.takePicture(null, null, this);
	}
	public byte[] getImageData() {
		return this.imageData;
	}
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The surface is hidden and the captured bitmap, scaled and rotated by the controller, is
		// shown in its place before the controller receives the raw data.
		this.previewCamera.stopPreview();
		Console.println("Picture data: "+data.length);
		this.imageData = data;
		surfaceView.setVisibility(GONE);
		previewCallback.getImagePreview().setImageBitmap(this.previewCallback.createScaledRotatedBitmap(data));
		previewCallback.getImagePreview().setVisibility(VISIBLE);
		previewCallback.onPictureTaken(data, camera);
	}
	
	/**
	 * Shows the live surface again and restarts the preview with a freshly applied orientation, or
	 * reopens the camera if it was released. Clearing imageData at the end lets later surface
	 * changes start the preview again.
	 */
	public void restartCamera() {
		if (previewCallback!=null && surfaceView!=null) {
			previewCallback.getImagePreview().setVisibility(GONE);
			surfaceView.setVisibility(VISIBLE);
		}
		if (previewCamera!=null) {
			previewCamera.stopPreview();
			cameraCurrentlyPreviewing=false;
			this.setCameraDisplayOrientation(previewCamera);
			previewCamera.startPreview();	
			cameraCurrentlyPreviewing=true;
		} else {
			this.startCamera();
			previewCallback.getImagePreview().setVisibility(GONE);
			surfaceView.setVisibility(VISIBLE);
		}
		this.imageData=null;
	}

	@Override
	public Camera getPreviewCamera() {
		return previewCamera;
	}

	@Override
	public boolean isCameraOpen() {
		return this.cameraCurrentlyOpen;
	}

	@Override
	public int getPreviewFormat() {
		return this.previewFormat;
	}

	@Override
	public String getPreviewFormatString() {
		return this.previewFormatString;
	}
}
