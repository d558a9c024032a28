package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * Model of the notification centre: the stored notifications, current or archived.
 */
public interface SayUINotificationCenterInterface extends SayUIInterface {
    List<JSONObject> getItemList(boolean archived);
    void invokeNotificationItem(JSONObject item);
}
