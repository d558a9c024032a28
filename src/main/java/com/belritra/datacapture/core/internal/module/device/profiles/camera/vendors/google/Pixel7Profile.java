/*
 * Single shared camera profile for the model "Pixel 7" that reports zoom as supported; anything it
 * does not override comes from CameraProfile.
 */
package com.belritra.datacapture.core.internal.module.device.profiles.camera.vendors.google;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.standard.CameraProfile;

public final class Pixel7Profile extends CameraProfile {

  public static final Pixel7Profile INSTANCE = new Pixel7Profile();

  public static final String MODEL_NAME = "Pixel 7";

  public static final boolean SUPPORTED = true;

  @Override
  public String getModelName() {
    return MODEL_NAME;
  }

  @Override
  public boolean isZoomSupported() {
    return SUPPORTED;
  }
}
