// Stand-in for the barcode SDK's AR internals: the lazily built highlight default, which this tree lacks (builds nothing).
package com.belritra.datacapture.barcode.internal.module.ar.ui.highlight;

import kotlin.jvm.functions.Function0;

public final class HighlightFactory implements Function0<Object> {
    public static final HighlightFactory INSTANCE = new HighlightFactory();

    @Override
    public Object invoke() {
        return null;
    }
}
