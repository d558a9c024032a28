package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUICountryCode;
import com.drabevan.say.ui.contentmodels.SayUINumericInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ui.DecimalInputFilter;
import com.dorvovik.util.StringUtils;

import java.util.List;

/**
 * Screen of a single text, numeric or decimal input. Numeric text is shown with thousands
 * grouping when the model allows it; the grouping is removed again before the text is validated
 * or answered. A phone number may get a country code picked in front of it.
 */
public class SayUITextInputViewController extends SayUIViewController {

    private final SayUITextInputInterface textInputModel;
    private final boolean isNumeric;
    private EditText inputView;
    private TextView subtitleView;
    private String instructionText;
    private Spinner countryCodeSpinner;

    public SayUITextInputViewController(Context context, SayUITextInputInterface textInputModel) {
        super(context);
        this.textInputModel = textInputModel;
        isNumeric = textInputModel.isNumericField() || textInputModel.isDecimalField();
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return textInputModel;
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_text_input_layout, null);
        ((ViewGroup) rootView.findViewById(R.id.navigation_container_view)).addView(contentView);

        int padding = getDpInPx(context, 20);
        LinearLayout textLayout = rootView.findViewById(R.id.text_layout);

        TextView questionView = getQuestionTextView(context, textInputModel.getHtmlQuestionText(), textInputModel.getColorForIdentifier("C2"));
        questionView.setPadding(padding, padding, padding, padding);
        textLayout.addView(questionView, 0);

        instructionText = textInputModel.getInstructionText();
        subtitleView = getSubtitleTextView(context, instructionText, textInputModel.getColorForIdentifier("C9"));
        subtitleView.setPadding(padding, 0, padding, padding);
        textLayout.addView(subtitleView, 1);

        if (textInputModel.getQuestionImage(context) != null) {
            textLayout.addView(getImageView(context), 2);
        }

        inputView = rootView.findViewById(R.id.text_input);
        setCustomFontForView(context, inputView);
        inputView.setTextColor(textInputModel.getColorForIdentifier("C2"));
        setCursorColor(inputView, textInputModel.getColorForIdentifier("C8"));
        setGradientColorsWithStroke(inputView, 1, textInputModel.getColorForIdentifier("C2"), textInputModel.getColorForIdentifier("C5"));
        setConstraints();

        countryCodeSpinner = rootView.findViewById(R.id.country_code_spinner);
        List<SayUICountryCode> countryCodes = textInputModel.isPhoneNumber() ? textInputModel.getCountryCodes() : null;
        if (countryCodes != null && !countryCodes.isEmpty()) {
            ArrayAdapter<SayUICountryCode> codeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, countryCodes);
            codeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countryCodeSpinner.setAdapter(codeAdapter);
        } else {
            countryCodeSpinner.setVisibility(View.GONE);
            countryCodeSpinner = null;
        }

        String initialValue = textInputModel.setInitialValueFromAnswerPacket();
        if (initialValue != null) {
            setInputText(initialValue);
        }

        // The watcher comes after the saved answer is set, so restoring it does not count as
        // typing.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isNumeric && s.length() > 0) {
                    // Rewriting the text would call this watcher again, so it is detached
                    // meanwhile; the cursor goes back to the end.
                    inputView.removeTextChangedListener(this);
                    setInputText(s.toString());
                    inputView.setSelection(inputView.getText().length());
                    inputView.addTextChangedListener(this);
                }
                validateAnswer();
            }
        });

        validateAnswer();
    }

    private boolean isGroupingEnabled() {
        return textInputModel instanceof SayUINumericInputReactorModel
                && ((SayUINumericInputReactorModel) textInputModel).isThousandsSeparatorEnabled();
    }

    private void setInputText(String text) {
        if (isGroupingEnabled()) {
            text = StringUtils.addGroupingSeparator(text);
        }
        inputView.setText(text);
    }

    /**
     * The text as typed, without grouping.
     */
    private String getInputText() {
        String text = inputView.getText().toString();
        if (isNumeric) {
            text = StringUtils.removeGroupingSeparator(text);
        }
        return text;
    }

    /**
     * Input type and filters from the model. A length limit applies to plain text only: for
     * numbers the maximum is a value bound that validation checks.
     */
    private void setConstraints() {
        if (textInputModel.getInputMaxSize() >= 0 && !isNumeric) {
            setMaxLengthForField(inputView, textInputModel.getInputMaxSize());
        }
        if (textInputModel.acceptNumbersOnly() || textInputModel.isNumericField()) {
            inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        if (textInputModel.isEmailField()) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (textInputModel.isPasswordField()) {
            inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        if (textInputModel.isPhoneNumber()) {
            inputView.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        if (textInputModel.isDecimalField()) {
            int decimalPlaces = textInputModel.getDecimalPlacesAllowed();
            if (decimalPlaces > 0) {
                inputView.setFilters(new InputFilter[]{new DecimalInputFilter(decimalPlaces)});
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            } else {
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            }
        }
    }

    /**
     * Skip for an empty optional answer, the model's message while the text breaks its rules,
     * else Next. The subtitle shows the message while there is one.
     */
    public boolean validateAnswer() {
        String text = getInputText();
        subtitleView.setText(instructionText);
        if (textInputModel.isOptionalResponse() && text.isEmpty()) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
            return true;
        }
        if (!textInputModel.validateAnswer(getAnswerText())) {
            subtitleView.setText(textInputModel.getValidationErrorString());
            navigationContainer.updateNextButton(textInputModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        }
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        return true;
    }

    /**
     * A phone number gets the picked country code in front of it.
     */
    private String getAnswerText() {
        String text = getInputText();
        if (countryCodeSpinner != null && !text.isEmpty()) {
            text = ((SayUICountryCode) countryCodeSpinner.getSelectedItem()).getCode() + text;
        }
        return text;
    }

    @Override
    public Object getAnswer() {
        return getAnswerText();
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        inputView.requestFocus();
        textInputModel.requestFocus(inputView);
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        inputView.clearFocus();
        textInputModel.clearFocus(inputView);
    }
}
