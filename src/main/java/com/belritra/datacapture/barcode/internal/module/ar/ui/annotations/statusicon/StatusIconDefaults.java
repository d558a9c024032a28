/*
 * Holds ten values, each created by its initialiser object only on the first getValue() call and
 * then cached for later reads.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.statusicon;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class StatusIconDefaults {
    /**
     * LazyKt.lazy with no mode argument synchronises the first computation, so concurrent readers
     * see a single instance.
     */
    public static final Lazy lazyDefault = LazyKt.lazy(g.a);
    public static final Lazy lazyBValue = LazyKt.lazy(f.a);
    public static final Lazy lazyCValue = LazyKt.lazy(e.a);
    public static final Lazy lazyDValue = LazyKt.lazy(h.a);
    public static final Lazy lazyEValue = LazyKt.lazy(i.a);
    public static final Lazy lazyFValue = LazyKt.lazy(d.a);
    public static final Lazy lazyGValue = LazyKt.lazy(k.a);
    public static final Lazy lazyHValue = LazyKt.lazy(j.a);
    public static final Lazy lazyIValue = LazyKt.lazy(b.a);
    public static final Lazy lazyJValue = LazyKt.lazy(c.a);
}
