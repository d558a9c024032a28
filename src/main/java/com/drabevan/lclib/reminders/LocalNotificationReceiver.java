package com.drabevan.lclib.reminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;

import org.json.JSONException;

/**
 * Woken by a reminder's alarm (set by LocalNotificationHelper). The reminder goes into the
 * notification centre, then shows as a dialog with sound and vibration when the app is in front,
 * or as a status bar notification otherwise (and also in front when it is marked alwaysShow).
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalNotification notification = LocalNotification.fromJSONString(intent.getStringExtra(LocalNotificationManager.EXTRA_NOTIFICATION_JSON));
        Console.println("Local notification fired: " + notification.getRequestCode());

        LocalNotificationManager manager = LocalNotificationManager.getInstance();
        // A one-off reminder is done once it fires; a repeating one stays scheduled.
        if (notification.getRepeatInterval() == 0) {
            for (LocalNotification scheduled : manager.getScheduledLocalNotifications()) {
                if (scheduled.getRequestCode() == notification.getRequestCode()) {
                    manager.cancelLocalNotification(scheduled);
                }
            }
        }

        try {
            LumiCompassLibNotificationList.getInstance().storeLocalNotificationData(notification);
        } catch (JSONException e) {
            Console.println("Could not store local notification in notification list", e);
        }

        // The process may have been started for this alarm alone, with no activity yet.
        Re4ctorActivity activity = Re4ctorApplication.currentApp.getController().getRootActivity();
        boolean appInFront = activity != null && activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        if (appInFront) {
            manager.showReminder(notification, activity);
        }
        if (!appInFront || notification.getAlwaysShow()) {
            LocalNotificationHelper.showNotification(context, notification);
        }
    }
}
