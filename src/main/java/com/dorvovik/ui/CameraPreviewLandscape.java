/*
 * Offers a simpler camera preview with the same interface. It sets the preview size straight from
 * the surface dimensions, uses a fixed 400x300 picture size and always reports an orientation of
 * 0. The camera is opened in the constructor and released when the surface is destroyed.
 * surfaceChanged applies parameters and starts the preview. A captured picture is stored and
 * passed to the controller without changing what the view shows.
 */
package com.dorvovik.ui;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovik.Console;
import com.dorvovik.ui.controller.ImageInputViewController;

public class CameraPreviewLandscape extends ViewGroup implements SurfaceHolder.Callback, PictureCallback, CameraPreviewInterface{
    SurfaceView surfaceView;
    Camera previewCamera;
    byte []imageData;
    boolean cameraCurrentlyOpen=false;
    /**
     * Receives each captured picture through onPictureTaken.
     */
    private ImageInputViewController previewCallback;
    
	public CameraPreviewLandscape(Context context, ImageInputViewController previewCallback){
		super(context);
		this.previewCallback=previewCallback;
		surfaceView = new CameraSurfaceView(getContext());
		final SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		addView(surfaceView);
		startCamera();
	}
	
	public class CameraSurfaceView extends SurfaceView {

		public CameraSurfaceView(Context ctx) {
			super(ctx);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			Console.println("Surface onSizeChanged: "+w+"x"+h+" "+oldw+"x"+oldh);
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
			// Each ratio divides a dimension by itself, so the scale is 1 and the child fills the
			// whole view with no border.
			float widthToHeightRatio = Math.min(((float)width)/previewWidth, ((float)height)/previewHeight);
			
			int childWidth=(int)(widthToHeightRatio*width);
			int widthBorderSide=(previewWidth-childWidth)/2;
			int childHeight=(int)(widthToHeightRatio*height);
			int heightBorderSide=(previewHeight-childHeight)/2;
			child.layout(widthBorderSide,heightBorderSide,childWidth+widthBorderSide,childHeight+heightBorderSide);
		}
	}
	
	/**
	 * Opens only once; a failure is logged and leaves previewCamera null, so the surface callbacks
	 * that use it end up in their own catch blocks.
	 */
	public void startCamera() {
		try {
			if ( previewCamera == null ) {
				Console.println("Opening camera");
				previewCamera = Camera.open();
				requestLayout();
				cameraCurrentlyOpen=true;
			}
		}
		catch (Throwable t) {
			Console.println("Could not open camera", t);
		}
	}
	
	public void stopCamera() {
		// The flag is cleared before the release attempt, so the camera reads as closed even if
		// stopping throws.
		cameraCurrentlyOpen=false;
		try {
			if ( previewCamera != null ) {
				previewCamera.stopPreview();
				previewCamera.release();
			}
			previewCamera = null;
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
		// The preview size asked for is exactly the surface size, and the picture size is fixed at
		// 400x300.
		parameters.setPreviewSize(w,h);
		parameters.setPictureSize(400, 300);
		requestLayout();
		// If the camera rejects these parameters it keeps its previous ones, and the preview is
		// started anyway.
		try {
			previewCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			Console.println("Could not set camera parameters, keeping current ones", e);
		}
		
		previewCamera.startPreview();
	}
    /**
     * Always 0, since this variant applies no rotation to preview or picture.
     */
    public int getImageOrientationAngle() {
    	return 0;
    }
    
	public int getImageOrientationRotation() {
		return 0;
	}
	
	public void captureImage() {
		previewCamera.takePicture(null, null, this);
	}
	public byte[] getImageData() {
		return this.imageData;
		
	}
	/**
	 * Unlike the portrait preview, this leaves the live surface visible and does not stop the
	 * preview itself.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		Console.println("Picture data: "+data.length);
		this.imageData = data;
		previewCallback.onPictureTaken(data, camera);
	}
	
	/**
	 * Only resumes the preview, does not clear imageData and does not reopen a released camera.
	 */
	public void restartCamera() {
		if (previewCamera!=null) {
			previewCamera.startPreview();	
		}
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
