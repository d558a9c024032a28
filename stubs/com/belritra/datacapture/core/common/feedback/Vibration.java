// Stand-in for the barcode SDK's public API: the vibration a feedback gives.
package com.belritra.datacapture.core.common.feedback;

import com.belritra.datacapture.core.time.TimeInterval;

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
