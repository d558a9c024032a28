/*
 * Contract between the survey list screen and its data source. It covers building, refreshing and
 * counting the list, and supplying the items as JSON objects. It also handles folder navigation by
 * integer ID and path, progress updates located by survey ID, and target invocation for surveys,
 * geo and no-network cases and appear events. Colors, strings and compiled text come from
 * SayUIInterface and are used by SurveyItemSetupHelper.
 */
package com.drabevan.say.ui.interfaces;

import android.graphics.drawable.Drawable;

import com.dorvovik.ReactorSection;

import java.util.List;

import org.json.JSONObject;

public interface SayUISurveyListInterface extends SayUIInterface {
    JSONObject[] surveyList = null;

    void refreshSurveyList();
    void generateSurveyList();

    void invokeSurvey(JSONObject jsoS);

    void invokeTarget(String target);

    boolean hasGeoSurveys();

    boolean isCreatingSurveyList();

    int getColumnAmount();

    List<JSONObject> getSurveyList();
    int getSurveyCount();

    boolean hasSavedSurveysToUpload();
    boolean hasAddedPlaceholder();

    List<JSONObject> getLandingPageItemListForAdapter(boolean showsLandingPagePlaceholder);
    /**
     * Returns the adapter position of the item with the given survey ID, so a single row can be
     * refreshed.
     */
    int getPositionToUpdateBySurveyId(String surveyID, boolean isDone);
    CharSequence getFolderName(int currentID);
    List<Integer> getFolderPath(int currentID);
    JSONObject getFoldersJSON();
    void updateItemInSurveyList(String surveyID);
    Drawable getTopBarBackground();
    void invokeNoNetworkTarget();
    void invokeGeoTarget();
    void invokeOnAppear();
    void invokeOnAppeared();
    ReactorSection getReactorSection();
    void setCurrentFolderID(int i);
    int getCurrentFolderID();
    void folderBack(int currentID);
}
