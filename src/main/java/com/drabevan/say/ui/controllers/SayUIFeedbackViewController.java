/*
 * Builds a feedback screen with a five-star rating bar and a free-text field inside the navigation
 * container. The screen is seeded from the model's stored answer. The rating listener and the text
 * watcher both feed validateAnswer, which sets the container's next button to skip, info or next.
 * The appear and disappear callbacks tint the stars and move keyboard focus. getAnswer hands the
 * rounded rating and the text back to the model to build the answer packet.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIFeedbackReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.Console;

public class SayUIFeedbackViewController extends SayUIViewController {
    private SayUIFeedbackReactorModel feedbackModel;

    private TextView subtitleTxtView;

    protected RatingBar ratingBar;
    private EditText inputView;

    public SayUIFeedbackViewController(Context context, SayUIFeedbackReactorModel feedbackModel) {
        super(context);
        this.feedbackModel = feedbackModel;
        initViews(context, null);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.rootView = getNavigationContainer(context);

        View view = LayoutInflater.from(context).inflate(R.layout.say_ui_feedback_layout, null);

        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.navigation_container_view);
        container.addView(view);

        LinearLayout textLayout = (LinearLayout) rootView.findViewById(R.id.text_layout);

        TextView textView = getQuestionTextView(context, feedbackModel.getHtmlQuestionText(), feedbackModel.getColorForIdentifier("C2"));
        textLayout.addView(textView, 0);

        // The model must load its stored answer before getInitialValue is read below; key "1"
        // holds the rating and key "2" holds the text.
        feedbackModel.setInitialValueFromAnswerPacket();

        // A missing, empty or non-numeric rating stays 0, which shows no stars; for example "4"
        // gives 4, while "four" is logged and leaves 0.
        int ratingValue = 0;
        String ratingStr = feedbackModel.getInitialValue("1");
        if (ratingStr != null && !ratingStr.isEmpty()) {
            try {
                ratingValue = Integer.parseInt(ratingStr);
            } catch (Exception e) {
                Console.println("Could not parse rating value to integer: " + ratingStr);
            }
        }

        String text = feedbackModel.getInitialValue("2");
        if (text == null) {
            text = "";
        }

        // Index 1 places the instruction subtitle directly under the question inserted at index 0.
        subtitleTxtView = getSubtitleTextView(context, feedbackModel.getInstructionText(ratingValue, text), feedbackModel.getColorForIdentifier("C9"));
        textLayout.addView(subtitleTxtView, 1);

        ratingBar = (RatingBar) rootView.findViewById(R.id.rating_question_bar);
        // Only user changes are handled here, so programmatic setRating calls (the seeding below
        // and the reset to 1) do not re-enter the listener.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                if (rating > 0) {
                    validateAnswer();
                    // After a valid star tap the subtitle switches from the instruction text to
                    // the model's validation error string, whichever state validateAnswer chose.
                    subtitleTxtView.setText(feedbackModel.getValidationErrorString());
                } else { // the user is not allowed to remove the only star
                    ratingBar.setRating(1);
                    validateAnswer();
                }
            }
        });

        // The seeded rating is set after the listener is attached; because fromUser is false, it
        // does not rerun the validation logic.
        ratingBar.setRating(ratingValue);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setIsIndicator(false);

        inputView = (EditText) rootView.findViewById(R.id.text_input);
        setCustomFontForView(context, inputView);
        inputView.setTextColor(feedbackModel.getColorForIdentifier("C2"));
        inputView.setText(text);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateAnswer();
            }
        });

        // Returning true consumes Enter only while the field is empty, so a typed answer can't
        // begin with a line break; otherwise Enter reaches the EditText.
        inputView.setOnKeyListener((view1, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_ENTER && inputView.getText().toString().isEmpty());

        // INVISIBLE keeps the field's layout space, and disabling it stops viewDidAppear from
        // giving it focus.
        if (feedbackModel.isHideInputfield()) {
            inputView.setVisibility(View.INVISIBLE);
            inputView.setEnabled(false);
        }

        setCursorColor(inputView, feedbackModel.getColorForIdentifier("C8"));
        setConstraints();

        setGradientColorsWithStroke(inputView, 1, feedbackModel.getColorForIdentifier("C2"), feedbackModel.getColorForIdentifier("C5"));
        // Runs once all views exist, so the next button reflects the seeded rating and text before
        // any user input.
        validateAnswer();
    }

    @Override
    public void viewWillAppear() {
        super.viewWillAppear();

    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();

        setRatingBarColor(feedbackModel.getColorForIdentifier("C7"));

        if (inputView.isEnabled() && !feedbackModel.isHideInputfield()) {
            inputView.setFocusableInTouchMode(true);
            inputView.requestFocus();

            feedbackModel.requestFocus(inputView);
        }
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        inputView.clearFocus();
        feedbackModel.clearFocus(inputView);
    }

    /**
     * Skip is chosen only when both parts are optional and both are empty (rating 0, no text).
     * Otherwise the model judges the rounded rating and the text. Failure shows its error string
     * in the info state, and success enables next.
     */
    public void validateAnswer() {
        if (feedbackModel.isTextInputOptional() && inputView.getText().toString().isEmpty() &&
                feedbackModel.isRatingOptional() && ratingBar.getRating() == 0) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        } else if (!feedbackModel.validateAnswer(Math.round(ratingBar.getRating()), inputView.getText()
                .toString())) {
            navigationContainer.updateNextButton(feedbackModel.getValidationErrorString(),
                    SayUINavigationContainer.NavigationState.StateInfo);
        } else {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    public void setConstraints() {
        // A negative limit adds no filter. Otherwise one character beyond the model's limit can be
        // typed; for example, a max of 200 lets 201 characters in.
        if (feedbackModel.getTextInputMaxSize() >= 0) {
            InputFilter[] inputfilter =
                    new InputFilter[]{new InputFilter.LengthFilter(feedbackModel.getTextInputMaxSize() + 1)};
            inputView.setFilters(inputfilter);
        }
    }

    /**
     * Assumes the progress drawable is a LayerDrawable whose layers 0, 1 and 2 are the background,
     * secondary and selected stars; for example, an alpha factor of 0.3 keeps 30% of the color's
     * alpha for the empty stars.
     */
    private void setRatingBarColor(int color) {
        int transparentColor = adjustAlpha(color, 0.3f); // low alpha for background inactive rating stars
        LayerDrawable progressDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        setRatingStarColor(progressDrawable.getDrawable(2), color); // Selected
        setRatingStarColor(progressDrawable.getDrawable(1), color); // Secondary/secondary progress
        setRatingStarColor(progressDrawable.getDrawable(0), transparentColor); // background
    }

    private void setRatingStarColor(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    @Override
    public SayUIInterface getModel() {
        return feedbackModel;
    }

    @Override
    public Object getAnswer() {
        // Math.round turns the float rating into the integer star count, matching what
        // validateAnswer checks.
        return feedbackModel.getAnswerPacket(Math.round(ratingBar.getRating()), inputView.getText().toString());
    }
}
