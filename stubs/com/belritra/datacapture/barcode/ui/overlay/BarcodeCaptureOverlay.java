// Stand-in for the barcode SDK's public API: the overlay that draws a capture's viewfinder over the preview (a white square, centred, two thirds of the shorter side).
package com.belritra.datacapture.barcode.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;

public class BarcodeCaptureOverlay extends View {

    private final Paint viewfinderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectangularViewfinder viewfinder;

    private BarcodeCaptureOverlay(Context context) {
        super(context);
        viewfinderPaint.setStyle(Paint.Style.STROKE);
        viewfinderPaint.setColor(Color.WHITE);
        viewfinderPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public static BarcodeCaptureOverlay newInstance(BarcodeCapture barcodeCapture, DataCaptureView view) {
        BarcodeCaptureOverlay overlay = new BarcodeCaptureOverlay(view.getContext());
        view.addView(overlay);
        return overlay;
    }

    public void setViewfinder(RectangularViewfinder viewfinder) {
        this.viewfinder = viewfinder;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewfinder != null) {
            float half = Math.min(getWidth(), getHeight()) / 3f;
            canvas.drawRect(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half, viewfinderPaint);
        }
    }
}
