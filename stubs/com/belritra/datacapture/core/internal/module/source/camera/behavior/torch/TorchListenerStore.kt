// Stand-in for the barcode SDK's camera internals: where the torch listeners are kept, strongly or weakly.
package com.belritra.datacapture.core.internal.module.source.camera.behavior.torch

import com.belritra.datacapture.core.source.TorchListener
import java.lang.ref.WeakReference

internal interface TorchListenerStore {
    val listeners: Set<TorchListener>

    val weakListeners: Set<WeakReference<TorchListener>>

    fun addListener(listener: TorchListener)

    fun addWeakListener(listener: TorchListener)

    fun removeListener(listener: TorchListener)

    fun removeWeakListener(listener: TorchListener)
}
