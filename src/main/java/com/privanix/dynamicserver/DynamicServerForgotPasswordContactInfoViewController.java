/*
 * Builds a screen that asks the user to confirm a contact detail taken from the view model's
 * username response: a full email address when that detail contains "@", otherwise exactly four
 * characters typed on a phone keypad. The submit button stays dimmed and disabled until the input
 * is valid; a tap stores the lowercased, trimmed input in the view model and starts the request.
 * After that, the screen only reacts to view-model LiveData flags, showing or dismissing a loading
 * dialog, showing an error alert, or relaunching the activity on the passcode screen. A text link
 * relaunches it on the login screen instead.
 */
package com.privanix.dynamicserver;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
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

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.fragments.SayUILoadingDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.Locale;

import org.json.JSONObject;

public class DynamicServerForgotPasswordContactInfoViewController extends SayUIViewController {
    private final DynamicServerLoginActivity loginActivity;
    private final DynamicServerViewModel viewModel;
    /**
     * Loaded once in the constructor; each call to initViews scales it again for the new view
     * tree.
     */
    private final Drawable logoImage;
    private Button submitButton;
    /**
     * Factor passed to adjustAlpha for the disabled look of the button's text and background.
     */
    private static final float DISABLE_TRANSPARENCY = 0.5f;

    public DynamicServerForgotPasswordContactInfoViewController(DynamicServerLoginActivity loginActivity, DynamicServerViewModel viewModel, int logoImageResource) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = viewModel;

