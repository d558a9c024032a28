package com.drabevan.say.ui.interfaces;

import android.widget.EditText;

import com.drabevan.say.ui.adapters.SayUICountryCode;

import java.util.List;

/**
 * Single text, numeric or decimal input question, and each input of a multiple text question.
 */
public interface SayUITextInputInterface extends SayUIQuestionInterface {

    boolean isPasswordField();
    boolean isEmailField();
    boolean isPhoneNumber();
    boolean isNumericField();
    boolean isDecimalField();
    boolean acceptNumbersOnly();
    int getDecimalPlacesAllowed();

    /**
     * Country codes offered in front of a phone number; null when the input names none.
     */
    List<SayUICountryCode> getCountryCodes();

    String getInputMin();
    int getInputMinSize();
    int getInputMaxSize();

    void requestFocus(EditText editText);
    void clearFocus(EditText editText);

    boolean isOptionalResponse();
    String getInstructionText();
    boolean validateAnswer(String inputAnswer);
    String getValidationErrorString();
}
