package com.drabevan.say.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Spinner dialog shown while a request runs; the screen that shows it dismisses it by its tag.
 */
public class SayUILoadingDialogFragment extends DialogFragment {

    private String title;
    private String message;

    public static SayUILoadingDialogFragment newInstance(String title, String message) {
        SayUILoadingDialogFragment instance = new SayUILoadingDialogFragment();
        instance.title = title;
        instance.message = message;
        // Back does not close it; only the end of the request does.
        instance.setCancelable(false);
        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        return dialog;
    }
}
