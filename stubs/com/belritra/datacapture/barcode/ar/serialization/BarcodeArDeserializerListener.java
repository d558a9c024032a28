// Stand-in for the barcode SDK's AR API: the listener of the barcode AR deserializer.
package com.belritra.datacapture.barcode.ar.serialization;

import com.belritra.datacapture.barcode.ar.capture.BarcodeAr;
import com.belritra.datacapture.barcode.ar.capture.BarcodeArSettings;
import com.belritra.datacapture.core.json.JsonValue;

public interface BarcodeArDeserializerListener {
    void onModeDeserializationStarted(BarcodeArDeserializer deserializer, BarcodeAr mode, JsonValue json);
    void onModeDeserializationFinished(BarcodeArDeserializer deserializer, BarcodeAr mode, JsonValue json);
    void onSettingsDeserializationStarted(BarcodeArDeserializer deserializer, BarcodeArSettings settings, JsonValue json);
    void onSettingsDeserializationFinished(BarcodeArDeserializer deserializer, BarcodeArSettings settings, JsonValue json);
}
