/*
 * Single shared camera profile for the model "s60" that reports autofocus as supported; anything
 * it does not override comes from CameraProfile.
 */
package com.belritra.datacapture.core.internal.module.device.profiles.camera.vendors.cat;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.standard.CameraProfile;

public final class CatS60Profile extends CameraProfile {

  public static final CatS60Profile INSTANCE = new CatS60Profile();

  public static final String MODEL_NAME = "s60";

  /**
   * Value returned by isAutoFocusSupported.
   */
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
