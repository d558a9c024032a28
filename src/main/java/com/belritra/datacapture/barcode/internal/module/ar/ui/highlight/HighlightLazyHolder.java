/*
 * Holds one shared kotlin Lazy, which HighlightFactory.INSTANCE computes on first access and which
 * then keeps that value.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.highlight;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class HighlightLazyHolder {
    public static final Lazy lazyValue = LazyKt.lazy(HighlightFactory.INSTANCE);
}
