/*
 * Shows a slider question whose choices are spread evenly along a SeekBar, with a floating label
 * (or an icon, in icon-only mode) that follows the thumb and shows the choice under it. The
 * constructor reads the choice lists from the model and builds the views once. initViews then
 * hands off to setInitialLayout, which places the thumb from any saved answer. Every progress
 * change flows through onProgressChanged, which stores the raw progress in sliderQuestionIndex,
 * refreshes the next button via validateAnswer and moves the label via validateSlider. getAnswer
 * later turns that stored progress back into a choice id.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUISliderMessageInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.content.MenuItem;

import java.util.List;

public class SayUISliderMessageViewController extends SayUIViewController implements SeekBar.OnSeekBarChangeListener {

    private List<String> choiceListString;
    private List<MenuItem> choiceList;
    private TextView textviewTop;
    private ImageView imageviewTop;

    private View viewTop;
    public View imageView;

    /**
     * Progress units given to each choice, so max is choices × 30 and a progress p falls in choice
     * p / 30.
     */
    private static final int INCREASE_SLIDER_MAX_BY = 30;

    private int screenWidth;

    private SeekBar seekBar;

    public SayUISliderMessageInterface sliderMessageModel;

    /**
     * Holds raw SeekBar progress rather than a choice index; any value of 0 or more counts as an
     * answer.
     */
    public int sliderQuestionIndex = -1; //so no choice is initially selected

    /**
     * Largest line count among all choice labels, filled in by validateTextViewMaxNrOfLines and
     * used to pad shorter labels to the same height.
     */
    private int topTextNrOFLines = 0;

    public SayUISliderMessageViewController(final Context context, SayUISliderMessageInterface sliderMessageModel) {
        super(context);

        this.sliderMessageModel = sliderMessageModel;
        choiceListString = this.sliderMessageModel.getChoiceListString();
        choiceList = this.sliderMessageModel.getChoiceList();

        initViews(context, null);
    }

    /**
     * Returns the thumb's x position in the parent's coordinates: each padding is subtracted twice
     * from the track ends, then the progress fraction is applied to the width left over. For
     * example, left 0, right 1000, paddings 16 and progress 45 of 90 give borders 32 and 968,
     * width 936, and 468 + 32 = 500. It needs a nonzero max and a SeekBar that has been laid out,
     * since getLeft and getRight are 0 before layout.
     */
    private int getSliderPosition() {

        int seekBarRightBorderPosition = seekBar.getRight() - seekBar.getPaddingRight() * 2;
        int seekBarLeftBorderPosition = seekBar.getLeft() + seekBar.getPaddingLeft() * 2;

        int seekBarWidth = seekBarRightBorderPosition - seekBarLeftBorderPosition;

        int seekBarPositionLeft = ((seekBarWidth * seekBar.getProgress()) / seekBar.getMax()) + seekBarLeftBorderPosition;
        return seekBarPositionLeft;
    }

    private void initViews(Context context, AttributeSet attrs) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        // Full display width in pixels; the floating label is one third of it.
        screenWidth = displaymetrics.widthPixels;

        rootView = getNavigationContainer(context);

        ViewGroup vgParent = rootView.findViewById(R.id.navigation_container_view);

        // Icon-only mode inflates a layout with image views instead of text labels, and the later
        // findViewById calls depend on which layout was added.
        if (sliderMessageModel.displayChoiceIconsOnly()) {
            vgParent.addView(LayoutInflater.from(context).inflate(R.layout.say_ui_slider_icon_only_layout, null));
        } else {
            vgParent.addView(LayoutInflater.from(context).inflate(R.layout.say_ui_slider_message_layout, null));
        }
        int padding = getDpInPx(context, 20);

        LinearLayout textLayout = rootView.findViewById(R.id.text_layout);

        TextView questionTextView = getQuestionTextView(context, sliderMessageModel.getHtmlQuestionText(), sliderMessageModel.getColorForIdentifier("C2"));
        questionTextView.setPadding(questionTextView.getPaddingLeft() + padding, questionTextView.getPaddingTop(), questionTextView.getPaddingRight() + getDpInPx(context, 15), questionTextView.getPaddingBottom());
        textLayout.addView(questionTextView, 0);
        // The subtitle is added only when an answer is required, so the question image goes at
        // index 2 after it or at index 1 otherwise, which keeps the image under the text.
        if(!sliderMessageModel.isOptionalResponse()) {
            TextView subtitle = getSubtitleTextView(context, sliderMessageModel.getInstructionText(), sliderMessageModel.getColorForIdentifier("C9"));
            subtitle.setPadding(padding, 0, padding, padding);
            textLayout.addView(subtitle, 1);
        }

        if (sliderMessageModel.getQuestionImage(context) != null) {
            imageView = getImageView(context);
            if(!sliderMessageModel.isOptionalResponse())
                textLayout.addView(imageView, 2);
            else
                textLayout.addView(imageView, 1);
        }

        fabOverlapCheck(context, textLayout);

        seekBar = rootView.findViewById(R.id.slider1);
        seekBar.setOnSeekBarChangeListener(this);

        Drawable thumbDrawable = context.getResources().getDrawable(R.drawable.slider_thumb);
        int sliderOuterCircleColor = sliderMessageModel.getColorForIdentifier("C7");
        // MULTIPLY tints the thumb drawable with C7 while keeping its shading.
        thumbDrawable.setColorFilter(new PorterDuffColorFilter(sliderOuterCircleColor, PorterDuff.Mode.MULTIPLY));

        seekBar.setThumb(thumbDrawable);

        // Both gradient stops use C9, so the track is one flat color.
        GradientDrawable sliderGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {
                        sliderMessageModel.getColorForIdentifier("C9"),
                        sliderMessageModel.getColorForIdentifier("C9")
                });

        seekBar.setProgressDrawable(sliderGradient);


        // Floating label width, a third of the screen; validateSlider uses the same width when it
        // centers the label.
        LinearLayout.LayoutParams lpTopTextView = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewTop = rootView.findViewById(R.id.view_top);

        if (sliderMessageModel.displayChoiceIconsOnly()) {

            ImageView leftImageView = rootView.findViewById(R.id.imageview_left);
            ImageView rightImageView = rootView.findViewById(R.id.imageview_right);

            leftImageView.setImageBitmap(sliderMessageModel.getSliderLeftImage());
            rightImageView.setImageBitmap(sliderMessageModel.getSliderRightImage());

            imageviewTop = rootView.findViewById(R.id.imageview_current);

        } else {

            textviewTop = rootView.findViewById(R.id.textview_top);

            int textDisabledColor = sliderMessageModel.getColorForIdentifier("C9");

            TextView textViewLeft = rootView.findViewById(R.id.textview_left);
            TextView textViewRight = rootView.findViewById(R.id.textview_right);

            setCustomFontForView(context, textviewTop);
            setCustomFontForView(context, textViewLeft);
            setCustomFontForView(context, textViewRight);

            textviewTop.setLayoutParams(lpTopTextView);
            textviewTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
            textviewTop.setTextColor(textDisabledColor);

            textViewLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
            textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));

            textViewLeft.setText(sliderMessageModel.getHtmlText(sliderMessageModel.getSliderLeftLabel()));
            textViewRight.setText(sliderMessageModel.getHtmlText(sliderMessageModel.getSliderRightLabel()));

            textViewLeft.setTextColor(textDisabledColor);
            textViewRight.setTextColor(textDisabledColor);

            // Only text mode needs the line count, because the icon views have no text to pad.
            validateTextViewMaxNrOfLines();

        }

        int numberOfChoices = sliderMessageModel.getNumOfChoices();
        // Set after the labels are ready and before setInitialLayout, because the initial progress
        // is computed against this max.
        int max = numberOfChoices * INCREASE_SLIDER_MAX_BY;
        seekBar.setMax(max);

        setInitialLayout();
    }

    private void setInitialLayout() {

        int numOfChoices = sliderMessageModel.getNumOfChoices();

        int initialValue = sliderMessageModel.setInitialIntValueFromAnswerPacket();
        if (initialValue >= 0) { //initial value provided
            // A saved answer i lands in the middle of its band, so it maps back to the same
            // choice: with 30 per choice, i = 2 gives 75, and 75 / 30 is 2.
            int initialProgress = initialValue * INCREASE_SLIDER_MAX_BY + (INCREASE_SLIDER_MAX_BY / 2);
            seekBar.setProgress(initialProgress);
            validateSlider(initialProgress);
        } else {

            // With no saved answer the thumb starts in the middle, e.g. 3 choices give 45 (choice
            // 1), but the label stays hidden.
            int initialProgress = (numOfChoices * INCREASE_SLIDER_MAX_BY) / 2;
            seekBar.setProgress(initialProgress);

            validateSlider(initialProgress);

            // setProgress can call onProgressChanged, which sets sliderQuestionIndex; resetting it
            // here keeps the centred thumb from counting as an answer.
            sliderQuestionIndex = -1;
            LinearLayout topTextLayout = rootView.findViewById(R.id.top_text_layout);
            topTextLayout.setVisibility(View.INVISIBLE);

            if (imageviewTop != null)
                imageviewTop.setVisibility(View.INVISIBLE);
        }

        // Runs last, so the next button shows whether the initial position counts as an answer.
        validateAnswer();
    }

    /**
     * Measures each choice label in the top text view and keeps the largest line count. Posting
     * defers the work until the view can report line counts. It is queued ahead of the runnable
     * posted from setInitialLayout, so the maximum is known before any padding happens. The view
     * is hidden while the texts are swapped in and is shown again afterwards.
     */
    private void validateTextViewMaxNrOfLines() {
        //determine nr of lines of all the strings in the choice slider values array
        textviewTop.post(new Runnable() {
            @Override
            public void run() {

                textviewTop.setVisibility(View.INVISIBLE);

                for (int i = 0; i < choiceListString.size(); i++) {

                    textviewTop.setText(sliderMessageModel.getHtmlText(choiceListString.get(i)));

                    if (topTextNrOFLines < textviewTop.getLineCount()) {
                        topTextNrOFLines = textviewTop.getLineCount();
                    }
                }
                textviewTop.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Updates the top label or icon for a progress value, returning early when there are no
     * choices, so an empty list never reaches get(index). In icon-only mode it swaps the bitmap at
     * once. In text mode the work is posted, so it runs once line counts and view positions are
     * valid.
     */
    private void validateSlider(final int progress) {

        if (choiceListString == null) {
            return;
        }

        if (choiceListString.size() == 0) {
            return;
        }

        if (sliderMessageModel.displayChoiceIconsOnly()) {
            int index = getIndexFromProgress(progress);
            imageviewTop.setImageBitmap(sliderMessageModel.getSliderImageForIndex(index));

            // The icon is shown only once an answer exists, so the centred starting thumb keeps it
            // hidden.
            if (!imageviewTop.isShown() && sliderQuestionIndex >= 0) {
                imageviewTop.setVisibility(View.VISIBLE);
            }

        } else {
            textviewTop.post(new Runnable() {
                @Override
                public void run() {

                    LinearLayout topTextLayout = rootView.findViewById(R.id.top_text_layout);

                    if (topTextLayout != null) {
                        // Same rule for the text label: it stays invisible until
                        // sliderQuestionIndex is 0 or more.
                        if (!topTextLayout.isShown() && sliderQuestionIndex >= 0) {
                            topTextLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    final int index = getIndexFromProgress(progress);

                    textviewTop.setText(sliderMessageModel.getHtmlText(choiceListString.get(index)));

                    //validate  textView top
                    if (textviewTop.getLineCount() < topTextNrOFLines) {
                        // Prepends one newline per missing line, so a one-line label among
                        // three-line ones gets two newlines and keeps the same height; the entry
                        // in choiceListString itself is rewritten.
                        for (int i = 0; i < (topTextNrOFLines - textviewTop.getLineCount()); i++) {
                            choiceListString.set(index, "\n" + choiceListString.get(index));
                        }

                        textviewTop.setText(sliderMessageModel.getHtmlText(choiceListString.get(index)));
                    }

                    // Centers the label on the thumb by moving its left edge back by half the
                    // label width.
                    int leftOffset = getSliderPosition() - screenWidth / 3 / 2;

                    //fix offset if the view is to be out of the screen
                    if ((leftOffset + screenWidth / 3) > seekBar.getRight() - seekBar.getPaddingRight()) {
                        leftOffset = seekBar.getRight() - seekBar.getPaddingRight() - screenWidth / 3;
                    }

                    if (leftOffset < 0)
                        leftOffset = 0;

                    // viewTop acts as a spacer whose width pushes the label right by leftOffset.
                    LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(leftOffset, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewTop.setLayoutParams(lpView);
                }
            });
        }
    }

    /**
     * Returns null while nothing is selected; otherwise the stored progress is converted to the
     * chosen item's id.
     */
    @Override
    public Object getAnswer() {
        if (sliderQuestionIndex >= 0) {
            return getAnswerIdFromProgress(sliderQuestionIndex);
        }
        return null;
    }

    /**
     * Sets the next button state and reports whether the screen may move on. An existing selection
     * comes first, then an optional question offers Skip. Otherwise the model's own validation
     * decides between an info state carrying its error string and Next.
     */
    public boolean validateAnswer() {

        if (sliderQuestionIndex >= 0) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
            return true;
        }

        if (sliderMessageModel.isOptionalResponse()) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
            return true;
        }

        if (!sliderMessageModel.validateAnswer()) {
            navigationContainer.updateNextButton(sliderMessageModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        }

        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        return true;
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
    }

    @Override
    public void viewWillAppear() {
        super.viewWillAppear();
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
    }

    @Override
    public SayUIInterface getModel() {
        return sliderMessageModel;
    }

    /**
     * Maps progress to an index into choiceListString and clamps the top end: with 3 choices, 75
     * gives 2, and the maximum 90 gives 3, which is clamped to 2. Returns -1 when the list is
     * null.
     */
    public int getIndexFromProgress(int progress) {
        if (choiceListString == null)
            return -1;

        int index = progress / INCREASE_SLIDER_MAX_BY;

        if (index > choiceListString.size() - 1)
            index = choiceListString.size() - 1;

        return index;
    }

    /**
     * Same mapping against choiceList, but it returns the item's objectId parsed as an integer; a
     * non-numeric id falls back to the 1-based position, so progress 40 gives 2.
     */
    public int getAnswerIdFromProgress(int progress) {
        if (choiceList == null)
            return -1;

        int index = progress / INCREASE_SLIDER_MAX_BY;

        if (index > choiceList.size() - 1)
            index = choiceList.size() - 1;

        String objectId = choiceList.get(index).objectId;
        try {
            return Integer.parseInt(objectId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return index+1;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change, including ones set from code, counts as a selection and enables the next
        // button.
        sliderQuestionIndex = progress; //so next button would enable
        validateAnswer();
        validateSlider(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
