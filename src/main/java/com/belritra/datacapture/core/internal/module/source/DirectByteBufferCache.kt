/*
 * Keeps released direct ByteBuffers in lists keyed by capacity so that acquire can hand one back
 * for the same size instead of allocating. A buffer is reused only when its capacity exactly
 * matches.
 */
package com.belritra.datacapture.core.internal.module.source

import java.nio.ByteBuffer
import java.util.WeakHashMap

internal class DirectByteBufferCache {
    private val buffersBySize = WeakHashMap<Int, MutableList<ByteBuffer>>()

    /**
     * Pops the most recently released buffer of that exact size; an empty or absent list falls
     * through to a fresh direct allocation.
     */
    fun acquire(size: Int): ByteBuffer {
        val bufferList = buffersBySize[size]
        bufferList?.apply {
            val result = removeLastOrNull()
            if (result != null) {
                return result
            }
        }
        return ByteBuffer.allocateDirect(size)
    }

    fun release(byteBuffer: ByteBuffer) {
        if (!byteBuffer.isDirect) {
            // Discard any buffers that aren't direct
            return
        }

        buffersBySize.getOrPut(byteBuffer.capacity()) { mutableListOf() }.add(byteBuffer)
    }
}
