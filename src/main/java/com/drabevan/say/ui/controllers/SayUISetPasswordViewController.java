/*
 * Builds a scrollable set-password screen from an inflated layout, takes its texts, colours and
 * password rules from the reactor model, and unlocks submission in stages. Each edit of the first
 * field rates it against the model's recommended and minimum rules, recolours that field and a
 * strength label beneath it, and clears the confirmation field, enabling it only when a tier is
 * met. The confirmation field enables the set button only while it equals the first entry exactly.
 * The button passes the user id and the trimmed password to the model, and the back link asks the
 * model to return to login.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUISetPasswordReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the class where we can set password for a user
 */

public class SayUISetPasswordViewController extends SayUIViewController {

    private ImageView imgLogo;
    private SayUISetPasswordReactorModel setPasswordModel;
    private Drawable logoImage;
    private String userId;
    private EditText password, confirmPassword;
    private TextView errorTextView;
    private TextView validationTextView;
    private Button setPasswordButton;
    /**
     * The length and regex thresholds are overwritten from the model in initViews before either
     * text watcher is attached, so the watchers compare against the model's values rather than
     * these starting ones.
     */
    private int minPasswordLength = 0;
    private int recommendedPasswordLength = 0;
    private String minPasswordRegex = null;
    private String recommendedPasswordRegex = null;
    private Context currentContext;
    /**
     * Used as an alpha multiplier for disabled looks; with 0.5 a fully opaque colour (alpha 255)
     * becomes alpha 128, because Math.round(127.5) is 128.
     */
    private float disableTransparency = (float) 0.5;
    /**
     * Border width and corner radius in dp, converted to pixels with getDPInPixels wherever a
     * field border or label background is drawn.
     */
    private int editTextBorderThicknessDP = 1;
    private int editTextBorderRoundedDP = 2;


    /**
     * Model, logo, user id and context must be stored before initViews runs, because initViews
     * reads all of them while building the views.
     */
    public SayUISetPasswordViewController(Context context, SayUISetPasswordReactorModel model, Drawable logoImage, String userId) {
        super(context);
        this.setPasswordModel = model;
        this.logoImage = logoImage;
        this.userId = userId;
        this.currentContext = context;
        // No XML attributes exist for a view built in code, so null is passed.
        initViews(context, null);
    }

