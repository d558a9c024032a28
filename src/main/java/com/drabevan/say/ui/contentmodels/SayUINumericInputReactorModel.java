/*
 * A numeric form of the text input model that can be built from a TextInput directly or from a
 * Form that holds one. When built from a Form, the question text comes from the form's own
 * "si"-suffixed text id rather than the input's, and everything else falls back to the base class.
 * validateAnswer removes grouping separators and parses the response as a double. It then checks
 * the value against the input's min and max sizes. On failure it picks one of four messages,
 * depending on which bounds are set, and leaves it in validationErrorString for the caller.
 */
package com.drabevan.say.ui.contentmodels;

import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.util.HtmlHelper;
import com.dorvovik.util.StringUtils;

public class SayUINumericInputReactorModel extends SayUITextInputReactorModel {
    private Form parentFormObject = null;

    /**
     * From a Form, each item is resolved through the section, and the last TextInput found becomes
     * contentObject. For any other type, contentObject is not assigned here.
     */
    public SayUINumericInputReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
        this.reactorSection = reactorSection;
        this.srvController = srvController;

        if (contentObject instanceof TextInput) {
            this.contentObject = contentObject;
        } else if (contentObject instanceof Form) {
            // Only support one text input in form at this time
            this.parentFormObject = (Form)contentObject;
            for (FormItem item : parentFormObject.formItems) {
                ContentObject formChildObject = this.reactorSection.getObject(item.getItemObjectId());
                if (formChildObject instanceof TextInput) {
                    this.contentObject = formChildObject;
                }
            }
        }
    }

    @Override
    public String getQuestionText() {
        String questionText;

        // parentFormObject is non-null only when the model was built from a Form, so this prefers
        // the form's text over the input's.
        if (parentFormObject != null) {
            questionText = SayUIThemeReactorModel.getTextFromId(parentFormObject.objectId + "si", parentFormObject, this.reactorSection);
        } else {
            questionText = super.getQuestionText();
        }

        return questionText;
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        if (parentFormObject != null) {
            // Unlike getQuestionText, this keeps formatting: the text is reduced to the default
            // HTML tags and then compiled by the section.
            String questionText = SayUIThemeReactorModel.getTextFromId(parentFormObject.objectId + "si", parentFormObject, this.reactorSection, false);
            questionText = HtmlHelper.removeAllHtmlExceptDefaults(questionText);
            return reactorSection.getCompiledText(questionText);
        } else {
            return super.getHtmlQuestionText();
        }
    }

    /**
     * Validate the data in a input response.
     * Return true if valid. Otherwise set an error message that can be displayed to the user and return false.
     */
    @Override
    public boolean validateAnswer(String responseData) {
        // Fields that are neither decimal nor numeric always pass.
        if (isDecimalField() || isNumericField()) {
            // Separators are removed before parsing, so grouped input such as "1,234" can parse
            // when the comma is the grouping separator.
            responseData = StringUtils.removeGroupingSeparator(responseData);
            int min = getInputMinSize();
            int max = getInputMaxSize();

            Double doubleValue = null;
            try {
                // Any parse failure, including null or empty input, leaves doubleValue null. A
                // null value counts as invalid below.
                doubleValue = Double.parseDouble(responseData);
            } catch (Exception e) {
                Console.println("Could not parse double " + responseData);
            }

            // Integer.MIN_VALUE and Integer.MAX_VALUE stand for an unset bound, and the branches
            // below choose the message by which bounds are set. For example, with min 1 and max
            // 10, input 12 fails and reaches the final branch: "Please enter a value between 1 and
            // 10".
            if (doubleValue == null || doubleValue > max || doubleValue < min) {
                // With both bounds unset, a parsed value can still fail by lying outside int
                // range. For example, 3e9 exceeds Integer.MAX_VALUE and gets the "less than"
                // message. An unparsable value gets the plain prompt.
                if (min == Integer.MIN_VALUE && max == Integer.MAX_VALUE) {
                    if (doubleValue != null && doubleValue > max) {
                        this.validationErrorString = getStyleString("sayui-toolbar-numinput-no-max-txt", "Please enter a value less than $max");
                        this.validationErrorString = this.validationErrorString.replace("$max", Integer.toString(max));
                    } else if (doubleValue != null && doubleValue < max){
                        this.validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-txt", "Please enter a value greater than $min");
                        this.validationErrorString = this.validationErrorString.replace("$min", Integer.toString(min));
                    }
                    else{
                        this.validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-max-txt", "Please enter a value");

                    }
                    // The stored message is the section's compiled form of the text after
                    // $min/$max substitution, not the raw style string.
                    this.validationErrorString = reactorSection.getCompiledText(this.validationErrorString).toString();
                    return false;
                } else if (min == Integer.MIN_VALUE) {
                    this.validationErrorString = getStyleString("sayui-toolbar-numinput-no-max-txt", "Please enter a value less than $max");
                    this.validationErrorString = this.validationErrorString.replace("$max", Integer.toString(max));
                    this.validationErrorString = reactorSection.getCompiledText(this.validationErrorString).toString();
                    return false;
                } else if (max == Integer.MAX_VALUE) {
                    this.validationErrorString = getStyleString("sayui-toolbar-numinput-no-min-txt", "Please enter a value greater than $min");
                    this.validationErrorString = this.validationErrorString.replace("$min", Integer.toString(min));
                    this.validationErrorString = reactorSection.getCompiledText(this.validationErrorString).toString();
                    return false;
                } else {
                    this.validationErrorString = getStyleString("sayui-toolbar-numinput-invalidnum-txt", "Please enter a value between $min and $max");
                    this.validationErrorString = this.validationErrorString.replace("$min", Integer.toString(min));
                    this.validationErrorString = this.validationErrorString.replace("$max", Integer.toString(max));
                    this.validationErrorString = reactorSection.getCompiledText(this.validationErrorString).toString();
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isThousandsSeparatorEnabled() {
        // Passes true as the default for content objects without a thousands_separator property.
        return contentObject.getBooleanProperty("thousands_separator", true);
    }
}
