package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * The landing page's survey list adapters, grid or list, as its controller drives them.
 */
public interface SayUILandingPageInterface {
    int getItemCount();
    void updateSurveyList(List<JSONObject> surveyList);
    void updateSurveyListIndex(int index, JSONObject item);
}
