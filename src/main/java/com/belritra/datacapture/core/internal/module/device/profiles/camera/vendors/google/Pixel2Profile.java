/*
 * Single shared camera profile for the model "pixel 2" that reports autofocus as supported;
 * anything it does not override comes from CameraProfile.
 */
package com.belritra.datacapture.core.internal.module.device.profiles.camera.vendors.google;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.standard.CameraProfile;

public final class Pixel2Profile extends CameraProfile {

  public static final Pixel2Profile INSTANCE = new Pixel2Profile();

  public static final String MODEL_NAME = "pixel 2";

  public static final boolean SUPPORTED = true;

  @Override
  public String getModelName() {
    return MODEL_NAME;
  }

  @Override
  public boolean isAutoFocusSupported() {
    return SUPPORTED;
  }
}
