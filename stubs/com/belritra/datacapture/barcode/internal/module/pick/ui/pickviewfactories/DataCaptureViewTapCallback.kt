// Stand-in for the barcode SDK's internals: passes taps that hit no highlight on to the pick view's camera preview.
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder

class DataCaptureViewTapCallback(holder: DataCaptureViewHolder)
