// Stand-in for the barcode SDK's public API: how barcodes are grouped into clusters.
package com.belritra.datacapture.core.data;

public enum ClusteringMode {
    DISABLED,
    AUTO,
    MANUAL,
    AUTO_WITH_MANUAL_CORRECTION
}
