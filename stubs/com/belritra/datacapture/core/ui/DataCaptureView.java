/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker and the SDK's internals call. It accepts no
 * licence key (it cannot check one) and its camera delivers no scans by itself: scans reach the
 * picker only when a caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.common.geometry.Quadrilateral;

/**
 * The camera preview with its overlays and controls on top. With no frames to show, the preview
 * is a plain dark area.
 */
public class DataCaptureView extends FrameLayout {

    private DataCaptureView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context);
    }

    /**
     * With no frames there is no mapping from a frame to the view: null.
     */
    public Quadrilateral mapFrameQuadrilateralToView(Quadrilateral frameQuadrilateral) {
        return null;
    }

    /**
     * Controls sit in the top right corner, above the preview.
     */
    public void addControl(View control) {
        addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
