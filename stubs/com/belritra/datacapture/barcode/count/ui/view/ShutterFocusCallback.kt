// Stand-in for the barcode SDK's count mode (public API): what runs once the camera has had time to focus.
package com.belritra.datacapture.barcode.count.ui.view

typealias ShutterFocusCallback = () -> Unit
