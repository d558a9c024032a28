// Stand-in for the barcode SDK's count view internals: the brush handler's lookups for the filtered-out, base and highlight statuses (only a base brush set per barcode is known; no other brush here).
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.core.ui.style.Brush

class TrackedFilteredOutBrushPresenceCheck(handler: BarcodeBrushHandler, barcode: TrackedBarcode) :
    (TrackedBarcode) -> Boolean {
    override fun invoke(it: TrackedBarcode) = false
}

class TrackedBaseBrushPresenceCheck(private val handler: BarcodeBrushHandler, private val barcode: TrackedBarcode) :
    (TrackedBarcode) -> Boolean {
    override fun invoke(it: TrackedBarcode) = handler.trackedBrushes.containsKey(barcode.globalId)
}

object TrackedHighlightBrushPresenceCheck : (TrackedBarcode) -> Boolean {
    override fun invoke(it: TrackedBarcode) = false
}

class TrackedFilteredOutBrushLookup(handler: BarcodeBrushHandler, barcode: TrackedBarcode) :
    (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? = null
}

class TrackedBaseBrushLookup(private val handler: BarcodeBrushHandler, private val barcode: TrackedBarcode) :
    (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? = handler.trackedBrushes[barcode.globalId]
}

object TrackedHighlightBrushLookup : (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? = null
}

class TrackedFilteredOutBrush(handler: BarcodeBrushHandler) : (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? = null
}

class TrackedBaseBrush(handler: BarcodeBrushHandler) : (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? = null
}

class TrackedHighlightBrush(handler: BarcodeBrushHandler) : (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? = null
}

class FilteredOutBrushSupplier(handler: BarcodeBrushHandler) : (Unit) -> Brush? {
    override fun invoke(it: Unit): Brush? = null
}

class BaseBrushSupplier(handler: BarcodeBrushHandler) : (Unit) -> Brush? {
    override fun invoke(it: Unit): Brush? = null
}

class HighlightBrushSupplier(handler: BarcodeBrushHandler) : (Unit) -> Brush? {
    override fun invoke(it: Unit): Brush? = null
}
