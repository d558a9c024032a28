/*
 * Builds the username step of a forgot-password flow as a ScrollView tree and binds it to a
 * DynamicServerViewModel. getContentView calls initViews, which inflates the layout, styles
 * widgets from view-model colors and texts, and registers listeners and LiveData observers tied to
 * the login activity. On submit, the field text is lower-cased with English rules and trimmed,
 * written to the view model's username LiveData, and the username request is started. Observers
 * then drive the loading dialog and error alert, and restart the login activity toward the
 * contact-info screen once the view model raises its navigation flag.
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

import java.util.Locale;

public class DynamicServerForgotPasswordUsernameViewController extends SayUIViewController {
    private Button submitButton;
    /**
     * Factor passed to adjustAlpha for every color of the disabled submit button, at setup and
     * whenever the field is emptied.
     */
    private static final float DISABLE_TRANSPARENCY = 0.5f;
    /**
     * Loaded once from the resource id given to the constructor, then scaled each time the tree is
     * built.
     */
    private final Drawable logoImage;
    private final DynamicServerLoginActivity loginActivity;
    private final DynamicServerViewModel viewModel;

    public DynamicServerForgotPasswordUsernameViewController(final DynamicServerLoginActivity loginActivity, final DynamicServerViewModel viewModel, final int logo_image) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = viewModel;

        // A missing resource id throws Resources.NotFoundException here, at construction.
        this.logoImage = loginActivity.getResources().getDrawable(logo_image);
    }

    /**
     * Every call replaces rootView with a fresh tree and adds another set of observers to the
     * shared view-model LiveData.
     */
    protected ViewGroup getContentView(final DynamicServerLoginActivity activity) {
        return initViews(activity);
    }

    private ViewGroup initViews(final DynamicServerLoginActivity loginActivity) {

        // Assigned before any lookup, because all findViewById calls below search the inherited
        // rootView.
        this.rootView = new ScrollView(loginActivity);
        rootView.setBackgroundColor(viewModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setPadding(0, 0, 0, 0);

        // With rootView as parent the layout is attached to the ScrollView, which allows one
        // direct child, so the layout's top level must be a single view.
        LayoutInflater.from(loginActivity).inflate(R.layout.say_ui_forgot_password_username_layout, rootView);

        final LinearLayout loginFormSpacing = rootView.findViewById(R.id.forgot_password_username_container);
        // Argument order is left, top, right, bottom: only the left uses the horizontal margin
        // dimension; each float pixel value is truncated to int.
        loginFormSpacing.setPadding(
                (int) loginActivity.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) loginActivity.getResources().getDimension(R.dimen.activity_vertical_margin)
        );

        final TableLayout loginFormTable = rootView.findViewById(R.id.forgot_password_username_table);
        setGradientColorsWithStroke(loginFormTable, 1, BLACK_COLOR, WHITE_COLOR);

        final ImageView logoImageView = rootView.findViewById(R.id.forgot_password_username_logo_image);
        logoImageView.setImageDrawable(scaleLogoImage(logoImage, loginActivity));

        final TextView loginSubtitleText = rootView.findViewById(R.id.forgot_password_username_subtitle);
        loginSubtitleText.setText(viewModel.getTextForIdentifier("forgot_password_username.subtitle"));
        loginSubtitleText.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(loginActivity, loginSubtitleText);



        final EditText username_field = rootView.findViewById(R.id.forgot_password_username_field);
        setCustomFontForView(loginActivity, username_field);
        username_field.setHintTextColor(viewModel.getColorForIdentifier("C3"));
        username_field.setTextColor(BLACK_COLOR);
        username_field.setHint(viewModel.getTextForIdentifier("forgot_password_username.placeholder"));
        // Fires on every edit and uses the submitButton field assigned further down, so that
        // assignment must happen before any text change. The raw length decides: one space enables
        // the button even though the submitted value is trimmed to "".
        username_field.addTextChangedListener(new TextWatcher() {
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
        setCursorColor(username_field, viewModel.getColorForIdentifier("C8"));


        // Disabled at start with the same half-alpha styling as the watcher's empty case, so an
        // untouched form and a cleared one look the same.
        submitButton = rootView.findViewById(R.id.forgot_password_username_button);
        submitButton.setEnabled(false);
        setCustomFontForView(loginActivity, submitButton);
        setGradientColorsWithShadow(submitButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY), adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY));
        submitButton.setText(viewModel.getTextForIdentifier("forgot_password_username.button"));
        submitButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));

        submitButton.setOnClickListener(new View.OnClickListener() {

            // One timestamp per listener, starting at 0; the first tap is accepted unless the
            // device booted less than two seconds earlier.
            private long mLastClickTime = 0;

            @Override
            public void onClick(View v) {

                // Ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Locale.ENGLISH keeps lower-casing independent of the device locale, where rules
                // such as the Turkish dotted and dotless i would change letters. Example: "  Alice
                // " becomes "alice". The value is stored before the request starts, so the view
                // model already holds it.
                String username = username_field.getText().toString().toLowerCase(Locale.ENGLISH).trim();
                viewModel.getUsername().setValue(username);
                viewModel.performForgotPasswordUsernameRequest();
            }
        });

        final TextView backToLoginLinkText = rootView.findViewById(R.id.forgot_password_username_back);
        backToLoginLinkText.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(loginActivity, backToLoginLinkText);
        final String backToLoginLinkString = viewModel.getTextForIdentifier("forgot_password_username.back_text");
        final SpannableString backToLoginLinkSpannableString = new SpannableString(backToLoginLinkString);
        // The underline covers the full string, from index 0 to its length.
        backToLoginLinkSpannableString.setSpan(new UnderlineSpan(), 0, backToLoginLinkString.length(), 0);
        backToLoginLinkText.setText(backToLoginLinkSpannableString);
        // Goes back by restarting this activity class with the "login" transition.
        backToLoginLinkText.setOnClickListener(view -> gotoLoginScreen());

        // Observe view model
        viewModel.getUsername().observe(loginActivity, new Observer<String>() {
            @Override
            public void onChanged(String username) {
                if(!username.equals(username_field.getText().toString().toLowerCase(Locale.ENGLISH).trim())) {
                    username_field.setText(username);
                }
            }
        });

        // Show and dismiss both check the fragment tag, so repeated values neither stack dialogs
        // nor fail when none is showing.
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


        // Acts on true only; the false set by the alert's dismiss callback passes through without
        // effect.
        viewModel.isShowingForgotPasswordUsernameErrorDialog().observe(loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean showDialog) {

                if (showDialog) {
                    showForgotPasswordUsernameErrorDialog();
                }
            }
        });

        // The flag goes back to false before leaving, so when LiveData redelivers its latest value
        // to a reactivated observer it is false and the jump is not repeated; postValue applies
        // that on a later main-thread pass.
        viewModel.shouldNavigateToContactInfoView().observe(loginActivity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean go) {
                if (go) {
                    viewModel.shouldNavigateToContactInfoView().postValue(false);
                    gotoContactInfoScreen();
                }
            }
        });

        return rootView;
    }

    /**
     * showNow adds the fragment synchronously, so an immediate repeat call finds the tag and
     * returns; executePendingTransactions then runs any other queued transactions.
     */
    private void showLoadingDialog() {
        final FragmentManager fm = loginActivity.getSupportFragmentManager();
        final String tag = "SayUILoadingDialogFragment";
        final DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);
        if (pd == null) {
            final SayUILoadingDialogFragment loadingDialog = SayUILoadingDialogFragment.newInstance("", viewModel.getTextForIdentifier("loading_surveylist_dialog"));
            loadingDialog.showNow(fm, tag);
            fm.executePendingTransactions();
        }
    }

    /**
     * Does nothing when no fragment carries the tag, so a false value with no dialog showing is
     * harmless.
     */
    private void dismissLoadingDialog() {
        final FragmentManager fm = loginActivity.getSupportFragmentManager();
        final String tag = "SayUILoadingDialogFragment";
        final DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);

        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * The tag is the same one the passcode screen uses, so an alert already attached under it
     * blocks this one. The alert offers a single confirm button (the null is the second label),
     * and its dismiss callback clears the error flag so a leftover true is not shown again.
     */
    private void showForgotPasswordUsernameErrorDialog() {
        final FragmentManager fm = loginActivity.getSupportFragmentManager();
        // Only show if it is not already being shown
        final String tag = "SayUIAlertDialogFragment";
        final DialogFragment pd = (DialogFragment) fm.findFragmentByTag(tag);
        if (pd == null) {

            final DialogFragment alertDialog = SayUIAlertDialogFragment.newInstance("", viewModel.getTextForIdentifier("forgot_password_username_error_tb"), viewModel.getTextForIdentifier("ok_cmd"), null, new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                @Override
                public void onDialogPositiveClick() {

                }

                @Override
                public void onDialogNegativeClick() {

                }


                @Override
                public void onDialogDismiss() {
                    viewModel.isShowingForgotPasswordUsernameErrorDialog().setValue(false);
                }

            });
            alertDialog.showNow(fm, tag);
        }
    }

    private void gotoContactInfoScreen() {
        // Targets the activity's own runtime class; the "screen_transition" extra carries the key
        // of the contact-info step.
        final Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "forgot_password_contact_info");
        loginActivity.startActivity(intent);
    }

    private void gotoLoginScreen() {
        // Same pattern as the contact-info jump, with the "login" key.
        final Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "login");
        loginActivity.startActivity(intent);
    }

    /**
     * Supplies no SayUIInterface model; callers get null.
     */
    @Override
    public SayUIInterface getModel() {
        return null;
    }

}
