package com.drabevan.say.ui.interfaces;

import android.content.Intent;

import com.drabevan.say.ui.controllers.SayUIViewController;

/**
 * Receives the result of an activity that a SayUI screen started through its model.
 */
public interface SayUIActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Called with the screen's controller once the screen is rebuilt after the activity came
     * back, so a listener kept across that can reach the new views.
     */
    void handlePostDeserialize(SayUIViewController viewController);
}
