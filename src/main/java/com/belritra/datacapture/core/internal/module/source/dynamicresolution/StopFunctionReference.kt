/*
 * Implements a callable reference named stop that is bound to a DynamicResolutionController, and
 * undoes start. It cancels the pending check, detaches the frame timing listener when a context is
 * given, then clears the running flag and resets the measurements. Of its nullable arguments only
 * the context is used.
 */
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.FrameSource
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

internal class StopFunctionReference(controller: DynamicResolutionController) :
    FunctionReference(3, controller),
    Function3<DynamicResolutionSettings?, FrameSource?, DataCaptureContext?, Any?> {
    override fun invoke(
        settings: DynamicResolutionSettings?,
        frameSource: FrameSource?,
        context: DataCaptureContext?
    ) {
        with(receiver as DynamicResolutionController) {
            pendingCheck?.let {
                it.cancel()
                pendingCheck = null
            }
            // With a null context the listener stays attached to its context, but the monitor is
            // still reset.
            context?.removeFrameListener(frameListener)
            monitor.isRunning.set(false)
            monitor.resetMeasurements()
        }
    }

    override val name = "stop"

    override fun getSignature() =
        "stop(Lcom/belritra/datacapture/core/internal/module/source/dynamicresolution/DynamicResolutionSettings;Lcom/belritra/datacapture/core/source/FrameSource;Lcom/belritra/datacapture/core/capture/DataCaptureContext;)V"

    override fun getOwner() = Reflection.getOrCreateKotlinClass(DynamicResolutionController::class.java)
}
