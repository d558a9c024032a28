package com.drabevan.say.ui.interfaces;

/**
 * Question that plays a video; it can be answered once the video has been watched to the end.
 */
public interface SayUIVideoPlayerInterface extends SayUIQuestionInterface {

    boolean isAllowReplay();
    String getInstructionText();
    boolean validateAnswer();
    String getValidationErrorString();
}
