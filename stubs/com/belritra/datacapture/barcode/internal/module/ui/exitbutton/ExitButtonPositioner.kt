// Stand-in for the barcode SDK's shared UI internals: what places the exit button of the SDK's views.
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

class ExitButtonPositioner
