/*
 * Scheduled job that restarts the location service only when it is not running, the location store
 * still holds valid fences and location permission is granted. All checks and the start happen
 * synchronously. Both callbacks return false, so the job is done on return and not rescheduled.
 */
package com.evbevia.reactor.locationservicelib;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class LocationJobService extends JobService {
    @Override
    public boolean onStartJob(final JobParameters params) {
        if(!isLocationServiceRunning() && LocationStore.getInstance().hasValidFences() && LocationServiceLibPlugin.hasLocationPermission()) {
            Log.d("LocationService", "restarting location service");

            Intent intent = new Intent(this, LocationService.class);
            // From API 26 a background start must use startForegroundService, and the service is
            // then expected to call startForeground promptly.
            if(Build.VERSION.SDK_INT >= 26) {
                getApplicationContext().startForegroundService(intent);
            } else {
                getApplicationContext().startService(intent);
            }
        }
        return false;
    }

    private boolean isLocationServiceRunning() {
        // Get an instance of the Activity Manager
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

        // Iterate through the current running services
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            // Get the class name of the current service and compare it to the LocationService class
            if (LocationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        // No matching class name means the service is treated as stopped.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
