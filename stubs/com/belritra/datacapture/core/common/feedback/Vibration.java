/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker and the SDK's internals call. It accepts no
 * licence key (it cannot check one) and its camera delivers no scans by itself: scans reach the
 * picker only when a caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.common.feedback;

import com.belritra.datacapture.core.time.TimeInterval;

/**
 * The vibration a Feedback gives.
 */
public class Vibration {

    private TimeInterval duration;

    public static Vibration defaultVibration() {
        return new Vibration();
    }

    public TimeInterval getDuration() {
        return duration;
    }

    public void setDuration(TimeInterval duration) {
        this.duration = duration;
    }
}
