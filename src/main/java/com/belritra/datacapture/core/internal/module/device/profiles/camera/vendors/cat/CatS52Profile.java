/*
 * Single shared camera profile for the model name "s52"; it overrides only the model name, so
 * every other setting comes from SimpleCameraProfile.
 */
package com.belritra.datacapture.core.internal.module.device.profiles.camera.vendors.cat;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.standard.SimpleCameraProfile;

public final class CatS52Profile extends SimpleCameraProfile {

  public static final CatS52Profile INSTANCE = new CatS52Profile();

  public static final String MODEL_NAME = "s52";

  @Override
  public String getModelName() {
    return MODEL_NAME;
  }
}
