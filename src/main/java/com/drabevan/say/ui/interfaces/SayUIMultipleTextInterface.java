/*
 * Model for a question with several text fields, each described by a JSON item. It gives labels,
 * per-field input models and initial values, receives changed texts, and validates all answers
 * together.
 */
package com.drabevan.say.ui.interfaces;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface SayUIMultipleTextInterface extends SayUIQuestionInterface {

    boolean isOptionalResponse();
    String getTopLabel();
    String getInstructionText();
    List<JSONObject> getItemList();

    SayUITextInputInterface getTextInputModel(String topLabel);
    void onTextChanged(String[] strings);

    void checkAlternativeVisibility(Object tag);
    Object getAnswer(JSONObject jsonObject);
    boolean shouldHideExtendedFab();

    /**
     * Answers are passed as a map from string keys to entered text, and validation covers the
     * whole set at once.
     */
    boolean validateAnswer(Map<String, String> answerStringMap);
    String getValidationErrorString();

    String getInitialValue(String s);
}
