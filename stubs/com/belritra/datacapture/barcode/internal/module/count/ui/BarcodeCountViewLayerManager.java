// Stand-in for the barcode SDK's count view internals: the count view's layers, which the indicators are put in.
package com.belritra.datacapture.barcode.internal.module.count.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public interface BarcodeCountViewLayerManager {
    Context getContext();

    FrameLayout getStatusLayer();

    ViewGroup getContainer();

    ViewGroup getIndicatorContainer();

    ViewGroup getNotInListContainer();
}
