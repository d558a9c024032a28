/*
 * Scheduled job that tells the notification list singleton to revalidate its current
 * notifications. It returns false from both callbacks, so the work ends at once and is never
 * retried.
 */
package com.drabevan.lclib;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class LumiCompassJobService extends JobService {

    private static final String TAG = "LCJobService";

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.d(TAG, "Starting job.");

        LumiCompassLibNotificationList.getInstance().validateCurrentNotifications();

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
