package com.drabevan.lclib.reminders;

import java.util.ArrayList;

/**
 * A group of reminders that LocalNotificationManager.scheduleBatch stores once and then sets an
 * alarm for each.
 */
public class LocalNotificationBatch extends ArrayList<LocalNotification> {
}
