/*
 * Holds two shared values, each built lazily by its provider object on first access and then
 * reused for every later access.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class DrawerLazyHolder {

  public static final Lazy lazyDrawer = LazyKt.lazy(LazyDrawerProvider.INSTANCE);

  public static final Lazy lazyPainter = LazyKt.lazy(LazyPainterProvider.INSTANCE);
}
