package com.drabevan.lclib;

import android.content.Context;
import android.util.Log;

import com.drabevan.lclib.reminders.LocalNotification;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store of notification-center entries, kept as one JSON array string in a private
 * app directory. All read-modify-write sequences lock OBJECT_LOCK.
 */
public class LumiCompassLibNotificationList {

    // The String tag used to identify logs by the notification list.
    private static final String TAG = "LCNotificationList";

    // The String notification list directory used to identify were the list is stored.
    private static final String NOTIFICATION_LIST_DIR = "NotificationList";

    // The String notification list file used to identify the list file name.
    private static final String NOTIFICATION_LIST_FILE = "notification_center_list.json";
    // The String notification settings file used to identify the settings file name.
    private static final String NOTIFICATION_SETTINGS_FILE = "notification_settings";

    // The String notification type push_notification.
    private static final String NOTIFICATION_TYPE_PUSH = "push_notification";
    // The String notification type location_notification.
    private static final String NOTIFICATION_TYPE_LOCATION = "location_notification";
    // The String notification type reminder_notification.
    private static final String NOTIFICATION_TYPE_REMINDER = "reminder_notification";

    // The String notification reminder setting storage period.
    private static final String NOTIFICATION_SETTING_STORAGE_PERIOD = "notification_storage_period";

    // The Object used to sync access to the notification list.
    private static final Object OBJECT_LOCK = new Object();

    // The instance of reactor controller.
    private ReactorController reactorController;


    /**
     * Singleton class, so this method gets the instance of the class. Only one instance is needed.
     *
     * @return The instance of the notification list.
     */
    public static LumiCompassLibNotificationList getInstance() {
        return LumiCompassLibNotificationListHolder.INSTANCE;
    }

    /**
     * Get the notification list file
     *
     * @return The List File
     */
    private File getNotificationListFile() {
        // Resolving the file also creates the directory if it is missing, so every caller gets a
        // path inside an existing folder.
        File notificationListDir = createNotificationListFolder();
        File listFile = new File(notificationListDir, NOTIFICATION_LIST_FILE);
        return listFile;
    }

    /**
     * Get a folder to save files into for Compass to use
     *
     * @return The File object pointing to the list directory.
     */
    private File createNotificationListFolder() {
        File listDir;
        try {
            // Depends on Re4ctorApplication.currentApp being set; if it is null the exception path
            // below is taken.
            listDir = Re4ctorApplication.currentApp.getDir(NOTIFICATION_LIST_DIR, Context.MODE_PRIVATE);

            if(!listDir.exists())
                listDir.mkdirs();
        } catch (Exception e) {
            Log.e(TAG, "Could not create notification list folder.", e);
            // Fallback is a relative path, so later reads and writes in this case go somewhere
            // other than the app's private directory.
            listDir = new File(NOTIFICATION_LIST_DIR);
        }

        return listDir;
    }

    /**
     * Save a JSONArray to the notification data file
     *
     * @param notificationStringArray The notification list to save.
     */
    private void saveNotificationListData(JSONArray notificationStringArray) {
        try {
            File listFile = getNotificationListFile();

            // The array is written as one Java-serialized String, not as raw JSON text, so the
            // file must be read back with ObjectInputStream.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(listFile));
            oos.writeObject(notificationStringArray.toString());
            oos.close();
        } catch (Exception e) {
            // Failures are only logged, so a failed save silently keeps the previous file
            // contents.
            Log.e(TAG, "Could not save notification list data file.", e);
        }
    }

