package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIBarcodeInputReactorModel;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ReactorController;

import java.util.HashMap;

/**
 * Barcode input screen: the Scan button starts the scanner app, whose result fills the code
 * field; the code may also be typed in.
 */
public class SayUIBarcodeInputViewController extends SayUIViewController {

    private final SayUIBarcodeInputReactorModel barcodeModel;
    private EditText barcodeInput;
    /**
     * Format reported by the last scan; null once the code was typed, so the input's own type is
     * answered.
     */
    private String barcodeFormat;

    public SayUIBarcodeInputViewController(Context context, SayUIBarcodeInputReactorModel barcodeModel) {
        super(context);
        this.barcodeModel = barcodeModel;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return barcodeModel;
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_barcode_input_layout, null);
        ((ViewGroup) rootView.findViewById(R.id.navigation_container_view)).addView(contentView);

        int padding = getDpInPx(context, 20);
        LinearLayout textLayout = rootView.findViewById(R.id.text_layout);
        TextView questionView = getQuestionTextView(context, barcodeModel.getHtmlQuestionText(), barcodeModel.getColorForIdentifier("C2"));
        questionView.setPadding(padding, padding, padding, padding);
        textLayout.addView(questionView, 0);

        barcodeInput = rootView.findViewById(R.id.barcode_input);
        barcodeInput.setTextColor(barcodeModel.getColorForIdentifier("C2"));
        setCursorColor(barcodeInput, barcodeModel.getColorForIdentifier("C8"));
        setGradientColorsWithStroke(barcodeInput, 1, barcodeModel.getColorForIdentifier("C2"), barcodeModel.getColorForIdentifier("C5"));
        setCustomFontForView(context, barcodeInput);
        barcodeInput.setText(barcodeModel.setInitialValueFromAnswerPacket());
        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                barcodeFormat = null;
                validateAnswer();
            }
        });

        Button scanButton = rootView.findViewById(R.id.scan_button);
        scanButton.setText(barcodeModel.getStyleString("sayui-barcode-scan-txt", "Scan"));
        scanButton.setOnClickListener(v -> {
            ReactorController.reactorController.getHookManager().throwHook("startBarcodeScanner", new HashMap<>());
        });

        validateAnswer();
    }

    public void barcodeScannerDidScan(String barcodeData, String barcodeDataType) {
        barcodeInput.setText(barcodeData);
        barcodeFormat = barcodeDataType;
    }

    public boolean validateAnswer() {
        String barcode = barcodeInput.getText().toString();
        if (barcodeModel.isOptionalResponse() && barcode.trim().isEmpty()) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
            return true;
        }
        if (!barcodeModel.validateAnswer(barcode)) {
            navigationContainer.updateNextButton(barcodeModel.getValidationErrorString(), SayUINavigationContainer.NavigationState.StateInfo);
            return false;
        }
        navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        return true;
    }

    @Override
    public Object getAnswer() {
        return barcodeModel.getAnswer(barcodeInput.getText().toString(), barcodeFormat);
    }
}
