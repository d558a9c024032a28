/*
 * Shows a live camera preview inside a ViewGroup whose only child is a SurfaceView, and captures a
 * JPEG still from it. The camera is opened in the constructor and again in surfaceCreated, where
 * startCamera returns early if a camera is already held. surfaceChanged then sets the picture and
 * preview sizes and starts the preview, and surfaceDestroyed releases the camera. Layout gives the
 * child the full width at the preview's aspect ratio and centers it vertically on the screen.
 * After a capture the surface is hidden and the callback's image view shows the picture until
 * restartCamera resumes the preview.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.drabevan.say.ui.interfaces.SayUICameraPreviewCallback;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.dorvovik.Console;

import java.util.List;

/** A simple wrapper around a Camera and a SurfaceView that renders a 
 * centered preview of the Camera to the surface. */
public class SayUICameraPreview extends ViewGroup 
  implements SurfaceHolder.Callback, Camera.PictureCallback {
  
  /**
   * Supplies the image view shown after capture, and receives configuration, size and picture
   * events.
   */
  private SayUICameraPreviewCallback previewCallback;
  /**
   * Gives access to the root activity, whose display rotation feeds getCameraRotationAngle.
   */
  private SayUIInterface model;
    
  SurfaceView surfaceView;
  
  public Camera previewCamera;
  /**
   * Filled by startCamera; onLayout reads the camera's preview size only once this is non-null.
   */
  List<Camera.Size> availableSizes = null; 
  /**
   * Chosen in startCamera and applied again as both preview and picture basis in
   * surfaceChangedInternal.
   */
  Camera.Size previewSize = null;


  /**
   * Captured from the camera parameters in surfaceChangedInternal and only returned by the getters
   * below.
   */
  private int previewFormat;
  private String previewFormatString;


  /**
   * Non-null while a captured picture is on display; in that state neither surfaceChangedInternal
   * nor the surface view's onSizeChanged restarts the preview, and restartCamera clears it.
   */
  byte[] imageData;


  boolean cameraCurrentlyOpen = false;
  /**
   * While true, setCameraDisplayOrientation does nothing, so every caller clears it after
   * stopPreview and before setting the orientation.
   */
  boolean cameraCurrentlyPreviewing = false;
  
  public SayUICameraPreview(Context context, SayUICameraPreviewCallback previewCallback, SayUIInterface model) {
    
    super(context);
    this.previewCallback = previewCallback;
    this.model = model;
    try {
      
      // The inner class reaches this view's callback and camera, so surface resizes can restart
      // the preview.
      surfaceView = new CameraSurfaceView(getContext());
      surfaceView.getHolder().addCallback(this);
      addView(surfaceView);
      
      // Opening here as well as in surfaceCreated is harmless, because startCamera skips the open
      // when previewCamera is already set.
      startCamera();
      
    } catch (Throwable t)  {
      Console.println("Could not start camera", t);
    }
  }
  
  // Picks the size with the smallest summed width and height difference to w x h
  public Size getPreviewSizeForCamera(List<Size> sizes, int w, int h) {

    Camera.Size result = null;

    for (int i=0;i<sizes.size();i++) { 
      Camera.Size size = sizes.get(i);
      Console.println("Available preview size: "+size.width+"x"+size.height); 

      if (result == null) { 
        result = size; 
      } else {
        int absDw    = Math.abs(size.width-w); 
        int absDh    = Math.abs(size.height-h); 

        int absMine    = Math.abs(result.width-w); 
        int absMineH   = Math.abs(result.height-h); 

        if (absDw+absDh < absMine+absMineH) { 
          result = size; 
        }
      }
    }
    Console.println("Best preview size: "+result.width+"x"+result.height); 
    return result;
  }
  
  // Picks the size whose aspect ratio is closest to w / h
  public Size getBestPreviewSizeForCamera(List<Size> sizes, int w, int h) {

    Console.println("Requested: "+w+"x"+h); 

    // For a 1080x1920 portrait screen this is 0.5625, so landscape sizes such as 1920x1080 (1.78)
    // all differ by about 1.2.
    float suitableAspectRatio = (float)w / (float)h;
    Console.println("suitable aspect ratio:"+suitableAspectRatio); 

    Camera.Size result = null;
    for (int i=0;i<sizes.size();i++) { 
      Camera.Size choice = sizes.get(i);

      Console.println("Available preview size: "+choice.width+"x"+choice.height); 

      if (result == null) { 
        result = choice; 
      } else {
        float ch_aspect_ratio = (float)choice.width / (float)choice.height;
        float my_aspect_ratio = (float)result.width / (float)result.height;

        float diff = Math.abs(suitableAspectRatio-ch_aspect_ratio);
        float my_diff = Math.abs(suitableAspectRatio-my_aspect_ratio);
        Console.println("aspect_ratio:"+ch_aspect_ratio
            +", diff: "+diff
            +", best_diff: "+my_diff); 
        if (diff<my_diff && choice.width<=h) {
          Console.println("selected");
          result=choice;
        } else if (diff==my_diff && choice.width==w) {
          Console.println("selected");
          result=choice;
        }
      }
    }
    Console.println("Best preview size: "+result.width+"x"+result.height); 
    return result;
  }

  /**
   * Forwards configuration and size changes to previewCallback, and restarts the preview on resize
   * so the new display orientation can be applied.
   */
  public class CameraSurfaceView extends SurfaceView {
    public CameraSurfaceView(Context context) { super(context); }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
      previewCallback.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      if (previewCamera!=null) {

        // A captured picture is on display, so the preview stays stopped.
        if (imageData != null) {
        } else {
          try {
            // Restart the preview with the current display orientation
            previewCamera.stopPreview();
            cameraCurrentlyPreviewing = false;
            setCameraDisplayOrientation(previewCamera);
            previewCamera.startPreview();
            cameraCurrentlyPreviewing = true;
          } catch (Exception e) { }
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

  /**
   * Lays out the single child at full width and at the preview's aspect ratio, centered on the
   * screen height. For example, a 1080-wide view with a 1920x1080 preview rotated by 90 gives
   * 1080x1920, aspect 1.78, child height 1920; on a 2160-pixel screen the offset is 120, so the
   * child spans (0,120)-(1080,2040).
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {

    Console.println("onLayout1");
    
    // Without camera parameters the view's own size is used, so the child keeps the view's height.
    if (changed && getChildCount() > 0) {

      Console.println("onLayout2");
      
	    Console.println("view dimensions: ("+l+","+t+")-("+r+","+b+")");
      
      final View child = getChildAt(0);

      int width = r - l;
      int height = b - t;

      int previewWidth = width;
      int previewHeight = height;
      
      if (availableSizes != null && previewCamera != null) {
        
        int SDK_VERSION = Build.VERSION.SDK_INT;        
        Camera.Parameters parameters = previewCamera.getParameters();
        
        previewWidth = parameters.getPreviewSize().width;
        previewHeight = parameters.getPreviewSize().height;
        
        try {      
          
          int angle = getCameraRotationAngle(SDK_VERSION);
          // Preview sizes are in the sensor's orientation, so a quarter-turn swaps width and
          // height to match the screen.
          if (angle == 90 || angle == 270) {
            previewWidth = parameters.getPreviewSize().height;
            previewHeight = parameters.getPreviewSize().width;
          }
          
        } catch (Throwable t2) {
          Console.println("Could not get rotation", t2);
        }

      }

      // keep the preview's aspect ratio so it is not stretched
      float aspect_ratio = (float)(previewHeight) / (float)(previewWidth);

      Console.println("aspect ratio:"+aspect_ratio+", preview dim: "+previewWidth+"x"+previewHeight);

      // Height follows from width, and the child may end up taller than this view.
      previewHeight = (int)((float)width * aspect_ratio);
      previewWidth = width;
      
      Console.println("new view dimensions: (0,0)-("+previewWidth+","+previewHeight+")");
      
      DisplayMetrics metrics = new DisplayMetrics();
      WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
      wm.getDefaultDisplay().getMetrics(metrics);

      // The offset uses the whole display height, not this view's height.
      float ratio = metrics.heightPixels / ((float)previewHeight);
      int offset = 0;
      // A preview taller than the screen gets no offset and starts at the top.
      if (ratio > 1) {
        offset = (metrics.heightPixels - previewHeight) / 2;  
      } 

      child.layout(0, offset, previewWidth, previewHeight + offset);   
    }
  }

  /**
   * Opens the default camera and sets its orientation before any preview runs. It picks the
   * preview size by aspect ratio, and falls back to the nearest size by summed difference when
   * that size is not also a supported picture size. It then requests a layout so onLayout sees the
   * new preview dimensions. Failures are logged and leave cameraCurrentlyOpen false.
   */
  public void startCamera() {
    try {
      if (previewCamera==null) {
        Console.println("Opening camera");
        previewCamera = Camera.open();

        setCameraDisplayOrientation(previewCamera);

        availableSizes = previewCamera.getParameters().getSupportedPreviewSizes();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        previewSize = getBestPreviewSizeForCamera(availableSizes, metrics.widthPixels, metrics.heightPixels);
        if (!isPreviewSizeInSupportedPictureSize(previewSize)) {
          previewSize = getPreviewSizeForCamera(availableSizes, metrics.widthPixels, metrics.heightPixels);
        }
        Camera.Parameters parameters = previewCamera.getParameters();
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        previewCamera.setParameters(parameters);

        requestLayout();

        cameraCurrentlyOpen = true;
      }
    } catch (Throwable t)  {
      Console.println("Could not open camera", t);
    }
  }

  /**
   * Needs an open camera and an exact match of both width and height.
   */
  private boolean isPreviewSizeInSupportedPictureSize(final Size previewSize) {
    final List<Size> supportedPictureSizes = previewCamera.getParameters().getSupportedPictureSizes();
    for (final Size size : supportedPictureSizes) {
      if (previewSize.height == size.height && previewSize.width == size.width) {
        return true;
      }
    }
    return false;
  }

  /**
   * The preview is stopped before release. Clearing the reference lets the next startCamera open
   * the camera again, and the flags are reset even when no camera was held.
   */
  public void stopCamera() {
    try {
      if (previewCamera != null) {
        previewCamera.stopPreview();
        previewCamera.release();
      }
      previewCamera = null;

      cameraCurrentlyOpen = false;
      cameraCurrentlyPreviewing = false;

    } catch (Throwable t)  {
      Console.println("Could not stop camera", t);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {

      // Reopens a camera that surfaceDestroyed released. If none can be opened, the exception from
      // setPreviewDisplay is caught and logged below.
      startCamera();

      Console.println("Setting camera preview display");
      
      previewCamera.setPreviewDisplay(holder);
      
    } catch (Throwable t)  {
      Console.println("Could not setPreviewDisplay on camera", t);
    }
    
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

    // Releasing here means returning to the screen reopens the camera through surfaceCreated.
    stopCamera();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    try {
      Console.println("surfaceChanged to "+w+"x"+h);
      
      surfaceChangedInternal(holder, format, w, h);
      
    } catch (Throwable t)  {
      Console.println("Could not perform surfaceChanged", t);
    }
  }

  /**
   * Requires an open camera and a chosen previewSize. It sets JPEG output at quality 75 and uses
   * the preview size as the picture size when supported, otherwise the nearest supported picture
   * size by summed difference. The preview starts only when no captured picture is on display, and
   * the callback's image view is hidden first.
   */
  public void surfaceChangedInternal(SurfaceHolder holder, int format, int w, int h) {

    Console.println("surfaceChanged: "+w+" "+h);
    
    Camera.Parameters parameters = previewCamera.getParameters();

    previewFormat = parameters.getPreviewFormat();
    previewFormatString = parameters.get("preview-format");

    parameters.setJpegQuality(75);
    parameters.setPictureFormat(ImageFormat.JPEG);

    // The picture is taken at the preview size when the camera supports it as a picture size,
    // else at the nearest supported picture size.
    Size pictureSize = previewSize;
    String model = Build.MODEL;
    
    // For example, a 1920x1080 preview absent from the picture sizes might map to 2048x1152
    // (difference 200) rather than 1600x1200 (difference 440).
    Size supportedPictureSize = isPreviewSizeInSupportedPictureSize(pictureSize) ? pictureSize
        : getPreviewSizeForCamera(parameters.getSupportedPictureSizes(), pictureSize.width, pictureSize.height);
    parameters.setPictureSize(supportedPictureSize.width, supportedPictureSize.height);

    requestLayout();
    
    previewSize = pictureSize;

    parameters.setPreviewSize(previewSize.width, previewSize.height);

    previewCamera.setParameters(parameters);
    
    // If a preview is already running from an earlier surfaceChanged, this call leaves the
    // orientation unchanged.
    setCameraDisplayOrientation(previewCamera);
    
    if (imageData == null) {

      if (previewCallback.getImagePreview()!=null) {
        previewCallback.getImagePreview().setVisibility(View.GONE);
      }
      
      surfaceView.setVisibility(View.VISIBLE);
      
      previewCamera.startPreview();

      cameraCurrentlyPreviewing = true;
    }
  }
  
  public int getImageOrientationAngle() {
  	return getCameraRotationAngle(Build.VERSION.SDK_INT);
  }
  
  public int getImageOrientationRotation() {
  	return angleToRotation(getCameraRotationAngle(Build.VERSION.SDK_INT));
  }
  
  /**
   * Starts from the sensor orientation of camera 0, or 90 if that lookup throws, and subtracts the
   * display rotation in degrees. With a sensor of 90, display rotation 0 gives 90, rotation 1
   * gives 0 and rotation 3 gives (90-270+360)%360 = 180. SDK_VERSION is only logged.
   */
  private int getCameraRotationAngle(int SDK_VERSION) {
  
    int rc;
    int configOrientation = getResources().getConfiguration().orientation;
    int display_rotation = rotationToAngle(model.getRootActivity().getWindowManager().getDefaultDisplay().getRotation());
    
    Console.println("getCameraRotationAngle() SDK_VERSION="+SDK_VERSION+
        " resources.config.orientation="+configOrientation+
        " display_rotation="+display_rotation);
    
    int result = 90;
    
    try {
      // android.hardware.Camera.CameraInfo.orientation is degrees that the image in the callback from takePicture() must be rotated to be upright.
      android.hardware.Camera.CameraInfo info =
          new android.hardware.Camera.CameraInfo();
      android.hardware.Camera.getCameraInfo(0, info);

      Console.println("CameraInfo facing="+info.facing+" orientation="+info.orientation);
      result = info.orientation;

    } catch (Throwable t) {
      Console.println("Can't get CameraInfo "+t.getMessage());
    }

    // device-specific adjustment for the HTC ChaCha in landscape
    if (Build.MODEL.equals("HTC ChaCha A810e") && display_rotation==0 && configOrientation==Configuration.ORIENTATION_LANDSCAPE) {
      // With a sensor of 90 this makes the result 0 for that device in landscape.
      display_rotation+=90;
    }
    
    // Adding 360 keeps the value non-negative before the modulo, so the result is always in
    // 0..359.
    rc = (result - display_rotation + 360) % 360;
    return rc;

  }
  
  /**
   * Callers that need a new orientation while previewing must stop the preview and clear
   * cameraCurrentlyPreviewing first, as onSizeChanged and restartCamera do.
   */
  public void setCameraDisplayOrientation(Camera camera) {
  
    int SDK_VERSION = Build.VERSION.SDK_INT;

    // Do not set Display orientation during Preview !!
    if (cameraCurrentlyPreviewing) {
      Console.println("cannot set display orientation while previewing");
      return;
    }

    try {      
      camera.setDisplayOrientation(getCameraRotationAngle(SDK_VERSION));

    } catch (Throwable t) {
      Console.println("Could not get rotation", t);
    }
  }

  public void captureImage() {
    // No shutter or raw callbacks are given, so only the JPEG bytes arrive, in onPictureTaken on
    // this object.
    previewCamera.takePicture(null, null, this);
  }
  
  public byte[] getImageData() {
    return imageData;
  }

  /**
   * Freezes the preview, keeps the JPEG bytes and swaps the surface for the callback's image view
   * showing a scaled, rotated bitmap. The callback is notified last, after the display has
   * switched.
   */
  @Override
  public void onPictureTaken(byte[] imageData, Camera c) {
    previewCamera.stopPreview();
    Console.println("Picture data: "+imageData.length);
    this.imageData = imageData;

    surfaceView.setVisibility(View.GONE);
    previewCallback.getImagePreview().setImageBitmap(previewCallback.createScaledRotatedBitmap(imageData));
    previewCallback.getImagePreview().setVisibility(View.VISIBLE);

    previewCallback.onPictureTaken(imageData, c);
  }


  /**
   * Shows the surface again and either restarts the preview with the current orientation or opens
   * the camera. startCamera alone starts no preview; that happens in surfaceChangedInternal once
   * imageData is null. Clearing imageData last lets later surface changes start the preview again.
   */
  public void restartCamera() {
    if (previewCallback != null) {
      if (surfaceView != null) {
        previewCallback.getImagePreview().setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
      }
    }
    if (previewCamera != null) {
      previewCamera.stopPreview();  
      cameraCurrentlyPreviewing = false;
      setCameraDisplayOrientation(previewCamera);
      previewCamera.startPreview();
      cameraCurrentlyPreviewing = true;
    } else {
      startCamera();
      previewCallback.getImagePreview().setVisibility(View.GONE);
      surfaceView.setVisibility(View.VISIBLE);
    }
    imageData = null;
  }

	public Camera getPreviewCamera() {
		return previewCamera;
	}

	public boolean isCameraOpen() {
		return cameraCurrentlyOpen;
	}

  public int getPreviewFormat() {
    return previewFormat;
  }

  public String getPreviewFormatString() {
    return previewFormatString;
  }

  /**
   * Maps degrees to rotation indices 0 to 3; any other value, including 360 or negatives, gives 0.
   */
  public int angleToRotation(int angle) {
  	switch (angle) {
  	case 90 : return 1;
  	case 180 : return 2;
  	case 270 : return 3;
  	default : return 0;
  	}
  }
  
  /**
   * Inverse of angleToRotation; unknown indices give 0 degrees.
   */
  public int rotationToAngle(int rotation) {
  	switch (rotation) {
  	case 1 : return 90;
  	case 2 : return 180;
  	case 3 : return 270;
  	default : return 0;
  	}
  }
  
}
