package com.drabevan.say.ui.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A survey question screen: its text and image, and the navigation it hands to the survey.
 */
public interface SayUIQuestionInterface extends SayUIInterface {
    String getQuestionText();
    CharSequence getHtmlQuestionText();
    Bitmap getQuestionImage(Context context);
    boolean showFullImage();
    void setImageViewed(boolean imageViewed);

    void invokePreviousButton();
    /**
     * The answer object is the controller's answer; actionAnswer is the chosen action button id,
     * or null.
     */
    void invokeNextButton(Object answer, String actionAnswer);
    void invokeMenuButton();
    String setInitialValueFromAnswerPacket();
}
