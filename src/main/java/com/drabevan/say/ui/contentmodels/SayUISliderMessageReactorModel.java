/*
 * Adapts a Form content object holding a choice input into the data a slider question screen
 * needs, and turns the screen's actions into survey controller calls. The constructor scans the
 * form's items once, caches the first ChoiceInput, and copies its choices into two parallel lists.
 * The label, icon and image getters then read that cached input. Question text and image come from
 * the first StringItem and the first ImageItem among the form items, resolved through the reactor
 * section. invokeNextButton saves the answer, may store a text variable, then advances;
 * validateAnswer sets the message that getValidationErrorString returns.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISliderMessageInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.ImageItem;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.util.HtmlHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SayUISliderMessageReactorModel extends SayUIReactorModel implements SayUISliderMessageInterface, SayUIReactorInterface {

    //content object as a form
    public Form parentFormObject;
    /**
     * The first form item that resolves to a ChoiceInput; it stays null when the content object is
     * not a Form, has no items, or has no such item.
     */
    private ChoiceInput choiceInput;

    /**
     * Kept in the same order as choiceInput.choiceItems, so index i here matches index i in
     * choiceListString and in the slider image getters.
     */
    public List<MenuItem> choiceList;
    public List<String> choiceListString;
    /**
     * Empty until validateAnswer fails on a required response.
     */
    private String validationErrorString = "";

    public SayUISliderMessageReactorModel(ContentObject co, ReactorSection reactorSection, SurveyController srvController) {
        this.reactorSection = reactorSection;
        this.srvController = srvController;
        choiceList = new ArrayList<MenuItem>();
        choiceListString = new ArrayList<String>();

        if (co instanceof Form) {
            this.contentObject = co;
            this.parentFormObject = (Form) this.contentObject;

            // Returning here leaves both lists empty and choiceInput null.
            if(parentFormObject.formItems == null)
                return;

            //find choiceInput type and determine how many choices need to create
            for (FormItem formItem : parentFormObject.formItems) {
                if (reactorSection.getObject(formItem.objectId) instanceof ChoiceInput) {
                    ChoiceInput choiceInput = (ChoiceInput) reactorSection.getObject(formItem.objectId);
                    this.choiceInput = choiceInput;

                    for (MenuItem choiceItem : choiceInput.choiceItems) {
                        choiceList.add(choiceItem);
                        choiceListString.add(choiceItem.itemLabel);
                    }

                    // Only the first ChoiceInput is used; any later ones are ignored.
                    break;
                }
            }
        }
    }


    @Override
    public String getSliderLeftLabel() {
        return choiceInput.getProperty("slider-label-left");
    }

    @Override
    public String getSliderRightLabel() {
        return choiceInput.getProperty("slider-label-right");
    }

    @Override
    public int getNumOfChoices() {
        if(choiceList == null)
            return 0;

        return choiceList.size();
    }

    @Override
    public List<MenuItem> getChoiceList() {
        return choiceList;
    }

    @Override
    public List<String> getChoiceListString() {
        return choiceListString;
    }


    /**
     * Inserts the bitmap into the device image store through the context's content resolver, then
     * parses the returned path string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    @Override
    public Bitmap getQuestionImage(Context pContext) {
        //obtain bitmap from formitem's childen
        if (parentFormObject != null) {

            // Scans in form order and returns the bitmap of the first ImageItem, or null when
            // there is none.
            for (int i = 0; i < parentFormObject.formItems.length; i++) {
                FormItem formItem = parentFormObject.formItems[i];
                ContentObject childObject = reactorSection.getObject(formItem.objectId);
                //matches the item we are looking for
                if (childObject instanceof ImageItem) {
                    ImageItem imgItem = (ImageItem) childObject;
                    Bitmap itemImage = reactorSection.getBitmapImage(imgItem.itemImage);
                    return itemImage;
                }
            }
        }

        return null;
    }

    @Override
    public String getQuestionText() {
        // Builds the title, a blank line and the first StringItem's text. For example, title "Q1"
        // and text "Rate us" give "Q1\n\nRate us"; an empty title gives just "Rate us". The result
        // is then run through the reactor section's text compiler.
        String tempStr = parentFormObject.objectTitle;

        //if not empty, add new line.
        if (!tempStr.equalsIgnoreCase(""))
            tempStr += "\n\n";

        for (int i = 0; i < parentFormObject.formItems.length; i++) {
            FormItem formItem = parentFormObject.formItems[i];
            ContentObject childObject = reactorSection.getObject(formItem.objectId);
            //matches the item we are looking for
            if (childObject instanceof StringItem) {
                StringItem strItem = (StringItem) childObject;
                tempStr += strItem.itemText;
                break;
            }
        }

        return reactorSection.getCompiledText(tempStr).toString();
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        // Same assembly as getQuestionText, but HTML other than the default styles is stripped
        // before compiling, and the compiled CharSequence is returned without converting it to a
        // String.
        String tempStr = parentFormObject.objectTitle;

        //if not empty, add new line.
        if (!tempStr.equalsIgnoreCase(""))
            tempStr += "\n\n";

        for (int i = 0; i < parentFormObject.formItems.length; i++) {
            FormItem formItem = parentFormObject.formItems[i];
            ContentObject childObject = reactorSection.getObject(formItem.objectId);
            //matches the item we are looking for
            if (childObject instanceof StringItem) {
                StringItem strItem = (StringItem) childObject;
                tempStr += strItem.itemText;
                break;
            }
        }

        // remove all style tags except default styles
        tempStr = HtmlHelper.removeAllHtmlExceptDefaults(tempStr);

        return reactorSection.getCompiledText(tempStr);
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(this.contentObject, false);
    }

    @Override
    public void invokeNextButton(Object pData, String text) {
        //check if pressed back button
        if (pData != null) {
            //type already defined before. slider does not need to fire type
            AnswerPacket answerPacket = new AnswerPacket(10, reactorSection.getId(), this.contentObject.objectId, (Integer) pData);
            srvController.saveAnswer(answerPacket);
        } else {
            //ignore data tracking
            srvController.saveAnswer(null);
        }

        if (text != null) {
            //store the text as a survey variable keyed by the question id
            String tempstr = this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".") + 1).trim();
            SurveyInstance srvInstance = this.getSurveyInstance();
            srvInstance.setVariable("actionanswer" + tempstr, text, true);
        }

        // Runs after the answer and variable are saved, so the next step sees them.
        srvController.next(this.contentObject);
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    @Override
    public int setInitialIntValueFromAnswerPacket() {
        // Only a SurveyInstance controller can report stored answers; any other controller gives
        // -1.
        if(srvController instanceof SurveyInstance){
            SurveyInstance sti = (SurveyInstance) srvController;

            AnswerPacket answerPacket = sti.getAnswer(sti.getActiveQuestion().getMainAnswerId());

            // returning -1 for slider so that it does not show the cursor at a selected position.
            if (answerPacket != null) {
                // The stored answer number is shifted down by one, so a stored 3 places the slider
                // at position 2.
                return answerPacket.answerNumber - 1;
            }
            else{
                // -1 tells the slider to show no selected position.
                return -1;
            }
        }

        return -1;
    }

    @Override
    public String setInitialValueFromAnswerPacket() {
        int selectedItemNum = setInitialIntValueFromAnswerPacket();

        // Turns the position into text, or null when no previous answer exists.
        if (selectedItemNum >= 0)
            return Integer.toString(selectedItemNum);
        else
            return null;
    }

    @Override
    public boolean isBackButtonDisabled() {
        //retrieve the override on the contentobject
        //first check if disable back button is turned on  on the content object.
        if (this.contentObject.getBooleanProperty("disable_back_button", false)) {
            return true;
        }

        //otherwise find the option in the surveycontroller
        return srvController.isBackButtonDisabled();
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public boolean isOptionalResponse() {
        // Assumes the content object is a Form, which the constructor only guarantees when it was
        // given one.
        Form form = (Form) contentObject;
        return form.getBooleanProperty("optional_response", false);
    }

    @Override
    public boolean validateAnswer() {
        // A required response always fails here and fills the error string. An optional one passes
        // and leaves the error string unchanged.
        if (!isOptionalResponse()) {
            // Reads the slider validation style string; the literal text is used when no style is
            // defined.
            String instructionStyleString = getStyleString("sayui-toolbar-validate-slider", "Please move the slider to continue");
            validationErrorString = reactorSection.getCompiledText(instructionStyleString).toString();
            return false;
        }
        return true;
    }

    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public void setImageViewed(boolean imageViewed) {

    }

    @Override
    public String getInstructionText() {
        // Uses the same style key and fallback text as the validation message, so the instruction
        // and the error read alike.
        String instructionStyleString = getStyleString("sayui-toolbar-validate-slider", "Please move the slider to continue");
        return reactorSection.getCompiledText(instructionStyleString).toString();
    }

    @Override
    public boolean displayChoiceIconsOnly() {
        String choiceIconHeight = choiceInput.getProperty("choice_icon_height");

        // Any value of choice_icon_height, even an empty one, switches the slider to icons only.
        if (choiceIconHeight != null) {
            return true;
        }

        return false;
    }

    @Override
    public Bitmap getSliderLeftImage() {
        // Index 0 is the leftmost choice, and the last index in getSliderRightImage is the
        // rightmost, matching the order of choiceList.
        MenuItem item =  choiceInput.choiceItems[0];
        return reactorSection.getBitmapImage(item.itemImage);
    }

    @Override
    public Bitmap getSliderRightImage() {
        MenuItem item =  choiceInput.choiceItems[choiceInput.choiceItems.length - 1];
        return reactorSection.getBitmapImage(item.itemImage);
    }

    @Override
    public Bitmap getSliderImageForIndex(int index) {
        // The index must lie within 0 to choiceItems.length - 1; the array access does no bounds
        // check of its own beyond Java's.
        MenuItem item =  choiceInput.choiceItems[index];
        return reactorSection.getBitmapImage(item.itemImage);
    }
}
