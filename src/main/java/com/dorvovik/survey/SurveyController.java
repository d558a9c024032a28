package com.dorvovik.survey;

import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;

/**
 * What a question screen needs from the survey that shows it: the question and its stored answer,
 * saving the new answer, and moving on or back.
 */
public interface SurveyController {

    SurveyInstance.QuestionInstance getCurrentlyShowingQuestion();

    /**
     * Saves the answer as the main answer of the active question; null keeps the question without
     * one.
     */
    void saveAnswer(AnswerPacket ansPacket);

    /**
     * Runs the active question's postconditions and shows the next question. False when the
     * survey did not move on.
     */
    boolean next(ContentObject activeContentObject);

    void previous(ContentObject activeContentObject, boolean invoke);

    AnswerPacket getAnswerPacket();

    String setInitialValueFromAnswerPacket();

    void invokeTarget(String target, ContentObject activeContentObject);

    boolean isBackButtonDisabled();

    boolean isAutoAdvance();

    String getSurveyMenuItemStateFromAnswer(String menuId, String menuItemId, boolean universalState);

    SurveyInstance.AutoConditionBean getAutoConditionBean();

    SurveyInstance.AutoConditionBean removeAutoConditionBean();
}
