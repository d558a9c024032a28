// Stand-in for the barcode SDK's internals: the settings of the drawer of filtered-out highlights.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.filtered

import com.belritra.datacapture.core.common.geometry.Size2

class FilteredSettings(minimumHighlightSize: Size2, filterHighlightSettings: Any?)
