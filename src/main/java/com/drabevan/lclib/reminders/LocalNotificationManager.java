/*
 * Keeps the app's single list of scheduled reminders in step with persisted storage and with
 * system alarms, both handled through LocalNotificationHelper. The singleton is built eagerly when
 * the class is first used: it registers a high-importance notification channel on API 26 and
 * later, loads the stored list and sets the next free request code above every stored one. Each
 * scheduling or cancelling method changes the in-memory list, then stores the whole list and sets
 * or cancels the matching alarms by request code. showReminder separately presents a reminder as
 * an in-app dialog with optional vibration and sound.
 */
package com.drabevan.lclib.reminders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

import com.drabevan.lclib.R;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** Handles all local notifications */
public class LocalNotificationManager {
    public static final String EXTRA_NOTIFICATION_JSON = "com.drabevan.lc.reminders.NotificationJSON";
    public static final String EXTRA_SHOW_REMINDER_FLAG = "com.drabevan.lc.reminders.ShowReminderFlag";
    
    public static LocalNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Created during class initialization, so Re4ctorApplication.currentApp must already be set
     * before anything touches this class.
     */
    private static LocalNotificationManager INSTANCE = new LocalNotificationManager();

    /**
     * The application context rather than an activity, so it stays valid for alarms and storage
     * after any activity is gone.
     */
    private Context managerContext;
    /**
     * Request code 0 means "not yet assigned"; this counter hands out codes above every code
     * present when the manager was built.
     */
    private int nextRequestCode;
    /**
     * In-memory copy of the stored list; every method that changes it stores it again before
     * returning.
     */
    private List<LocalNotification> scheduledLocalNotifications;
    /**
     * The dialog currently or last shown by showReminder, kept so a new reminder can replace it.
     */
    private AlertDialog alertDialog = null;

