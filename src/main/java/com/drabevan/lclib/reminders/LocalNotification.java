/*
 * Holds one scheduled reminder (its request code, fire time, texts, survey and section ids, type
 * and sound, vibration and repeat flags) and converts it to and from a flat JSON object for
 * storage. The fire time is kept in the inner NotificationDate as an epoch millisecond value plus
 * a zone offset in milliseconds, so it survives a JSON round trip and is rebuilt as a Calendar in
 * a fixed-offset zone. The JSON keys written by toJSON are the same keys read by the JSONObject
 * constructor, so the two must change together.
 */
package com.drabevan.lclib.reminders;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotification {
    public static final String NOTIFICATION_TYPE_NOTIFICATION = "notification";
    public static final String NOTIFICATION_TYPE_ALERT = "alert";

    private int requestCode;
    private NotificationDate fireDate;
    private String alertTitle;
    private String alertBody;
    private String sectionId;
    private String surveyId;
    private String notificationType = NOTIFICATION_TYPE_NOTIFICATION;
    private boolean isVibrate = true;
    private boolean isPlaySound = true;
    private boolean alwaysShow = false;
    private long repeatInterval = 0l;
    private String notificationId;

    /**
     * Returns null instead of throwing when the text is not valid JSON, so callers must check the
     * result.
     */
    public static LocalNotification fromJSONString(String json) {
        try {
            return new LocalNotification(new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public LocalNotification() {
    }

    /**
     * Booleans and repeatInterval fall back to the same defaults as the field initializers when
     * their keys are absent.
     */
    public LocalNotification(JSONObject jsonObject) {
        setRequestCode(jsonObject.optInt("requestCode"));
        setAlertTitle(jsonObject.optString("alertTitle"));
        setAlertBody(jsonObject.optString("alertBody"));
        setSectionId(jsonObject.optString("sectionId"));
        setSurveyId(jsonObject.optString("surveyId"));
        setNotificationType(jsonObject.optString("notificationType"));
        setVibrate(jsonObject.optBoolean("isVibrate", true));
        setPlaySound(jsonObject.optBoolean("isPlaySound", true));
        setAlwaysShow(jsonObject.optBoolean("alwaysShow", false));
        setRepeatInterval(jsonObject.optLong("repeatInterval", 0l));
        setNotificationId(jsonObject.optString("notificationId"));
        // Both timeStamp and timezoneOffset are read with throwing getters, so if either is
        // missing or not numeric the exception is swallowed and fireDate keeps its previous value,
        // which is null for a freshly built object.
        try {
            long timeStamp = jsonObject.getLong("timeStamp");
            int timezoneOffset = jsonObject.getInt("timezoneOffset");

            NotificationDate newNotificationDate = new NotificationDate();
            newNotificationDate.setDate(timeStamp, timezoneOffset);

            fireDate = newNotificationDate;
        } catch (JSONException e) {
        }
    }

    /**
     * Writes every field, including both parts of fireDate, so the result can be fed back to the
     * JSONObject constructor; returns null if org.json rejects a value.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("requestCode", requestCode);
            jsonObject.put("alertTitle", alertTitle);
            jsonObject.put("alertBody", alertBody);
            jsonObject.put("sectionId", sectionId);
            jsonObject.put("surveyId", surveyId);
            jsonObject.put("notificationType", notificationType);
            jsonObject.put("timeStamp", fireDate.timeStamp);
            jsonObject.put("timezoneOffset", fireDate.timezoneOffset);
            jsonObject.put("isVibrate", isVibrate);
            jsonObject.put("isPlaySound", isPlaySound);
            jsonObject.put("alwaysShow", alwaysShow);
            jsonObject.put("repeatInterval", repeatInterval);
            jsonObject.put("notificationId", notificationId);


            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Builds a new Calendar on each call from the stored instant and offset, so changing the
     * returned object does not change this notification.
     */
    public Calendar getFireDate() {
        return fireDate.getDate();
    }

    /**
     * Only the instant and the zone offset of the given Calendar are kept; its zone id and other
     * settings are not stored.
     */
    public void setFireDate(Calendar date) {
        NotificationDate newNotificationDate = new NotificationDate();
        newNotificationDate.setDate(date);

        this.fireDate = newNotificationDate;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertBody() {
        return alertBody;
    }

    public void setAlertBody(String alertBody) {
        this.alertBody = alertBody;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public boolean isVibrate() {
        return isVibrate;
    }

    public void setVibrate(boolean vibrate) {
        isVibrate = vibrate;
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    public void setPlaySound(boolean playSound) {
        isPlaySound = playSound;
    }

    public boolean getAlwaysShow() {
        return alwaysShow;
    }

    public void setAlwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Holds the fire time as an epoch millisecond value plus the zone offset in milliseconds that
     * was in effect when it was set.
     */
    private class NotificationDate {
        long timeStamp;
        int timezoneOffset;

        void setDate(Calendar date) {
            // The offset is the calendar zone's offset at the current moment, not at the fire
            // time, so across a daylight-saving change the stored offset can differ from the one
            // on the fire date.
            setDate(date.getTimeInMillis(), date.getTimeZone().getOffset(Calendar.getInstance().getTimeInMillis()));
        }

        void setDate(long timeStamp, int timezoneOffset) {
            this.timeStamp = timeStamp;
            this.timezoneOffset = timezoneOffset;
        }

        /**
         * Turns the millisecond offset into a "GMT±hh:mm" id, e.g. -12600000 gives hours |-3| = 3
         * and minutes |-1800000| / 60000 = 30, so "GMT-03:30"; 19800000 gives "GMT+05:30".
         */
        Calendar getDate() {
            int hoursOffset = Math.abs(this.timezoneOffset / 3600000);
            int minutesOffset = Math.abs(this.timezoneOffset % 3600000) / 60000;
            String sign = this.timezoneOffset < 0 ? "-" : "+";

            TimeZone tz = TimeZone.getTimeZone("GMT" + sign + (hoursOffset < 10 ? "0" : "") + hoursOffset + ":" + (minutesOffset < 10 ? "0" : "") + minutesOffset);


            // The fixed-offset zone only changes how the Calendar's fields read; the instant set
            // next is the stored one unchanged.
            Calendar newDate = Calendar.getInstance(tz);

            newDate.setTimeInMillis(this.timeStamp);

            return newDate;
        }
    }
}
