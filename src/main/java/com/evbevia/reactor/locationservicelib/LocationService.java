package com.evbevia.reactor.locationservicelib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

/**
 * Foreground service that keeps GeoFenceManager tracking while the app is in the background.
 * Once tracking, it schedules LocationJobService, which starts it again every 15 minutes or so
 * when Android has stopped it. Without valid fences or the fine-location permission nothing is
 * tracked, and the service stops itself.
 */
public class LocationService extends Service {

    private static final int NOTIFICATION_ID = 1001;
    private static final String LOCATION_SERVICE_CHANNEL_ID = "LocationService";
    private static final String LOCATION_JOB_TAG = "location-service-restart";

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LOCATION_SERVICE_CHANNEL_ID, "Location Service", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Shown while your location is checked for location-based surveys.");
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, LOCATION_SERVICE_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()).toString())
                .setContentText("Checking your location for location-based surveys.")
                .setOngoing(true)
                .build();
        // The service must be in the foreground promptly after startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    /**
     * The request intervals and the fences' timers are read again on each start, because they may
     * have changed while the service was stopped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GeoFenceManager geoFenceManager = GeoFenceManager.getInstance();
        if (!geoFenceManager.isTracking()) {
            geoFenceManager.updateLocationRequestIntervals();
            if (!geoFenceManager.startTracking()) {
                stopSelf();
                return START_NOT_STICKY;
            }
            geoFenceManager.fencesUpdated();
            scheduleRestartJob();
        }
        return START_STICKY;
    }

    /**
     * Replaces any earlier schedule, so restarts never pile up jobs.
     */
    private void scheduleRestartJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job job = dispatcher.newJobBuilder()
                .setService(LocationJobService.class)
                .setTag(LOCATION_JOB_TAG)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(0, 15 * 60))
                .setReplaceCurrent(true)
                .build();
        dispatcher.mustSchedule(job);
    }

    @Override
    public void onDestroy() {
        GeoFenceManager.getInstance().stopTracking();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
