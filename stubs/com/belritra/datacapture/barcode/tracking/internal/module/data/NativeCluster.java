// Stand-in for the barcode SDK's native layer (tracking data): hands back nothing of its own.
package com.belritra.datacapture.barcode.tracking.internal.module.data;

import com.belritra.datacapture.core.common.geometry.Quadrilateral;

import java.util.Collections;
import java.util.List;

public class NativeCluster {

    public int getIdentifier() {
        return 0;
    }

    public List<NativeBarcode> getBarcodes() {
        return Collections.emptyList();
    }

    public Quadrilateral getLocationIgnoringLicense() {
        return null;
    }
}
