/*
 * Property delegate behind BodyRowView.data. Each assignment stores the new holder, and
 * afterChange re-runs refresh on the row only when the new value is not equal to the old one, so
 * assigning an equal holder skips the relayout.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArBodyElementRowDataHolder
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class RowDataObserver(
    initialValue: BarcodeArBodyElementRowDataHolder,
    val row: BodyRowView
) : ObservableProperty<BarcodeArBodyElementRowDataHolder>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: BarcodeArBodyElementRowDataHolder,
        newValue: BarcodeArBodyElementRowDataHolder
    ) {
        if (oldValue != newValue) {
            row.refresh()
        }
    }
}
