/*
 * Shows one section bitmap in an ImageView driven by a Matrix and lets the user drag it and
 * pinch-zoom it between limits read from the content object's XML. Each layout pass of the image
 * view calls initializeImageLayout, which measures frame and image, computes the minimum scale and
 * clamps the position. onTouch changes the shared matrix by rebuilding it from savedMatrix, the
 * snapshot taken when a gesture starts, with mode recording whether a drag or a pinch is under
 * way. relocateImage runs after layouts and when fingers lift, pulling the image back so no gap
 * shows inside the frame.
 */
package com.dorvovik.ui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvovik.Console;
import com.dorvovik.content.XmlObject;
import com.dorvovik.content.ZoomableImageItem;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ZoomableImageViewController extends Re4ctorViewController implements View.OnTouchListener {
	
	float frameWidth;
	float frameHeight;
	float imageWidth;
	float imageHeight;
	float max_zoom_scale;
	float min_zoom_scale;
	int min_zoom_mode; // 0 = custom, 1 = fill viewport (may overlap), 2 = fit viewport (maybe smaller)
	
    private LinearLayout imageLayout;
    /**
     * Overriding onLayout means every layout, including size changes, recomputes the minimum scale
     * and repositions the image.
     */
    final ImageView iv = new ImageView(getContext()) { 

    	protected void onLayout(boolean changed, int left, int top, int right, int bottom) { 
    		super.onLayout(changed,left,top,right,bottom); 
    		
    		initializeImageLayout();
    	}
    };
    
    //Private class used to get pointers from events, containing methods for this part
    private class MotionCoordinates {
        /**
         * Both helpers read pointers 0 and 1, so they need an event with at least two pointers.
         */
        public float getSpacing(MotionEvent event) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }
        public PointF getMidPoint(MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            return new PointF(x / 2, y / 2);
        }
    }

    private MotionCoordinates motion_coords = null;
    
    /**
     * Each move restores savedMatrix before applying the total offset or scale since the gesture
     * began, so changes don't pile up from one event to the next.
     */
    Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	boolean isImageInitialized = false;
	
	PointF start = new PointF();
	PointF mid = new PointF();
	
	float oldDist = 1f;
	/**
	 * Stays -1 until the first layout sets a real minimum.
	 */
	float current_min_scale = -1f;

	public View createContentView() {
		motion_coords = new MotionCoordinates();
		
    	Context context = getContext();
        imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(LinearLayout.VERTICAL);
        
        ZoomableImageItem zoomable = new ZoomableImageItem(contentObject.objectId);
        // On a parse failure the bare view is returned without a bitmap or touch listener, and
        // initializeImageLayout then returns early because there is no drawable.
        try {
			zoomable.parseMapXML((XmlObject)contentObject);
			min_zoom_mode  = zoomable.getMinZoomMode();
			min_zoom_scale = zoomable.getMinZoomLevel();
			max_zoom_scale = zoomable.getMaxZoomLevel();
			
		} catch (XmlPullParserException e) {
			Console.println("Failed to parse ZoomableImageItem");
			return iv;
		} catch (IOException e) {
			Console.println("IOException while trying to parse ZoomableImageItem");
			return iv;
		}
        Bitmap bmp = this.getSection().getBitmapImage(zoomable.getImageId());
        iv.setImageBitmap(bmp);
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        iv.setImageMatrix(matrix);
   
        iv.setOnTouchListener(this);
        
        return iv;
	}
	
	private void initializeImageLayout() {
		if (iv.getDrawable() == null) {
			return;
		}
		imageWidth = iv.getDrawable().getIntrinsicWidth();
		imageHeight = iv.getDrawable().getIntrinsicHeight();
		frameWidth = iv.getWidth();
		frameHeight = iv.getHeight();
		
		float minScale = min_zoom_scale;
		
		// For a 1080x1920 frame and a 2000x1000 image, scaleWidth is 0.54 and scaleHeight 1.92;
		// mode 1 picks 1.92 so the image covers the frame, mode 2 picks 0.54 so all of it fits,
		// and mode 0 keeps the XML value.
		float scaleWidth = frameWidth / imageWidth;
		float scaleHeight = frameHeight / imageHeight;
		
		if (min_zoom_mode == 1) {
			minScale = Math.max(scaleWidth, scaleHeight);
		} else if (min_zoom_mode == 2) {
			minScale = Math.min(scaleWidth, scaleHeight);
		}
		
		// The scale is reset on the first layout or when the user is still at the old minimum; a
		// zoomed-in view keeps its scale while the minimum is updated.
		if (!isImageInitialized || getCurrentScale() == current_min_scale) {
			matrix.setScale(minScale, minScale);
			isImageInitialized = true;
		}
		
		current_min_scale = minScale;

		//Keep the image positioned within the frame
		this.relocateImage();
		iv.setImageMatrix(matrix);
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		   ImageView view = (ImageView) v;
		   view.setScaleType(ImageView.ScaleType.MATRIX);
		   float scale;
		   
		   // Masking removes the pointer index bits so pointer down and up events of any finger
		   // match these cases.
		   switch (event.getAction() & MotionEvent.ACTION_MASK) {
		      case MotionEvent.ACTION_DOWN: //single finger down
			     savedMatrix.set(matrix);
			     start.set(event.getX(), event.getY());
			     mode = DRAG;
			     break;
		      case MotionEvent.ACTION_UP: //single finger lifted
		      case MotionEvent.ACTION_POINTER_UP: //two finger lifted
			     //Keep the image positioned within the frame
			     this.relocateImage();
		    	 mode = NONE;
			     break;
		      case MotionEvent.ACTION_POINTER_DOWN: //first and second finger down
			     oldDist = spacing(event);
			     // Two fingers 5 pixels apart or closer don't start a zoom, and mode keeps its
			     // previous value.
			     if (oldDist > 5f) {
			        savedMatrix.set(matrix);
			        midPoint(mid, event);
			        mode = ZOOM;
			     }
			     break;
		      case MotionEvent.ACTION_MOVE:
			     if (mode == DRAG) { //movement of first finger
			        matrix.set(savedMatrix);
			        //limit the drag to the left side
			        if (view.getLeft() >= -392){
			           matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			        }
			     }
			     else if (mode == ZOOM) { //pinch zooming
			        float newDist = spacing(event);
			        if (newDist > 5f) {
			           matrix.set(savedMatrix);
			           // getCurrentScale runs after the reset to savedMatrix, so it gives the
			           // scale at gesture start; at start 1.0 with minimum 0.5, a ratio of 0.4
			           // would give 0.4, so scale becomes 0.5 / 1.0 = 0.5 and the result sits
			           // exactly at the minimum.
			           scale = (newDist / oldDist);
			           
			           //To set a limit on how much a user can zoom out or in
			           if (getCurrentScale() * scale < current_min_scale) {
			        	  scale = current_min_scale / getCurrentScale(); 
			           } else if (getCurrentScale() * scale > max_zoom_scale) {
			              scale = max_zoom_scale / getCurrentScale();
			           }
			           
			           matrix.postScale(scale, scale, mid.x, mid.y);
			        }
			     }
			     break;
		   }
		   view.setImageMatrix(matrix);
		   return true; //indicate event was handled
		}
	
	private float getCurrentScale() {
    	// Only MSCALE_X is read, because every scale applied to this matrix is uniform, so X and Y
    	// scales match.
    	float[] matrixVals = new float[9];
    	matrix.getValues(matrixVals);
    	return matrixVals[Matrix.MSCALE_X];
    }
    
    //Used to get the distance between two pointers from a motion event
    private float spacing(MotionEvent event) {
        // Before createContentView sets motion_coords, spacing returns 1 and midPoint uses the
        // view's center.
        if(motion_coords != null) {
        	return motion_coords.getSpacing(event);
        } else {
        	return 1f;
        }
    }
    
    //Used to get the midpoint between two pointers from a motion event
    private void midPoint(PointF point, MotionEvent event) {
    	if(motion_coords != null) {
    		point.set(motion_coords.getMidPoint(event));
    	} else {
    		point.set(iv.getWidth()/2, iv.getHeight()/2);
    	}
    }
    
    private void relocateImage() {
    	float[] matrixVals = new float[9];
		matrix.getValues(matrixVals);
		
		//Get the dimensions of the current zoom and current location
		float currentX = matrixVals[Matrix.MTRANS_X];
		float currentY = matrixVals[Matrix.MTRANS_Y];
		float scaledImageWidth = imageWidth * getCurrentScale();
		float scaledImageHeight = imageHeight * getCurrentScale();
		
		//Move the picture back towards the top and left
		if (currentX > 0){
			currentX = 0;
		}
		if (currentY > 0){
			currentY = 0;
		}
		
		//Move the picture back into view when it is too small to cover the previous location
		if (currentX + scaledImageWidth < frameWidth){
		    if (scaledImageWidth <= frameWidth ){
		        currentX = frameWidth/2 - scaledImageWidth/2;
		    }
		    else { currentX = frameWidth - scaledImageWidth; }
		}
		if (currentY + scaledImageHeight < frameHeight){
		    if (scaledImageHeight <= frameHeight ){
		        currentY = frameHeight/2 - scaledImageHeight/2;
		    }
		    else { currentY = frameHeight - scaledImageHeight; }
		}
		
		// postTranslate adds to the existing offset, so only the difference between the target and
		// current position is applied.
		float matrixX = currentX - matrixVals[Matrix.MTRANS_X];
		float matrixY = currentY - matrixVals[Matrix.MTRANS_Y];
		matrix.postTranslate(matrixX, matrixY);
    }
}
