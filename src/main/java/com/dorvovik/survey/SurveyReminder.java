package com.dorvovik.survey;

import com.drabevan.lclib.reminders.LocalNotification;
import com.dorvovik.bxml.BinaryXmlElement;

import java.util.Calendar;

/**
 * A survey's &lt;reminder&gt; element: a notification "delay" minutes after the respondent starts the
 * survey, repeated every "repeat" minutes when that is given, with a "title" and a "text". Its
 * "type" is "notification" (the default) or "alert".
 */
public class SurveyReminder {

    private BinaryXmlElement xmlElement;

    public SurveyReminder(BinaryXmlElement xmlElement) {
        this.xmlElement = xmlElement;
    }

    /**
     * Identifies the reminder among all scheduled ones, so starting a survey again does not
     * schedule its reminders twice.
     */
    public String getNotificationId(String surveyId) {
        return surveyId + ":" + xmlElement.getAttribute("id", "");
    }

    public LocalNotification createLocalNotification(String surveyId, String sectionId) {
        LocalNotification notification = new LocalNotification();
        Calendar fireDate = Calendar.getInstance();
        fireDate.add(Calendar.MINUTE, xmlElement.getIntAttribute("delay", 0));
        notification.setFireDate(fireDate);
        notification.setRepeatInterval(xmlElement.getIntAttribute("repeat", 0) * 60000L);
        notification.setAlertTitle(xmlElement.getAttribute("title", ""));
        notification.setAlertBody(xmlElement.getAttribute("text", ""));
        notification.setNotificationType(xmlElement.getAttribute("type", LocalNotification.NOTIFICATION_TYPE_NOTIFICATION));
        notification.setSurveyId(surveyId);
        notification.setSectionId(sectionId);
        notification.setNotificationId(getNotificationId(surveyId));
        return notification;
    }
}
