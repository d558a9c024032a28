/*
 * Receives Firebase Cloud Messaging callbacks: new tokens go to C2DMPlugin.registrationSuccess,
 * and data messages become a system notification. handleMessage first reads the persistent
 * property "c2dm.enabled" through a fresh StorageManager and stops when it is "NO". It then takes
 * the "payload" JSON string, asks shouldShowNotification, lets showNotification build and post the
 * notification, and finally stores the payload in LumiCompassLibNotificationList.
 * getNotificationIcon, getNotificationIconColor and shouldShowNotification are public and return
 * fixed defaults, so a subclass can override them.
 */
package com.dorvovik.c2dm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.dorvovik.Console;
import com.dorvovik.StorageManager;
import com.dorvovik.util.HtmlHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReactorFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The builder and the channel created on Android O and later share this ID; on those versions
     * a notification posted to a channel that does not exist is not shown.
     */
    private static final String REMOTE_NOTIFICATION_CHANNEL_ID = "RemoteNotification";

    @Override
    public void onNewToken(String token) {
        handleRegistration(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        handleMessage(message);
    }

    public void handleMessage(RemoteMessage message) {
        StorageManager storageManager = new StorageManager();
        try {
            // If loading throws IOException, the enabled check is skipped and the message is
            // handled as if enabled.
            storageManager.loadPersistentProperties(this);
            // Only the exact value "NO" disables handling; a missing property or any other value,
            // such as "no", lets the message through.
            if (
                storageManager.getPersistentProperty("c2dm.enabled") != null &&
                storageManager.getPersistentProperty("c2dm.enabled").equals("NO")
            ) {
                return;
            }
        } catch (IOException e) {
            Console.println("Could not load persistent properties to check PROPERTY_C2DM_ENABLED", e);
        }

        Console.println("Handle Firebase remote notification");

        // A message with an empty data map, such as a notification-only message, is ignored.
        if (message.getData().size() > 0) {
            // A data map without "payload" yields null, which reaches shouldShowNotification and
            // is then not shown.
            String notificationJson = message.getData().get("payload");
            Console.println("FCM payload: "+notificationJson);
            if (shouldShowNotification(notificationJson) && notificationJson != null) {
                try {
                    showNotification(notificationJson);
                    // The payload is stored only after showNotification returns without a
                    // JSONException, so a payload that fails to parse is neither shown nor stored.
                    LumiCompassLibNotificationList.getInstance().storePushNotificationData(notificationJson);
                }
                catch (JSONException e) {
                    Console.println("Could not parse notification JSON", e);
                }
            }
        }
    }

    public void showNotification(String notificationJson) throws JSONException {
        // Invalid JSON throws JSONException here, which handleMessage catches and logs.
        JSONObject remoteNotification = new JSONObject(notificationJson);

        String notificationBody = null;
        JSONObject apsData = remoteNotification.optJSONObject("aps");
        if (apsData != null) {
            // get throws JSONException when "aps" has no "alert". An object alert supplies its
            // "body", and a string alert is used as is. Any other type leaves the body null.
            Object alertObject = apsData.get("alert");
            if (alertObject instanceof JSONObject) {
                notificationBody = ((JSONObject)alertObject).getString("body");
            }
            else if (alertObject instanceof String) {
                notificationBody = (String)alertObject;
            }
        }

        JSONObject c2dmData = remoteNotification.optJSONObject("c2dm");
        String notificationTitle = null;
        String notificationText = null;
        if (c2dmData != null) {
            // With a null fallback, a missing key yields null, so the defaults below apply.
            notificationTitle = c2dmData.optString("title", null);
            notificationText = c2dmData.optString("text", null);
        }
        if (notificationTitle == null) {
            notificationTitle = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }
        // the c2dm text takes precedence over the aps alert
        if (notificationText != null) {
            notificationBody = notificationText;
        }

        int icon = getNotificationIcon();
        int iconColor = getNotificationIconColor();

        // FLAG_ACTIVITY_SINGLE_TOP reuses the launcher activity if it is already on top. The extra
        // marks that the launch came from a remote notification.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if(notificationIntent != null) {
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notificationIntent.putExtra("notification_target","notification_center");
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, REMOTE_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(notificationTitle)
                .setContentText(HtmlHelper.fromHtml(notificationBody, true).toString())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        // -1 is the sentinel from getNotificationIconColor that means no accent color is set.
        if (iconColor != -1) {
            notificationBuilder.setColor(iconColor);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(notificationTitle);
        bigTextStyle.bigText(HtmlHelper.fromHtml(notificationBody, true).toString());
        notificationBuilder.setStyle(bigTextStyle);

        Notification notification = notificationBuilder.build();
        // These flags are set on the built Notification, after the builder. FLAG_AUTO_CANCEL
        // removes the notification when it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // FLAG_ONE_SHOT lets the PendingIntent fire once. FLAG_IMMUTABLE stops the receiver from
        // changing the intent.
        notification.contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        notification.tickerText = notificationBody;

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created again for every notification; creating a channel whose ID already
        // exists does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Remote notifications are used to inform you of new activities and important information.";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(REMOTE_NOTIFICATION_CHANNEL_ID, "Remote Notification", importance);
            channel.setDescription(description);
            if ( notificationManager != null ) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        if ( notificationManager != null ) {
            // The ID is fixed at 0, so each new remote notification replaces the previous one
            // instead of stacking.
            int id = 0;

            notificationManager.notify(id, notification);
            Console.println("Showing firebase remote notification");
        }
        else {
            Console.println("Could not show firebase remote notification");
        }
    }

    public void handleRegistration(String registrationId) {
        Console.println("Firebase handleRegistration");
        // Null or empty tokens are logged but not forwarded to the plugin.
        if ( registrationId != null && !registrationId.isEmpty() ) {
            C2DMPlugin.registrationSuccess(registrationId);
        }
    }

    public int getNotificationIcon() {
        return android.R.drawable.ic_menu_info_details;
    }

    public int getNotificationIconColor() {
        // Returning -1 leaves the notification without a color; see showNotification.
        return -1;
    }

    public boolean shouldShowNotification(String notification) {
        // By default every payload passes. A null payload is still dropped by the null check in
        // handleMessage.
        return true;
    }
}
