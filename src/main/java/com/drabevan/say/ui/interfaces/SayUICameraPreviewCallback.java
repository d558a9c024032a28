package com.drabevan.say.ui.interfaces;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.widget.ImageView;

/**
 * Receiver of SayUICameraPreview's events: the still shown after a picture is taken, and the
 * size and configuration changes of the preview surface.
 */
public interface SayUICameraPreviewCallback {

    ImageView getImagePreview();
    Bitmap createScaledRotatedBitmap(byte[] imageData);
    void onPictureTaken(byte[] imageData, Camera camera);

    void onConfigurationChanged(Configuration newConfig);
    void onCameraSurfaceViewSizeChanged(int w, int h, int oldw, int oldh);
}
