// Stand-in for the barcode SDK's Camera2 internals: what holds the preview's surface.
package com.belritra.datacapture.core.internal.module.source.api2

internal interface PreviewSurfaceHolder
