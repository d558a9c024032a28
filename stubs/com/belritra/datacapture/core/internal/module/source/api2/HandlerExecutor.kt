// Stand-in for the barcode SDK's Camera2 internals: an executor that runs its work on a handler's thread.
package com.belritra.datacapture.core.internal.module.source.api2

import android.os.Handler
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

internal class HandlerExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        if (!handler.post(command)) {
            throw RejectedExecutionException("$handler is shutting down")
        }
    }
}
