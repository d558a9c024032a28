/*
 * Callbacks for a question that takes a rating and free text, covering focus handling, length
 * limits, which parts are optional, validation and instruction text for the chosen rating.
 */
package com.drabevan.say.ui.interfaces;

import android.widget.EditText;

public interface SayUIFeedbackInterface extends SayUIQuestionInterface {
    void requestFocus(EditText editText);

    void clearFocus(EditText editText);

    int getTextInputMaxSize();
    int getTextInputMinSize();

    boolean isRatingOptional();
    boolean isTextInputOptional();
    boolean isHideInputfield();

    /**
     * The rating is a boxed Integer, so callers can pass null.
     */
    boolean validateAnswer(Integer rating, String answer);
    String getValidationErrorString();

    String getInstructionText(Integer rating, String selectedRatingString);
}
