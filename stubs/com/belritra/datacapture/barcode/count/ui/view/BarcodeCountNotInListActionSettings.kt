// Stand-in for the barcode SDK's count mode (public API): the settings of the not-in-list popover's buttons.
package com.belritra.datacapture.barcode.count.ui.view

class BarcodeCountNotInListActionSettings
