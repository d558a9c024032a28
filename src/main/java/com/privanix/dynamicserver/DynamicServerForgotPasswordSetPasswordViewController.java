/*
 * Runs the screen where the user chooses and confirms a new password, then sends it through the
 * view model's set-password request. initViews builds a ScrollView root, inflates the layout into
 * it, styles every widget with colours and texts looked up by identifier, and reads the length and
 * regex requirements from the view model. Two text watchers chain the fields: editing the password
 * rates it and enables the confirm field only if it passes a rule, and editing the confirm field
 * enables the button only on an exact match. Three LiveData observers show or dismiss the loading,
 * success and error dialogs, and dismissing the success dialog returns to the login screen.
 */
package com.privanix.dynamicserver;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.fragments.SayUILoadingDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DynamicServerForgotPasswordSetPasswordViewController extends SayUIViewController {

    /**
     * Password rules stay at 0 or null until initViews loads them from the view model; the
     * password watcher reads them on every keystroke.
     */
    private int minPasswordLength = 0;
    private int recommendedPasswordLength = 0;
    private String minPasswordRegex = null;
    private String recommendedPasswordRegex = null;
    /**
     * Alpha factor passed to adjustAlpha whenever the confirm field or the button is drawn in its
     * disabled, dimmed state.
     */
    private float disableTransparency = (float) 0.5;
    private ImageView imgLogo;
    private Drawable logoImage;
    private EditText password;
    private EditText confirmPassword;
    private TextView errorTextView;
    private TextView validationTextView;
    private Button setPasswordButton;
    /**
     * Border sizes are kept in dp and converted to pixels with getDPInPixels each time a border is
     * redrawn, so they scale with screen density.
     */
    private int editTextBorderThicknessDP = 1; // DP's
    private int editTextBorderRoundedDP = 2; // DP's
    /**
     * The host activity serves as lifecycle owner for the observers, source of the fragment
     * manager for dialogs, and target of gotoLoginScreen.
     */
    private final DynamicServerLoginActivity loginActivity;
    private final DynamicServerViewModel viewModel;

    /**
     * logoImage is a drawable resource id and is resolved at once; no views are built here, only
     * later in getContentView.
     */
    public DynamicServerForgotPasswordSetPasswordViewController(final DynamicServerLoginActivity loginActivity, final DynamicServerViewModel viewModel, int logoImage) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = viewModel;
        this.logoImage = loginActivity.getResources().getDrawable(logoImage);
    }

    /**
     * Each call builds a new view tree and also adds another three LiveData observers tied to the
     * activity's lifecycle.
     */
    protected ViewGroup getContentView(final DynamicServerLoginActivity activity) {
        return initViews(activity);
    }

    private ViewGroup initViews(final DynamicServerLoginActivity login_activity) {
        // rootView is inherited from SayUIViewController; with fillViewport on, the content
        // stretches to the screen height when shorter and scrolls when taller.
        rootView = new ScrollView(login_activity);
        rootView.setBackgroundColor(viewModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        rootView.setLayoutParams(params);
        rootView.setPadding(0, 0, 0, 0);

        // Inflate and populate the set password layout
        LayoutInflater.from(login_activity).inflate(R.layout.say_ui_forgot_password_set_password_layout, rootView);

        LinearLayout container = rootView.findViewById(R.id.forgot_password_set_password_container);
        // getDimension returns pixels as a float; the casts truncate them to whole pixels.
        int paddingHorizontal = (int) login_activity.getResources().getDimension(R.dimen.activity_horizontal_margin);
        int paddingVertical = (int) login_activity.getResources().getDimension(R.dimen.activity_vertical_margin);
        container.setPadding(paddingHorizontal, paddingVertical, paddingVertical, paddingVertical);
        // Init the logo image
        imgLogo = rootView.findViewById(R.id.forgot_password_set_password_logo_image);
        imgLogo.setImageDrawable(scaleLogoImage(logoImage, login_activity));

        errorTextView = rootView.findViewById(R.id.forgot_password_set_password_error_text);
        // The error label gets the mismatch message only here; later code just toggles its
        // visibility. INVISIBLE rather than GONE keeps its space reserved so the layout does not
        // jump when it appears.
        errorTextView.setText(viewModel.getTextForIdentifier("forgot_password_set_password.passwords_not_equal"));
        errorTextView.setTextColor(viewModel.getColorForIdentifier("C6"));
        errorTextView.setVisibility(View.INVISIBLE);

        // Strength label below the password field; empty and hidden until the user first types.
        validationTextView = rootView.findViewById(R.id.forgot_password_set_password_validation_text);
        validationTextView.setText("");
        validationTextView.setTextColor(Color.parseColor("#C61236"));
        validationTextView.setVisibility(View.INVISIBLE);

        final TextView subTitle = rootView.findViewById(R.id.forgot_password_set_password_subtitle);
        subTitle.setText(viewModel.getTextForIdentifier("forgot_password_set_password.subtitle"));
        subTitle.setTextColor(viewModel.getColorForIdentifier("C3"));

        // Integer.parseInt throws NumberFormatException for null or non-numeric values, so a bad
        // requirement makes building the view fail here.
        minPasswordLength = Integer.parseInt(viewModel.getPasswordRequirementForIdentifier("minimum_password_length"));
        recommendedPasswordLength = Integer.parseInt(viewModel.getPasswordRequirementForIdentifier("recommended_password_length"));
        // Both regexes are compiled on each keystroke by stringMatchesRegex; a null one throws
        // there once its length check has passed.
        minPasswordRegex = viewModel.getPasswordRequirementForIdentifier("minimum_password_requirements_regex");
        recommendedPasswordRegex = viewModel.getPasswordRequirementForIdentifier("recommended_password_requirements_regex");

        password = rootView.findViewById(R.id.forgot_password_set_password_password);
        password.setHintTextColor(viewModel.getColorForIdentifier("C3"));
        password.setTextColor(viewModel.getColorForIdentifier("C3"));
        password.setHint(viewModel.getTextForIdentifier("forgot_password_set_password.placeholder_password"));

        // Setup the border of the UI elements
        int thicknessPX = getDPInPixels(editTextBorderThicknessDP, login_activity);
        int roundedPX = getDPInPixels(editTextBorderRoundedDP, login_activity);
        // Neutral black-on-white border shown before any input; the watcher restores it when the
        // field is emptied.
        setGradientColorsWithStroke(password, thicknessPX, roundedPX, BLACK_COLOR, WHITE_COLOR);

        // Grades the password on every change and decides whether the confirm field may be used.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the mismatch error and shows the strength label, which the empty
                // branch hides again.
                errorTextView.setVisibility(View.INVISIBLE);
                validationTextView.setVisibility(View.VISIBLE);
                int thicknessPX = getDPInPixels(editTextBorderThicknessDP, login_activity);
                int roundedPX = getDPInPixels(editTextBorderRoundedDP, login_activity);
                // disable confirm edit text when user is editing Password
                confirmPassword.setEnabled(false);
                // Clearing a confirm field that held text runs its watcher's empty branch, which
                // disables the set button, so a confirmation typed for an earlier password cannot
                // stay valid.
                confirmPassword.setText("");
                // Tiers are tested strongest first, so a password meeting both rules rates strong.
                // With a minimum of 8 and a recommended length of 12, a 10-character password
                // matching only the minimum regex rates good, a 12-character one matching the
                // recommended regex rates strong, and a 5-character one falls to insufficient.
                if (charSequence.length() == 0) {
                    setGradientColorsWithStroke(password, thicknessPX, roundedPX, BLACK_COLOR, WHITE_COLOR);
                    validationTextView.setVisibility(View.INVISIBLE);
                } else if (charSequence.length() >= recommendedPasswordLength && stringMatchesRegex(charSequence.toString(), recommendedPasswordRegex)) {
                    confirmPassword.setEnabled(true);
                    confirmPassword.setTextColor(viewModel.getColorForIdentifier("C3"));
                    confirmPassword.setHintTextColor(viewModel.getColorForIdentifier("C3"));
                    // Rounding the field's top corners and the label's bottom corners in the same
                    // colour makes the two look like one joined box; green marks the strong tier.
                    setGradientColorsWithStrokeTopCorners(password, thicknessPX, roundedPX, Color.parseColor("#12b629"), WHITE_COLOR);
                    validationTextView.setText(viewModel.getTextForIdentifier("forgot_password_set_password.password_strength_strong"));
                    validationTextView.setTextColor(Color.WHITE);
                    setGradientColorsWithStrokeBottomCorners(validationTextView, thicknessPX, roundedPX, Color.parseColor("#12b629"), Color.parseColor("#12b629"));
                } else if (charSequence.length() >= minPasswordLength && stringMatchesRegex(charSequence.toString(), minPasswordRegex)) {
                    confirmPassword.setEnabled(true);
                    confirmPassword.setTextColor(viewModel.getColorForIdentifier("C3"));
                    confirmPassword.setHintTextColor(viewModel.getColorForIdentifier("C3"));
                    // Orange marks the good tier; the confirm field is enabled just as for strong.
                    setGradientColorsWithStrokeTopCorners(password, thicknessPX, roundedPX, Color.parseColor("#ff8000"), WHITE_COLOR);
                    validationTextView.setText(viewModel.getTextForIdentifier("forgot_password_set_password.password_strength_good"));
                    validationTextView.setTextColor(Color.WHITE);
                    setGradientColorsWithStrokeBottomCorners(validationTextView, thicknessPX, roundedPX, Color.parseColor("#ff8000"), Color.parseColor("#ff8000"));
                } else {
                    // Insufficient keeps the confirm field disabled and dimmed, with a red border
                    // and label.
                    confirmPassword.setEnabled(false);
                    confirmPassword.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C3"), disableTransparency));
                    confirmPassword.setHintTextColor(adjustAlpha(viewModel.getColorForIdentifier("C3"), disableTransparency));
                    setGradientColorsWithStrokeTopCorners(password, thicknessPX, roundedPX, Color.parseColor("#C61236"), WHITE_COLOR);
                    validationTextView.setText(viewModel.getTextForIdentifier("forgot_password_set_password.password_strength_insufficient"));
                    validationTextView.setTextColor(Color.WHITE);
                    setGradientColorsWithStrokeBottomCorners(validationTextView, thicknessPX, roundedPX, Color.parseColor("#C61236"), Color.parseColor("#C61236"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        confirmPassword = rootView.findViewById(R.id.forgot_password_set_password_confirmpassword);
        confirmPassword.setHintTextColor(adjustAlpha(viewModel.getColorForIdentifier("C3"), disableTransparency));
        confirmPassword.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C3"), disableTransparency));
        confirmPassword.setHint(viewModel.getTextForIdentifier("forgot_password_set_password.placeholder_confirm"));
        // disable confirm edit text until user inputs password
        confirmPassword.setEnabled(false);

        // Setup the border of the UI elements
        setGradientColorsWithStroke(confirmPassword, thicknessPX, roundedPX, BLACK_COLOR, WHITE_COLOR);

        // Compares the confirmation with the password on every change and enables the button only
        // for an exact match.
        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                errorTextView.setVisibility(View.INVISIBLE);
                int thicknessPX = getDPInPixels(editTextBorderThicknessDP, login_activity);
                int roundedPX = getDPInPixels(editTextBorderRoundedDP, login_activity);
                // Text is reset to full black on each change and dimmed again only by the empty
                // branch below.
                confirmPassword.setTextColor(BLACK_COLOR);
                if (charSequence.length() == 0) {
                    confirmPassword.setHintTextColor(adjustAlpha(viewModel.getColorForIdentifier("C3"), disableTransparency));
                    confirmPassword.setTextColor(adjustAlpha(BLACK_COLOR, disableTransparency));
                    setGradientColorsWithStroke(confirmPassword, thicknessPX, roundedPX, viewModel.getColorForIdentifier("C3"), WHITE_COLOR);
                    errorTextView.setVisibility(View.INVISIBLE);
                    setPasswordButton.setEnabled(false);
                    setPasswordButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), disableTransparency));
                    setGradientColorsWithShadow(setPasswordButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(viewModel.getColorForIdentifier("C1"), disableTransparency));
                } else if (charSequence.toString().equals(password.getText().toString())) {
                    setGradientColorsWithStroke(confirmPassword, thicknessPX, roundedPX, viewModel.getColorForIdentifier("C3"), WHITE_COLOR);
                    setPasswordButton.setEnabled(true);
                    setPasswordButton.setTextColor(viewModel.getColorForIdentifier("C6"));
                    setGradientColorsWithShadow(setPasswordButton, viewModel.getColorForIdentifier("C1"), viewModel.getColorForIdentifier("C1"));
                } else {
                    // The mismatch label takes the bottom-corner shape under the confirm field's
                    // top-corner border, joined the same way as the strength label.
                    setGradientColorsWithStrokeBottomCorners(errorTextView, thicknessPX, roundedPX, viewModel.getColorForIdentifier("C3"), viewModel.getColorForIdentifier("C3"));
                    errorTextView.setVisibility(View.VISIBLE);
                    setGradientColorsWithStrokeTopCorners(confirmPassword, thicknessPX, roundedPX, viewModel.getColorForIdentifier("C3"), WHITE_COLOR);
                    setPasswordButton.setEnabled(false);
                    setPasswordButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), disableTransparency));
                    setGradientColorsWithShadow(setPasswordButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(viewModel.getColorForIdentifier("C1"), disableTransparency));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Initial dimmed look at half alpha matches the empty-confirm branch of the watcher above.
        setPasswordButton = rootView.findViewById(R.id.forgot_password_set_password_button);
        // disabling button until both of the matching, validated passwords are entered
        setPasswordButton.setEnabled(false);
        setGradientColorsWithShadow(setPasswordButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), 0.5f), adjustAlpha(viewModel.getColorForIdentifier("C1"), 0.5f));
        setPasswordButton.setText(viewModel.getTextForIdentifier("forgot_password_set_password.set_button"));
        setPasswordButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"),disableTransparency));
        // Equality is checked again at click time; only when the fields match is the request sent,
        // otherwise the mismatch error is shown.
        setPasswordButton.setOnClickListener(v -> {
            if (password.getText().toString().equals(confirmPassword.getText().toString())) {
                viewModel.performForgotPasswordSetPasswordRequest(password.getText().toString().trim());
            } else {
                errorTextView.setVisibility(View.VISIBLE);
            }
        });

        TextView backScreen = rootView.findViewById(R.id.forgot_password_set_password_back);
        backScreen.setTextColor(viewModel.getColorForIdentifier("C3"));
        String content = viewModel.getTextForIdentifier("forgot_password_set_password.back_text");
        SpannableString contentUnderline = new SpannableString(content);
        // Underlines the whole back text; for an empty string the span covers 0 to 0 and
        // underlines nothing.
        contentUnderline.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        backScreen.setText(contentUnderline);
        // The underlined back link goes to the login screen without sending any request.
        backScreen.setOnClickListener(v -> gotoLoginScreen());

        // Mirrors the view model's loading flag: true shows the loading dialog, false dismisses
        // it.
        viewModel.isShowingLoadingDialog().observe(loginActivity, isShowing -> {
            if (isShowing) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
        });

        // Reacts only to true; the dialog resets the flag on dismiss, so LiveData does not replay
        // true to a later observer and reopen it.
        viewModel.isShowingForgotPasswordSetPasswordOkDialog().observe(loginActivity, isShowing -> {
            if (isShowing) {
                showForgotPasswordSetPasswordOkDialog();
            }
        });

        // Same pattern as the success dialog: only true opens the error dialog, and its dismiss
        // resets the flag.
        viewModel.isShowingForgotPasswordSetPasswordErrorDialog().observe(loginActivity, isShowing -> {
            if (isShowing) {
                showForgotPasswordSetPasswordErrorDialog();
            }
        });

        return rootView;
    }

    // checks whether the whole string matches the given regex
    private boolean stringMatchesRegex(String stringMatched, String regex) {
        // The pattern is compiled fresh on each call; an invalid regex throws
        // PatternSyntaxException, and matches() needs the whole input to fit, unlike find().
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(stringMatched);
        return m.matches();
    }

    /**
     * The tag lookup stops a second loading dialog from stacking on one already shown.
     */
    private void showLoadingDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag("SayUILoadingDialogFragment");
        if (f == null) {
            SayUILoadingDialogFragment fragment = SayUILoadingDialogFragment.newInstance("", viewModel.getTextForIdentifier("loading_surveylist_dialog"));
            // showNow commits synchronously, so the tag can be found at once by
            // dismissLoadingDialog; executePendingTransactions then flushes any other queued
            // fragment transactions.
            fragment.showNow(fm, "SayUILoadingDialogFragment");
            fm.executePendingTransactions();
        }
    }

    /**
     * Does nothing when no loading dialog is showing, so a false value arriving first is harmless.
     */
    private void dismissLoadingDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag("SayUILoadingDialogFragment");
        if (f != null) {
            f.dismiss();
        }
    }

    /**
     * Success and error dialogs share one tag, so while either is on screen the other is not
     * opened.
     */
    private void showForgotPasswordSetPasswordOkDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag("SayUIAlertDialogFragment");
        if (f == null) {
            SayUIAlertDialogFragment fragment = SayUIAlertDialogFragment.newInstance(
                    "",
                    viewModel.getTextForIdentifier("forgot_password_set_password_ok_tb"),
                    viewModel.getTextForIdentifier("ok_cmd"),
                    null,
                    new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                        @Override
                        public void onDialogPositiveClick() { }

                        @Override
                        public void onDialogNegativeClick() { }

                        // Dismissing the success dialog leaves for the login screen and clears the
                        // flag so it is not shown again.
                        @Override
                        public void onDialogDismiss() {
                            gotoLoginScreen();
                            viewModel.isShowingForgotPasswordSetPasswordOkDialog().setValue(false);
                        }
                    });
            fragment.showNow(fm, "SayUIAlertDialogFragment");
        }
    }

    /**
     * Shows a message-and-OK dialog after a failed request; the user stays on this screen to try
     * again.
     */
    private void showForgotPasswordSetPasswordErrorDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        DialogFragment f = (DialogFragment) fm.findFragmentByTag("SayUIAlertDialogFragment");
        if (f == null) {
            SayUIAlertDialogFragment fragment = SayUIAlertDialogFragment.newInstance(
                    "",
                    viewModel.getTextForIdentifier("forgot_password_set_password_error_tb"),
                    viewModel.getTextForIdentifier("ok_cmd"),
                    null,
                    new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                        @Override
                        public void onDialogPositiveClick() { }

                        @Override
                        public void onDialogNegativeClick() { }

                        @Override
                        public void onDialogDismiss() {
                            // Only the flag is cleared; the entered passwords remain, so the user
                            // can resend.
                            viewModel.isShowingForgotPasswordSetPasswordErrorDialog().setValue(false);
                        }
                    });
            fragment.showNow(fm, "SayUIAlertDialogFragment");
        }
    }

    /**
     * Starts a new instance of the host activity's own class with the extra screen_transition set
     * to login; the current screen is not finished here.
     */
    private void gotoLoginScreen() {
        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "login");
        loginActivity.startActivity(intent);
    }

    /**
     * This controller exposes no model; callers always receive null.
     */
    @Override
    public SayUIInterface getModel() {
        return null;
    }

}
