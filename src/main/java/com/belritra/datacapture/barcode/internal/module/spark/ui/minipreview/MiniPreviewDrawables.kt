/*
 * Builds pressed and normal StateListDrawable icons for the mini preview's zoom, size, close and
 * torch buttons, choosing the icon set from the given state. Each call creates a new drawable from
 * the context's resources, so callers can swap it into a view whenever the state changes. In every
 * set the pressed state is added first, because a StateListDrawable uses the first entry whose
 * states match and the empty state array matches everything.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.content.Context
import android.graphics.drawable.StateListDrawable
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.spark.ui.SparkScanMiniPreviewSize
import com.belritra.datacapture.core.source.TorchState

internal object MiniPreviewDrawables {

    /**
     * When zoomedIn is false this returns the zoomed-out icons. These resources come from the core
     * module's R, not the barcode one.
     */
    fun getZoomDrawable(context: Context, zoomedIn: Boolean) =
        if (!zoomedIn) {
            StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_pressed),
                    context.getDrawable(com.belritra.datacapture.core.R.drawable.sc_ic_zoomed_out_pressed)
                )
                // This entry is listed after pressed. Placed first, it would also match a pressed
                // view, and the pressed icon would never show.
                addState(
                    intArrayOf(),
                    context.getDrawable(com.belritra.datacapture.core.R.drawable.sc_ic_zoomed_out)
                )
            }
        } else {
            StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_pressed),
                    context.getDrawable(com.belritra.datacapture.core.R.drawable.sc_ic_zoomed_in_pressed)
                )
                addState(
                    intArrayOf(),
                    context.getDrawable(com.belritra.datacapture.core.R.drawable.sc_ic_zoomed_in)
                )
            }
        }

    fun getSizeDrawable(context: Context, miniPreviewSize: SparkScanMiniPreviewSize) =
        when (miniPreviewSize) {
            // The icon shows the change a press would make: an expanded preview shows the collapse
            // icon and a regular one shows the expand icon.
            SparkScanMiniPreviewSize.EXPANDED -> {
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_pressed),
                        context.getDrawable(R.drawable.sc_spark_scan_collapsed_pressed)
                    )
                    addState(
                        intArrayOf(),
                        context.getDrawable(R.drawable.sc_spark_scan_collapsed)
                    )
                }
            }
            SparkScanMiniPreviewSize.REGULAR -> {
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_pressed),
                        context.getDrawable(R.drawable.sc_spark_scan_expanded_pressed)
                    )
                    addState(
                        intArrayOf(),
                        context.getDrawable(R.drawable.sc_spark_scan_expanded)
                    )
                }
            }
        }

    fun getCloseDrawable(context: Context) =
        StateListDrawable().apply {
            // There are three states: pressed, enabled, and the catch-all empty set. The catch-all
            // is reached only when the view is neither pressed nor enabled, and it gives the
            // disabled icon.
            addState(
                intArrayOf(android.R.attr.state_pressed),
                context.getDrawable(R.drawable.sc_ic_spark_scan_close_pressed)
            )
            addState(
                intArrayOf(android.R.attr.state_enabled),
                context.getDrawable(R.drawable.sc_ic_spark_scan_close)
            )
            addState(
                intArrayOf(),
                context.getDrawable(R.drawable.sc_ic_spark_scan_close_disabled)
            )
        }

    fun getTorchDrawable(context: Context, torchState: TorchState) =
        when (torchState) {
            // Only TorchState.ON selects the lit icons; every other state shows the off icon.
            TorchState.ON -> {
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_pressed),
                        context.getDrawable(R.drawable.sc_ic_spark_scan_torch_on_pressed)
                    )
                    addState(
                        intArrayOf(),
                        context.getDrawable(R.drawable.sc_ic_spark_scan_torch_on)
                    )
                }
            }
            else -> {
                StateListDrawable().apply {
                    addState(
                        intArrayOf(android.R.attr.state_pressed),
                        context.getDrawable(R.drawable.sc_ic_spark_scan_torch_off_pressed)
                    )
                    addState(
                        intArrayOf(),
                        context.getDrawable(R.drawable.sc_ic_spark_scan_torch_off)
                    )
                }
            }
        }
}
