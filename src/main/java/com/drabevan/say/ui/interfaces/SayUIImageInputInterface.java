package com.drabevan.say.ui.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * Image input question: photos taken with the camera or picked from the gallery, copied into the
 * app's own storage and answered as files.
 */
public interface SayUIImageInputInterface extends SayUIQuestionInterface {

    String getHtmlQuestionText();
    String getSubtitleInstructionText();
    String getHtmlAdditionalText();

    /**
     * Text for the source dialog; empty when there is none to show.
     */
    CharSequence getInstructionText();

    /**
     * "0" camera and gallery, "1" camera only, "2" gallery only.
     */
    String getImageSource();

    /**
     * 0 or less means no limit.
     */
    int getMaxImages();
    int getImageCount();
    List<Uri> getCurrentImageUris();

    /**
     * Copies the image behind the uri into the answer storage and returns the copy's uri, null
     * when it could not be read.
     */
    Uri saveImageFile(Uri imageUri, Context context);
    void removeImage(String imagePath);

    /**
     * Starts the activity for a result that comes back to the listener; returns the request code.
     */
    int startActivityWithListener(Intent intent, SayUIActivityResultListener listener);

    boolean isOptionalResponse();
    boolean validateAnswer();
    String getValidationErrorString();
    Object getAnswer();
}
