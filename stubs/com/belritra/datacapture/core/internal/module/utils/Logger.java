// Stand-in for the barcode SDK's internal logger: writes to Android's log.
package com.belritra.datacapture.core.internal.module.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String message) {
        Log.i("sdc-core", message);
    }
}
