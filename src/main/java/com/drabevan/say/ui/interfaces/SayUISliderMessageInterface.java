package com.drabevan.say.ui.interfaces;

import android.graphics.Bitmap;

import com.dorvovik.content.MenuItem;

import java.util.List;

/**
 * Choice question shown as a slider over its choices, with labels or icons at both ends.
 */
public interface SayUISliderMessageInterface extends SayUIQuestionInterface {

    int getNumOfChoices();
    List<MenuItem> getChoiceList();
    List<String> getChoiceListString();

    String getSliderLeftLabel();
    String getSliderRightLabel();
    boolean displayChoiceIconsOnly();
    Bitmap getSliderLeftImage();
    Bitmap getSliderRightImage();
    Bitmap getSliderImageForIndex(int index);

    /**
     * Index of the saved choice, or a negative number when there is no saved answer.
     */
    int setInitialIntValueFromAnswerPacket();

    boolean isOptionalResponse();
    String getInstructionText();
    boolean validateAnswer();
    String getValidationErrorString();
}
