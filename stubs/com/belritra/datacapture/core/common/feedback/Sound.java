// Stand-in for the barcode SDK's public API: the beep a feedback plays.
package com.belritra.datacapture.core.common.feedback;

public class Sound {

    public static Sound defaultSound() {
        return new Sound();
    }
}