        Resources resources = loginActivity.getResources();
        this.logoImage = resources.getDrawable(logoImageResource);
    }

    /**
     * Builds a new view tree and registers a new set of observers on every call.
     */
    protected ViewGroup getContentView(DynamicServerLoginActivity dynamicServerLoginActivity) {
        return initViews(dynamicServerLoginActivity);
    }

    private ViewGroup initViews(DynamicServerLoginActivity activity) {
        // rootView is the inherited field, so it is replaced on each build.
        rootView = new ScrollView(activity);
        rootView.setBackgroundColor(viewModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);
        rootView.setPadding(0, 0, 0, 0);

        // Passing rootView as the parent makes the inflated layout the scroll view's child, so
        // every later findViewById searches inside it.
        LayoutInflater.from(activity).inflate(R.layout.say_ui_forgot_password_contact_info_layout, rootView);

        LinearLayout container = rootView.findViewById(R.id.forgot_password_contact_info_container);
        int horizontalMargin = (int) activity.getResources().getDimension(R.dimen.activity_horizontal_margin);
        int verticalMargin = (int) activity.getResources().getDimension(R.dimen.activity_vertical_margin);
        container.setPadding(horizontalMargin, verticalMargin, verticalMargin, verticalMargin);

        setGradientColorsWithStroke((TableLayout) rootView.findViewById(R.id.forgot_password_contact_info_table), 1, SayUIViewController.BLACK_COLOR, SayUIViewController.WHITE_COLOR);

        ImageView logoImageView = rootView.findViewById(R.id.forgot_password_contact_info_logo_image);
        Drawable scaledLogoImage = scaleLogoImage(logoImage, activity);
        logoImageView.setImageDrawable(scaledLogoImage);

        TextView subTitleTextView = rootView.findViewById(R.id.forgot_password_contact_info_subtitle);
        subTitleTextView.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(activity, subTitleTextView);

        EditText contactInfoField = rootView.findViewById(R.id.forgot_password_contact_info_field);
        setCustomFontForView(activity, contactInfoField);
        contactInfoField.setHintTextColor(viewModel.getColorForIdentifier("C3"));
        contactInfoField.setTextColor(SayUIViewController.BLACK_COLOR);

        // The username response must already be set here, because getValue() is used without a
        // null check.
        JSONObject usernameResponse = viewModel.getUsernameResponse().getValue();
        String contactInfoString = usernameResponse.optString("contact_info");
        // The mode is chosen only by whether "@" appears. For example, "x@y" takes the email
        // branch, while any text without "@" takes the phone branch.
        boolean is_email = contactInfoString.contains("@");
        if (is_email) {
            // String.replace swaps the literal "$contact_info" placeholder, so the "$" is not
            // treated as a regex symbol.
            subTitleTextView.setText(viewModel.getTextForIdentifier("forgot_password_contact_info.email_subtitle").replace("$contact_info", contactInfoString));
            contactInfoField.setHint(viewModel.getTextForIdentifier("forgot_password_contact_info.email_placeholder"));
            contactInfoField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            subTitleTextView.setText(viewModel.getTextForIdentifier("forgot_password_contact_info.phone_subtitle").replace("$contact_info", contactInfoString));
            contactInfoField.setHint(viewModel.getTextForIdentifier("forgot_password_contact_info.phone_placeholder"));
            contactInfoField.setInputType(InputType.TYPE_CLASS_PHONE);
            // The four-character limit matches the length check in the watcher below. A phone
            // entry can never exceed four characters, and it is valid only when it has exactly
            // four.
            setMaxLengthForField(contactInfoField, 4);
        }

        contactInfoField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: in phone mode, "123" keeps the button disabled and "1234" enables it.
                // In email mode, any single character enables it.
                boolean isValid = is_email ? s.length() > 0 : s.length() == 4;
                // submitButton is assigned further down. The watcher reads the field only when
                // text changes, so the assignment must happen before any setText call, such as the
                // one made by the contact-info observer.
                submitButton.setEnabled(isValid);
                if (isValid) {
                    submitButton.setTextColor(viewModel.getColorForIdentifier("C6"));
                    setGradientColorsWithShadow(submitButton, viewModel.getColorForIdentifier("C1"), viewModel.getColorForIdentifier("C1"));
                } else {
                    submitButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));
                    setGradientColorsWithShadow(submitButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY), adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setCursorColor(contactInfoField, viewModel.getColorForIdentifier("C8"));

        submitButton = rootView.findViewById(R.id.forgot_password_contact_info_button);
        // Starts disabled because the field is empty when first shown. The watcher then toggles it
        // on each edit.
        submitButton.setEnabled(false);
        setCustomFontForView(activity, submitButton);
        setGradientColorsWithShadow(submitButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), DISABLE_TRANSPARENCY), adjustAlpha(viewModel.getColorForIdentifier("C1"),DISABLE_TRANSPARENCY));
        submitButton.setText(viewModel.getTextForIdentifier("forgot_password_contact_info.button"));
        submitButton.setTextColor(adjustAlpha(viewModel.getColorForIdentifier("C6"), DISABLE_TRANSPARENCY));
        submitButton.setOnClickListener(new View.OnClickListener() {
            // The field starts at 0, and elapsedRealtime counts from boot, so normally the first
            // tap passes the two-second check.
            private long mLastClickTime = 0;
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within two seconds
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The value is normalized before it is stored. The observer below compares the
                // field's text after the same normalization.
                viewModel.getContactInfo().setValue(contactInfoField.getText().toString().toLowerCase(Locale.ENGLISH).trim());
                // The request reads the contact info from the view model, so it is set first.
                viewModel.performForgotPasswordContactInfoRequest();
            }
        });

        TextView backTextView = rootView.findViewById(R.id.forgot_password_contact_info_back);
        backTextView.setTextColor(viewModel.getColorForIdentifier("C3"));
        setCustomFontForView(activity, backTextView);
        String backText = viewModel.getTextForIdentifier("forgot_password_contact_info.back_text");
        SpannableString spanString = new SpannableString(backText);
        // The underline spans the whole text, from 0 to its length, so the back link reads as a
        // link.
        spanString.setSpan(new UnderlineSpan(), 0, backText.length(), 0);
        backTextView.setText(spanString);
        backTextView.setOnClickListener(v -> gotoLoginScreen());

        viewModel.getContactInfo().observe(loginActivity, value -> {
            if (!value.equals(contactInfoField.getText().toString().toLowerCase(Locale.ENGLISH).trim())) {
                contactInfoField.setText(value);
            }
        });

        // The loading dialog's visibility follows this flag in both directions.
        viewModel.isShowingLoadingDialog().observe(loginActivity, value -> {
            if (value) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
        });

        // Only true acts here; the dialog's dismiss callback sets the flag back to false, so a
        // later true shows it again.
        viewModel.isShowingForgotPasswordContactInfoErrorDialog().observe(loginActivity, value -> {
            if (value) {
                showForgotPasswordContactInfoErrorDialog();
            }
        });

        viewModel.shouldNavigateToPasscodeView().observe(loginActivity, value -> {
            if (value) {
                // The flag is reset before navigating, so a later delivery of the stored value
                // does not navigate a second time. postValue applies the false asynchronously.
                viewModel.shouldNavigateToPasscodeView().postValue(false);
                gotoPasscodeScreen();
            }
        });

        return rootView;
    }

    private void showLoadingDialog() {
        FragmentManager fragmentManager = loginActivity.getSupportFragmentManager();
        // Looking the dialog up by tag keeps repeated true values from stacking several loading
        // dialogs.
        DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag("SayUILoadingDialogFragment");
        if (prev == null) {
            SayUILoadingDialogFragment dialogFragment = SayUILoadingDialogFragment.newInstance("", viewModel.getTextForIdentifier("loading_surveylist_dialog"));
            // showNow commits at once, and executePendingTransactions flushes any other pending
            // work, so the tag lookup finds this dialog right away.
            dialogFragment.showNow(fragmentManager, "SayUILoadingDialogFragment");
            fragmentManager.executePendingTransactions();
        }
    }

    private void dismissLoadingDialog() {
        FragmentManager fragmentManager = loginActivity.getSupportFragmentManager();
        DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag("SayUILoadingDialogFragment");
        if (prev != null) {
            // With no dialog under the tag, a false value does nothing.
            prev.dismiss();
        }
    }

    private void showForgotPasswordContactInfoErrorDialog() {
        FragmentManager fragmentManager = loginActivity.getSupportFragmentManager();
        // The shared tag keeps a second error alert from opening while one is already shown.
        DialogFragment prev = (DialogFragment) fragmentManager.findFragmentByTag("SayUIAlertDialogFragment");
        if (prev == null) {
            SayUIAlertDialogFragment.SayUIAlertDialogListener listener = new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                @Override
                public void onDialogPositiveClick() {}
                @Override
                public void onDialogNegativeClick() {}
                @Override
                public void onDialogDismiss() {
                    // Clearing the flag on dismiss lets the observer show the alert again when the
                    // next error sets it to true.
                    viewModel.isShowingForgotPasswordContactInfoErrorDialog().setValue(false);
                }
            };
            String dialogTitle = "";
            String dialogMessage = viewModel.getTextForIdentifier("forgot_password_contact_info_error_tb");
            String positiveButtonText = viewModel.getTextForIdentifier("ok_cmd");
            // The negative button text is null, and its click callback above does nothing; only
            // the positive "ok" text is supplied.
            SayUIAlertDialogFragment dialogFragment = SayUIAlertDialogFragment.newInstance(dialogTitle, dialogMessage, positiveButtonText, null, listener);
            dialogFragment.showNow(fragmentManager, "SayUIAlertDialogFragment");
        }
    }

    private void gotoPasscodeScreen() {
        // Starts a new instance of the same activity class, with the target screen named in the
        // screen_transition extra.
        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "forgot_password_passcode");
        loginActivity.startActivity(intent);
    }

    private void gotoLoginScreen() {
        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        // Same relaunch as the passcode route, but the extra names the login screen.
        intent.putExtra("screen_transition", "login");
        loginActivity.startActivity(intent);
    }

    @Override
    public SayUIInterface getModel() {
        return null;
    }
}
