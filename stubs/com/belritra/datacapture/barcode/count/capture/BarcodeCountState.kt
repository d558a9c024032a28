// Stand-in for the barcode SDK's count mode (public API and internals): a state the native mode reports.
package com.belritra.datacapture.barcode.count.capture

class BarcodeCountState
