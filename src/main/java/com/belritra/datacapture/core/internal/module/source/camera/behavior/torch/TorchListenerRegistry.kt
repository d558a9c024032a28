/*
 * Keeps two thread-safe sets of torch listeners, one holding them strongly and one through weak
 * references. addWeakListener skips a listener already held by any weak reference, compared with
 * ==, and removeWeakListener drops every weak reference whose referent equals the listener.
 */
package com.belritra.datacapture.core.internal.module.source.camera.behavior.torch

import com.belritra.datacapture.core.source.TorchListener
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArraySet

internal class TorchListenerRegistry : TorchListenerStore {

    override val listeners = CopyOnWriteArraySet<TorchListener>()

    override val weakListeners = CopyOnWriteArraySet<WeakReference<TorchListener>>()

    override fun addListener(listener: TorchListener) {
        listeners += listener
    }

    override fun addWeakListener(listener: TorchListener) {
        for (weakReference in weakListeners) {
            // A cleared reference returns null, so it never matches and stays in the set.
            if (weakReference.get() == listener) {
                return
            }
        }
        weakListeners += WeakReference(listener)
    }

    override fun removeListener(listener: TorchListener) {
        listeners -= listener
    }

    override fun removeWeakListener(listener: TorchListener) {
        weakListeners
            .filter { it.get() == listener }
            .forEach { weakListeners.remove(it) }
    }
}
