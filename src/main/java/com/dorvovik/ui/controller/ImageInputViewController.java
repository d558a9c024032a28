/*
 * Lets the user take a photo with the device camera, then upload it or save it into a stored form.
 * The view puts a camera preview beside or over a hidden ImageView, falling back to a landscape
 * preview, then to a text notice, when building it throws. Command buttons switch between two
 * states: setupCommands and newImage give the before-capture set, onPictureTaken the after-capture
 * set. The "show-after-capture" property, when present, names the comma-separated buttons to
 * toggle in place of upload and new. Image bytes come from the preview through
 * getProcessedImageData, which shrinks, rotates and re-encodes them for uploadImage,
 * getAnswerPacket and the saveform macro. The camera is restarted on viewWillAppear and stopped on
 * viewWillDisappear when useCamera is set.
 */
package com.dorvovik.ui.controller;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovik.Console;
import com.dorvovik.FormFileStore;
import com.dorvovik.Script;
import com.dorvovik.content.ImageInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.CameraPreview;
import com.dorvovik.ui.CameraPreviewInterface;
import com.dorvovik.ui.CameraPreviewLandscape;

import java.io.ByteArrayOutputStream;

public class ImageInputViewController extends Re4ctorViewController implements InputViewController
{
	/**
	 * Comma-separated command names to show after a capture; when absent, the upload and new
	 * buttons play that part.
	 */
	public static final String PROPERTY_SHOW_AFTER_CAPTURE = "show-after-capture";
	/**
	 * Target that onPictureTaken invokes after each capture, for example "__upload" to send the
	 * photo at once.
	 */
	public static final String PROPERTY_ON_CAPTURE_TARGET = "on-capture-target";
	
	/**
	 * Set by createContentView to whichever preview it built; restart, stop, capture and image
	 * bytes all go through it.
	 */
	CameraPreviewInterface cameraPreviewInterface;
	private ImageInputCallback imageCallback = null;
	/**
	 * Gates the camera restart in viewWillAppear and the stop in viewWillDisappear.
	 */
	private boolean useCamera = true;

	/**
	 * Starts hidden next to the camera preview and is handed out by getImagePreview.
	 */
	ImageView imagePreview;
	
	public void setImageInputCallback(ImageInputCallback callback)
	{
		imageCallback = callback;
	}
	@Override
	public View createContentView() {
	    try {
	        // With an inline title, the image and the preview are stacked in one FrameLayout below
	        // the title.
	        if (hasInlineTitle()) {
	            LinearLayout layout = new LinearLayout(getContext());
	            layout.setOrientation(LinearLayout.VERTICAL);
	            CameraPreview cp = new CameraPreview(getContext(),this);
	            cameraPreviewInterface = cp;
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
	            FrameLayout frame = new FrameLayout(getContext());
	            imagePreview = new ImageView(getContext());
	            imagePreview.setVisibility(View.GONE);
	            frame.addView(imagePreview,params);
	            frame.addView(cp,params);
	            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	            layout.addView(createInlineTitleView(),titleParams);          
	            layout.addView(frame);
	            return layout;          
	        } else {
	            // Without a title, both views go into a LinearLayout of default horizontal
	            // orientation, each asking for full size.
	            LinearLayout layout = new LinearLayout(getContext());
	            CameraPreview cp = new CameraPreview(getContext(), this);
	            cameraPreviewInterface = cp;
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	            imagePreview = new ImageView(getContext());
	            imagePreview.setVisibility(View.GONE);
	            layout.addView(imagePreview,params);
	            layout.addView(cp,params);
	            return layout;
	        }
	    } catch (Throwable e) {
	        try {
	            CameraPreviewLandscape prev = new CameraPreviewLandscape(getContext(), this);
	            cameraPreviewInterface = prev;
	            return prev;
	        } catch (Throwable e2) {
	            TextView text = new TextView(getContext());
	            text.setText("Camera not supported on this device");
	            return text;
	        }
	    }
	}
	public CameraPreviewInterface getCameraPreview(){
		return cameraPreviewInterface;
	}
	
