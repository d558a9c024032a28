// Stand-in for the barcode SDK's core: a sound played from a raw resource.
package com.belritra.datacapture.core.common.feedback

class ResourceSound(val resourceId: Int) : Sound()
