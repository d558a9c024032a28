// Stand-in for the barcode SDK's internals: the pick view's camera preview as the filtered drawer sees it.
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder

class DataCaptureViewHolderAdapter(holder: DataCaptureViewHolder)
