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

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeBarcodeInputReactorModel;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.dorvovik.ReactorController;

import java.util.HashMap;
import java.util.Map;

/**
 * Multitype screen led by a barcode: above the rows sit the barcode plugin's embedded scanner
 * (when the plugin gives one), the code field and a button for the scanner app. A scan from
 * either fills the field; typing in it counts as a manual entry.
 */
public class SayUIMultitypeBarcodeInputViewController extends SayUIMultitypeInputViewController {

    // Set in initViews, which runs inside the super constructor: no field initializers here, they
    // would run after it and wipe the views.
    private EditText barcodeInput;
    private boolean hasEmbeddedScanner;

    public SayUIMultitypeBarcodeInputViewController(Context context, SayUIMultitypeBarcodeInputReactorModel model) {
        super(context, model);
    }

    private SayUIMultitypeBarcodeInputReactorModel getBarcodeModel() {
        return (SayUIMultitypeBarcodeInputReactorModel) getModel();
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);
        SayUIMultitypeBarcodeInputReactorModel model = getBarcodeModel();

        View barcodeView = LayoutInflater.from(context).inflate(R.layout.say_ui_barcode_scan_item, null);
        ViewGroup tableParent = (ViewGroup) rootView.findViewById(R.id.multitypeLayout).getParent();
        tableParent.addView(barcodeView, 0);

        Map<String, Object> args = new HashMap<>();
        args.put("content_object", model.getContentObject());
        ReactorController.reactorController.getHookManager().throwHook("initBelritra", args);
        View scannerView = (View) args.get("belritra_barcode_picker");
        if (scannerView != null) {
            if (scannerView.getParent() != null) {
                ((ViewGroup) scannerView.getParent()).removeView(scannerView);
            }
            hasEmbeddedScanner = true;
            tableParent.addView(scannerView, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getDpInPx(context, 240)));
        }

        barcodeInput = barcodeView.findViewById(R.id.barcode_input);
        barcodeInput.setHint(model.getStyleString("sayui-barcode-input-hint-txt", "Barcode"));
        barcodeInput.setTextColor(model.getColorForIdentifier("C2"));
        setCursorColor(barcodeInput, model.getColorForIdentifier("C8"));
        setGradientColorsWithStroke(barcodeInput, 1, model.getColorForIdentifier("C2"), model.getColorForIdentifier("C5"));
        setCustomFontForView(context, barcodeInput);
        barcodeInput.setText(model.getBarcode());
        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getBarcodeModel().setBarcode(s.toString(), SayUIMultitypeBarcodeInputReactorModel.INPUT_MANUAL);
                anyValueChanged = true;
                validateAnswer();
            }
        });

        Button scanButton = barcodeView.findViewById(R.id.scan_button);
        scanButton.setText(model.getStyleString("sayui-barcode-scan-txt", "Scan"));
        scanButton.setOnClickListener(v -> {
            ReactorController.reactorController.getHookManager().throwHook("startBarcodeScanner", new HashMap<>());
        });

        validateAnswer();
    }

    /**
     * The wide next button of this screen shows its text: the custom button label, Next or Skip,
     * or the message while the answer is not valid.
     */
    @Override
    public boolean validateAnswer() {
        boolean valid = super.validateAnswer();
        SayUINavigationContainer.NavigationState state = navigationContainer.getCurrentNavigationState();
        if (state == SayUINavigationContainer.NavigationState.StateNext || state == SayUINavigationContainer.NavigationState.StateSkip) {
            navigationContainer.updateNextButton(getBarcodeModel().getNextButtonText(state == SayUINavigationContainer.NavigationState.StateSkip), state);
        }
        return valid;
    }

    public void barcodeScannerDidScan(String barcodeData, String barcodeDataType) {
        onBarcodeScanned(barcodeData);
    }

    public void belritraDidScanBarcode(String barcodeData, String barcodeDataType) {
        onBarcodeScanned(barcodeData);
    }

    /**
     * The field's watcher first records the code as typed; the camera then takes its place.
     */
    private void onBarcodeScanned(String barcodeData) {
        barcodeInput.setText(barcodeData);
        getBarcodeModel().setBarcode(barcodeData, SayUIMultitypeBarcodeInputReactorModel.INPUT_CAMERA);
        validateAnswer();
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        if (hasEmbeddedScanner) {
            ReactorController.reactorController.getHookManager().throwHook("startBelritraScanning", new HashMap<>());
        }
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        if (hasEmbeddedScanner) {
            ReactorController.reactorController.getHookManager().throwHook("stopBelritraScanning", new HashMap<>());
        }
    }
}
