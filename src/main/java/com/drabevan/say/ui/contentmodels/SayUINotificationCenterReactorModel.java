package com.drabevan.say.ui.contentmodels;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.interfaces.SayUINotificationCenterInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of the notification centre: the notifications stored in LumiCompassLibNotificationList,
 * newest first, each opened on the section's single-notification screen.
 */
public class SayUINotificationCenterReactorModel extends SayUIReactorModel implements SayUINotificationCenterInterface, SayUIReactorInterface {

    /**
     * The section's form that shows one notification from its "notification" JSON property.
     */
    private static final String NOTIFICATION_OBJECT_ID = "notification";

    public SayUINotificationCenterReactorModel(ContentObject contentObject, ReactorSection reactorSection) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    /**
     * Rows carry the notification's "id", "survey_id" and "is_read", its date as "itemTitle" and
     * its text as "itemDescription"; only archived ones, or only the others.
     */
    @Override
    public List<JSONObject> getItemList(boolean archived) {
        LumiCompassLibNotificationList notificationList = LumiCompassLibNotificationList.getInstance();
        JSONArray notifications = notificationList.getNotificationList();
        DateFormat dateFormat = notificationList.getDateFormat();
        List<JSONObject> items = new ArrayList<>();
        for (int i = notifications.length() - 1; i >= 0; i--) {
            JSONObject notification = notifications.optJSONObject(i);
            if (notification == null || notification.optBoolean("archived", false) != archived) {
                continue;
            }
            try {
                JSONObject item = new JSONObject();
                item.put("id", notification.optString("id"));
                item.put("survey_id", notification.optString("survey_id", "-1"));
                item.put("is_read", notification.optBoolean("is_read", false));
                item.put("itemTitle", dateFormat.format(new Date(notification.optLong("timestamp"))));
                item.put("itemDescription", notification.optString("text"));
                items.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Marks the notification read and shows it on the single-notification screen.
     */
    @Override
    public void invokeNotificationItem(JSONObject item) {
        LumiCompassLibNotificationList.getInstance().setNotificationRead(item);
        ContentObject notificationObject = reactorSection.getObject(NOTIFICATION_OBJECT_ID);
        if (notificationObject != null) {
            notificationObject.setProperty("notification", item.toString());
            reactorSection.invokeTarget(NOTIFICATION_OBJECT_ID);
        }
    }
}
