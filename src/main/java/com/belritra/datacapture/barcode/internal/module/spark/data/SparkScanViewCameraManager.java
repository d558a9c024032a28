/*
 * Declares camera control for a spark scan view: getting, requesting, stopping and releasing the
 * camera, setting the torch and battery saving mode, and registering observers and listeners.
 * Requesting and releasing the camera report back through a callback, setting the torch also takes
 * a block, and runOnCameraReady takes a block to run.
 */
package com.belritra.datacapture.barcode.internal.module.spark.data;

import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewListener;
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewObserver;
import com.belritra.datacapture.barcode.spark.ui.SparkScanView$sparkScanCameraStartListener$1;
import com.belritra.datacapture.core.common.async.Callback;
import com.belritra.datacapture.core.source.BatterySavingMode;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.TorchState;

import kotlin.jvm.functions.Function0;

public interface SparkScanViewCameraManager {

  Camera getCamera();

  void setBatterySavingMode(BatterySavingMode mode);

  void setCameraStartListener(SparkScanView$sparkScanCameraStartListener$1 body);

  void setTorchState(TorchState torchState, Function0 onTorchStateChanged);

  boolean isTorchAvailable();

  void addViewObserver(SparkScanViewObserver observer);

  void addStateListener(SparkScanViewListener listener);

  void requestCamera(Callback callback);

  void runOnCameraReady(Function0 block);

  void stopCamera();

  void releaseCamera(Callback callback);

  void release();
}
