package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.BarcodeInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.util.HtmlHelper;

/**
 * Model for a barcode input question: the code comes from the scanner or is typed in, and is
 * answered with its format through BarcodeInput.getAnswer.
 */
public class SayUIBarcodeInputReactorModel extends SayUIReactorModel implements SayUIQuestionInterface, SayUIReactorInterface {

    String validationErrorString = "";

    public SayUIBarcodeInputReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
        this.srvController = srvController;
    }

    public BarcodeInput getBarcodeInput() {
        return (BarcodeInput) contentObject;
    }

    public boolean isOptionalResponse() {
        return contentObject.getBooleanProperty("optional_response", false);
    }

    public boolean validateAnswer(String barcode) {
        if (barcode.trim().isEmpty()) {
            validationErrorString = reactorSection.getCompiledText(
                    getStyleString("sayui-toolbar-validate-scan-barcode", "Please scan a barcode")).toString();
            return false;
        }
        return true;
    }

    public String getValidationErrorString() {
        return validationErrorString;
    }

    /**
     * The format is the scanner's name for the symbology, or the input's own barcode type when
     * the code was typed in.
     */
    public AnswerPacket getAnswer(String barcode, String format) {
        if (format == null) {
            format = getBarcodeInput().getBarcodeType() != null ? getBarcodeInput().getBarcodeType() : "";
        }
        return getBarcodeInput().getAnswer(reactorSection.getId(), barcode.trim(), format);
    }

    @Override
    public String setInitialValueFromAnswerPacket() {
        if (srvController != null) {
            AnswerPacket answer = srvController.getCurrentlyShowingQuestion().getMainAnswer();
            if (answer != null && answer.inputAnswer != null) {
                return answer.inputAnswer;
            }
        }
        return "";
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    /**
     * A barcode input brings no title, only its label, which is the question.
     */
    @Override
    public String getQuestionText() {
        return reactorSection.getCompiledText(getBarcodeInput().inputLabel).toString();
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        return reactorSection.getCompiledText(HtmlHelper.removeAllHtmlExceptDefaults(getBarcodeInput().inputLabel));
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        return null;
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public void setImageViewed(boolean imageViewed) {
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    @Override
    public void invokeNextButton(Object answerPacket, String actionAnswer) {
        srvController.saveAnswer((AnswerPacket) answerPacket);
        if (actionAnswer != null) {
            String objectId = contentObject.objectId.substring(contentObject.objectId.indexOf(".") + 1).trim();
            getSurveyInstance().setVariable("actionanswer" + objectId, actionAnswer, true);
        }
        srvController.next(contentObject);
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    @Override
    public boolean isBackButtonDisabled() {
        if (contentObject.getBooleanProperty("disable_back_button", false)) {
            return true;
        }
        return srvController.isBackButtonDisabled();
    }
}
