/*
 * Wraps the manager's onTouchConfirmed method as a function object that takes a touched
 * TrackedBarcode.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode

internal class OnTouchConfirmed(receiver: BarcodeIndicatorManager) :
    Function1<TrackedBarcode, Unit> by receiver::onTouchConfirmed
