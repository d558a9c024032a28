// Stand-in for the barcode SDK's public API: whether the torch is on.
package com.belritra.datacapture.core.source;

public enum TorchState {
    ON
}
