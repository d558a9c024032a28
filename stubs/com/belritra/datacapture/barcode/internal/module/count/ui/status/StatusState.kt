// Stand-in for the barcode SDK's count view internals: the status known for a barcode, by its id.
package com.belritra.datacapture.barcode.internal.module.count.ui.status

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountStatus

sealed class StatusState

class StatusCountState(val status: BarcodeCountStatus, val count: Int?) : StatusState()

object NotAvailableState : StatusState()

object HiddenStatusState : StatusState()

val UnknownStatus = StatusCountState(BarcodeCountStatus.NONE, null)
