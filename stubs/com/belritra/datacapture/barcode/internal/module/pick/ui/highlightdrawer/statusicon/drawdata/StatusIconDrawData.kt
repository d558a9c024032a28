// Stand-in for the barcode SDK's internals: where a status icon sits and the pick state it shows.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.common.geometry.Point

class StatusIconDrawData(@JvmField val position: Point, val pickState: BarcodePickState)

typealias BarcodePickStatusIconDrawData = StatusIconDrawData
