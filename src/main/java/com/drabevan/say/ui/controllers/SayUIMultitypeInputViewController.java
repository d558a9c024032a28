/*
 * Builds one screen of mixed inputs from the model's JSON item list. Label, numeric and checkbox
 * items each get their own TableRow spanning two columns, followed by a one-pixel separator row.
 * Each created row is tagged with its item id and kept in tableRows, which the model reads both to
 * validate and to build the answer packet. Input listeners set anyValueChanged and call
 * validateAnswer, which switches the next button between skip, info and next states. A
 * "multibutton" item supplies action labels for the custom button, and a "button" item's label
 * makes a passing answer carry the action "button".
 */
package com.drabevan.say.ui.controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.DecimalInputFilter;
import com.dorvovik.util.HtmlHelper;
import com.dorvovik.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SayUIMultitypeInputViewController extends SayUIViewController {

    private final SayUIMultitypeInputReactorModel multitypeInputReactorModel;
    private TableLayout tableLayout = null;
    /**
     * Holds only the label, numeric and boolean rows, in creation order; separator rows are not
     * added. The model walks this list, so its order and tags define the answer.
     */
    protected ArrayList<TableRow> tableRows = null;
    /**
     * Action sent with the answer: "button" for the custom next button, or the 1-based position of
     * a chosen action label as a string; null until one of those sets it.
     */
    private String action_answer = null;

    /**
     * Set true by restored answers, typing, focus changes, checkbox changes or action choices, and
     * never reset here; while false, a screen with only optional inputs offers Skip.
     */
    boolean anyValueChanged = false;
    /**
     * Last numeric field that gained focus; viewWillDisappear uses it to drop focus and hide the
     * keyboard.
     */
    private EditText currentlyFocusedInput;
    private List<JSONObject> items = null;
    private String customNextButtonText = null;
    private boolean usingCustomNextButton = false;
    private JSONArray actionLabels = null;

    public SayUIMultitypeInputViewController(Context context, SayUIMultitypeInputReactorModel model) {
        super(context);
        multitypeInputReactorModel = model;
        // The model field must be assigned before this call, because initViews reads it at once.
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return multitypeInputReactorModel;
    }

    /**
     * Order matters: items are loaded before initMultiButton scans them, and rootView exists
     * before tableLayout is looked up. Restored values and the visibility check run before
     * createItems, so new rows see them. The final validateAnswer sets the first next-button
     * state.
     */
    protected void initViews(Context context, AttributeSet attrs) {

        items = multitypeInputReactorModel.getItemList();
        tableRows = new ArrayList<>();
        rootView = getNavigationContainer(context);
        initMultiButton();

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_multitype_layout, null);

        ViewGroup contentContainer = rootView.findViewById(R.id.navigation_container_view);
        contentContainer.addView(contentView);
        tableLayout = rootView.findViewById(R.id.multitypeLayout);

        // A non-null result from restoring a previous answer counts as a change, so an
        // all-optional screen with saved values does not start in the skip state.
        Object extAttributes = multitypeInputReactorModel.setInitialValueFromAnswerPacket();
        if (extAttributes != null) {
            anyValueChanged = true;
        }
        checkAlternativeVisibility(multitypeInputReactorModel.srvController);  //check visibility for alternative items
        createItems(context);
        validateAnswer();

    }

    public void checkAlternativeVisibility(Object controller) {
        multitypeInputReactorModel.checkAlternativeVisibility(controller);
    }

    /**
     * Runs only when the base class has no actionButton. Every item is scanned and types match
     * case-insensitively, so a later "multibutton" or "button" item overwrites values taken from
     * an earlier one.
     */
    private void initMultiButton() {
        if(actionButton == null) {
            for (int i = 0; i < items.size(); i++) {
                JSONObject item = items.get(i);
                if (! item.optString("type", "").equals("")) {
                    if(item.optString("type").equalsIgnoreCase("multibutton")) {
                        actionLabels = item.optJSONArray("action_labels");
                    }
                    if(item.optString("type").equalsIgnoreCase("button")) {
                        customNextButtonText = item.optString("label");
                    }
                }
            }
        }
    }

    @Override
    public void invokeNextButton() {
        // usingCustomNextButton is set only when the last validateAnswer passed with non-empty
        // custom text, so only then is the action "button".
        if(usingCustomNextButton) {
            action_answer = "button";
        }
        super.invokeNextButton();
    }

    @Override
    public void invokeCustomButton() {
        // A base-class action button takes precedence; the label list below is used only without
        // one.
        if(actionButton != null) {
            super.invokeCustomButton();
            return;
        }
        // With more than one label the user picks from a dialog. With exactly one, the answer is
        // submitted with action "1" at once. With none, nothing happens.
        if(actionLabels.length() > 1) {
            AlertDialog.Builder nullbuilder = new AlertDialog.Builder(multitypeInputReactorModel.getRootActivity());
            List<CharSequence> nullActionLabels = new ArrayList<>();
            // Empty labels are dropped, so the dialog index counts only non-empty ones. For
            // example, labels ["A", "", "C"] show A and C, and picking C gives which = 1 and
            // action "2".
            for(int i = 0 ; i < actionLabels.length(); i++) {
                if(! actionLabels.optString(i).equals("")) {
                    nullActionLabels.add(actionLabels.optString(i));
                }
            }

            nullbuilder.setItems(nullActionLabels.toArray(new CharSequence[0]), (dialog, which) -> {
                // which is zero-based; the action is sent 1-based as a string, and the answer is
                // submitted right away.
                action_answer = String.valueOf(which + 1);
                anyValueChanged = true;
                multitypeInputReactorModel.invokeNextButton(getAnswer(), action_answer);
            });

            nullbuilder.setNegativeButton(multitypeInputReactorModel.getStyleString("cmd-close-txt", "Cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog dialog = nullbuilder.create();
            dialog.show();
        }
        else if(actionLabels.length() == 1) {
            action_answer = "1";
            anyValueChanged = true;
            multitypeInputReactorModel.invokeNextButton(getAnswer(), action_answer);
        }
    }

    /**
     * Items are read from the model again. Items flagged isExcluded, items with no type, and types
     * other than label, numeric and boolean, such as button or multibutton, get no row.
     */
    public void createItems(Context context){
        List<JSONObject> items = multitypeInputReactorModel.getItemList();
        TableRow   contentView;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.get(i);
            // Check if its excluded
            if(!item.optBoolean("isExcluded",false)) {
                // Check if item type is valid. Invalid types should ignore
                if (! item.optString("type", "").equals("")) {
                    if (item.optString("type").equalsIgnoreCase("label")) {
                        contentView = createLabelView(item, context);
                        tableLayout.addView(contentView);
                        contentView = getLineSeparator(context); // Add a line at the end of the view
                        tableLayout.addView(contentView);
                    }
                    else if (item.optString("type").equalsIgnoreCase("numeric")) {
                        contentView  = createNumericInputView(item,context);
                        tableLayout.addView(contentView);
                        contentView = getLineSeparator(context); // Add a line at the end of the view
                        tableLayout.addView(contentView);
                    }
                    else if (item.optString("type").equalsIgnoreCase("boolean")) {
                        contentView  = createBooleanInputView(item,context);
                        tableLayout.addView(contentView);
                        contentView = getLineSeparator(context); // Add a line at the end of the view
                        tableLayout.addView(contentView);
                    }
                }
            }
        }
    }

    /**
     * Returns a row one dp tall, spanning both columns and filled with color C6. Its width is
     * MATCH_PARENT, so it draws a full-width divider.
     */
    private TableRow getLineSeparator(Context context){
        int pixels_size = getDpInPx(context, 1);

        TableRow tableRow = new TableRow(context);
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams();
        tableParams.span = 2;
        tableParams.height = pixels_size;
        tableParams.width = TableRow.LayoutParams.MATCH_PARENT;
        View view = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixels_size);
        view.setLayoutParams(params);
        view.setBackgroundColor(multitypeInputReactorModel.getColorForIdentifier("C6"));
        tableRow.addView(view,tableParams);

        return tableRow;
    }
    /**
     * Label HTML is stripped down to the default tags and then compiled by the model's
     * reactorSection before display. The row is tagged with the item id and recorded in tableRows.
     */
    private TableRow createLabelView(JSONObject textObj, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout text = (LinearLayout) inflater.inflate(R.layout.say_ui_multitype_text_item, null);
        TextView textView = text.findViewById(R.id.textItemLabel);
        textView.setTextColor(multitypeInputReactorModel.getColorForIdentifier("C9"));
        String htmlText = HtmlHelper.removeAllHtmlExceptDefaults(textObj.optString("label"));
        textView.setText(multitypeInputReactorModel.reactorSection.getCompiledText(htmlText));

        setCustomFontForView(context, textView);
        text.setBackgroundColor(multitypeInputReactorModel.getColorForIdentifier("C5"));


        TableRow tableRow = new TableRow(context);
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams();
        tableParams.span = 2;
        tableRow.addView(text, tableParams);
        tableRow.setPadding(10, 20, 10, 20);
        tableRow.setTag(textObj.optString("id"));
        tableRows.add(tableRow);
        return tableRow;
    }

    private TableRow createNumericInputView(JSONObject item, Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout input = (LinearLayout) inflater.inflate(R.layout.say_ui_multitype_numeric_item, null);
        TableRow tableRow = new TableRow(context);

        TextView numericTextLabel = input.findViewById(R.id.numericTextLabel);
        numericTextLabel.setTextColor(multitypeInputReactorModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, numericTextLabel);
        String numericTextLabelTxt = item.optString("label");
        numericTextLabel.setText(multitypeInputReactorModel.getHtmlText(numericTextLabelTxt));

        EditText numericTextInput = input.findViewById(R.id.numericTextInput);
        numericTextInput.setTextColor(multitypeInputReactorModel.getColorForIdentifier("C2"));


        // The compiled "default" becomes the hint shown when no value is restored. If it does not
        // parse as a double, the hint becomes empty.
        String hint = multitypeInputReactorModel.getCompiledText(item.optString("default", ""));
        double d_hint = 0;
        try {
            if (! "".equals(hint) ) {
                d_hint = Double.parseDouble(hint);
            }
        }
        catch (NumberFormatException e) {
            hint = "";
        }

        // Decimal fields keep the parsed double, and other fields truncate to int. For example, a
        // default of "3.5" gives "3.5" in a decimal field and "3" otherwise, and "7" gives "7.0"
        // in a decimal field.
        if(item.optString("input_type","").equalsIgnoreCase("decimal")) {
            String decimal_allowed = item.optString("decimal_places_allowed", "");
            // A non-blank decimal_places_allowed is parsed as an int and passed to
            // DecimalInputFilter.
            if(! decimal_allowed.trim().equals("")){
                numericTextInput.setFilters(new InputFilter[] { new DecimalInputFilter(Integer.parseInt(decimal_allowed)) });
            }
            numericTextInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            if(! hint.equals("")) {
                hint = String.valueOf(d_hint);
            }
        }
        else {
            numericTextInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            if(! hint.equals("")) {
                hint = String.valueOf((int)d_hint);
            }
        }


        // A value restored from an earlier answer wins over the default hint.
        if(multitypeInputReactorModel.getInitialValue(item.optString("id")) != null) {
            setNumericInputValue(numericTextInput, multitypeInputReactorModel.getInitialValue(item.optString("id")), item);
        }
        else {
            setNumericInputValue(numericTextInput, hint, item);
        }

        // Copied into an effectively final local so the listeners below can capture it.
        String finalHint = hint;
        // Touching a field whose text still equals the hint clears it so the user types from
        // scratch. Returning false lets normal touch handling, such as focusing and the keyboard,
        // continue.
        numericTextInput.setOnTouchListener((v, event) -> {
            EditText edTxt = (EditText) v;
            if(edTxt.getText().toString().equals(finalHint)) {
                edTxt.setText("");
            }
            return false;
        });

        // On losing focus with empty text, the hint is put back. Any non-empty text marks a
        // change. Validation runs on every focus change.
        numericTextInput.setOnFocusChangeListener((v, hasFocus) -> {
            EditText edTxt = (EditText) v;
            if (hasFocus) {
                currentlyFocusedInput = edTxt;
            }
            if(!hasFocus && edTxt.getText().toString().equals("")) {
                edTxt.setText(finalHint);
            }
            else if(!edTxt.getText().toString().equals("")) {
                anyValueChanged = true;
            }
            validateAnswer();
        });

        numericTextInput.addTextChangedListener(new TextWatcher() {

            // The listener is removed while the text is reformatted, because setText would call
            // afterTextChanged again. The cursor is then moved to the end, since setText resets
            // the selection. Empty text is not reformatted but is still validated.
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                if (! newText.isEmpty()) {
                    numericTextInput.removeTextChangedListener(this);
                    setNumericInputValue(numericTextInput, newText, item);
                    numericTextInput.setSelection(numericTextInput.getText().length());
                    numericTextInput.addTextChangedListener(this);
                }
                validateAnswer();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any non-empty content counts as a change, including text set by code.
                if (s.length() > 0) {
                    anyValueChanged = true;
                }
            }
        });


        setCursorColor(numericTextInput, multitypeInputReactorModel.getColorForIdentifier("C8"));
        setGradientColorsWithStroke(numericTextInput, 1, multitypeInputReactorModel.getColorForIdentifier("C2"), multitypeInputReactorModel.getColorForIdentifier("C5"));
        setCustomFontForView(context, numericTextInput);
        input.setBackgroundColor(multitypeInputReactorModel.getColorForIdentifier("C5"));

        TableRow.LayoutParams tableParams = new TableRow.LayoutParams();
        tableParams.span = 2;
        tableRow.addView(input,tableParams);
        tableRow.setPadding(10, 10, 10, 10);
        tableRow.setTag(item.optString("id"));
        tableRows.add(tableRow);

        return tableRow;
    }

    private void setNumericInputValue(EditText editText, String text, JSONObject item) {
        // Grouping separators are applied unless the item sets thousands_separator to false; the
        // flag defaults to true when absent.
        if(item.optBoolean("thousands_separator", true)) {
            text = StringUtils.addGroupingSeparator(text);
        }
        editText.setText(text);
    }


    private TableRow createBooleanInputView(JSONObject booleanObj, Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout text = (LinearLayout) inflater.inflate(R.layout.say_ui_multitype_boolean_item, null);
        TableRow tableRow = new TableRow(context);
        TextView textView = text.findViewById(R.id.booleanItemLabel);
        textView.setTextColor(multitypeInputReactorModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, textView);

        
        String label = booleanObj.optString("label");
        textView.setText(multitypeInputReactorModel.getHtmlText(booleanObj.optString("label")));

        CheckBox accessoryView = text.findViewById(R.id.booleanItemAccessoryView);
        // The checkbox drawable is tinted C9 when unchecked and C7 when checked, by multiplying
        // its colors.
        Drawable buttonDrawable = context.getResources().getDrawable(R.drawable.checkbox_selector);
        buttonDrawable.setColorFilter(multitypeInputReactorModel.getColorForIdentifier("C9"), PorterDuff.Mode.MULTIPLY);
        buttonDrawable.mutate();
        accessoryView.setButtonDrawable(buttonDrawable);
        accessoryView.getLayoutParams().width = buttonDrawable.getMinimumWidth();

        if(multitypeInputReactorModel.getInitialValue(booleanObj.optString("id")) != null) {
            // Only the initial value "1" checks the box; any other non-null value leaves it
            // unchecked.
            accessoryView.setChecked(multitypeInputReactorModel.getInitialValue(booleanObj.optString("id")).equals("1"));
            if(multitypeInputReactorModel.getInitialValue(booleanObj.optString("id")).equals("1")) {
                buttonDrawable.setColorFilter(multitypeInputReactorModel.getColorForIdentifier("C7"), PorterDuff.Mode.MULTIPLY);
                accessoryView.setButtonDrawable(buttonDrawable);
            }
        }

        // The listener is attached after the restored state is applied, so restoring does not mark
        // a change. Each toggle marks a change, revalidates, and loads a fresh drawable tinted for
        // the new state.
        accessoryView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            anyValueChanged = true;
            validateAnswer();
            Drawable buttonDrawable1 = ReactorController.reactorController.getRootActivity().getResources().getDrawable(R.drawable.checkbox_selector);
            if (isChecked) {
                // Tint the checkbox as checked
                buttonDrawable1.setColorFilter(multitypeInputReactorModel.getColorForIdentifier("C7"), PorterDuff.Mode.MULTIPLY);
            } else {
                // Tint the checkbox as unchecked
                buttonDrawable1.setColorFilter(multitypeInputReactorModel.getColorForIdentifier("C9"), PorterDuff.Mode.MULTIPLY);
            }
            buttonDrawable1.mutate();
            buttonView.setButtonDrawable(buttonDrawable1);
        });

        text.setBackgroundColor(multitypeInputReactorModel.getColorForIdentifier("C5"));
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams();
        tableParams.span = 2;
        tableRow.addView(text,tableParams);
        tableRow.setPadding(10, 10, 10, 10);
        tableRow.setTag(booleanObj.optString("id"));
        tableRows.add(tableRow);

        return tableRow;
    }


    /**
     * usingCustomNextButton is cleared first so it stays true only on a passing check with
     * non-empty custom text. The skip branch also returns true; only a failed model validation
     * returns false, with the model's error text on the button.
     */
    public boolean validateAnswer() {
        boolean validation_status = true;
        usingCustomNextButton = false;
        if( multitypeInputReactorModel.hasOnlyOptionalInputs() && !anyValueChanged) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        }
        else if (!multitypeInputReactorModel.validateAnswer(tableRows)){
            navigationContainer.updateNextButton(multitypeInputReactorModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            validation_status = false;
        }
        else{
            if(customNextButtonText != null && !"".equals(customNextButtonText)) {
                usingCustomNextButton = true;
            }
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        }
        return validation_status;
    }

    /**
     * Uses the base class's actionAnswer when an action button exists, otherwise this class's
     * action_answer.
     */
    @Override
    public Object getAnswer() {
        if (actionButton != null) {
            return multitypeInputReactorModel.getAnswerPacket(tableRows, actionAnswer);
        } else {
            return multitypeInputReactorModel.getAnswerPacket(tableRows, action_answer);
        }
    }


    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        if (currentlyFocusedInput != null) {
            // Clearing focus fires the focus listener, which can restore the hint and revalidate
            // before the keyboard is hidden.
            currentlyFocusedInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) multitypeInputReactorModel.getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentlyFocusedInput.getWindowToken(), 0);
        }

    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
    }

}
