// Stand-in for the barcode SDK's public API: who hears of the torch being switched.
package com.belritra.datacapture.core.source;

public interface TorchListener {
}
