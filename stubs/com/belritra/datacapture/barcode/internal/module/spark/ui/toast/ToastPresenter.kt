// Stand-in for the barcode SDK's internals: shows and hides the spark scan toast.
package com.belritra.datacapture.barcode.internal.module.spark.ui.toast

interface ToastPresenter {
    fun showMessage(text: String, backgroundColor: Int, textColor: Int)

    fun hide()
}
