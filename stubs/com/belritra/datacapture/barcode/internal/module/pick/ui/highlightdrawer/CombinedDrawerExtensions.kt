// Stand-in for the barcode SDK's internals: the receiver that the pick module's drawer builders extend.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

object CombinedDrawerExtensions
