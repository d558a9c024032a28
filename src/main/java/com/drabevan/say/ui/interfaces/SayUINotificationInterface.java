package com.drabevan.say.ui.interfaces;

import android.content.Context;

/**
 * A single notification: its title, its body and the survey it may open.
 */
public interface SayUINotificationInterface extends SayUIInterface {

    String getTitleText(Context context);
    String getTitle();
    String getBody();

    boolean isSurveyAvailable();
    void invokeSurvey();
}
