package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BarcodeIndicatorDefaults {
    public static final BarcodeIndicatorDefaults instance = new BarcodeIndicatorDefaults();
    /**
     * Value is created by DefaultProvider.INSTANCE on first access, not at class load.
     */
    public static final Lazy lazyDefaults = LazyKt.lazy(DefaultProvider.INSTANCE);
}
