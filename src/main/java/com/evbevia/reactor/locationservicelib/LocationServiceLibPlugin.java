package com.evbevia.reactor.locationservicelib;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location permission checks and survey triggering for the location service. As a plugin it takes
 * the server's receipts for the batches that TrackedLocationsStore and TriggerEventsStore send: a
 * "locationservice-locations-batch-receipt" binary packet {"batch_type": "tracked_locations" or
 * "trigger_events", "batch_id": n} removes that batch, which is sent again every minute until
 * then.
 */
public class LocationServiceLibPlugin extends Re4ctorPlugin {

    private static final String TAG = "LocationServiceLibPlugin";

    private static final String BATCH_RECEIPT = "locationservice-locations-batch-receipt";
    private static final String LOCATION_NOTIFICATION_CHANNEL_ID = "LocationNotification";

    @Override
    public void handleHook(String hook, Map<String, Object> hookArgs) {
        if (hook.equals("binaryPacketArrived")) {
            BinaryPacket packet = (BinaryPacket) hookArgs.get("packet");
            if (BATCH_RECEIPT.equals(packet.getBinaryType())) {
                try {
                    JSONObject receipt = new JSONObject(new String(packet.getBinaryData(), StandardCharsets.UTF_8));
                    int batchId = receipt.getInt("batch_id");
                    if (TriggerEventsStore.TRIGGER_EVENTS_STORE_BATCH_TYPE.equals(receipt.getString("batch_type"))) {
                        TriggerEventsStore.getInstance().removeBatch(batchId);
                    } else if (TrackedLocationsStore.TRACKED_LOCATIONS_STORE_BATCH_TYPE.equals(receipt.getString("batch_type"))) {
                        TrackedLocationsStore.getInstance().removeBatch(batchId);
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "Could not read batch receipt.", e);
                }
            }
        }
    }

    /**
     * Fine or coarse location.
     */
    public static boolean hasLocationPermission() {
        return hasFineLocationPermission() || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasFineLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(Re4ctorApplication.currentApp, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Marks the survey visited, puts the fence's trigger message in the notification list, shows it
     * as a notification when the app is not in the foreground, and stores the trigger event, which
     * records whether a notification was shown.
     */
    public static void triggerSurvey(GeoFence geoFence, boolean isAppActive) {
        LocationStore.getInstance().setVisited(geoFence.getSurveyId(), true);
        try {
            LumiCompassLibNotificationList.getInstance().storeLocationNotificationData(geoFence.getTriggerMessage(), geoFence.getSurveyId());
        } catch (JSONException e) {
            Log.w(TAG, "Could not store the location notification.", e);
        }
        if (!isAppActive) {
            showNotification(geoFence);
        }
        GeoFenceManager geoFenceManager = GeoFenceManager.getInstance();
        geoFenceManager.addTriggerEvent(geoFenceManager.getCurrentBestLocation(), geoFence.getAlias(), geoFence.getName(),
                String.valueOf(!isAppActive), geoFence.getSurveyId());
    }

    /**
     * One notification per survey; a tap opens the app on its notification center, as a push
     * notification does.
     */
    private static void showNotification(GeoFence geoFence) {
        Context context = Re4ctorApplication.currentApp;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LOCATION_NOTIFICATION_CHANNEL_ID, "Location Notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Location notifications tell you of surveys for the places you visit.");
            notificationManager.createNotificationChannel(channel);
        }

        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (notificationIntent != null) {
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("notification_target", "notification_center");
        }
        int notificationId = geoFence.getSurveyId().hashCode();

        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Notification notification = new NotificationCompat.Builder(context, LOCATION_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_map)
                .setContentTitle(title)
                .setContentText(geoFence.getTriggerMessage())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(geoFence.getTriggerMessage()))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        notificationManager.notify(notificationId, notification);
    }
}
