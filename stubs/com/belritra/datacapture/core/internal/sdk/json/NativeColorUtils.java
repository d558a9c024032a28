// Stand-in for the barcode SDK's native layer: colours written for its JSON, here as Android's #AARRGGBB.
package com.belritra.datacapture.core.internal.sdk.json;

public final class NativeColorUtils {

    private NativeColorUtils() {
    }

    public static String colorAsStringForSerialization(NativeColor color) {
        return String.format("#%08X", color.argb);
    }
}
