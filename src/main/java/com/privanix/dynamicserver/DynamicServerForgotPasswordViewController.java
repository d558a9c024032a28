/*
 * Builds and runs the forgot-password screen shown inside the login activity: a scrolling form
 * with a logo, a username field, a reset button and an underlined link back to login. Typing
 * enables or disables the button, and a tap sends the lowercased, trimmed username to the view
 * model's forgot-password request. After that, the screen reacts only through three LiveData flags
 * on the view model, which show or dismiss a loading dialog and a success or error alert.
 * Dismissing an alert writes false back into its flag, so the view model and the fragment manager
 * share the dialog state between them.
 */
package com.privanix.dynamicserver;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.fragments.SayUILoadingDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.Locale;

public class DynamicServerForgotPasswordViewController extends SayUIViewController {

    /**
     * Factor passed to adjustAlpha for the reset button's text and background whenever the button
     * is disabled, both at start and when the username field becomes empty.
     */
    private static final float DISABLE_TRANSPARENCY = 0.5f;

    private final Drawable logoImage;
    private final DynamicServerLoginActivity loginActivity;
    private Button resetPasswordButton;
    private final DynamicServerViewModel viewModel;

    /**
     * The logo argument is a drawable resource id; it is resolved once here and kept so it can be
     * scaled when the views are built.
     */
    public DynamicServerForgotPasswordViewController(DynamicServerLoginActivity loginActivity, DynamicServerViewModel viewModel, int logo) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = viewModel;

