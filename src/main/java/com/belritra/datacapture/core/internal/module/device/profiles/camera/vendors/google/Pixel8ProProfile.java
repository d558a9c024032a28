/*
 * Single shared camera profile for the model "Pixel 8 Pro" that always returns the forced
 * continuous native focus strategy; every other setting it does not override comes from
 * CameraProfile.
 */
package com.belritra.datacapture.core.internal.module.device.profiles.camera.vendors.google;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.standard.CameraProfile;
import com.belritra.datacapture.core.internal.module.source.NativeFocusStrategy;

public final class Pixel8ProProfile extends CameraProfile {

  public static final Pixel8ProProfile INSTANCE = new Pixel8ProProfile();

  public static final String MODEL_NAME = "Pixel 8 Pro";

  @Override
  public String getModelName() {
    return MODEL_NAME;
  }

  @Override
  public NativeFocusStrategy getFocusStrategy() {
    return NativeFocusStrategy.FORCE_CONTINUOUS;
  }
}
