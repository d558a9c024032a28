/*
 * Stand-in for androidx.core.location.LocationListenerCompat (androidx.core 1.7 and later). The
 * build takes androidx.core 1.5.0, the newest that Debian's aapt v1 accepts, and that version has
 * no LocationListenerCompat.
 */
package androidx.core.location;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener that needs only onLocationChanged: the callbacks that older platforms still
 * call are empty defaults here.
 */
public interface LocationListenerCompat extends LocationListener {

    @Override
    default void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    default void onProviderEnabled(String provider) {
    }

    @Override
    default void onProviderDisabled(String provider) {
    }
}
