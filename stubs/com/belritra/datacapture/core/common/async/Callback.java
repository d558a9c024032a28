// Stand-in for the barcode SDK's public API: a callback handed to an asynchronous call; the code calls none of its members.
package com.belritra.datacapture.core.common.async;

public interface Callback {
}
