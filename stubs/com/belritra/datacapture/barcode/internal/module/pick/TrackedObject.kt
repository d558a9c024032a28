// Stand-in for the barcode SDK's internals: the pick module names the tracked object of the batch API.
package com.belritra.datacapture.barcode.internal.module.pick

typealias TrackedObject = com.belritra.datacapture.barcode.batch.data.TrackedObject