	public ImageView getImagePreview() {
		return imagePreview;
	}
	public void setUseCamera(Boolean b) {
		useCamera = b;		
	}
	
	public ImageInput getImageInput()
	{
		// Casts the shared content object, so the screen must hold an ImageInput.
		return (ImageInput)contentObject;
	}
	
	@Override
	public void revalidate()
	{
		super.revalidate();
	}
	
	
	
    @Override
    public void viewWillAppear()
    {
    	super.viewWillAppear();
    	// A restart failure is only logged so the screen still appears.
    	try {
    		if (useCamera)
    			getCameraPreview().restartCamera();
    	} catch (Throwable t) { Console.println("Could not restart camera", t); }
    }
    
    @Override
    public void viewDidAppear()
    {
    	Console.println("viewDidAppear " + this);
    	super.viewDidAppear();
    	
    }
    
    public void startCamera() {
    	Console.println("starting camera");
    }
    
    public void stopCamera() {
		Console.println("stopping camera");
    	try { 
			getCameraPreview().stopCamera();
    	} catch (Throwable t) { Console.println("Could not stop camera", t); }
    }
    
    @Override
    public void viewWillDisappear()
    {
    	Console.println("Image input viewWillDisappear");
    	// stop camera preview
    	if (useCamera)
    		stopCamera();
    	super.viewWillDisappear();
    }
    
	@Override
	public void setupCommands()
	{
		super.setupCommands();
		// Sets the before-capture state. Names are split on commas without trimming, so "a, b"
		// looks up " b".
		String btnNames = contentObject.getProperty(PROPERTY_SHOW_AFTER_CAPTURE);
		if (btnNames == null) {
	    	Button uploadButton = getUploadButton();
	    	if (uploadButton != null) uploadButton.setVisibility(View.GONE);
	    	Button newButton = getNewButton();
	    	if (newButton != null) newButton.setVisibility(View.GONE);
		} else {
			String[] names = btnNames.split(",");
			for (String btnName : names) {
				Button buttn = getCommandButton(btnName);
				if (buttn != null) buttn.setVisibility(View.GONE);
			}
		}
		
		// The skip button is usable only when the response is optional.
		boolean isOptional = getObject().getBooleanProperty("optional_response", false);
		Button skipButton = getSkipButton();
		if (skipButton != null) {
			if (isOptional) {
				skipButton.setEnabled(true);
				skipButton.setVisibility(View.VISIBLE);
			} else {
				skipButton.setEnabled(false);
				skipButton.setVisibility(View.GONE);
			}
		}
	}
	
	public Button getCaptureButton()
	{
		return super.getCommandButtonContainingTarget("__capture");
	}

	public Button getUploadButton()
	{
		// A command named "upload_cmd" wins over one whose target contains "__upload".
		Button button = getCommandButton("upload_cmd");
		if (button != null)
			return button;
		return super.getCommandButtonContainingTarget("__upload");
	}
	
	public Button getNewButton()
	{
		return super.getCommandButtonContainingTarget("__new");
	}
	
	public Button getSkipButton() {
		return getCommandButton("skip_cmd");
	}
	
	public void captureImage() {
		// Disabling capture, and skip for an optional response, stops a second tap while the
		// preview captures; newImage enables capture again.
		Button captureButton = getCaptureButton();
		if (captureButton != null) {
			captureButton.setEnabled(false);
		}
		
		boolean isOptional = getObject().getBooleanProperty("optional_response", false);
		if (isOptional) {
			Button skipButton = getSkipButton();
			if (skipButton != null) {
				skipButton.setEnabled(false);
			}
		}
		
		try 
		{ 
			getCameraPreview().captureImage();
		} catch (Throwable e) {
			Console.println("Could not capture image from camera", e);
		}
	}
	
