package com.dorvovik.ui;

import android.hardware.Camera;

/**
 * What the image input screen needs from a camera preview, whichever orientation it is built
 * for.
 */
public interface CameraPreviewInterface {

	/** Shows the live preview again and forgets the captured picture. */
	void restartCamera();

	void stopCamera();

	/** Takes a picture; the preview calls back the screen's onPictureTaken with the JPEG data. */
	void captureImage();

	/** The JPEG data of the last picture, or null before one is taken. */
	byte[] getImageData();

	/** Degrees the captured picture must be rotated by to appear upright. */
	int getImageOrientationAngle();

	Camera getPreviewCamera();

	boolean isCameraOpen();

	int getPreviewFormat();

	String getPreviewFormatString();
}
