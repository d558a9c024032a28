// Stand-in for the barcode SDK's count mode (public API), not in the tree: what runs once the camera has had time to focus.
package com.belritra.datacapture.barcode.count.ui.view

typealias ShutterFocusCallback = () -> Unit
