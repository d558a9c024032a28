package com.dorvovik.survey;

import com.dorvovik.Script;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Global variables outlive a survey run. Within a run one is the survey variable "GLOBAL:name";
 * between runs it is kept in the respondent state of its survey (JSON objects with a "value"),
 * where menu states ("menustate:menu.item") live too. Surveys read one with globalvar(name).
 */
public class GlobalVariables extends Re4ctorPlugin {

    public static final String GLOBAL_PREFIX = "GLOBAL:";

    private SurveyHandler surveyHandler;

    public GlobalVariables(SurveyHandler surveyHandler) {
        this.surveyHandler = surveyHandler;
    }

    /**
     * The value set in this run, else the stored one; null when neither exists. An empty value in
     * the run marks a variable removed in it.
     */
    public String getGlobalVar(String key, SurveyInstance surveyInstance) throws JSONException {
        String value = surveyInstance.getVariableLatestValue(GLOBAL_PREFIX + key, null);
        if (value != null && value.length() > 0) {
            return value;
        }
        JSONObject stored = globalVarsForSurveyWithId(surveyInstance.getSurveyObject().getSurveyId()).optJSONObject(key);
        return stored == null ? null : stored.optString("value", null);
    }

    /**
     * Sets the variable in the run and in the respondent state at once, so menus and later runs
     * see it; a null value removes it (in the run it becomes empty, as answers cannot be null).
     */
    public void setGlobalVar(String key, String value, SurveyInstance surveyInstance, boolean postConditionVar) throws JSONException {
        surveyInstance.setVariable(GLOBAL_PREFIX + key, value == null ? "" : value, postConditionVar);
        JSONObject valueObject = null;
        if (value != null) {
            valueObject = new JSONObject();
            valueObject.put("value", value);
        }
        applyGlobalVarToRespondentState(surveyInstance.getSurveyObject().getSurveyId(), key, valueObject);
    }

    public void applyGlobalVarToRespondentState(String surveyId, String key, JSONObject value) throws JSONException {
        surveyHandler.getRespondentState().setGlobalVar(surveyId, key, value);
    }

    public JSONObject globalVarsForSurveyWithId(String surveyId) throws JSONException {
        return surveyHandler.getRespondentState().getGlobalVars(surveyId);
    }

    @Override
    public void handleHook(String hook, Map<String, Object> data) {
        if ("compassResolveFunction".equals(hook)) {
            String function = (String) data.get("function");
            if (SurveyExpressionEvaluator.isFunction(function, "globalvar")) {
                SurveyInstance surveyInstance = (SurveyInstance) data.get("survey_instance");
                try {
                    String value = getGlobalVar(Script.getFirstParameter(function).trim(), surveyInstance);
                    data.put("value", surveyInstance.expressionEvaluator.new OperandValue(value == null ? "" : value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
