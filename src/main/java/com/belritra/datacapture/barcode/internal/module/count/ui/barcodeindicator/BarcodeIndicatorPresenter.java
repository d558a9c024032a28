/*
 * Contract for a component that shows barcode indicators inside a FrameLayout handed over through
 * attachToView. Callers feed it barcodes one at a time with addBarcode and removeBarcode. They
 * also feed it in bulk with setTrackedBarcodes and the timestamped updateClusters. Its look comes
 * from applySettings and setColorScheme, and a list session is bound through setListSession.
 * Enabled, highlighted, loading and status-view state are each set through boolean-flag methods;
 * loading and status-view visibility also take a second animate flag.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import android.widget.FrameLayout;

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode;
import com.belritra.datacapture.barcode.count.capture.list.BarcodeCountCaptureListSession;
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme;
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus;
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountStatusItem;
import com.belritra.datacapture.barcode.internal.module.count.capture.BarcodeCluster;
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewSettings;

import java.util.ArrayList;
import java.util.List;

public interface BarcodeIndicatorPresenter {
    void addBarcode(TrackedBarcode trackedBarcode);

    void applySettings(BarcodeCountViewSettings barcodeCountViewSettings);

    void attachToView(FrameLayout frameLayout);

    boolean isEnabled();

    void removeBarcode(TrackedBarcode trackedBarcode);

    void reset();

    void setColorScheme(NativeBarcodeCountBasicOverlayColorScheme nativeBarcodeCountBasicOverlayColorScheme);

    void setEnabled(boolean enabled);

    void setHighlighted(boolean highlighted);

    void setListSession(BarcodeCountCaptureListSession barcodeCountCaptureListSession);

    void setLoadingStatus(boolean isLoading, boolean animate);

    void setMaxIndicatorCount(int count);

    /**
     * Ties a not-in-list status, such as NONE, ACCEPTED or REJECTED, to a single tracked barcode.
     */
    void setNotInListStatus(TrackedBarcode trackedBarcode, NativeBarcodeCountNotInListStatus nativeBarcodeCountNotInListStatus);

    void setStatusViewVisible(boolean visible, boolean animate);

    /**
     * The list holds NativeBarcodeCountStatusItem elements.
     */
    void setTrackedBarcodes(List<NativeBarcodeCountStatusItem> trackedBarcodes);

    void showIndicators();

    /**
     * Three lists of TrackedBarcode elements, then one of BarcodeCluster elements.
     */
    void updateClusters(long timestamp, ArrayList<TrackedBarcode> firstList, ArrayList<TrackedBarcode> secondList, ArrayList<TrackedBarcode> thirdList, ArrayList<BarcodeCluster> fourthList);
}
