/*
 * Holds one shared instance, a Lazy computed by DefaultProvider.INSTANCE, and two 40 dp sizes.
 * pxFromDp converts both sizes to pixels once, when the class loads.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import com.belritra.datacapture.core.internal.sdk.utils.PxFromDpKt;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BarcodeIndicatorDefaults {
    public static final BarcodeIndicatorDefaults instance = new BarcodeIndicatorDefaults();
    public static final Lazy lazyDefaults = LazyKt.lazy(DefaultProvider.INSTANCE);
    public static final float defaultIndicatorSize = PxFromDpKt.pxFromDp(40f);
    public static final float diameter = PxFromDpKt.pxFromDp(40f);
}
