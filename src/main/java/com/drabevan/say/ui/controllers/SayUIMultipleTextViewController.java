/*
 * Builds a survey screen that asks one question answered through several text or numeric fields,
 * each created from an item in the model's JSON item list. Construction inflates the layout and
 * adds the question, optional instruction and divider, then one row per visible item, and finally
 * pushes the current texts to the model and validates them. Each keystroke or focus change sends
 * every field's text, in display order, to the model, re-validates, and updates the navigation
 * button and floating error button. Field tags hold item ids, which key the answer map and the
 * JSON answer. Numeric mode is chosen once from the model's type and strips grouping separators
 * before any value reaches the model.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIMultipleTextReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIMultipleNumericInterface;
import com.drabevan.say.ui.interfaces.SayUIMultipleTextInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.DecimalInputFilter;
import com.dorvovik.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMultipleTextViewController extends SayUIViewController{

    private final SayUIMultipleTextInterface multipleTextModel;
    /**
     * Fixed at construction: true when the model also implements the numeric interface, which
     * switches layouts, separator handling and the top-label rules.
     */
    private final boolean isNumeric;
    /**
     * Holds the created inputs in display order; getInputTexts, validateAnswer, getAnswer and the
     * next-button focus cycling all walk this list.
     */
    protected ArrayList<EditText> textInputs;
    /**
     * Set to the last input that gained focus and not reset when focus leaves, so the next button
     * and viewWillDisappear still act on it afterwards.
     */
    private EditText currentlyFocusedInput;
    private ScrollView scrollView;

    public SayUIMultipleTextViewController(Context context,
                                           SayUIMultipleTextInterface multipleTextModel) {
        super(context);
        this.multipleTextModel = multipleTextModel;
        isNumeric = multipleTextModel instanceof SayUIMultipleNumericInterface;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return multipleTextModel;
    }

    protected void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);

        ((ViewGroup)rootView.findViewById(R.id.navigation_container_view))
                .addView(LayoutInflater.from(context).inflate(
                                R.layout.say_ui_multiple_text_layout, null));

        this.scrollView = (ScrollView) rootView.findViewById(R.id.multiple_text_scroll_view);

        int marginInDP = 20;
        int marginInPx = getDpInPx(context, marginInDP);
        LinearLayout itemsLayout =
                (LinearLayout)rootView.findViewById(R.id.multiple_text_layout);

        String questionText = multipleTextModel.getQuestionText();
        // For numeric questions a non-empty top label is appended in brackets, e.g. "How many?"
        // with label "kg" becomes "How many? (kg)".
        if (isNumeric && multipleTextModel.getTopLabel() != null &&
                !multipleTextModel.getTopLabel().isEmpty()) {
                questionText += " (" + multipleTextModel.getTopLabel() + ")";
        }
        TextView txtViewQuestion =
                getQuestionTextView(context,
                        multipleTextModel.getHtmlText(questionText),
                        multipleTextModel.getColorForIdentifier("C2"));
        txtViewQuestion.setPadding(marginInPx, marginInPx, marginInPx, 0);
        itemsLayout.addView(txtViewQuestion, 0);

        //Check answer is optional to hide the instruction text
        if (!multipleTextModel.isOptionalResponse()) {
            // Index 1 puts the instruction directly under the question, which was inserted at
            // index 0.
            TextView txtViewSubtitle =
                    getSubtitleTextView(context,
                            multipleTextModel.getInstructionText(),
                            multipleTextModel.getColorForIdentifier("C9"));
            txtViewSubtitle.setPadding(marginInPx, marginInPx, marginInPx, 0);
            itemsLayout.addView(txtViewSubtitle, 1);
        }

        itemsLayout.addView(getDivider(context));

        // Must run before addItems, which reads each field's starting text through
        // getInitialValue.
        multipleTextModel.setInitialValueFromAnswerPacket();
        this.textInputs = new ArrayList<>();

        // Requires the model to be a SayUIMultipleTextReactorModel, otherwise this cast throws
        // ClassCastException.
        checkAlternativeVisibility(((SayUIMultipleTextReactorModel)multipleTextModel).srvController);
        addItems(context, itemsLayout);
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);

        // Runs after addItems so the model and the button state see the initial values; those
        // setText calls happened before the watchers were attached and fired no change events.
        multipleTextModel.onTextChanged(getInputTexts());
        validateAnswer();
    }

    /**
     * Walks the item list in order, adding a label row for string items and an input row for input
     * items; a string item marked as top label adds no row but supplies the label that lets later
     * empty numeric category rows appear.
     */
    private void addItems(Context context, LinearLayout itemsLayout) {
        List<JSONObject> itemsList = multipleTextModel.getItemList();
        boolean isMostBottomItem = false;
        String questionTopLabel = "";

        for (JSONObject itemJson : itemsList) {
            try {
                if (itemJson.optBoolean("isExcluded", false)) {
                    continue;
                }
                if (itemJson.getString("type").equals("string")) {
                    if (itemJson.optBoolean("is_question_text", false)) {
                        continue;
                    }
                    if (itemJson.optBoolean("is_top_label", false)) {
                        questionTopLabel = itemJson.optString("itemText");
                        continue;
                    }

                    String itemText = itemJson.optString("itemText");
                    // Equivalent to: text is non-empty, or the question is numeric and a top label
                    // was seen earlier, so a numeric question with label "kg" still gets a
                    // category row for an item with empty text.
                    if ((!itemText.isEmpty() || isNumeric) &&
                            (!itemText.isEmpty() || !questionTopLabel.isEmpty())) {
                        View textCategoryItem =
                                LayoutInflater.from(context).inflate(
                                        R.layout.say_ui_multiple_text_category_item,
                                        rootView, false);
                        TextView textCategory =
                                (TextView) textCategoryItem.findViewById(R.id.text_category);
                        setCustomFontForView(context, textCategory);
                        textCategory.setTextColor(
                                multipleTextModel.getColorForIdentifier("C2"));
                        textCategory.setText(
                                multipleTextModel.getHtmlText(
                                        itemJson.optString("itemText")));
                        itemsLayout.addView(textCategoryItem);
                    }
                } else if (itemJson.getString("type").equals("input")) {
                    if(itemJson.optBoolean("isSumToTarget", false)){
                        continue;
                    }
                    View itemView;
                    if (!isNumeric) {
                        itemView =
                                LayoutInflater.from(ReactorController.reactorController.rootActivity)
                                        .inflate(R.layout.say_ui_multiple_text_item, rootView, false);
                    } else {
                        itemView =
                                LayoutInflater.from(ReactorController.reactorController.rootActivity)
                                        .inflate(R.layout.say_ui_multiple_numeric_item, rootView, false);
                    }

                    TextInputLayout textInputLayout = itemView.findViewById(R.id.text_input_layout);
                    TextInputEditText textInputEditText = itemView.findViewById(R.id.text_input);
                    // Focused, disabled and default states all map to colour C2, so the box
                    // outline keeps one colour in every state.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{android.R.attr.state_focused},
                                    new int[]{-android.R.attr.state_enabled},
                                    new int[]{}
                            },
                            new int[]{
                                    multipleTextModel.getColorForIdentifier("C2"),
                                    multipleTextModel.getColorForIdentifier("C2"),
                                    multipleTextModel.getColorForIdentifier("C2")
                            }
                    );
                    textInputLayout.setBoxStrokeColorStateList(colorStateList);
                    setItemInputColors(multipleTextModel.getColorForIdentifier(
                            "C2"), textInputLayout, textInputEditText);
                    setCustomFontForView(context, textInputEditText);

                    // The last input of a group (followed by a non-input item) gets a divider after it
                    int nextItemPosition = itemsList.indexOf(itemJson) + 1;
                    // Looks one position ahead in the full list, including excluded or skipped
                    // items; a following non-input item marks this input as the last of its group.
                    if (nextItemPosition < itemsList.size()) {
                        if (!itemsList.get(nextItemPosition).getString("type").equals("input")) {
                            isMostBottomItem = true;
                        }
                    } else if (nextItemPosition == itemsList.size()) {
                        isMostBottomItem = true;
                    }

                    this.textInputs.add(textInputEditText);
                    // Input type 5 selects decimal number entry; setConstraints runs afterwards
                    // and can replace this input type.
                    if (itemJson.optInt("input_type") == 5) {
                        textInputEditText.setInputType(
                                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                    itemJson.optString("itemLabel");
                    textInputLayout.setHint(multipleTextModel.getHtmlText(
                            itemJson.optString("itemLabel")));
                    String itemId = itemJson.optString("id");
                    setConstraints(textInputEditText, itemId);

                    String initialValue = multipleTextModel.getInitialValue(itemId);
                    textInputEditText.setText(initialValue);
                    // The item id stored as the tag becomes the key for this field in
                    // validateAnswer and getAnswer.
                    textInputEditText.setTag(itemId);
                    textInputEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                            // Typing switches to the state where the next button moves between
                            // fields instead of leaving the question.
                            navigationContainer.setCurrentNavigationState(
                                    SayUINavigationContainer.NavigationState.StateJumpInsideQuestion);

                            multipleTextModel.onTextChanged(getInputTexts());

                            validateAnswer();
                            // A change of zero characters at position 0 with nothing removed
                            // leaves the floating button as it is; the model update and validation
                            // above have already run.
                            if (start == 0 && before == 0 && count == 0) {
                                return;
                            } else if (multipleTextModel.shouldHideExtendedFab() ||
                                (multipleTextModel.isOptionalResponse() && s.toString().isEmpty())) {
                                navigationContainer.hideStaticExtendedFab();
                            } else {
                                navigationContainer.showStaticExtendedFab(
                                        multipleTextModel.getValidationErrorString());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            if (isNumeric && s != null) {
                                String formattedText = s.toString();
                                if (!formattedText.isEmpty()) {
                                    // The listener is detached while the formatted text is written
                                    // back; otherwise setText would call this watcher again and
                                    // loop.
                                    textInputEditText.removeTextChangedListener(this);
                                    if (((SayUIMultipleNumericInterface)
                                            multipleTextModel).isThousandsSeparatorEnabled()) {
                                        formattedText = StringUtils
                                                .addGroupingSeparator(formattedText);
                                    }
                                    textInputEditText.setText(formattedText);
                                    // Rewriting the text resets the caret, so it is moved to the
                                    // end of the formatted value.
                                    textInputEditText.setSelection(
                                            formattedText.length());
                                    textInputEditText.addTextChangedListener(this);
                                }
                            }
                        }
                    });
                    // The required hint appears only on non-numeric, non-optional questions for
                    // items not marked optional; "*required" is the fallback when the style string
                    // is absent.
                    if (isNumeric || multipleTextModel.isOptionalResponse() ||
                            itemJson.optBoolean("optional", false)) {
                        textInputLayout.setHelperTextEnabled(false);
                    } else {
                        textInputLayout.setHelperText(
                                multipleTextModel.getStyleString(
                                "sayui-required-txt",
                                        "*required"));
                        textInputLayout.setHelperTextEnabled(true);
                        textInputLayout.setHelperTextColor(
                                ColorStateList.valueOf(multipleTextModel
                                        .getColorForIdentifier("C2")));
                    }
                    textInputEditText.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            currentlyFocusedInput = (EditText) v;
                            // The scroll target puts the row's top 240dp above its screen
                            // position; e.g. with a top of 1000px at density 2, 480px is
                            // subtracted and the view scrolls to 520.
                            final int pixelsAboveKeyboard = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    240,
                                    v.getContext().getResources().getDisplayMetrics());
                            int scrollTo = itemView.getTop() - pixelsAboveKeyboard;
                            scrollView.smoothScrollTo(0, scrollTo);
                        }
                        navigationContainer.setCurrentNavigationState(
                                SayUINavigationContainer.NavigationState.StateJumpInsideQuestion);

                        multipleTextModel.onTextChanged(getInputTexts());
                        validateAnswer();
                        // Only a field gaining focus on a required question updates the error
                        // button; losing focus still validates but leaves the button as it is.
                        if (hasFocus && !multipleTextModel.isOptionalResponse()) {
                            if (multipleTextModel.shouldHideExtendedFab()) {
                                navigationContainer.hideStaticExtendedFab();
                            } else {
                                navigationContainer.showStaticExtendedFab(
                                        multipleTextModel.getValidationErrorString());
                            }
                        }
                    });
                    itemsLayout.addView(itemView);
                    // The divider is skipped after the final list item, so the trailing group gets
                    // none; the flag resets only when a divider is added.
                    if (isMostBottomItem && nextItemPosition != itemsList.size()) {
                        View divider = getDivider(context);
                        itemsLayout.addView(divider);
                        isMostBottomItem = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setItemInputColors(int customColor, TextInputLayout tilView,
                                    TextInputEditText editText) {
        editText.setTextColor(customColor);
        setInputTextLayoutColor(customColor, tilView);
        setCursorColor(editText, multipleTextModel.getColorForIdentifier("C8"));
    }

    /**
     * Collects each field's text by item id, separators removed in numeric mode, and asks the
     * model whether the set is valid; the result also picks the navigation button state and error
     * text.
     */
    public boolean validateAnswer() {
        Map<String, String> answerMap = new LinkedHashMap<>();
        boolean isFormEmpty = true;

        for (EditText input : textInputs) {
            String inputText = input.getText().toString();
            if (isNumeric) {
                inputText = StringUtils.removeGroupingSeparator(inputText);
            }
            if (!inputText.isEmpty()) {
                isFormEmpty = false;
            }
            answerMap.put((String) input.getTag(), inputText);
        }
        SayUINavigationContainer.NavigationState navigationState =
                SayUINavigationContainer.NavigationState.StateNext;
        boolean isValid = multipleTextModel.validateAnswer(answerMap);
        // An optional question with all fields empty counts as acceptable: the button becomes Skip
        // and true is returned although the model said invalid.
        if(!isValid) {
            if (multipleTextModel.isOptionalResponse() && isFormEmpty) {
                navigationState = SayUINavigationContainer.NavigationState.StateSkip;
                navigationContainer.updateNextButton(null, navigationState);
                return true;
            } else {
                // Otherwise a failing answer shows the info state, unless the user is moving
                // between fields, where the jump state stays so the next button keeps cycling
                // focus.
                if (navigationContainer.getCurrentNavigationState() !=
                        SayUINavigationContainer.NavigationState.StateJumpInsideQuestion) {
                    navigationState = SayUINavigationContainer.NavigationState.StateInfo;
                } else {
                    navigationState =
                            SayUINavigationContainer.NavigationState.StateJumpInsideQuestion;
                }
            }
        }
        navigationContainer.updateNextButton(isValid? null :
                multipleTextModel.getValidationErrorString(), navigationState);
        return isValid;
    }

    @Override
    public Object getAnswer() {
        JSONObject answerJson = new JSONObject();
        for(EditText et : textInputs) {
            try {
                String inputText = et.getText().toString();
                if (isNumeric) {
                    inputText = StringUtils.removeGroupingSeparator(inputText);
                }
                answerJson.putOpt((String) et.getTag(), inputText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return multipleTextModel.getAnswer(answerJson);
    }

    public void checkAlternativeVisibility (Object srcController){
        this.multipleTextModel.checkAlternativeVisibility(srcController);
    }

    /**
     * Input-type calls later in this method overwrite earlier ones, so phone beats numbers-only
     * and a decimal setting beats both.
     */
    public void setConstraints(EditText et, String itemId) {
        SayUITextInputInterface textInputModel = multipleTextModel.getTextInputModel(itemId);
        // The length limit applies only to plain text fields; numeric and decimal fields get no
        // length filter here.
        if (textInputModel.getInputMaxSize() >= 0 &&
                !textInputModel.isDecimalField() && !textInputModel.isNumericField()) {
            int maxLength = textInputModel.getInputMaxSize();
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(maxLength);
            et.setFilters(filterArray);
        }
        if (textInputModel.acceptNumbersOnly()) {
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        if (textInputModel.isPasswordField()) {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (textInputModel.isPhoneNumber()) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (textInputModel.isDecimalField()) {
            final int decimalPlaces = textInputModel.getDecimalPlacesAllowed();
            // With one or more decimal places a filter caps the digits after the separator and
            // decimal entry is allowed; with zero or fewer only whole numbers can be typed.
            if (decimalPlaces > 0) {
                et.setFilters(new InputFilter[]{new DecimalInputFilter(decimalPlaces)});
                et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
    }

    /**
     * Returns the texts in the same order as textInputs, with grouping separators removed for
     * numeric questions, ready for the model's change callback.
     */
    private String[] getInputTexts() {
        String[] inputTexts = new String[textInputs.size()];
        for (int i = 0; i < textInputs.size(); i++) {
            String inputText = textInputs.get(i).getText().toString();
            if (isNumeric) {
                inputText = StringUtils.removeGroupingSeparator(inputText);
            }
            inputTexts[i] = inputText;
        }
        return inputTexts;
    }

    @Override
    public void invokeNextButton() {
        if (navigationContainer.getCurrentNavigationState() ==
                SayUINavigationContainer.NavigationState.StateJumpInsideQuestion) {
            // Nothing happens when no field has had focus yet.
            if (currentlyFocusedInput != null) {
                int position = textInputs.indexOf(currentlyFocusedInput) + 1;
                if (position >= textInputs.size()) {
                    textInputs.get(0).requestFocus();
                } else {
                    textInputs.get(position).requestFocus();
                }
            }
        } else {
            // Otherwise the question is left and the floating error button is hidden before the
            // base class advances.
            navigationContainer.hideStaticExtendedFab();
            super.invokeNextButton();
        }
    }

    private View getDivider(Context context) {
        // A padded empty TextView works as the divider: 10dp of top and bottom padding sets its
        // height and the drawable fills it.
        TextView divider = new TextView(context);
        int marginInDP = 10;
        int margin = getDpInPx(context, marginInDP);
        divider.setPadding(0, margin, 0, margin);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dividerParams.setMargins(0, 0, 0, 0);
        divider.setLayoutParams(dividerParams);

        Drawable d = context.getResources().getDrawable(R.drawable.custom_divider);
        // Multiply mode tints the divider drawable with colour C6.
        d.setColorFilter(multipleTextModel.getColorForIdentifier("C6"),
                PorterDuff.Mode.MULTIPLY);
        divider.setBackground(d);
        return divider;
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();

        // Clears focus from the last focused field and hides the soft keyboard, using that field's
        // window token, before the screen goes away.
        if (currentlyFocusedInput != null) {
            currentlyFocusedInput.clearFocus();
            InputMethodManager imm =
                    (InputMethodManager) multipleTextModel.getCurrentApplication()
                            .getSystemService( Context.INPUT_METHOD_SERVICE );
            imm.hideSoftInputFromWindow(currentlyFocusedInput.getWindowToken(), 0);
        }
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
    }
}
