// Stand-in for the barcode SDK's count view internals: the statuses known for the tracked barcodes, by id.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusState

internal object CountStatusProvider {
    private var statuses: Map<Int, StatusState> = emptyMap()

    fun setStatuses(statuses: Map<Int, StatusState>) {
        this.statuses = statuses
    }

    fun setMaxCount(maxCount: Int) {
    }

    fun statusMap(): Map<Int, StatusState> = statuses

    fun hasStatuses() = statuses.isNotEmpty()

    fun isEnabled() = hasStatuses()

    fun clear() {
        statuses = emptyMap()
    }
}
