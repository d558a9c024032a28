package com.drabevan.say.ui.interfaces;

import android.content.Intent;

import com.drabevan.say.ui.items.SayUIActionButton;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.survey.SurveyInstance;

/**
 * What every SayUI view controller and item asks of its model: theme colours and texts, the
 * engine objects behind the screen, and the survey navigation settings.
 */
public interface SayUIInterface {
    /**
     * Theme colour for an identifier such as "C5"; the theme may override each one.
     */
    int getColorForIdentifier(String identifier);
    String getStyleString(String property, String defaultValue);
    CharSequence getCompiledText(String text);
    /**
     * The text compiled and then rendered from its HTML.
     */
    CharSequence getHtmlText(String text);
    String getTextForIdentifier(String identifier);

    Re4ctorActivity getRootActivity();
    Re4ctorApplication getCurrentApplication();
    ContentObject getContentObject();
    ReactorSection getReactorSection();
    /**
     * Null outside a survey.
     */
    SurveyInstance getSurveyInstance();

    boolean isBackButtonDisabled();
    boolean isAutoAdvance();
    /**
     * Integer.MIN_VALUE when the question does not set it.
     */
    int getNextButtonOptions();
    /**
     * Null when the question has no action buttons.
     */
    SayUIActionButton getActionButton();

    void openUrl(String url);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void resetActivityToInitialRequestedOrientation();
}
