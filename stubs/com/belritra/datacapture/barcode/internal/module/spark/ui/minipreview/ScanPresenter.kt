// Stand-in for the barcode SDK's internals: the presenter the mini preview's parts report to.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

interface ScanPresenter