    private LocalNotificationManager() {
        Console.println("LocalNotificationManager: Executing singleton constructor!");
        managerContext = Re4ctorApplication.currentApp.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("LocalNotification", "Local Notification", importance);
            channel.setDescription("Local notifications are used as reminders in surveys.");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) managerContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        // Must run before the scan below, which reads the loaded list.
        loadLocalNotifications();
        nextRequestCode = 1;
        // Example: stored codes 3 and 7 leave nextRequestCode at 8; an empty list leaves it at 1.
        for (LocalNotification localNotif: scheduledLocalNotifications) {
            if (localNotif.getRequestCode() >= nextRequestCode) {
                nextRequestCode = localNotif.getRequestCode() + 1;
            }
        }
    }

    /** Add a new notification to the manager */
    public void scheduleLocalNotification(LocalNotification notification) {
        // A caller-supplied nonzero code is kept unchanged and does not advance nextRequestCode.
        if (notification.getRequestCode() == 0) {
            notification.setRequestCode(nextRequestCode++);
        }
        scheduledLocalNotifications.add(notification);
        // The list is stored before the alarm is set, so the stored record already exists when the
        // alarm is registered.
        storeLocalNotifications();

        LocalNotificationHelper.setAlarm(managerContext, notification);
    }

    /** Add a group of new notifications */
    void scheduleBatch(LocalNotificationBatch newNotifications) {
        for (LocalNotification notification : newNotifications) {
            if (notification.getRequestCode() == 0) {
                notification.setRequestCode(nextRequestCode++);
            }
            scheduledLocalNotifications.add(notification);
        }
        storeLocalNotifications();

        for (LocalNotification notification : newNotifications) {
            LocalNotificationHelper.setAlarm(managerContext, notification);
        }
    }

    /** Cancel a notification from the manager */
    public void cancelLocalNotification(LocalNotification notification) {
        Iterator<LocalNotification> iterator = scheduledLocalNotifications.iterator();
        while (iterator.hasNext()) {
            LocalNotification localNotif = iterator.next();
            // Matches by object identity, so only the same instance that was scheduled (or one
            // returned by getScheduledLocalNotifications) is cancelled; an equal copy rebuilt from
            // JSON is not.
            if (localNotif == notification) {
                LocalNotificationHelper.cancelAlarm(managerContext, localNotif.getRequestCode());
                iterator.remove();
            }
        }
        // The list is stored even when nothing was removed.
        storeLocalNotifications();
    }

    /** Remove all scheduled local notifications */
    public void cancelAllLocalNotifications() {
        Iterator<LocalNotification> iterator = scheduledLocalNotifications.iterator();
        while (iterator.hasNext()) {
            LocalNotification localNotification = iterator.next();
            LocalNotificationHelper.cancelAlarm(managerContext, localNotification.getRequestCode());
            iterator.remove();
        }
        storeLocalNotifications();
    }

    /** Remove scheduled local notifications that belong to the indicated survey in the indicated section (all of them if no survey is given) */
    public void cancelLocalNotifications(String surveyId, String sectionId) {
        Iterator<LocalNotification> iterator = scheduledLocalNotifications.iterator();
        while (iterator.hasNext()) {
            LocalNotification localNotification = iterator.next();

            // With a null or empty surveyId every notification is cancelled; otherwise one is kept
            // when its survey differs, or when sectionId is given and differs. Example: surveyId
            // "s1" with sectionId null cancels every "s1" notification in any section.
            if (surveyId != null && !surveyId.equals("") && (!localNotification.getSurveyId().equals(surveyId)
                    || sectionId != null && !sectionId.equals(localNotification.getSectionId()))) {
                continue;
            }

            LocalNotificationHelper.cancelAlarm(managerContext, localNotification.getRequestCode());
            iterator.remove();
        }
        storeLocalNotifications();
    }

    /** Remove local notification with such id */
    public void cancelLocalNotificationWithId(String notificationId) {
        Iterator<LocalNotification> iterator = scheduledLocalNotifications.iterator();
        while (iterator.hasNext()) {
            LocalNotification localNotification = iterator.next();
            // Notifications without an id are never matched; all notifications sharing the given
            // id are removed, not just the first.
            if(localNotification.getNotificationId() != null){
                if(localNotification.getNotificationId().equals(notificationId)){
                    LocalNotificationHelper.cancelAlarm(managerContext, localNotification.getRequestCode());
                    iterator.remove();
                }
            }

        }
        storeLocalNotifications();
    }
    
    /** Returns a boolean indicating whether a local notification with a determined id has already been scheduled */
    public boolean isLocalNotificationScheduled(String notificationId){
        Iterator<LocalNotification> iterator = scheduledLocalNotifications.iterator();
        while (iterator.hasNext()) {
            LocalNotification localNotification = iterator.next();
            if(localNotification.getNotificationId() != null){
                if(localNotification.getNotificationId().equals(notificationId)){
                    return true;
                }
            }
            
        }
        return false;
    }    

    /** List all currently scheduled local notifications */
    public List<LocalNotification> getScheduledLocalNotifications() {
        // A new list, so adding or removing through it does not affect the manager, though its
        // elements are the same objects held here.
        return new LinkedList<>(scheduledLocalNotifications);
    }


    private void storeLocalNotifications() {
        LocalNotificationHelper.storeLocalNotifications(scheduledLocalNotifications);
    }

    private void loadLocalNotifications() {
        scheduledLocalNotifications = LocalNotificationHelper.loadLocalNotifications();
    }

    /** Shows a notification as a reminder (alert) */
    public void showReminder(LocalNotification notification, Activity activity) {
        Console.println("showReminder!");

        // Only one reminder dialog is kept; any exception from dismissing the earlier one, for
        // example when its window is already gone, is ignored.
        if (alertDialog != null) {
            try {
                alertDialog.dismiss();
            } catch (Exception e) {
                // do nothing
            }
        }
        // The dialog belongs to the given activity, so this must run on the UI thread with an
        // activity that is still showing.
        alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setTitle(notification.getAlertTitle());
        alertDialog.setMessage(notification.getAlertBody());
        alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();

        if (notification.isVibrate()) {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // Vibrates for 500 milliseconds; the app needs the VIBRATE permission for this
                // call.
                v.vibrate(500);
            }
        }

        if (notification.isPlaySound()) {
            // MediaPlayer.create returns null when the raw resource cannot be prepared, in which
            // case no sound plays.
            MediaPlayer mp = MediaPlayer.create(activity, R.raw.simple_1_ogg);
            if (mp != null) {
                mp.start();
            }
        }
    }

}
