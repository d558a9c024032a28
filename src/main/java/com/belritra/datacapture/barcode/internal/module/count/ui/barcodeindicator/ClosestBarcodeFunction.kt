/*
 * Adapts a manager's closestBarcodeToLocation into a reusable Point-to-TrackedBarcode function
 * object, returning null when the manager finds none.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Point

internal class ClosestBarcodeFunction(receiver: BarcodeIndicatorManager) :
    Function1<Point, TrackedBarcode?> by receiver::closestBarcodeToLocation
