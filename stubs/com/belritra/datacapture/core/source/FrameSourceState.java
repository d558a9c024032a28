// Stand-in for the barcode SDK's public API: the states a frame source can be switched to.
package com.belritra.datacapture.core.source;

public enum FrameSourceState {
    ON,
    OFF
}
