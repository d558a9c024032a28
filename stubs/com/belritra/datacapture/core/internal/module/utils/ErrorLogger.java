// Stand-in for the barcode SDK's internal error logger: writes to Android's log.
package com.belritra.datacapture.core.internal.module.utils;

import android.util.Log;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void logException(String message, Throwable exception) {
        Log.e("sdc-core", message, exception);
    }
}
