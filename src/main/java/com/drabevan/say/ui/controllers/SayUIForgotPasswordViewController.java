/*
 * Builds a scrollable password-reset screen with a logo, subtitle, username field, reset button
 * and underlined back link, taking texts and colors from the model by identifier. The button
 * starts disabled and semi-transparent. The username watcher enables and fully colors the button
 * while the field holds any character, and dims it again when the field is emptied. Clicks send
 * the lower-cased, trimmed username to the model's resetPassword and are throttled to one per two
 * seconds. The back link calls backToLogin. All setup runs once in initViews, called from the
 * constructor.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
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

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIForgotPasswordReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.Locale;

public class SayUIForgotPasswordViewController extends SayUIViewController {
    private Drawable logoImage;
    private TableLayout tableLayout;
    private SayUIForgotPasswordReactorModel forgotPasswordModel;

    private EditText username;
    private Button resetPasswordButton;
    /**
     * Alpha factor applied to the button's text and gradient colors while it is disabled.
     */
    private float disableTransparency = 0.5f;
    private ImageView imgLogo;

    public SayUIForgotPasswordViewController(Context context, SayUIForgotPasswordReactorModel forgotPasswordModel,
                                             Drawable logoImage) {
        super(context);
        this.forgotPasswordModel = forgotPasswordModel;
        this.logoImage = logoImage;
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // A ScrollView root with fillViewport stretches short content to the full height, and the
        // layout is inflated directly into it as its child.
        rootView = new ScrollView(context);
        rootView.setBackgroundColor(forgotPasswordModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);

        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.setPadding(0, 0, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.say_ui_forgot_password_layout, rootView);
        LinearLayout container = rootView.findViewById(R.id.forgot_password_container);
        container.setPadding((int) context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin));

        tableLayout = rootView.findViewById(R.id.forgot_password_table);
        // Draws the table with a 1-pixel-wide black stroke over a white fill, regardless of the
        // model's color scheme.
        setGradientColorsWithStroke(tableLayout, 1, BLACK_COLOR, WHITE_COLOR);

        imgLogo = rootView.findViewById(R.id.forgot_password_logo_image);
        imgLogo.setImageDrawable(scaleLogoImage(logoImage, context));

        TextView subtitle = rootView.findViewById(R.id.forgot_password_subtitle);
        subtitle.setText(forgotPasswordModel.getTextForIdentifier("forgot_password.subtitle"));
        subtitle.setTextColor(forgotPasswordModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, subtitle);

        username = rootView.findViewById(R.id.username);
        setCustomFontForView(context, username);
        username.setHintTextColor(forgotPasswordModel.getColorForIdentifier("C3"));
        username.setTextColor(BLACK_COLOR);
        username.setHint(forgotPasswordModel.getTextForIdentifier("forgot_password.placeholder"));

        // The watcher is registered before resetPasswordButton is looked up, so it relies on no
        // text change arriving before that assignment further down.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character, including whitespace, enables the button, even though the click
                // handler trims the value before sending it.
                if (s.length() > 0) {
                    resetPasswordButton.setEnabled(true);
                    resetPasswordButton.setTextColor(forgotPasswordModel.getColorForIdentifier("C6"));
                    setGradientColorsWithShadow(resetPasswordButton,
                            forgotPasswordModel.getColorForIdentifier("C1"),
                            forgotPasswordModel.getColorForIdentifier("C1"));
                } else {
                    resetPasswordButton.setEnabled(false);
                    resetPasswordButton.setTextColor(adjustAlpha(forgotPasswordModel.getColorForIdentifier("C6"),
                            disableTransparency));
                    setGradientColorsWithShadow(resetPasswordButton,
                            adjustAlpha(forgotPasswordModel.getColorForIdentifier("C1"),
                                    disableTransparency),
                            adjustAlpha(forgotPasswordModel.getColorForIdentifier("C1"),
                                    disableTransparency));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setCursorColor(username, forgotPasswordModel.getColorForIdentifier("C8"));

        resetPasswordButton = rootView.findViewById(R.id.forgot_password_btn);
        // This initial disabled look matches the watcher's empty branch: the literal 0.5f equals
        // disableTransparency.
        resetPasswordButton.setEnabled(false);
        setCustomFontForView(context, resetPasswordButton);
        setGradientColorsWithShadow(resetPasswordButton,
                adjustAlpha(forgotPasswordModel.getColorForIdentifier("C1"), 0.5f),
                adjustAlpha(forgotPasswordModel.getColorForIdentifier("C1"), 0.5f));
        resetPasswordButton.setText(forgotPasswordModel.getTextForIdentifier("forgot_password.reset_button"));
        resetPasswordButton.setTextColor(adjustAlpha(forgotPasswordModel.getColorForIdentifier("C6"),
                disableTransparency));
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            // The timestamp belongs to this one listener instance and starts at 0, so the first
            // click goes through.
            private long mLastClickTime = 0;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // For example, clicks at 10,000 ms and 11,500 ms leave only the first one sent; a
                // click at 12,100 ms is accepted because 2,100 is at least 2,000. Ignored clicks
                // do not move the timestamp.
                if (now - mLastClickTime < 2_000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Lower-casing with Locale.ENGLISH avoids locale-specific case rules, such as the
                // Turkish dotless i, so the same input always gives the same username string.
                forgotPasswordModel.resetPassword(username.getText().toString().toLowerCase(Locale.ENGLISH).trim());
            }
        });

        TextView back = rootView.findViewById(R.id.forgot_password_back);
        back.setTextColor(forgotPasswordModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, back);

        String backTextLocalized = forgotPasswordModel.getTextForIdentifier("forgot_password.back_text");
        SpannableString content = new SpannableString(backTextLocalized);
        // The underline spans the whole localized string, from index 0 to its length, so it fits
        // any translation.
        content.setSpan(new UnderlineSpan(), 0, backTextLocalized.length(), 0);
        back.setText(content);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordModel.backToLogin();
            }
        });
    }

    @Override
    public SayUIInterface getModel() {
        return forgotPasswordModel;
    }
}
