// Stand-in for the barcode SDK's camera device profiles: a profile with the defaults alone.
package com.belritra.datacapture.core.internal.module.device.profiles.camera.standard;

public abstract class SimpleCameraProfile extends CameraProfile {
}
