// Stand-in for the barcode SDK's AR API: a button of a popover annotation.
package com.belritra.datacapture.barcode.ar.ui.annotations.popover;

public class BarcodeArPopoverAnnotationButton {
}
