// Stand-in for the barcode SDK's public API: the camera preview with its overlays and controls; with no frames it is a plain dark area.
package com.belritra.datacapture.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.common.geometry.Quadrilateral;

public class DataCaptureView extends FrameLayout {

    private DataCaptureView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static DataCaptureView newInstance(Context context, DataCaptureContext dataCaptureContext) {
        return new DataCaptureView(context);
    }

    public Quadrilateral mapFrameQuadrilateralToView(Quadrilateral frameQuadrilateral) {
        return null;
    }

    public void addControl(View control) {
        addView(control, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
