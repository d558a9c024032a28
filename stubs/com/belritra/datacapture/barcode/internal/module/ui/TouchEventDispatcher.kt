// Stand-in for the barcode SDK's shared UI internals: hands a touch to the handler of its action, or resolves a tap to an object and forwards it when the hit test takes it.
package com.belritra.datacapture.barcode.internal.module.ui

import android.view.MotionEvent
import com.belritra.datacapture.core.common.geometry.Point

class TouchEventDispatcher private constructor(private val handle: (MotionEvent) -> Boolean) : TouchEventHandler {

    constructor(
        touchDownHandler: (MotionEvent) -> Boolean,
        touchMoveHandler: (MotionEvent) -> Boolean,
        touchUpHandler: (MotionEvent) -> Boolean,
    ) : this({ event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchDownHandler(event)
            MotionEvent.ACTION_MOVE -> touchMoveHandler(event)
            MotionEvent.ACTION_UP -> touchUpHandler(event)
            else -> false
        }
    })

    fun onTouchEvent(event: MotionEvent): Boolean = handle(event)

    fun dispatch(event: MotionEvent): Boolean = handle(event)

    override fun handleTouchEvent(event: MotionEvent): Boolean = handle(event)

    companion object {
        operator fun <T : Any> invoke(
            tapResolver: (Point) -> T?,
            hitTester: (T?, T?, Point) -> Boolean,
            forwarder: (T) -> Unit,
        ): TouchEventDispatcher = TouchEventDispatcher { event ->
            val location = Point(event.x, event.y)
            val hit = tapResolver(location)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> hit != null
                MotionEvent.ACTION_UP -> hitTester(hit, null, location).also { if (it && hit != null) forwarder(hit) }
                else -> false
            }
        }
    }
}
