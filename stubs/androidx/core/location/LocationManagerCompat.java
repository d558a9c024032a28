/*
 * Stand-in for androidx.core.location.LocationManagerCompat (androidx.core 1.7 and later). The
 * build takes androidx.core 1.5.0, the newest that Debian's aapt v1 accepts; its
 * LocationManagerCompat lacks hasProvider and requestLocationUpdates. This class replaces that
 * one, so it holds every member that anything in the build uses: these two (nothing calls the
 * GNSS status and isLocationEnabled members of the 1.5.0 class).
 */
package androidx.core.location;

import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public final class LocationManagerCompat {

    private LocationManagerCompat() {
    }

    public static boolean hasProvider(LocationManager locationManager, String provider) {
        if (Build.VERSION.SDK_INT >= 31) {
            return locationManager.hasProvider(provider);
        }
        return locationManager.getAllProviders().contains(provider);
    }

    /**
     * From API 31 the platform takes the request with its quality; before that only the interval
     * and the minimum distance can be handed on. Updates arrive on the given looper.
     */
    public static void requestLocationUpdates(LocationManager locationManager, String provider,
            LocationRequestCompat locationRequest, LocationListenerCompat listener, Looper looper) {
        if (Build.VERSION.SDK_INT >= 31) {
            LocationRequest request = new LocationRequest.Builder(locationRequest.getIntervalMillis())
                    .setQuality(locationRequest.getQuality())
                    .setMinUpdateDistanceMeters(locationRequest.getMinUpdateDistanceMeters())
                    .build();
            Handler handler = new Handler(looper);
            locationManager.requestLocationUpdates(provider, request, handler::post, listener);
        } else {
            locationManager.requestLocationUpdates(provider, locationRequest.getIntervalMillis(),
                    locationRequest.getMinUpdateDistanceMeters(), listener, looper);
        }
    }
}
