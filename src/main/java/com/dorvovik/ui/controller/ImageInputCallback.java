package com.dorvovik.ui.controller;

/**
 * Told when the image input screen has taken a picture, after its buttons switched to the
 * after-capture state.
 */
public interface ImageInputCallback {
	void onPictureTaken(ImageInputViewController controller);
}