	public byte[] getProcessedImageData() {
		// On any failure, including null or undecodable bytes, the preview's bytes are returned
		// untouched, so a null from the preview reaches callers as null; otherwise the result is
		// JPEG at quality 75.
		byte[] data = getCameraPreview().getImageData();
		try {
			// shrink image to fit max-width and max-height
			Bitmap bmp = createScaledRotatedBitmap(data);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 75, os);
			data = os.toByteArray();
			Console.println("new processed image size: " + data.length);
		} catch (Throwable t) {
			// just send image
			Console.println("Could not scale image");
		}
		return data;
	}
	
	public Bitmap createScaledRotatedBitmap(byte[] imageData) {
		// max-height defaults to 400 and max-width to max-height, so by default the image must fit
		// a 400 by 400 box.
		int maxHeight = getImageInput().getPropertyInt("max-height", 400);
		int maxWidth = getImageInput().getPropertyInt("max-width", maxHeight);
		float orientationAngle = getCameraPreview().getImageOrientationAngle();
		
		Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		// An image already inside the box and needing no rotation is returned as decoded.
		if (bmp.getWidth() <= maxWidth && bmp.getHeight() <= maxHeight && orientationAngle == 0)
			return bmp;
		float scaleX = (float)maxWidth / bmp.getWidth();
		float scaleY = (float)maxHeight / bmp.getHeight();
		// The smaller ratio keeps the aspect ratio and the cap at 1 never enlarges: a 1600 by 1200
		// photo in a 400 box scales by 0.25 to 400 by 300, and a 90 degree angle then makes it 300
		// by 400.
		float scale = Math.min(scaleX, scaleY);
		if (scale > 1)
			scale = 1f;
		
		Matrix m = new Matrix();
		// Scaling then rotating in one matrix lets createBitmap do both in a single filtered pass.
		m.postScale(scale, scale);
		m.postRotate(orientationAngle);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}
	
	public void uploadImage()
	{
		// The upload button stays disabled after sending; newImage enables it again when
		// show-after-capture is absent. Send errors are only logged.
		Button uploadButton = getUploadButton();
		if (uploadButton != null) uploadButton.setEnabled(false);
		
		try
		{
			byte[] data = getProcessedImageData();			
			
			if (data != null) 
				reactorSection.sendAnswer(getImageInput(), data, "image/jpeg"); 
		} catch (Throwable e) {
			Console.println("Could not upload image data", e);
		}
	}
	
	public void newImage()
	{
		// Returns to the before-capture state; unlike setupCommands it also re-enables buttons and
		// shows capture.
		String btnNames = contentObject.getProperty(PROPERTY_SHOW_AFTER_CAPTURE);
		if (btnNames == null) {
	    	Button uploadButton = getUploadButton();
	    	if (uploadButton != null) {
	    		uploadButton.setEnabled(true);
	    		uploadButton.setVisibility(View.GONE);
	    	}
	    	Button captureButton = getCaptureButton();
	    	if (captureButton != null) {
	    		captureButton.setEnabled(true);
	    		captureButton.setVisibility(View.VISIBLE);
	    	}
	    	Button newButton = getNewButton();
	    	if (newButton != null) {
	    		newButton.setEnabled(true);
	    		newButton.setVisibility(View.GONE);
	    	}
		} else {
			// Listed buttons are disabled as well as hidden; onPictureTaken brings them back.
			String[] names = btnNames.split(",");
			for (String btnName : names) {
				Button buttn = getCommandButton(btnName);
				if (buttn != null) {
					buttn.setEnabled(false);
					buttn.setVisibility(View.GONE);
				}
			}
			Button captureButton = getCaptureButton();
	    	if (captureButton != null) {
	    		captureButton.setEnabled(true);
	    		captureButton.setVisibility(View.VISIBLE);
	    	}
	    	
	    	boolean isOptional = getObject().getBooleanProperty("optional_response", false);
			Button skipButton = getSkipButton();
			if (skipButton != null) {
				if (isOptional) {
					skipButton.setEnabled(true);
					skipButton.setVisibility(View.VISIBLE);
				} else {
					skipButton.setEnabled(false);
					skipButton.setVisibility(View.GONE);
				}
			}
		}
    	// The preview restarts so the next capture can begin.
    	getCameraPreview().restartCamera();
	}

	@Override
	public void invokeTarget(String target)
	{
		// Targets match by prefix, so "__captureX" captures as well.
		if (target.startsWith("__capture"))
		{
			captureImage();
		} else if (target.startsWith("__upload"))
		{
			uploadImage();
		} 
		else if (target.startsWith("__new"))
		{
			newImage();
		}
		else if (Script.isMacro(target, "saveform"))
		{			
			// Taken before the image is processed, so ClientStartTime marks when saving began.
			long clientStart = System.currentTimeMillis();
			AnswerPacket answerPacket = getAnswerPacket();
			if (answerPacket == null) {
				Console.println("No image data to save");
				return;
			}
			
			ReactorPacket[] packets;
			// FormSaveId is added only when a form save id is positive; the image answer always
			// comes last.
			if(FormViewController.formSaveId > 0)
			{
				packets = new ReactorPacket[]{
						new AnswerPacket(getSection().getId(), "ClientStartTime", Long.toString(clientStart)),
						new AnswerPacket(getSection().getId(), "FormSaveId", Long.toString(FormViewController.formSaveId)),
						answerPacket};
			}
			else{
				packets = new ReactorPacket[]{
						new AnswerPacket(getSection().getId(), "ClientStartTime", Long.toString(clientStart)),						
						answerPacket};
			}
						
			// The batch is wrapped in one answer under the image's answer id and handed to
			// FormFileStore with the same start time.
			AnswerPacket finalPacket=new AnswerPacket(getSection().getId(), answerPacket.answerId, packets);			

			FormFileStore.saveForm(finalPacket, clientStart);
		}else
			super.invokeTarget(target);
	}
	
	public void onPictureTaken(byte[] data, Camera camera) {
		// Moves to the after-capture state: the upload and new buttons, or the listed ones, are
		// shown and enabled, and capture is hidden.
		String btnNames = contentObject.getProperty(PROPERTY_SHOW_AFTER_CAPTURE);
		if (btnNames == null) {
			Button uploadButton = getUploadButton();
			if (uploadButton != null) {
				uploadButton.setEnabled(true);
				uploadButton.setVisibility(View.VISIBLE);
			}
	    	Button newButton = getNewButton();
	    	if (newButton != null) {
	    		newButton.setEnabled(true);
	    		newButton.setVisibility(View.VISIBLE);
	    	}
		} else {
			String[] names = btnNames.split(",");
			for (String btnName : names) {
				Button buttn = getCommandButton(btnName);
				if (buttn != null) {
					buttn.setEnabled(true);
					buttn.setVisibility(View.VISIBLE);
				}
			}
			// Skip is hidden only when buttons are listed; without the property it keeps its
			// state.
			Button skipButton = getSkipButton();
			if (skipButton != null) {
				skipButton.setEnabled(false);
				skipButton.setVisibility(View.GONE);
			}
		}
		
		Button captureButton = getCaptureButton();
		if (captureButton != null) {
			captureButton.setVisibility(View.GONE);
		}
		// The callback runs before the on-capture target, so it already sees the after-capture
		// buttons.
		if (imageCallback != null)
			imageCallback.onPictureTaken(this);
		String onCaptureTarget = contentObject.getProperty(PROPERTY_ON_CAPTURE_TARGET);
		if (onCaptureTarget != null) {
			// Going through invokeTarget lets the target be a built-in such as "__upload" or any
			// target the superclass handles.
			invokeTarget(onCaptureTarget);
		}
	}
	
	// From InputViewController
	@Override
	public void setInitialValueFromAnswerPacket(AnswerPacket ap)
	{
		
	}
	
	@Override
	public boolean validateAnswer(boolean saveChanges)
	{
		return true;
	}
	
	@Override
	public AnswerPacket getAnswerPacket()
	{
		// Null when the preview holds no image, which the saveform branch checks before building
		// packets.
		byte[] bytes = getProcessedImageData();
		if (bytes == null) return null;
		return new AnswerPacket(31, 
				getSection().getId(), 
				getObject().getObjectId(), 
				bytes, "image/jpeg");
	}
	
	public void onCameraSurfaceViewSizeChanged(int surface, int format, int width, int height) {
		
	}
	public void onConfigurationChanged(Configuration newConfig)
	{
	}
}
