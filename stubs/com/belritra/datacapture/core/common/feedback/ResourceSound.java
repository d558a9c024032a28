// Stand-in for the barcode SDK's public API: a sound played from a raw resource.
package com.belritra.datacapture.core.common.feedback;

public class ResourceSound extends Sound {

    public ResourceSound(int resourceId) {
    }
}
