// Stand-in for the barcode SDK's batch API: a barcode tracked across frames, a proxy of the native one.
package com.belritra.datacapture.barcode.batch.data;

import com.belritra.datacapture.barcode.batch.internal.module.data.NativeTrackedBarcode;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.core.common.geometry.Quadrilateral;

public class TrackedBarcode {

    private final NativeTrackedBarcode impl;

    public TrackedBarcode(NativeTrackedBarcode impl) {
        this.impl = impl;
    }

    public NativeTrackedBarcode _impl() {
        return impl;
    }

    public int getGlobalId() {
        return impl.getIdentifier();
    }

    public Barcode getBarcode() {
        return impl.getBarcode();
    }

    public Quadrilateral getLocation() {
        return impl.getLocation();
    }

    public Quadrilateral getLocationIgnoringLicense() {
        return impl.getLocationIgnoringLicense();
    }
}
