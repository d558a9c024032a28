/*
 * Shows a two-button alert dialog. newInstance stores the title, message, button labels and
 * listener, and they are read when the dialog is built. Each button tap goes to the listener's
 * positive or negative callback. Every dismissal reports onDialogDismiss, including the one
 * AlertDialog performs after a tap.
 */
package com.drabevan.say.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class SayUIAlertDialogFragment extends DialogFragment {
    /**
     * Callback interface for the dialog's button clicks and its dismissal.
     */
    public interface SayUIAlertDialogListener {
        void onDialogPositiveClick();

        void onDialogNegativeClick();

        void onDialogDismiss();
    }

    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private SayUIAlertDialogListener listener;

    public static final String TAG = "SayUIAlertDialogFragment";

    /**
     * The values go straight into fields, not into fragment arguments. They therefore exist only
     * on the instance this method returns, and a fragment restored by the system has null texts as
     * well as a null listener.
     */
    public static SayUIAlertDialogFragment newInstance(String title, String message, String positiveText, String negativeText, SayUIAlertDialogListener listener) {
        SayUIAlertDialogFragment instance = new SayUIAlertDialogFragment();
        instance.title = title;
        instance.message = message;
        instance.positiveButtonText = positiveText;
        instance.negativeButtonText = negativeText;
        instance.listener = listener;

        return instance;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is only set through newInstance; a fragment recreated by the system holds
        // null, so these callbacks are skipped then.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButtonText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogPositiveClick();
                    }
                })
                .setNegativeButton(negativeButtonText, (dialog, which) -> {
                    if (listener != null) {
                        listener.onDialogNegativeClick();
                    }
                });

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs first, so the fragment's own dismissal handling finishes before the listener
        // is told.
        super.onDismiss(dialog);

        if (listener != null) {
            listener.onDialogDismiss();
        }
    }
}
