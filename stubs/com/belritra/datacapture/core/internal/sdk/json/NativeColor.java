// Stand-in for the barcode SDK's native layer: its colour value, here the Android ARGB colour it was made from.
package com.belritra.datacapture.core.internal.sdk.json;

public final class NativeColor {

    final int argb;

    public NativeColor(int argb) {
        this.argb = argb;
    }
}
