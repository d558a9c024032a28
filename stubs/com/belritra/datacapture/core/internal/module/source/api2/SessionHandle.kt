// Stand-in for the barcode SDK's Camera2 internals: a started capture session, as its callback gets it.
package com.belritra.datacapture.core.internal.module.source.api2

internal interface SessionHandle
