// Stand-in for the barcode SDK's public API: the feedback a barcode capture gives on success.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.common.feedback.Feedback;

public class BarcodeCaptureFeedback {

    public void setSuccess(Feedback success) {
    }
}
