package com.drabevan.say.ui.interfaces;

import java.io.File;

/**
 * Video recording question; the recording is kept as a file and answered with its path.
 */
public interface SayUIVideoInputInterface extends SayUIQuestionInterface {

    String getMaxVideoLengthText();

    /**
     * Longest recording in seconds.
     */
    int getVideoDuration();
    String getVideoQualityType();
    String getVideoFormat();
    void setVideoFormat(String videoFormat);

    /**
     * A new file in the app's files folder for the next take.
     */
    File getNewVideoAnswerFile();
    String getCurrentVideoPath();
    void setCurrentVideoPath(String path);
    void onStopRecording();

    boolean isOptionalResponse();
    boolean validateAnswer();
    String getValidationErrorString();
    Object getAnswer(String optionId, String optionText);
}
