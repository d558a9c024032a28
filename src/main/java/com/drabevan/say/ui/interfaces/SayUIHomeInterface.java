/*
 * Operations a home screen exposes so other parts can refresh or reload the survey list, move
 * between folders, update a survey's progress, and refresh the badge, theme, menu and top bar.
 */
package com.drabevan.say.ui.interfaces;

public interface SayUIHomeInterface {
    void stopSurveyListRefresh();
    void toggleMessageView(boolean b);

    void setCurrentFolderID(int i);
    void popupTermsIfNeeded();
    void updateItemWithSurveyId(String surveyID, double progress);
    void reloadSurveyList();

    void updateTheme();
    void updateNotificationBadge(int i);
    void scrollSurveyListToTop();
    void setFolderNavigation(int i);
    void menuIndicatorUpdated(boolean wasIndicatorFound);
    void menuListUpdated();
    void updateGeoButton();
    void updateTopBarBackground();
}
