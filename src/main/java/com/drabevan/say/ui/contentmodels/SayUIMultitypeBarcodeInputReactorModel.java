package com.drabevan.say.ui.contentmodels;

import android.widget.TableRow;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;

import java.util.List;

import org.json.JSONObject;

/**
 * Multitype question led by a barcode. The rows come from the JSON property "multitype_barcode"
 * (same shape as "multitype"). The barcode is scanned with the camera (the embedded scanner or
 * the scanner app) or typed in; the answer adds the children "question.barcode" with the code and
 * "question.barcode_input" with how it was given: "camera", "manual", or "nobarcode" when an
 * optional question is left without one; its type is "multitype_barcode".
 */
public class SayUIMultitypeBarcodeInputReactorModel extends SayUIMultitypeInputReactorModel {

    public static final String INPUT_CAMERA = "camera";
    public static final String INPUT_MANUAL = "manual";
    public static final String INPUT_NO_BARCODE = "nobarcode";

    private static final String BARCODE_ID = "barcode";
    private static final String BARCODE_INPUT_ID = "barcode_input";

    private String barcode = "";
    private String barcodeInput = INPUT_NO_BARCODE;

    public SayUIMultitypeBarcodeInputReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
        super(contentObject, reactorSection, srvController);
    }

    @Override
    protected String getQuestionType() {
        return "multitype_barcode";
    }

    public String getBarcode() {
        return barcode;
    }

    /**
     * An empty code counts as no barcode, whatever way it was given.
     */
    public void setBarcode(String barcode, String input) {
        this.barcode = barcode == null ? "" : barcode.trim();
        this.barcodeInput = this.barcode.isEmpty() ? INPUT_NO_BARCODE : input;
    }

    @Override
    public boolean hasOnlyOptionalInputs() {
        return isOptionalResponse();
    }

    @Override
    public boolean validateAnswer(List<TableRow> rows) {
        if (barcode.isEmpty() && !isOptionalResponse()) {
            setValidationError("sayui-toolbar-validate-scan-barcode", "Please scan a barcode");
            return false;
        }
        return super.validateAnswer(rows);
    }

    @Override
    protected List<AnswerPacket> getRowAnswers(List<TableRow> rows) {
        List<AnswerPacket> answers = super.getRowAnswers(rows);
        answers.add(0, new AnswerPacket(reactorSection.getId(), getLocalQuestionId() + "." + BARCODE_ID, barcode));
        answers.add(1, new AnswerPacket(reactorSection.getId(), getLocalQuestionId() + "." + BARCODE_INPUT_ID, barcodeInput));
        return answers;
    }

    @Override
    protected void setValuesFromAnswerPacket(AnswerPacket answer) {
        super.setValuesFromAnswerPacket(answer);
        if (getInitialValue(BARCODE_ID) != null) {
            setBarcode(getInitialValue(BARCODE_ID), getInitialValue(BARCODE_INPUT_ID));
        }
    }

    /**
     * Text of the wide next button: the label of a "button" row, else the Next or Skip text.
     */
    public String getNextButtonText(boolean skip) {
        for (JSONObject item : getItemList()) {
            if (item.optString("type").equalsIgnoreCase("button") && !item.optString("label").isEmpty()) {
                return item.optString("label");
            }
        }
        return skip ? getStyleString("cmd-skip-txt", "Skip") : getStyleString("cmd-next-txt", "Next");
    }
}
