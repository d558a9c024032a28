// Stand-in for the barcode SDK's native layer: the callbacks of the native barcode AR deserializer.
package com.belritra.datacapture.barcode.internal.module.ar.serialization;

import com.belritra.datacapture.barcode.internal.module.ar.capture.NativeBarcodeAr;
import com.belritra.datacapture.barcode.internal.module.ar.capture.NativeBarcodeArSettings;
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue;

public abstract class NativeBarcodeArDeserializerListener {
    public abstract void onModeDeserializationStarted(NativeBarcodeArDeserializer deserializer, NativeBarcodeAr mode, NativeJsonValue json);
    public abstract void onModeDeserializationFinished(NativeBarcodeArDeserializer deserializer, NativeBarcodeAr mode, NativeJsonValue json);
    public abstract void onSettingsDeserializationStarted(NativeBarcodeArDeserializer deserializer, NativeBarcodeArSettings settings, NativeJsonValue json);
    public abstract void onSettingsDeserializationFinished(NativeBarcodeArDeserializer deserializer, NativeBarcodeArSettings settings, NativeJsonValue json);
}
