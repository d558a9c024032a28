/*
 * Models a form made of string labels and text or numeric inputs for the survey screen.
 * getItemList turns the Form's items into JSON for the screen and rebuilds the text_inputs map,
 * which validateAnswer and getTextInputModel later read, so it must run before either of them.
 * Saved answers come in through setInitialValueFromAnswerPacket into initialDataMap, and
 * getInitialValue serves them by input id. Entered values go out through getAnswer as one
 * AnswerPacket with a sub-packet per input, which invokeNextButton saves before moving on.
 * validationErrorString is shared state: validateAnswer writes it, and getValidationErrorString
 * and shouldHideExtendedFab read it.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;

import com.drabevan.say.ui.interfaces.SayUIMultipleTextInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.util.HtmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMultipleTextReactorModel extends SayUIReactorModel
        implements SayUIMultipleTextInterface, SayUIReactorInterface {

    /**
     * Rebuilt by each getItemList call and keyed by TextInput object id; it is null before the
     * first call.
     */
    private Map<String, SayUITextInputReactorModel> text_inputs;
    /**
     * Initial values keyed by TextInput object id, filled from a saved answer.
     */
    private Map<String, String> initialDataMap = new HashMap<>();
    AnswerPacket initialValueAnswerPacket = null;
    /**
     * Package-private so the numeric subclass can write it; "" means the last validation passed.
     */
    String validationErrorString = "";
    /**
     * Cached by getItemList and getTopLabel.
     */
    private String topLabel = "";

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public String getQuestionText() {
        Form formObject = (Form) contentObject;
        // Returns the text of the first StringItem in form order, whether or not it is the top
        // label.
        for (int i = 0; i < formObject.formItems.length; i++) {
            FormItem formItem = formObject.formItems[i];
            ContentObject contentObject = reactorSection.getObject(formItem.objectId);
            if (contentObject instanceof StringItem) {
                return "" + ((StringItem) contentObject).itemText;
            }
        }
        return "";
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        Form formObject = (Form) contentObject;
        String questionText = "";

        for (int i = 0; i < formObject.formItems.length; i++) {
            FormItem formItem = formObject.formItems[i];
            ContentObject contentObject = reactorSection.getObject(formItem.objectId);
            if (contentObject instanceof StringItem) {
                questionText = "" + ((StringItem) contentObject).itemText;
                break;
            }
        }
        // HTML is reduced to the default tags before the text is compiled.
        questionText = HtmlHelper.removeAllHtmlExceptDefaults(questionText);

        return reactorSection.getCompiledText(questionText);
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    @Override
    public void invokeNextButton(Object answerLUMIObject, String actionAnswer) {
        AnswerPacket answerPacket = (AnswerPacket) answerLUMIObject;

        // The answer is saved before the action variable is set and before moving to the next
        // item.
        srvController.saveAnswer(answerPacket);

        if (actionAnswer != null) {
            String currentCOId = contentObject.objectId;
            // Drops everything up to the first ".", so an id "X.Q1" gives the variable
            // "actionanswerQ1". An id without a "." is kept whole.
            String formattedId = currentCOId.substring(currentCOId.indexOf(".") + 1).trim();

            getSurveyInstance().setVariable("actionanswer" + formattedId, actionAnswer, true);

        }
        srvController.next(contentObject);
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    /** Sets initial value(s) from the saved answer of the currently showing question. */
    @Override
    public String setInitialValueFromAnswerPacket() {
        // Looks up the saved answer by the main answer id of the currently showing question. The
        // controller must also be a SurveyInstance. The return value is always "".
        if (srvController != null) {
            SurveyInstance surveyInstance = (SurveyInstance) srvController;
            String answerId = srvController.getCurrentlyShowingQuestion().getMainAnswerId();
            AnswerPacket answerPacket = surveyInstance.getAnswer(answerId);
            if (answerPacket != null) {
                setInitialValueFromAnswerPacket(answerPacket);
            }
        }
        return "";
    }

    /** Sets initial value(s) from the given AnswerPacket. */
    public void setInitialValueFromAnswerPacket(AnswerPacket answerPacket) {
        AnswerPacket[] ansPackets = (AnswerPacket[]) answerPacket.ansPackets;
        setValuesFromAnswerPacket(answerPacket);
        initialValueAnswerPacket = answerPacket;
    }

    public void setInitialValue(String key, String value) {
        initialDataMap.put(key, value);
    }

    @Override
    public String getInitialValue(String key) {
        if (!initialDataMap.isEmpty() && initialDataMap.containsKey(key)) {
            return initialDataMap.get(key);
        }
        return null;
    }

    protected void setValuesFromAnswerPacket(AnswerPacket answerPacket) {
        if (answerPacket != null) {
            Form formItemObject = (Form) contentObject;
            String mainAnswerId = srvController.getCurrentlyShowingQuestion().getMainAnswerId();

            for (FormItem formItem : formItemObject.formItems) {
                ContentObject item = reactorSection.getObject(formItem.getItemObjectId());
                AnswerPacket answerPacketObject = null;
                if (item instanceof TextInput) {
                    TextInput textInputObject = (TextInput) item;
                    
                    AnswerPacket subPacket;
                    // For a main answer id starting with "[", the prefix before its last "." is
                    // joined to the input's id suffix. For example, "[2].Q" and input "F.T1" give
                    // "[2].T1".
                    if (mainAnswerId.startsWith("[")) {
                        String multipleCONumber = mainAnswerId.substring(
                                0, mainAnswerId.lastIndexOf("."));
                        String tempTextInputObjectId = multipleCONumber + "." +
                                textInputObject.objectId.substring(textInputObject.objectId.indexOf(".") + 1);
                        subPacket = answerPacket.getAnswerPacketWithObjectId(tempTextInputObjectId);
                    } else {
                        subPacket = null;
                    }
                    // Without a prefixed match, the lookup falls back to the suffix alone, "T1" in
                    // the example.
                    if (subPacket != null) {
                        answerPacketObject = subPacket;
                    } else {
                        String textInputObjectId = textInputObject.objectId.substring(
                                textInputObject.objectId.indexOf(".") + 1);
                        subPacket = answerPacket.getAnswerPacketWithObjectId(textInputObjectId);
                        if (subPacket != null) {
                            answerPacketObject = subPacket;
                        }
                    }
                }

                if (answerPacketObject != null) {
                    // type 11 holds a numeric answer
                    if (answerPacketObject.getType() == 11) {
                        // A numeric answer is stored as its integer text; any other type uses the
                        // text answer.
                        setInitialValue(((TextInput) item).objectId,
                                Integer.toString(answerPacketObject.answerNumber));
                    } else {
                        setInitialValue(((TextInput) item).objectId,
                                answerPacketObject.inputAnswer);
                    }
                }
            }
        }
    }

    @Override
    public List<JSONObject> getItemList() {
        Form formObject = (Form) contentObject;
        List<JSONObject> itemList = new ArrayList<>();
        text_inputs = new LinkedHashMap<>();
        // Each form item adds one JSON object. Other content types carry only isExcluded, and
        // inputs flagged isSumToTarget are skipped entirely.
        for (int i = 0; i < formObject.formItems.length; i++) {
            FormItem formItem = formObject.formItems[i];
            ContentObject contentObject = reactorSection.getObject(formItem.getItemObjectId());
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("isExcluded", formItem.isExcluded);
                if (contentObject instanceof StringItem) {
                    StringItem stringItem = (StringItem) contentObject;
                    jObj.put("type", "string");
                    jObj.put("is_question_text", stringItem.getBooleanProperty("is_question_text", false));
                    // The top label is the StringItem whose id is the form id followed by
                    // "siTopLabel".
                    jObj.put("is_top_label", stringItem.getObjectId().equals(formObject.objectId + "siTopLabel"));
                    if (stringItem.getObjectId().equals(formObject.objectId + "siTopLabel")) {
                        topLabel = stringItem.itemText;
                    }
                    jObj.put("itemText", stringItem.itemText);
                } else if (contentObject instanceof TextInput) {
                    TextInput textInput = (TextInput) contentObject;
                    if (textInput.getBooleanProperty("isSumToTarget", false)) {
                        continue;
                    }
                    jObj.put("type", "input");
                    jObj.put("id", textInput.objectId);
                    jObj.put("optional", textInput.getBooleanProperty("optional", false));
                    jObj.put("itemLabel", formItem.itemLabel);

                    // A fresh model is made per input on each call; validateAnswer looks up its
                    // optional flag through it.
                    SayUITextInputReactorModel textInputReactorModel = new SayUITextInputReactorModel();
                    textInputReactorModel.contentObject = textInput;
                    text_inputs.put(textInput.objectId, textInputReactorModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itemList.add(jObj);
        }
        return itemList;
    }

    @Override
    public boolean isOptionalResponse() {
        Form formObject = (Form) contentObject;
        return formObject.getBooleanProperty("optional_response", false);
    }

    @Override
    public Object getAnswer(JSONObject response) {
        Form formObject = (Form) contentObject;
        ArrayList<AnswerPacket> answerList = new ArrayList<>();

        // Each response key is matched to a form item by object id. Keys that match no item give
        // no TextInput and are skipped.
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String answer = response.optString(key);
                FormItem currentItem = null;
                for (FormItem formItem : formObject.formItems) {
                    if (key.equals(formItem.getItemObjectId())) {
                        currentItem = formItem;
                        break;
                    }
                }

                ContentObject contentObject = currentItem != null ? reactorSection.getObject(currentItem.getItemObjectId()) : null;

                if (contentObject instanceof TextInput) {
                    TextInput textInput = (TextInput) contentObject;
                    // object type 5 is a text input, 7 a numeric input
                    if (textInput.getObjectType() == 5) {
                        // Text inputs always give a packet, even when empty, while numeric inputs
                        // give one only when non-empty.
                        AnswerPacket answerPacket = textInput.getTextAnswer(reactorSection.getId(), answer);
                        answerList.add(answerPacket);
                    } else if (textInput.getObjectType() == 7 && !answer.isEmpty()) {
                        // A value that is no integer, such as a decimal, is kept as text.
                        AnswerPacket answerPacket;
                        try {
                            // "42" is stored as a number, while "4.5" fails to parse and is stored
                            // as text.
                            answerPacket = textInput.getAnswer(reactorSection.getId(), Integer.parseInt(answer));
                        } catch (NumberFormatException e) {
                            answerPacket = textInput.getTextAnswer(reactorSection.getId(), answer);
                        }
                        answerList.add(answerPacket);
                    }
                }
            } catch (Exception ignore) {
            }
        }

        // Sub-packet ids lose everything up to their first ".".
        for (AnswerPacket answerPacket : answerList) {
            answerPacket.answerId = answerPacket.answerId
                    .substring(answerPacket.answerId.indexOf(".") + 1).trim();

        }
        // The marker packet is added after the trimming, so its id "type" is left as it is. The
        // numeric subclass appends its total after it.
        answerList.add(addMultipleAnswerPacket(reactorSection.getId(), "type"));

        // All sub-packets are wrapped under the form's own object id.
        return new AnswerPacket(reactorSection.getId(), contentObject.objectId, answerList.toArray(new AnswerPacket[0]));
    }

    public AnswerPacket addMultipleAnswerPacket(String sectionId, String type) {
        AnswerPacket answerPacket = new AnswerPacket(sectionId, type, "multiple_text");
        return answerPacket;
    }

    @Override
    public SayUITextInputInterface getTextInputModel(String id) {
        // Returns null for ids not registered by the last getItemList call.
        return text_inputs.getOrDefault(id, null);
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        return null;
    }

    @Override
    public void setImageViewed(boolean imageViewed) {
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    /**
     * This gets a map of answer and it checks to see if all required ones are filled in.
     * @param answerSet The map of answer.
     * @return If all required ones are filled in.
     */
    @Override
    public boolean validateAnswer(Map<String, String> answerSet) {
        for (Map.Entry<String, String> entry : answerSet.entrySet()) {
            boolean isOptional = false;
            // Every key must be an id registered by the last getItemList call.
            SayUITextInputReactorModel modelObject = text_inputs.get(entry.getKey());

            // The per-input optional flag is read only when the form is not marked
            // optional_response; otherwise every empty entry fails.
            if(!isOptionalResponse()){
                isOptional = modelObject.getContentObject().getBooleanProperty("optional", false);
            }

            if (entry.getValue().isEmpty() && !isOptional) {
                validationErrorString = getStyleString("sayui-toolbar-fill-in-all-required-fields-txt",
                        "Please fill in all required fields");
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
        }
        // Passing clears the message; an empty map passes.
        validationErrorString = "";
        return true;
    }

    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    /** Excludes each form item whose "if"/"condition" expression does not evaluate to true. */
    @Override
    public void checkAlternativeVisibility(Object surveyObject) {
        Form formObject = (Form) contentObject;
        for (FormItem formItem : formObject.formItems) {
            ContentObject co = reactorSection.getObject(formItem.getItemObjectId());
            String ifExpression = co.getProperty("if");
            String conditionExpression = co.getProperty("condition");
            // Items with neither property keep their current isExcluded value.
            if ((ifExpression != null) || (conditionExpression != null)) {
                boolean isEvaluateExpression = false;
                HashMap<String, Object> parameters = new HashMap<>();
                parameters.put("survey_object", surveyObject);
                parameters.put("if_property", ifExpression);
                parameters.put("condition_property", conditionExpression);
                 // Hook handlers may put a Boolean under "eval"; a missing or non-Boolean value
                 // counts as false.
                 reactorSection.getReactorController().getHookManager().throwHook("checkAlternativeVisibility", parameters);
                // The hook result is the default. For a SurveyObject and an "if" expression it is
                // overwritten by evaluating that expression.
                isEvaluateExpression = parameters.get("eval") instanceof Boolean ?
                        (Boolean) parameters.get("eval") : false;
                if (ifExpression != null && surveyObject instanceof SurveyObject) {
                    isEvaluateExpression = ((SurveyObject) surveyObject)
                            .evaluateAndOrExpression(ifExpression);
                }
                // The flag reaches the screen as "isExcluded" in the next getItemList call.
                formItem.isExcluded = !isEvaluateExpression;
            }
        }
    }

    @Override
    public String getTopLabel() {
        Form formObject = (Form) contentObject;

        // If no top label is found, the value cached by an earlier call or by getItemList is
        // returned, or "" if there is none.
        for (FormItem formItem : formObject.formItems) {
            ContentObject contentObject = reactorSection.getObject(formItem.getItemObjectId());
            if (contentObject instanceof StringItem) {
                StringItem stringItem = (StringItem) contentObject;
                if (stringItem.getObjectId().equals(formObject.objectId + "siTopLabel")) {
                    topLabel = stringItem.itemText;
                    break;
                }
            }
        }
        return topLabel;
    }

    @Override
    public String getInstructionText(){
        // Always the required-fields message, independent of what has been entered.
        String instruction = getStyleString("sayui-toolbar-fill-in-all-required-fields-txt",
                "Please fill in all required fields");
        instruction = reactorSection.getCompiledText(instruction).toString();
        return instruction;
    }

    @Override
    public void onTextChanged(String[] v) {
        // no-op. base class
    }

    @Override
    public boolean shouldHideExtendedFab() {
        // The action button hides once the last validation passed.
        return validationErrorString.isEmpty();
    }

    @Override
    public boolean isBackButtonDisabled() {
        // The form's own property takes precedence; otherwise the controller decides.
        if (contentObject.getBooleanProperty("disable_back_button", false)) {
            return true;
        }
        return srvController.isBackButtonDisabled();
    }
}
