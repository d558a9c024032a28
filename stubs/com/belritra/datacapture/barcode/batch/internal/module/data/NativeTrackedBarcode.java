// Stand-in for the barcode SDK's native layer: a natively tracked barcode (it tracks none: no barcode, id 0, no cluster, no location).
package com.belritra.datacapture.barcode.batch.internal.module.data;

import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.core.common.geometry.Quadrilateral;

public class NativeTrackedBarcode {

    public int getIdentifier() {
        return 0;
    }

    public Barcode getBarcode() {
        return null;
    }

    public boolean hasCluster() {
        return false;
    }

    public Integer getClusterIdentifier() {
        return null;
    }

    public Quadrilateral getLocation() {
        return null;
    }

    public Quadrilateral getLocationIgnoringLicense() {
        return null;
    }
}
