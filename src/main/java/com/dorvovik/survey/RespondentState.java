package com.dorvovik.survey;

import com.drabevan.lclib.LumiCompassLibPlugin;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the respondent has done in each survey, kept in the LumiCompass folder: the time of the
 * latest finished entry, whether a one-time survey is completed, and the survey's global variables
 * (each one a JSON object with its "value").
 */
public class RespondentState {

    private static final String STATE_FILE = "respondent_state.json";

    private JSONObject state;

    public RespondentState() {
        state = LumiCompassLibPlugin.getJSONData(STATE_FILE);
    }

    private JSONObject getSurveyState(String surveyId) throws JSONException {
        JSONObject surveyState = state.optJSONObject(surveyId);
        if (surveyState == null) {
            surveyState = new JSONObject();
            state.put(surveyId, surveyState);
        }
        return surveyState;
    }

    /**
     * The time of the latest finished entry, or null when the respondent has none yet.
     */
    public synchronized Calendar getLatestEntryDate(String surveyId) {
        JSONObject surveyState = state.optJSONObject(surveyId);
        if (surveyState == null || !surveyState.has("latest_entry")) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(surveyState.optLong("latest_entry"));
        return calendar;
    }

    /**
     * Records a finished entry now; the entry of a one-time survey also completes it.
     */
    public synchronized void addEntry(String surveyId, boolean completesSurvey) {
        try {
            JSONObject surveyState = getSurveyState(surveyId);
            surveyState.put("latest_entry", System.currentTimeMillis());
            if (completesSurvey) {
                surveyState.put("completed", true);
            }
            LumiCompassLibPlugin.setJSONData(STATE_FILE, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isSurveyCompleted(String surveyId) {
        JSONObject surveyState = state.optJSONObject(surveyId);
        return surveyState != null && surveyState.optBoolean("completed", false);
    }

    /**
     * The global variables of a survey by name; a copy, so changes go through setGlobalVar.
     */
    public synchronized JSONObject getGlobalVars(String surveyId) throws JSONException {
        JSONObject globalVars = getSurveyState(surveyId).optJSONObject("global_vars");
        JSONObject copy = new JSONObject();
        if (globalVars != null) {
            Iterator<String> keys = globalVars.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, globalVars.get(key));
            }
        }
        return copy;
    }

    /**
     * Sets a global variable of a survey; a null value removes it.
     */
    public synchronized void setGlobalVar(String surveyId, String key, JSONObject value) throws JSONException {
        JSONObject surveyState = getSurveyState(surveyId);
        JSONObject globalVars = surveyState.optJSONObject("global_vars");
        if (globalVars == null) {
            globalVars = new JSONObject();
            surveyState.put("global_vars", globalVars);
        }
        if (value == null) {
            globalVars.remove(key);
        } else {
            globalVars.put(key, value);
        }
        LumiCompassLibPlugin.setJSONData(STATE_FILE, state);
    }

    public synchronized void clear() {
        state = new JSONObject();
        LumiCompassLibPlugin.removeData(STATE_FILE);
    }
}
