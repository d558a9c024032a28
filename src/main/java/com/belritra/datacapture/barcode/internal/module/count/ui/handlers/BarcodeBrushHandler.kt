/*
 * Decides which brush to draw for a barcode in a given indicator status. Per-barcode brushes live
 * in concurrent maps keyed by TrackedBarcode.globalId. brushForStatus takes the first of three
 * tiers that applies. When a presence check chosen by status passes, a lookup returns the stored
 * brush. Otherwise, if the overlay reports a listener, the overlay's per-barcode callbacks answer.
 * Failing both, the overlay's status-wide brushes are used. The select extension routes each
 * status ordinal to one of four suppliers, so every tier follows the same status-to-supplier
 * mapping.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.ui.overlay.BarcodeCountBasicOverlay
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeIndicatorStatus
import com.belritra.datacapture.core.ui.style.Brush

import java.util.concurrent.ConcurrentHashMap

class BarcodeBrushHandler(delegate: BarcodeCountBasicOverlay) : BarcodeCountBrushHandler {

    /**
     * The same overlay seen through BarcodeCountBrushProvider; isListenerSet and the not-in-list
     * fallbacks in this package are read through it.
     */
    val overlayDelegate: BarcodeCountBrushProvider = delegate

    /**
     * ConcurrentHashMap rejects null values, so the setters store Brush.transparent() for a null
     * brush, and a transparent entry still counts as present.
     */
    val trackedBrushes = ConcurrentHashMap<Int, Brush>()
    val defaultBrushes = ConcurrentHashMap<Int, Brush>()
    val notInListBrushes = ConcurrentHashMap<Int, Brush>()
    val acceptedBrushes = ConcurrentHashMap<Int, Brush>()
    val rejectedBrushes = ConcurrentHashMap<Int, Brush>()

    /**
     * Each setter overwrites any earlier entry for the same globalId; passing null records a
     * transparent brush instead of removing the entry.
     */
    override fun setTrackedBrush(barcode: TrackedBarcode, brush: Brush?) {
        trackedBrushes[barcode.globalId] = brush ?: Brush.transparent()
    }

    override fun setAcceptedBrush(barcode: TrackedBarcode, brush: Brush?) {
        acceptedBrushes[barcode.globalId] = brush ?: Brush.transparent()
    }

    override fun setRejectedBrush(barcode: TrackedBarcode, brush: Brush?) {
        rejectedBrushes[barcode.globalId] = brush ?: Brush.transparent()
    }

    override fun setNotInListBrush(barcode: TrackedBarcode, brush: Brush?) {
        notInListBrushes[barcode.globalId] = brush ?: Brush.transparent()
    }

    /**
     * Example: for a status with ordinal 2, an entry in rejectedBrushes is returned as is. With no
     * entry and a listener set, the result is brushForRejectedBarcodeNotInList(barcode). With
     * neither, it is the overlay's rejectedNotInListBrush.
     */
    override fun brushForStatus(barcode: TrackedBarcode, status: BarcodeIndicatorStatus): Brush? {
        return if (
            status.select(
                barcode,
                TrackedFilteredOutBrushPresenceCheck(this, barcode),
                TrackedBaseBrushPresenceCheck(this, barcode),
                TrackedHighlightBrushPresenceCheck,
                TrackedBrushPresenceCheck(status, this, barcode)
            )
        ) {
            status.select(
                barcode,
                TrackedFilteredOutBrushLookup(this, barcode),
                TrackedBaseBrushLookup(this, barcode),
                TrackedHighlightBrushLookup,
                TrackedBrushLookup(status, this, barcode)
            )
        } else if (overlayDelegate.isListenerSet) {
            status.select(
                barcode,
                TrackedFilteredOutBrush(this),
                TrackedBaseBrush(this),
                TrackedHighlightBrush(this),
                NotInListTrackedBrush(status, this)
            )
        } else {
            // Unit is passed because the status-wide suppliers need no barcode.
            status.select(
                Unit,
                FilteredOutBrushSupplier(this),
                BaseBrushSupplier(this),
                HighlightBrushSupplier(this),
                NotInListStatusBrush(status, this)
            )
        }
    }

    /**
     * The barcode-independent path of brushForStatus, fixed to FilteredOut: no per-barcode lookup
     * and no listener callback are consulted.
     */
    override fun filteredOutBrush(): Brush? {
        val status = BarcodeIndicatorStatus.FilteredOut
        return status.select(
            Unit,
            FilteredOutBrushSupplier(this),
            BaseBrushSupplier(this),
            HighlightBrushSupplier(this),
            NotInListStatusBrush(status, this)
        )
    }

    companion object {
        /**
         * Only the supplier matching the ordinal is called, with obj. Any ordinal above 5 throws
         * NoWhenBranchMatchedException. A new status therefore needs a branch here and in the
         * not-in-list classes, which share the 1, 2, 3 mapping to accepted, rejected and plain
         * not-in-list.
         */
        fun <T, R> BarcodeIndicatorStatus.select(
            obj: T,
            whenFilteredOut: (T) -> R,
            whenBase: (T) -> R,
            whenHighlighted: (T) -> R,
            whenNotInList: (T) -> R
        ): R {
            // Ordinal 0 is the filtered-out case, ordinals 1 to 3 are the not-in-list cases
            return when (ordinal) {
                0 -> whenFilteredOut(obj)
                1, 2, 3 -> whenNotInList(obj)
                4 -> whenBase(obj)
                5 -> whenHighlighted(obj)
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
