package com.belritra.datacapture.core.internal.module.init

import java.io.File
import java.util.zip.ZipFile

/**
 * Given a [currentFile], attach the tree to this [StringBuilder]. If the [currentFile] is an APK, it will list
 * the native library entries inside it. It works recursively (if the file passed is a directory, it will
 * navigate the full tree).
 */
internal fun StringBuilder.appendFileTree(
    currentFile: File,
    depth: Int
): StringBuilder {
    // Depth zero prints the absolute path as the root line; deeper entries print only the name
    // after one "---|" per level.
    if (depth == 0) {
        append(". ${currentFile.absolutePath}")
    } else {
        appendLine()
        for (i in 0 until depth) {
            append("---|")
        }
        append(" ${currentFile.name}")
    }
    if (currentFile.isFile) {
        append(" | file (${currentFile.length()} bytes)")
        if (currentFile.extension == "apk") {
            val innerDepth = depth + 1 // inside the apk, one level more
            // The archive is closed before printing, so only the filtered entry list outlives it.
            val entities = ZipFile(currentFile).use { archive ->
                archive.entries()
                    .toList() // We have to call toList on this because archive.entries() is outplaced by a Java Enumeration which doesn't implement Iterable
                    .filter {
                        // Either an entry from lib/ or any so file in any directory (e.g. libDataCaptureCore.so)
                        val parts = it.name.split("/")
                        "lib" in parts || it.name.endsWith(".so")
                    }
            }
            // An apk with no matching entries still gets one line, so an empty result is visible
            // in the dump.
            if (entities.isEmpty()) {
                appendLine()
                for (i in 0 until innerDepth) {
                    append("---|")
                }
                append(" No \"*.so\" files nor \"lib\" folder entries")
            } else {
                for (entry in entities) {
                    appendLine()
                    for (i in 0 until innerDepth) {
                        append("---|")
                    }
                    append(" ${entry.name}")
                }
            }
        }
    }
    if (currentFile.isDirectory) {
        // list() returns null on I/O error, which prints "null children" and skips recursion.
        append(" | directory (${currentFile.list()?.size} children)")
        // Recursion has no depth limit or cycle check.
        currentFile.list()?.forEach {
            appendFileTree(File(currentFile, it), depth + 1)
        }
    }
    return this
}
