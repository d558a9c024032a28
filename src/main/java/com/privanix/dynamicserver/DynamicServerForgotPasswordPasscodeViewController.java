/*
 * Builds the passcode step of a forgot-password flow as a ScrollView tree and binds it to a
 * DynamicServerViewModel. The constructor loads the logo, and getContentView calls initViews,
 * which inflates the layout, styles each widget from view-model colors and texts, and registers
 * listeners and LiveData observers tied to the login activity. A tap on the enabled submit button
 * stores the trimmed passcode in the view model and starts the request. Observers then show or
 * dismiss the loading dialog, raise an error alert, or restart the login activity with a
 * "screen_transition" extra naming the next screen.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.fragments.SayUILoadingDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class DynamicServerForgotPasswordPasscodeViewController extends SayUIViewController {
    private Button submitButton;
    /**
     * Alpha factor handed to adjustAlpha wherever the submit button is drawn in its disabled
     * state, both at setup and when the field becomes empty.
     */
    private static final float DISABLE_TRANSPARENCY = 0.5f;
    /**
     * Resolved once in the constructor and scaled again each time the view tree is built.
     */
    private final Drawable logoImage;
    private final DynamicServerLoginActivity loginActivity;
    private final DynamicServerViewModel viewModel;

    public DynamicServerForgotPasswordPasscodeViewController(final DynamicServerLoginActivity loginActivity, final DynamicServerViewModel viewModel, final int logo_image) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = viewModel;

        // The resource id is resolved here, so an id that does not exist fails at construction
        // with Resources.NotFoundException rather than later during layout.
        this.logoImage = loginActivity.getResources().getDrawable(logo_image);
    }

    /**
     * Each call builds a new tree and registers a further set of observers on the same view-model
     * LiveData objects.
     */
    protected ViewGroup getContentView(final DynamicServerLoginActivity activity) {
        return initViews(activity);
    }

    private ViewGroup initViews(final DynamicServerLoginActivity loginActivity) {

        // rootView is the inherited field; it is assigned first because every later findViewById
        // searches inside it.
        this.rootView = new ScrollView(loginActivity);
        rootView.setBackgroundColor(viewModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setPadding(0, 0, 0, 0);

        // Passing rootView as the parent attaches the inflated layout to the ScrollView, which
        // accepts only one direct child, so the layout needs a single top-level view.
        LayoutInflater.from(loginActivity).inflate(R.layout.say_ui_forgot_password_passcode_layout, rootView);

        final LinearLayout loginFormSpacing = rootView.findViewById(R.id.forgot_password_passcode_container);
        // Padding order is left, top, right, bottom: the left side uses the horizontal margin and
        // the other three use the vertical one; getDimension returns pixels as a float, truncated
        // by the cast.
        loginFormSpacing.setPadding(
                (int) loginActivity.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin)
        );

        final TableLayout loginFormTable = rootView.findViewById(R.id.forgot_password_passcode_table);
        setGradientColorsWithStroke(loginFormTable, 1, BLACK_COLOR, WHITE_COLOR);

        final ImageView logoImageView = rootView.findViewById(R.id.forgot_password_passcode_logo_image);
        logoImageView.setImageDrawable(scaleLogoImage(logoImage, loginActivity));

        final TextView loginSubtitleText = rootView.findViewById(R.id.forgot_password_passcode_subtitle);
        loginSubtitleText.setText(viewModel.getTextForIdentifier("forgot_password_passcode.subtitle"));
        loginSubtitleText.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(loginActivity, loginSubtitleText);



        final EditText passcode_field = rootView.findViewById(R.id.forgot_password_passcode_field);
        setCustomFontForView(loginActivity, passcode_field);
        passcode_field.setHintTextColor(viewModel.getColorForIdentifier("C3"));
        passcode_field.setTextColor(BLACK_COLOR);
        passcode_field.setHint(viewModel.getTextForIdentifier("forgot_password_passcode.placeholder"));
        // Runs on every edit and reads the submitButton field, which is assigned further down, so
        // no text change may fire before that assignment. Length is not trimmed, so a field
        // holding only spaces still enables the button: typing "a" enables it, deleting it
        // disables it again.
        passcode_field.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(viewModel.getColorForIdentifier("C6"));
                    setGradientColorsWithShadow(submitButton, viewModel.getColorForIdentifier("C1"), viewModel.getColorForIdentifier("C1"));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));
                    setGradientColorsWithShadow(submitButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY), adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setCursorColor(passcode_field, viewModel.getColorForIdentifier("C8"));


        // The button starts disabled with the same half-alpha colors as the watcher's empty
        // branch, so the first look matches an empty field.
        submitButton = rootView.findViewById(R.id.forgot_password_passcode_button);
        submitButton.setEnabled(false);
        setCustomFontForView(loginActivity, submitButton);
        setGradientColorsWithShadow(submitButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY), adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY));
        submitButton.setText(viewModel.getTextForIdentifier("forgot_password_passcode.button"));
        submitButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));

        submitButton.setOnClickListener(new View.OnClickListener() {

            // Held per listener instance and starting at 0, so the first tap passes unless the
            // device has been up for under two seconds.
            private long mLastClickTime = 0;

            @Override
            public void onClick(View v) {

                // Ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The value is stored before the request is started, so the view model already
                // holds the current passcode when performForgotPasswordPasscodeRequest runs.
                String passcode = passcode_field.getText().toString().trim();
                viewModel.getPasscode().setValue(passcode);
                viewModel.performForgotPasswordPasscodeRequest();
            }
        });

        final TextView backToLoginLinkText = rootView.findViewById(R.id.forgot_password_passcode_back);
        backToLoginLinkText.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(loginActivity, backToLoginLinkText);
        final String backToLoginLinkString = viewModel.getTextForIdentifier("forgot_password_passcode.back_text");
        final SpannableString backToLoginLinkSpannableString = new SpannableString(backToLoginLinkString);
        // The underline spans the whole string, from 0 to its length.
        backToLoginLinkSpannableString.setSpan(new UnderlineSpan(), 0, backToLoginLinkString.length(), 0);
        backToLoginLinkText.setText(backToLoginLinkSpannableString);
        // Returning to login restarts the same activity class with the "login" transition instead
        // of finishing this screen.
        backToLoginLinkText.setOnClickListener(view -> gotoLoginScreen());

        // Observe view model
        viewModel.getPasscode().observe(loginActivity, new Observer<String>() {
            @Override
            public void onChanged(String passascode) {
                if(!passascode.equals(passcode_field.getText().toString().trim())) {
                    passcode_field.setText(passascode);
                }
            }
        });

        // Both helpers look the dialog up by tag, so repeated true or false values never stack or
        // fail on a missing dialog.
        viewModel.isShowingLoadingDialog().observe(loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showDialog) {

                if (showDialog) {
                    showLoadingDialog();
                } else {
                    dismissLoadingDialog();
                }
            }
        });


        // Only true acts; the false written when the alert is dismissed is ignored here.
        viewModel.isShowingForgotPasswordPasscodeErrorDialog().observe(loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showDialog) {

                if (showDialog) {
                    showForgotPasswordPasscodeErrorDialog();
                }
            }
        });

        // The flag is reset before navigating, so the latest value LiveData delivers when the
        // observer becomes active again is false and the screen change is not repeated; postValue
        // queues that reset onto the main thread.
        viewModel.shouldNavigateToSetPasswordView().observe(loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean go) {
                if (go) {
                    viewModel.shouldNavigateToSetPasswordView().postValue(false);
                    gotoSetPasswordScreen();
                }
            }
        });

        return rootView;
    }

    /**
     * showNow commits at once, so a second call straight after finds the fragment by its tag and
     * does nothing; executePendingTransactions then flushes any other queued transactions.
     */
    private void showLoadingDialog() {
        final FragmentManager fm = loginActivity.getSupportFragmentManager();
        // Only show if it is not already being shown
        final String tag = "SayUILoadingDialogFragment";
        final DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);
        if (pd == null) {
            final SayUILoadingDialogFragment loadingDialog = SayUILoadingDialogFragment.newInstance("", viewModel.getTextForIdentifier("loading_surveylist_dialog"));
            loadingDialog.showNow(fm, tag);
            fm.executePendingTransactions();
        }
    }

    private void dismissLoadingDialog() {
        final FragmentManager fm = loginActivity.getSupportFragmentManager();
        final String tag = "SayUILoadingDialogFragment";
        final DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);

        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * Shares the "SayUIAlertDialogFragment" tag with the username screen's alert, so while any
     * alert with that tag is attached this call is skipped. The alert has one confirm button (null
     * second label), and its dismiss callback sets the flag back to false so a stale true is not
     * delivered again.
     */
    private void showForgotPasswordPasscodeErrorDialog() {
        final FragmentManager fm = loginActivity.getSupportFragmentManager();
        // Only show if it is not already being shown
        final String tag = "SayUIAlertDialogFragment";
        final DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);
        if (pd == null) {

            final DialogFragment alertDialog = SayUIAlertDialogFragment.newInstance("", viewModel.getTextForIdentifier("forgot_password_passcode_error_tb"), viewModel.getTextForIdentifier("ok_cmd"), null, new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                @Override
                public void onDialogPositiveClick() {

                }

                @Override
                public void onDialogNegativeClick() {

                }


                @Override
                public void onDialogDismiss() {
                    viewModel.isShowingForgotPasswordPasscodeErrorDialog().setValue(false);
                }

            });
            alertDialog.showNow(fm, tag);
        }
    }

    private void gotoSetPasswordScreen() {
        // Targets the activity's own runtime class, passing the next screen's key in the
        // "screen_transition" extra.
        final Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "forgot_password_set_password");
        loginActivity.startActivity(intent);
    }

    private void gotoLoginScreen() {
        final Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "login");
        loginActivity.startActivity(intent);
    }

    /**
     * Provides no SayUIInterface model; callers receive null.
     */
    @Override
    public SayUIInterface getModel() {
        return null;
    }

}
