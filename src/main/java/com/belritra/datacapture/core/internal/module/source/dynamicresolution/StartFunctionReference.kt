/*
 * Implements a callable reference named start that is bound to a DynamicResolutionController, with
 * reflection metadata from getName, getSignature and getOwner. Invoking it resets the monitor,
 * attaches the frame timing listener to the context, replaces any pending check with a new
 * ResolutionCheckTask and schedules that task after the measuring interval.
 */
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.FrameSource
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection

internal class StartFunctionReference(controller: DynamicResolutionController) :
    FunctionReference(3, controller),
    Function3<DynamicResolutionSettings, FrameSource, DataCaptureContext, Any?> {
    override fun invoke(
        settings: DynamicResolutionSettings,
        frameSource: FrameSource,
        context: DataCaptureContext
    ) {
        with(receiver as DynamicResolutionController) {
            // The running flag stays cleared while the measurements are reset and is set again
            // only afterward.
            monitor.isRunning.set(false)
            monitor.resetMeasurements()
            monitor.isRunning.set(true)
            context.addFrameListener(frameListener)

            // Cancelling the earlier task first stops it from firing alongside the new one.
            pendingCheck?.let {
                it.cancel()
                pendingCheck = null
            }

            DynamicResolutionLogger.logWithToast("Checking ${settings.currentResolution} resolution")
            val task = ResolutionCheckTask(controller = this, settings = settings)
            timer.schedule(task, settings.measuringIntervalMillis.toLong())
            pendingCheck = task
        }
    }

    override val name = "start"

    override fun getSignature() =
        "start(Lcom/belritra/datacapture/core/internal/module/source/dynamicresolution/DynamicResolutionSettings;Lcom/belritra/datacapture/core/source/FrameSource;Lcom/belritra/datacapture/core/capture/DataCaptureContext;)V"

    override fun getOwner() = Reflection.getOrCreateKotlinClass(DynamicResolutionController::class.java)
}