        this.logoImage = loginActivity.getResources().getDrawable(logo);
    }

    /**
     * The base controller calls this to get the view tree; each call builds a fresh tree and
     * registers a new set of LiveData observers.
     */
    protected ViewGroup getContentView(DynamicServerLoginActivity loginActivity) {
        return initViews(loginActivity);
    }

    private ViewGroup initViews(final DynamicServerLoginActivity loginActivity) {

        // The root is a ScrollView stored in the inherited rootView field; fill-viewport lets the
        // form stretch to the full screen height when its content is shorter.
        this.rootView = new ScrollView(loginActivity);
        this.rootView.setBackgroundColor(viewModel.getColorForIdentifier("C10"));
        this.rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) this.rootView).setFillViewport(true);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootView.setLayoutParams(layoutParams);
        this.rootView.setPadding(0, 0, 0, 0);

        final LayoutInflater inflater = LayoutInflater.from(loginActivity);
        // Because a non-null parent is passed, inflate attaches the layout to the ScrollView and
        // returns that same parent, so lookups on forgotPasswordVS and on rootView search the same
        // tree.
        final ViewGroup forgotPasswordVS = (ViewGroup) inflater.inflate(R.layout.say_ui_forgot_password_layout, this.rootView);

        LinearLayout linearLayout = rootView.findViewById(R.id.forgot_password_container);

        final int leftInset = (int) loginActivity.getResources().getDimension(R.dimen.activity_horizontal_margin);
        final int topInset = (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        final int rightInset = (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        final int bottomInset = (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
        linearLayout.setPadding(leftInset, topInset, rightInset, bottomInset);

        TableLayout tableLayout = forgotPasswordVS.findViewById(R.id.forgot_password_table);
        setGradientColorsWithStroke(tableLayout, 1, BLACK_COLOR, WHITE_COLOR);

        ImageView imgV = forgotPasswordVS.findViewById(R.id.forgot_password_logo_image);
        imgV.setImageDrawable(scaleLogoImage(logoImage, loginActivity));

        TextView forgotPasswordSubtitleTV = rootView.findViewById(R.id.forgot_password_subtitle);
        forgotPasswordSubtitleTV.setText(viewModel.getTextForIdentifier("forgot_password.subtitle"));
        forgotPasswordSubtitleTV.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(loginActivity, forgotPasswordSubtitleTV);

        final EditText username = rootView.findViewById(R.id.username);
        setCustomFontForView(loginActivity, username);
        username.setHintTextColor(viewModel.getColorForIdentifier("C3"));
        username.setTextColor(BLACK_COLOR);
        username.setHint(viewModel.getTextForIdentifier("forgot_password.placeholder"));
        // The button state follows the field length: any character, a space included, enables the
        // button with full colors, and clearing the field disables it with faded colors. The
        // listener reads the resetPasswordButton field only when the text changes, which happens
        // after the assignment below has run.
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() > 0) {
                    resetPasswordButton.setEnabled(true);
                    resetPasswordButton.setTextColor(viewModel.getColorForIdentifier("C6"));
                    setGradientColorsWithShadow(resetPasswordButton, viewModel.getColorForIdentifier("C1"), viewModel.getColorForIdentifier("C1"));
                } else {
                    resetPasswordButton.setEnabled(false);
                    resetPasswordButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));
                    setGradientColorsWithShadow(resetPasswordButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY), adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        setCursorColor(username, viewModel.getColorForIdentifier("C8"));

        // The starting state matches the watcher's empty-text branch, because the field starts
        // empty and no text change has fired yet.
        resetPasswordButton = rootView.findViewById(R.id.forgot_password_btn);
        resetPasswordButton.setEnabled(false);
        setCustomFontForView(loginActivity, resetPasswordButton);
        setGradientColorsWithShadow(resetPasswordButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY),adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY));
        resetPasswordButton.setText(viewModel.getTextForIdentifier("forgot_password.reset_button"));
        resetPasswordButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            // Each listener keeps its own timestamp, starting at zero, so the first tap passes the
            // two-second check unless the device booted less than two seconds ago.
            private long mLastClickTime = 0;
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) return;

                mLastClickTime = SystemClock.elapsedRealtime();

                // Locale.ENGLISH keeps lowercasing independent of the device locale (for example,
                // the Turkish dotted I), and trimming comes after it, so "  User1 " is sent as
                // "user1".
                viewModel.performForgotPasswordRequest(username.getText().toString().toLowerCase(Locale.ENGLISH).trim());
            }
        });

        // These observers are tied to the activity's lifecycle, so callbacks arrive only while it
        // is started and stop once it is destroyed; on registration, the current value is
        // delivered if one has been set.
        viewModel.isShowingLoadingDialog().observe(this.loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShowingDialog) {
                if (isShowingDialog) {
                    showLoadingDialog();
                }
                else {
                    dismissLoadingDialog();
                }
            }
        });

        // Only true triggers an action here; the alert closes when the user dismisses it, and its
        // dismiss callback resets the flag.
        viewModel.isShowingForgotPasswordOkDialog().observe(this.loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShowingDialog) {
                if (isShowingDialog) {
                    showForgotPasswordOkDialog();
                }
            }
        });

        // This follows the same pattern as the success alert; both alerts use one fragment tag, so
        // while either is on screen, a request to show the other is skipped.
        viewModel.isShowingForgotPasswordErrorDialog().observe(this.loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isShowingDialog) {
                if (isShowingDialog) {
                    showForgotPasswordErrorDialog();
                }
            }
        });

        final TextView forgotPasswordBackTV = rootView.findViewById(R.id.forgot_password_back);
        forgotPasswordBackTV.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(loginActivity, forgotPasswordBackTV);
        String backText = viewModel.getTextForIdentifier("forgot_password.back_text");
        SpannableString content = new SpannableString(backText);
        // The underline covers the whole back text, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, backText.length(), 0);
        forgotPasswordBackTV.setText(content);
        forgotPasswordBackTV.setOnClickListener(view -> gotoLoginScreen());

        return rootView;
    }

    /**
     * showNow commits the fragment synchronously, so a second true arriving right after finds it
     * by tag and does not add another; executePendingTransactions then runs any other queued
     * transactions.
     */
    private void showLoadingDialog() {

        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("SayUILoadingDialogFragment");
        if (fragment == null) {
            // The loading dialog gets an empty title, and its message comes from the
            // "loading_surveylist_dialog" text id.
            SayUILoadingDialogFragment.newInstance("", viewModel.getTextForIdentifier("loading_surveylist_dialog")).showNow(fm, "SayUILoadingDialogFragment");
            fm.executePendingTransactions();
        }
    }

    /**
     * Does nothing when no loading dialog is attached, so a false flag arriving before any true is
     * harmless.
     */
    private void dismissLoadingDialog() {

        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("SayUILoadingDialogFragment");
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    private void showForgotPasswordOkDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("SayUIAlertDialogFragment");
        if (fragment == null) {
            SayUIAlertDialogFragment dialog = SayUIAlertDialogFragment.
                    newInstance("", viewModel.getTextForIdentifier("forgot_password_ok_tb"), viewModel.getTextForIdentifier("ok_cmd"),
                            new SayUIAlertDialogFragment.SayUIAlertDialogListener()
                            {
                                @Override
                                public void onDialogPositiveClick() {
                                    gotoLoginScreen();
                                }

                                @Override
                                public void onDialogDismiss() {
                                    // Resetting the flag stops a re-registered observer, for
                                    // example after this view tree is rebuilt, from receiving the
                                    // old true and showing the alert again.
                                    viewModel.isShowingForgotPasswordOkDialog().setValue(false);
                                }
                            });
            dialog.showNow(fm, "SayUIAlertDialogFragment");
        }
    }

    private void showForgotPasswordErrorDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag("SayUIAlertDialogFragment");
        if (fragment == null) {
            SayUIAlertDialogFragment dialog = SayUIAlertDialogFragment.
                    newInstance("", viewModel.getTextForIdentifier("forgot_password_error_tb"), viewModel.getTextForIdentifier("ok_cmd"),
                            new SayUIAlertDialogFragment.SayUIAlertDialogListener()
                            {
                                // Adds no action of its own for the positive button, unlike the
                                // success alert, which returns to login; the flag is cleared
                                // through onDialogDismiss.
                                @Override
                                public void onDialogPositiveClick() {
                                }

                                @Override
                                public void onDialogDismiss() {
                                    viewModel.isShowingForgotPasswordErrorDialog().setValue(false);
                                }
                            });
            dialog.showNow(fm, "SayUIAlertDialogFragment");
        }
    }

    /**
     * Starts a new instance of the login activity's own class with a "screen_transition" extra set
     * to "login"; the current activity is not finished here.
     */
    private void gotoLoginScreen() {
        Intent i = new Intent(loginActivity, loginActivity.getClass());
        i.putExtra("screen_transition", "login");
        loginActivity.startActivity(i);
    }

    @Override
    public SayUIInterface getModel() {
        return null;
    }
}