    /**
     * Wires the views in order: layout and logo, then labels, rule values, the first field with
     * its watcher, the confirmation field with its watcher, then the button and back link.
     */
    private void initViews(final Context context, AttributeSet attrs) {

        // rootView comes from the superclass; fillViewport stretches the inflated content to the
        // full height when it is shorter than the screen.
        rootView = new ScrollView(context);
        rootView.setBackgroundColor(setPasswordModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);

        FrameLayout.LayoutParams targetLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(targetLayoutParams);
        rootView.setPadding(0, 0, 0, 0);

        LayoutInflater layoutInflater = android.view.LayoutInflater.from(context);
        // Inflating with rootView as the parent attaches the layout's children, so the
        // findViewById calls below can find them.
        layoutInflater.inflate(R.layout.say_ui_set_password_layout, rootView);

        LinearLayout setPasswordContainer = rootView.findViewById(R.id.set_password_container);
        // Left padding uses the horizontal margin, while top, right and bottom all use the
        // vertical margin.
        setPasswordContainer.setPadding((int)context.getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int)context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int)context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int)context.getResources().getDimension(R.dimen.activity_vertical_margin));

        imgLogo = rootView.findViewById(R.id.set_password_logo_image);
        imgLogo.setImageDrawable(scaleLogoImage(logoImage, context));

        errorTextView = rootView.findViewById(R.id.set_password_error_text);
        // The error label is given the mismatch message up front and kept invisible; the
        // confirmation watcher only toggles its visibility.
        errorTextView.setText(setPasswordModel.getTextForIdentifier("set_password.passwords_not_equal"));
        errorTextView.setTextColor(setPasswordModel.getColorForIdentifier("C6"));
        setCustomFontForView(context, errorTextView);
        errorTextView.setVisibility(View.INVISIBLE);

        // The validation label's text and background are set later by the password watcher
        // according to the strength tier reached.
        validationTextView = rootView.findViewById(R.id.validation_text);
        validationTextView.setText("");
        validationTextView.setTextColor(Color.parseColor("#C61236"));
        setCustomFontForView(context, validationTextView);
        validationTextView.setVisibility(View.INVISIBLE);

        TextView subtitle = rootView.findViewById(R.id.set_password_subtitle);
        subtitle.setText(setPasswordModel.getTextForIdentifier("set_password.subtitle"));
        subtitle.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, subtitle);
        // These values must be read before the watchers run, since the password watcher tests
        // every edit against them.
        minPasswordLength = setPasswordModel.getMinPasswordLength();
        recommendedPasswordLength = setPasswordModel.getRecommendedPasswordLength();
        minPasswordRegex = setPasswordModel.getMinPasswordRegex();
        recommendedPasswordRegex = setPasswordModel.getRecommendedPasswordRegex();

        password = rootView.findViewById(R.id.password);
        setCustomFontForView(context, password);
        password.setHintTextColor(setPasswordModel.getColorForIdentifier("C3"));
        password.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
        password.setHint(setPasswordModel.getTextForIdentifier("set_password.placeholder_password"));

        // Pixel sizes are computed once here for the two fields' initial borders; each watcher
        // recomputes its own copies.
        int borderThicknessInPixels = this.getDPInPixels(editTextBorderThicknessDP, currentContext);
        int borderRoundedInPixels = this.getDPInPixels(editTextBorderRoundedDP, currentContext);

        this.setGradientColorsWithStroke(password, borderThicknessInPixels, borderRoundedInPixels, BLACK_COLOR, WHITE_COLOR);

        // Rates the password strength and enables the confirmation field once the minimum is met
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs on every edit: it hides the mismatch error, then checks the recommended tier
            // before the minimum tier, so text meeting both is labelled strong. If the model gave
            // recommended 12 and minimum 8, a 10-character entry matching the minimum regex is
            // labelled good in orange. A failing regex drops it to the next tier even when the
            // length suffices.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorTextView.setVisibility(View.INVISIBLE);
                validationTextView.setVisibility(View.VISIBLE);

                int borderThicknessInPixels = getDPInPixels(editTextBorderThicknessDP, currentContext);
                int borderRoundedInPixels = getDPInPixels(editTextBorderRoundedDP, currentContext);

                // Any change to the first entry clears the confirmation, so it must be retyped.
                // Clearing runs the confirmation watcher's empty branch, which puts the set button
                // back to its disabled look.
                confirmPassword.setEnabled(false);
                confirmPassword.setText("");

                // An empty entry restores the neutral border and hides the label, and the
                // confirmation field stays disabled.
                if (s.length() == 0) {
                    setGradientColorsWithStroke(password, borderThicknessInPixels,
                            borderRoundedInPixels, BLACK_COLOR, WHITE_COLOR);
                    validationTextView.setVisibility(View.INVISIBLE);

                } else if (s.length() >= recommendedPasswordLength && stringMatchesRegex(s.toString(), recommendedPasswordRegex)) {

                    // Strong tier: the confirmation field is enabled with full-opacity colours.
                    confirmPassword.setEnabled(true);
                    confirmPassword.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    confirmPassword.setHintTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    // The field gets rounded top corners and the label rounded bottom corners in
                    // the same green, so the two read as one joined box.
                    setGradientColorsWithStrokeTopCorners(password, borderThicknessInPixels,
                            borderRoundedInPixels, Color.parseColor("#12b629"), WHITE_COLOR);
                    validationTextView.setText(setPasswordModel.getTextForIdentifier("set_password.password_strength_strong"));
                    validationTextView.setTextColor(Color.WHITE);
                    setGradientColorsWithStrokeBottomCorners(validationTextView, borderThicknessInPixels,
                            borderRoundedInPixels, Color.parseColor("#12b629"), Color.parseColor("#12b629"));
                } else if (s.length() >= minPasswordLength && stringMatchesRegex(s.toString(), minPasswordRegex)) {

                    // Good tier: the same unlocking as the strong tier, drawn in orange.
                    confirmPassword.setEnabled(true);
                    confirmPassword.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    confirmPassword.setHintTextColor(setPasswordModel.getColorForIdentifier("C3"));
                    setGradientColorsWithStrokeTopCorners(password, borderThicknessInPixels,
                            borderRoundedInPixels, Color.parseColor("#ff8000"), WHITE_COLOR);
                    validationTextView.setText(setPasswordModel.getTextForIdentifier("set_password.password_strength_good"));
                    validationTextView.setTextColor(Color.WHITE);
                    setGradientColorsWithStrokeBottomCorners(validationTextView, borderThicknessInPixels,
                            borderRoundedInPixels, Color.parseColor("#ff8000"), Color.parseColor("#ff8000"));

                } else {
                    // Insufficient tier: the confirmation field stays disabled and its colours are
                    // dimmed by disableTransparency, with the joined field and label drawn in red.
                    confirmPassword.setEnabled(false);
                    confirmPassword.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
                    confirmPassword.setHintTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
                    setGradientColorsWithStrokeTopCorners(password, borderThicknessInPixels,
                            borderRoundedInPixels, Color.parseColor("#C61236"), WHITE_COLOR);
                    validationTextView.setText(setPasswordModel.getTextForIdentifier("set_password.password_strength_insufficient"));
                    validationTextView.setTextColor(Color.WHITE);
                    setGradientColorsWithStrokeBottomCorners(validationTextView, borderThicknessInPixels,
                            borderRoundedInPixels, Color.parseColor("#C61236"), Color.parseColor("#C61236"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This field is assigned after the password watcher that uses it is registered; that
        // watcher only runs on later edits, by which point the field is set.
        confirmPassword = rootView.findViewById(R.id.confirmpassword);
        setCustomFontForView(context, confirmPassword);
        confirmPassword.setHintTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
        confirmPassword.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
        confirmPassword.setHint(setPasswordModel.getTextForIdentifier("set_password.placeholder_confirm"));
        // Starts disabled and is unlocked only by the password watcher once a strength tier is
        // met.
        confirmPassword.setEnabled(false);
        this.setGradientColorsWithStroke(confirmPassword, borderThicknessInPixels, borderRoundedInPixels, BLACK_COLOR, WHITE_COLOR);

        // Enables the set button only while both entries match
        confirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Compares the whole confirmation text with the first field's current text, with no
            // trimming. Empty text dims and disables the button, an exact match enables it, and
            // any other text shows the error label joined beneath this field.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorTextView.setVisibility(View.INVISIBLE);
                int borderThicknessInPixels = getDPInPixels(editTextBorderThicknessDP, currentContext);
                int borderRoundedInPixels = getDPInPixels(editTextBorderRoundedDP, currentContext);

                // Resets the text to opaque black on each edit; the empty branch then dims it
                // again.
                confirmPassword.setTextColor(BLACK_COLOR);

                if (s.length() == 0) {
                    confirmPassword.setHintTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C3"), disableTransparency));
                    confirmPassword.setTextColor(adjustAlpha(BLACK_COLOR, disableTransparency));
                    setPasswordButton.setEnabled(false);
                    setPasswordButton.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C6"), disableTransparency));
                    setGradientColorsWithShadow(setPasswordButton, adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency));
                    setGradientColorsWithStroke(confirmPassword, borderThicknessInPixels,
                            borderRoundedInPixels, setPasswordModel.getColorForIdentifier("C3"), WHITE_COLOR);
                    errorTextView.setVisibility(View.INVISIBLE);
                } else if (s.toString().equals(password.getText().toString())) {
                    setGradientColorsWithStroke(confirmPassword, borderThicknessInPixels,
                            borderRoundedInPixels, setPasswordModel.getColorForIdentifier("C3"), WHITE_COLOR);
                    setPasswordButton.setEnabled(true);
                    setPasswordButton.setTextColor(setPasswordModel.getColorForIdentifier("C6"));
                    setGradientColorsWithShadow(setPasswordButton, setPasswordModel.getColorForIdentifier("C1"), setPasswordModel.getColorForIdentifier("C1"));

                } else {

                    // The error label gets rounded bottom corners to match this field's rounded
                    // top corners below, so the message appears attached to the field.
                    setGradientColorsWithStrokeBottomCorners(errorTextView, borderThicknessInPixels,
                            borderRoundedInPixels, setPasswordModel.getColorForIdentifier("C3"), setPasswordModel.getColorForIdentifier("C3"));
                    errorTextView.setVisibility(View.VISIBLE);
                    setGradientColorsWithStrokeTopCorners(confirmPassword, borderThicknessInPixels,
                            borderRoundedInPixels, setPasswordModel.getColorForIdentifier("C3"), WHITE_COLOR);
                    setPasswordButton.setEnabled(false);
                    setPasswordButton.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C6"), disableTransparency));
                    setGradientColorsWithShadow(setPasswordButton, adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency), adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), disableTransparency));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button starts disabled; the literal 0.5f matches disableTransparency, so its initial
        // look equals the disabled look set by the confirmation watcher.
        setPasswordButton = rootView.findViewById(R.id.set_password_btn);
        setPasswordButton.setEnabled(false);
        setCustomFontForView(context, setPasswordButton);
        setGradientColorsWithShadow(setPasswordButton, adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), 0.5f), adjustAlpha(setPasswordModel.getColorForIdentifier("C1"), 0.5f));
        setPasswordButton.setText(setPasswordModel.getTextForIdentifier("set_password.set_button"));
        setPasswordButton.setTextColor(adjustAlpha(setPasswordModel.getColorForIdentifier("C6"), disableTransparency));
        setPasswordButton.setOnClickListener((v) -> {
            // Equality is checked again on click, but the value sent is trimmed, so entries of
            // "abc " in both fields send "abc".
            if (password.getText().toString().equals(confirmPassword.getText().toString())) {
                setPasswordModel.setPassword(userId, password.getText().toString().trim());
            } else {
                // Only reached if the two fields differ at click time; it shows the existing
                // mismatch message.
                errorTextView.setVisibility(View.VISIBLE);
            }
        });




        TextView cancel = rootView.findViewById(R.id.set_password_back);
        cancel.setTextColor(setPasswordModel.getColorForIdentifier("C3"));
        setCustomFontForView(context, cancel);
        String linkText = setPasswordModel.getTextForIdentifier("set_password.back_text");
        SpannableString content = new SpannableString(linkText);
        // The underline span covers the whole back text, from index 0 to its length, so the label
        // looks like a link.
        content.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
        cancel.setText(content);
        // Going back is left entirely to the model.
        cancel.setOnClickListener((v) -> setPasswordModel.backToLogin());
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue. For example, 0xFF336699 with
     * factor 0.5 gives alpha Math.round(127.5) = 128, which is 0x80336699.
     */
    @Override
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Exposes the reactor model through the SayUIInterface type the superclass expects.
     */
    @Override
    public SayUIInterface getModel() {
        return setPasswordModel;
    }


    /**
     * Compiles the pattern on each call, and matches() requires the entire string to match. For
     * example, "[a-z]+" accepts "abc" but rejects "abc1". A null pattern string makes
     * Pattern.compile throw a NullPointerException.
     */
    private boolean stringMatchesRegex(String cmpString, String patternStr) {
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(cmpString);
        return matcher.matches();
    }


}
