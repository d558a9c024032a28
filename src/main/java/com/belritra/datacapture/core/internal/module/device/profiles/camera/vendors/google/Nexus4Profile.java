/*
 * Single shared camera profile for the model "nexus 4" whose settings are a copy of the inherited
 * base settings with six values replaced.
 */
package com.belritra.datacapture.core.internal.module.device.profiles.camera.vendors.google;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.CameraProfileSettings;
import com.belritra.datacapture.core.internal.module.device.profiles.camera.standard.CameraProfile;

public final class Nexus4Profile extends CameraProfile {

  public static final Nexus4Profile INSTANCE = new Nexus4Profile();

  public static final String MODEL_NAME = "nexus 4";

  /**
   * Built once at class load and read from INSTANCE, which must stay declared above this field so
   * it is already set here.
   */
  public static final CameraProfileSettings DEFAULT_PROFILE = CameraProfileSettings.copy(INSTANCE.baseSettings,
      false, 0.0F, true, false, 0, 111);

  @Override
  public String getModelName() {
    return MODEL_NAME;
  }

  @Override
  public CameraProfileSettings getCameraSettings() {
    return DEFAULT_PROFILE;
  }
}
