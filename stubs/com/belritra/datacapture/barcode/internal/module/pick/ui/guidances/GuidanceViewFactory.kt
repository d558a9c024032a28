// Stand-in for the barcode SDK's internals: the factory of the pick view's guidance views.
package com.belritra.datacapture.barcode.internal.module.pick.ui.guidances

import android.content.Context

class GuidanceViewFactory(context: Context)
