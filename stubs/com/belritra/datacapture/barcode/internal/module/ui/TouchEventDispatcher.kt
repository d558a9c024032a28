// Stand-in for the barcode SDK's internals: turns a tap into the item it hits and passes that item on when the hit
// counts.
package com.belritra.datacapture.barcode.internal.module.ui

import android.view.MotionEvent
import com.belritra.datacapture.core.common.geometry.Point

@Suppress("UNCHECKED_CAST")
class TouchEventDispatcher(
    private val tapResolver: (Point) -> Any?,
    private val hitTester: (Nothing?, Nothing?, Point) -> Boolean,
    private val forwarder: (Nothing) -> Unit
) : TouchEventHandler {

    fun dispatch(event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP) return event.action == MotionEvent.ACTION_DOWN
        val location = Point(event.x, event.y)
        val hit = tapResolver(location) ?: return false
        if (!(hitTester as (Any?, Any?, Point) -> Boolean)(hit, null, location)) return false
        (forwarder as (Any) -> Unit)(hit)
        return true
    }

    override fun handleTouchEvent(event: MotionEvent): Boolean = dispatch(event)
}