    /**
     * Get the notification list
     *
     * @return The notification list as a JSONArray.
     */
    private JSONArray getNotificationListData() {
        // Starts empty, so a missing, unreadable or unparseable file yields an empty list rather
        // than null.
        JSONArray notificationArray = new JSONArray();
        String notificationString = null;
        boolean loadFailed = false;
        try {
            File listFile = getNotificationListFile();

            if (listFile.exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(listFile));
                notificationString = (String) ois.readObject();
                ois.close();
            } else {
                Log.w(TAG, "File " + NOTIFICATION_LIST_FILE + " does not exist.");
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not load notification list data file.", e);
            loadFailed = true;
        }

        // Inflate the notification array if there is data in it.
        if (notificationString != null) {
            try {
                notificationArray = new JSONArray(notificationString);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse notification list string as JSON.", e);
                loadFailed = true;
            }
        }

        // Items with a missing or empty "id" get a fresh UUID. The list is then written back
        // unless loading failed, so every successful read also rewrites the file, even when
        // nothing changed.
        try {
            // Ensure earlier stored elements include a unique id.
            for (int i = 0; i < notificationArray.length(); i++) {
                JSONObject notificationObject = notificationArray.getJSONObject(i);
                String itemId = notificationObject.optString("id", "");

                if (itemId.isEmpty()) {
                    itemId = UUID.randomUUID().toString();
                    notificationObject.put("id", itemId);
                }
            }

            // Save data back to file.
            if (!loadFailed) {
                saveNotificationListData(notificationArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notificationArray;
    }

    /**
     * Get the notification list
     *
     * @return The notification list as a JSONArray.
     */
    public JSONArray getNotificationList() {
        // The private getter both reads and writes, so public callers must hold OBJECT_LOCK.
        synchronized (OBJECT_LOCK) {
            return getNotificationListData();
        }
    }

    /**
     * Delete the notification data list.
     */
    public void deleteNotificationListData() {
        synchronized (OBJECT_LOCK) {
            try {
                File listFile = getNotificationListFile();

                if (listFile.exists()) {
                    listFile.delete();
                }

            } catch (Exception e) {
                Log.e(TAG, "Could not delete notification list file.", e);
            }
        }
    }

    /**
     * Get the number new notifications.
     * @return The number of new notifications.
     */
    public int getNumberOfNewNotifications() {
        synchronized (OBJECT_LOCK) {
            int numNewNotifications = 0;
            JSONArray notificationArray = getNotificationListData();

            try {
                for (int i = 0; i < notificationArray.length(); i++) {
                    JSONObject notificationObject = notificationArray.getJSONObject(i);
                    // An entry with no "is_read" field counts as new.
                    boolean isRead = notificationObject.optBoolean("is_read", false);
                    if (!isRead) {
                        numNewNotifications++;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not get number of new notifications.", e);
            }

            return numNewNotifications;
        }
    }

    /**
     * Set all notifications as read.
     */
    public void setAllNotificationsRead() {
        synchronized (OBJECT_LOCK) {
            JSONArray notificationArray = getNotificationListData();

            try {
                for (int i = 0; i < notificationArray.length(); i++) {
                    JSONObject notificationObject = notificationArray.getJSONObject(i);
                    boolean isRead = notificationObject.optBoolean("is_read", false);
                    if (!isRead) {
                        notificationObject.put("is_read", true);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not set all notifications as read.", e);
            }

            saveNotificationListData(notificationArray);
            throwNotificationUpdateHook();
        }
    }

    /**
     * Set a notification as read.
     * @param notificationObject The notification to mark, matched by its id.
     */
    public void setNotificationRead(JSONObject notificationObject){
        synchronized (OBJECT_LOCK) {
            JSONArray notificationArray = getNotificationListData();

            try {
                for (int i = 0; i < notificationArray.length(); i++) {
                    JSONObject currNotificationObject = notificationArray.getJSONObject(i);

                    // Matches by id only. If the given object has no id, optString returns an
                    // empty string, and no stored item has one after the id backfill, so nothing
                    // is marked.
                    if(currNotificationObject.optString("id").equals((notificationObject.optString("id")))){
                        currNotificationObject.put("is_read", true);
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not set notification as read.", e);
            }

            saveNotificationListData(notificationArray);
            throwNotificationUpdateHook();
        }
    }

    /**
     * Store push notification data in the notification center.
     */
    public void storePushNotificationData(String pushNotificationData) throws JSONException {
        synchronized (OBJECT_LOCK) {
            Log.i(TAG, "Storing push notification in notification list.");

            String notificationText = null;
            long currTimestamp = System.currentTimeMillis();

            JSONObject notificationObject = new JSONObject(pushNotificationData);

            // Check if there is a text notification.
            JSONObject apsNotification = notificationObject.optJSONObject("aps");
            if (apsNotification != null) {
                // get throws JSONException when "aps" has no "alert", and this method passes that
                // exception to the caller.
                Object alertObj = apsNotification.get("alert");
                if (alertObj instanceof JSONObject) {
                    JSONObject alertObject = (JSONObject) alertObj;
                    notificationText = alertObject.getString("body");
                } else if (alertObj instanceof String) {
                    notificationText = (String) alertObj;
                }
            }

            JSONObject c2dmObject = notificationObject.optJSONObject("c2dm");
            String c2dmText = null;
            if(c2dmObject != null){
                c2dmText = c2dmObject.optString("text", null);
            }

            // If c2dm text available let it override apns text.
            notificationText = (c2dmText != null ? c2dmText : notificationText);

            JSONArray notificationArray = getNotificationListData();

            JSONObject destObject = new JSONObject();
            destObject.put("id", UUID.randomUUID().toString());
            destObject.put("timestamp", currTimestamp);
            destObject.put("text", notificationText);
            destObject.put("is_read", false);
            destObject.put("type", NOTIFICATION_TYPE_PUSH);
            notificationArray.put(destObject);

            saveNotificationListData(notificationArray);
        }
        // The hook is thrown after the lock is released, so listeners that read the list do not
        // run while the lock is held.
        throwNotificationUpdateHook();
    }

    /**
     * Store a local notification.
     * @param localNotification The local notification to store.
     * @throws JSONException
     */
    public void storeLocalNotificationData(LocalNotification localNotification) throws JSONException {
        synchronized (OBJECT_LOCK) {
            Log.i(TAG, "Storing local notification in notification list.");

            long currTimestamp = System.currentTimeMillis();
            String notificationText = localNotification.getAlertBody();
            String wfId = localNotification.getSurveyId();

            JSONArray notificationArray = getNotificationListData();

            JSONObject destObject = new JSONObject();
            destObject.put("id", UUID.randomUUID().toString());
            destObject.put("timestamp", currTimestamp);
            destObject.put("text", notificationText);
            destObject.put("is_read", false);
            destObject.put("type", NOTIFICATION_TYPE_REMINDER);
            destObject.put("survey_id", wfId);
            notificationArray.put(destObject);

            saveNotificationListData(notificationArray);
        }
        throwNotificationUpdateHook();
    }

    /**
     * Store a location notification.
     * @param notificationText The notification text.
     * @param wfId The survey id.
     * @throws JSONException
     */
    public void storeLocationNotificationData(String notificationText, String wfId) throws JSONException {
        synchronized (OBJECT_LOCK) {
            Log.i(TAG, "Storing location notification in notification list.");

            long currTimestamp = System.currentTimeMillis();

            JSONArray notificationArray = getNotificationListData();

            JSONObject destObject = new JSONObject();
            destObject.put("id", UUID.randomUUID().toString());
            destObject.put("timestamp", currTimestamp);
            destObject.put("text", notificationText);
            destObject.put("is_read", false);
            destObject.put("type", NOTIFICATION_TYPE_LOCATION);
            destObject.put("survey_id", wfId);
            notificationArray.put(destObject);

            saveNotificationListData(notificationArray);
        }
        throwNotificationUpdateHook();
    }

    /**
     * Get the notification data time formatter.
     * @return The notification data time formatter.
     */
    public DateFormat getDateFormat() {
        // A new formatter is returned on each call because SimpleDateFormat instances are not
        // thread-safe.
        return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault());
    }

    /**
     * Throw the notification center update hook.
     */
    private void throwNotificationUpdateHook(){
        HashMap<String, Object> hookExtras = new HashMap<>();
        // Uses the static ReactorController.reactorController, not the instance field set through
        // setReactorController; the hook is skipped while either reference is null.
        if (ReactorController.reactorController != null && ReactorController.reactorController.getHookManager() != null) {
            ReactorController.reactorController.getHookManager().throwHook("notificationCenterUpdate", hookExtras);
        }
    }

    /**
     * Store the notification storage period.
     */
    public void storeStoragePeriod() {
        // Only copies the value when the current section defines it, so an earlier stored value
        // survives sections that do not set it.
        if (reactorController != null && reactorController.getCurrentSection() != null
                && reactorController.getCurrentSection().getPropertyValue(NOTIFICATION_SETTING_STORAGE_PERIOD) != null) {
            setPersistentProperty(NOTIFICATION_SETTING_STORAGE_PERIOD, reactorController.getCurrentSection().getPropertyValue(NOTIFICATION_SETTING_STORAGE_PERIOD));
        }
    }

    /**
     * Get the stored storage period for notifications.
     * @return The stored storage period period.
     */
    public int getStoragePeriod() {
        // -1 means "not set": the value comes first from the section, then from persisted
        // settings, then from the default.
        int storagePeriod = -1;
        if (reactorController != null && reactorController.getCurrentSection() != null) {
            storagePeriod = reactorController.getCurrentSection().getIntParameter(NOTIFICATION_SETTING_STORAGE_PERIOD, -1);
        }

        if (storagePeriod == -1) {
            String storedPeriod = getPersistentProperty(NOTIFICATION_SETTING_STORAGE_PERIOD);
            if (storedPeriod != null) {
                // A stored value that is not an integer throws NumberFormatException out of this
                // method.
                storagePeriod = Integer.parseInt(storedPeriod);
            }
            else {
                // 7 days × 86,400,000 ms = 604,800,000 ms, which still fits in an int.
                storagePeriod = 24*60*60*1000*7; // One week in miliseconds
            }
        }
        return storagePeriod;
    }

    /**
     * Set a reminder settings persistent property.
     * @param name  The String name of the property
     * @param value The String value of the property.
     */
    private void setPersistentProperty(String name, String value) {
        // The settings file is loaded before writing so other stored properties are kept; a
        // missing file only logs an error.
        StorageManager storageManager = new StorageManager(NOTIFICATION_SETTINGS_FILE);
        try {
            storageManager.loadPersistentProperties();
        } catch (IOException e) {
            Log.e(TAG, "No notification settings file created yet.", e);
        }

        storageManager.setPersistentProperty(name, value, true);
    }

    /**
     * Get a settings persistent property.
     * @param name The String name of the property
     * @return The String value of the property.
     */
    private String getPersistentProperty(String name) {
        StorageManager storageManager = new StorageManager(NOTIFICATION_SETTINGS_FILE);
        try {
            storageManager.loadPersistentProperties();
        } catch (IOException e) {
            Log.e(TAG, "No notification settings file created yet.", e);
        }
        return storageManager.getPersistentProperty(name);
    }

    /**
     * Set the reactor controller instance.
     * @param reactorController The reactor controller to use.
     */
    public void setReactorController(ReactorController reactorController) {
        this.reactorController = reactorController;
    }

    /**
     * This method validate the notification with the storage period
     * and the current time.
     * If the timestamp is beyond the storage period then the notification
     * is marked as archived (not deleted)
     */
    public void validateCurrentNotifications() {
        synchronized (OBJECT_LOCK) {
            int storagePeriod = getStoragePeriod();
            // A period of zero or below turns archiving off and leaves the file unchanged.
            if (storagePeriod > 0) {
                JSONArray notificationArray = getNotificationListData();
                JSONObject notificationObject;
                for (int i = 0; i < notificationArray.length(); i ++) {
                    try {
                        notificationObject = notificationArray.getJSONObject(i);
                        // An entry without a timestamp reads as 0, so it is always older than any
                        // positive period and gets archived.
                        long timeStamp = notificationObject.optLong("timestamp");
                        long periodInCurrTime = System.currentTimeMillis() - timeStamp;
                        // Entries are flagged "archived" but kept. For example, with the
                        // 604,800,000 ms default, an entry from eight days ago is flagged.
                        if (periodInCurrTime > storagePeriod) {
                            notificationObject.put("archived", true);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Could not get notification item.", e);
                    }
                }
                saveNotificationListData(notificationArray);
            }
        }
        throwNotificationUpdateHook();
    }

    /**
     * Holder class: INSTANCE is created on first use, and the JVM's class-initialization rules
     * make that creation thread-safe.
     */
    private static class LumiCompassLibNotificationListHolder {
        public static final LumiCompassLibNotificationList INSTANCE = new LumiCompassLibNotificationList();

    }

}
