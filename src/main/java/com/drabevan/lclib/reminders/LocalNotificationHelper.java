package com.drabevan.lclib.reminders;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Alarms, storage and the system notification behind LocalNotificationManager. Each scheduled
 * reminder is one AlarmManager alarm, keyed by its request code, that wakes LocalNotificationReceiver
 * with the reminder's JSON.
 */
public class LocalNotificationHelper {

    private static final String PREFERENCES_NAME = "local_notifications";
    private static final String PREFERENCE_SCHEDULED = "scheduled";
    // The channel LocalNotificationManager creates.
    private static final String CHANNEL_ID = "LocalNotification";

    // Set by the application at start, before any reminder can fire.
    private static int notificationIcon;
    private static int notificationIconColor;

    /**
     * Sets the small icon and its tint for reminder notifications; the colour is six hex digits
     * without a leading hash, e.g. "92d400".
     */
    public static void setNotificationIcon(int icon, String color) {
        notificationIcon = icon;
        notificationIconColor = Color.parseColor("#" + color);
    }

    /**
     * Sets the alarm for the reminder's fire date; a reminder with a repeat interval (in
     * milliseconds) fires again after each interval. An alarm with the same request code is
     * replaced.
     */
    public static void setAlarm(Context context, LocalNotification notification) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = getAlarmIntent(context, notification.getRequestCode(), notification.toJSON().toString());
        long fireTime = notification.getFireDate().getTimeInMillis();
        if (notification.getRepeatInterval() > 0) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, fireTime, notification.getRepeatInterval(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, fireTime, alarmIntent);
        }
    }

    public static void cancelAlarm(Context context, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context, requestCode, null));
    }

    /**
     * Extras take no part in matching PendingIntents, so the request code alone finds an alarm
     * again when it is cancelled.
     */
    private static PendingIntent getAlarmIntent(Context context, int requestCode, String notificationJson) {
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON, notificationJson);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Keeps the scheduled reminders as one JSON array, so they can be rebuilt (and their alarms
     * cancelled) after the process restarts.
     */
    public static void storeLocalNotifications(List<LocalNotification> notifications) {
        JSONArray notificationArray = new JSONArray();
        for (LocalNotification notification : notifications) {
            notificationArray.put(notification.toJSON());
        }
        getPreferences().edit().putString(PREFERENCE_SCHEDULED, notificationArray.toString()).apply();
    }

    /**
     * Returns a modifiable list; it is empty when nothing was stored or the stored text cannot be
     * parsed.
     */
    public static List<LocalNotification> loadLocalNotifications() {
        List<LocalNotification> notifications = new LinkedList<>();
        try {
            JSONArray notificationArray = new JSONArray(getPreferences().getString(PREFERENCE_SCHEDULED, "[]"));
            for (int i = 0; i < notificationArray.length(); i++) {
                notifications.add(new LocalNotification(notificationArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Console.println("Could not load local notifications", e);
        }
        return notifications;
    }

    private static SharedPreferences getPreferences() {
        return Re4ctorApplication.currentApp.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Posts the reminder in the status bar; tapping it opens the app on its notification centre,
     * as a push notification does. Each reminder keeps its own notification, keyed by its request
     * code.
     */
    static void showNotification(Context context, LocalNotification notification) {
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("notification_target", "notification_center");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(notificationIcon)
                .setContentTitle(notification.getAlertTitle())
                .setContentText(notification.getAlertBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getAlertBody()))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setColor(notificationIconColor)
                .setContentIntent(PendingIntent.getActivity(context, notification.getRequestCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        int defaults = 0;
        if (notification.isPlaySound()) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (notification.isVibrate()) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        notificationBuilder.setDefaults(defaults);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notification.getRequestCode(), notificationBuilder.build());
    }
}
