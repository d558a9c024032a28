package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIQuestionInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.ExpressionEvaluator;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.util.HtmlHelper;
import com.dorvovik.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model for a question of mixed rows. The rows come from the JSON property "multitype" of the
 * content object, as {"items": [...]}; each item has a "type" ("label", "numeric", "boolean",
 * "button" or "multibutton"), an "id" and a "label", and may carry "optional", "default",
 * "input_type" ("decimal"), "decimal_places_allowed", "thousands_separator", "action_labels" and
 * an "if" or "condition" expression. The answer is one packet with a child per input row
 * ("question.item"), a "type" child with the question type and, when the screen was left through
 * a custom button, an "action" child.
 */
public class SayUIMultitypeInputReactorModel extends SayUIReactorModel implements SayUIQuestionInterface, SayUIReactorInterface {


    /**
     * Parsed once, so the exclusion flags that checkAlternativeVisibility sets stay on the rows
     * that the controller builds afterwards.
     */
    private List<JSONObject> itemList;
    private final Map<String, String> initialDataMap = new HashMap<>();
    String validationErrorString = "";

    public SayUIMultitypeInputReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
        this.srvController = srvController;
    }

    /**
     * The question type: the name of the property that holds the rows and the type the answer
     * carries.
     */
    protected String getQuestionType() {
        return "multitype";
    }

    public List<JSONObject> getItemList() {
        if (itemList == null) {
            itemList = new ArrayList<>();
            JSONObject json = contentObject.getPropertyJSON(getQuestionType(), null);
            JSONArray items = json != null ? json.optJSONArray("items") : null;
            if (items != null) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        itemList.add(item);
                    }
                }
            }
        }
        return itemList;
    }

    private JSONObject getItem(String itemId) {
        for (JSONObject item : getItemList()) {
            if (item.optString("id").equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Rows that take an answer; labels and buttons take none.
     */
    protected boolean isInputItem(JSONObject item) {
        String type = item.optString("type");
        return type.equalsIgnoreCase("numeric") || type.equalsIgnoreCase("boolean");
    }

    public boolean isOptionalResponse() {
        return contentObject.getBooleanProperty("optional_response", false);
    }

    /**
     * True when no shown input row is required, so the screen may be skipped untouched.
     */
    public boolean hasOnlyOptionalInputs() {
        if (isOptionalResponse()) {
            return true;
        }
        for (JSONObject item : getItemList()) {
            if (isInputItem(item) && !item.optBoolean("isExcluded", false) && !item.optBoolean("optional", false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks each row whose "condition" (or else "if") expression does not hold as excluded.
     */
    public void checkAlternativeVisibility(Object surveyController) {
        SurveyInstance surveyInstance = getSurveyInstance();
        if (surveyInstance == null) {
            return;
        }
        for (JSONObject item : getItemList()) {
            String ifExpr = item.optString("if", null);
            String conditionExpr = item.optString("condition", null);
            if (ifExpr == null && conditionExpr == null) {
                continue;
            }
            boolean display;
            if (conditionExpr != null) {
                display = surveyInstance.evaluateCondition(conditionExpr);
            } else {
                display = ExpressionEvaluator.evaluateAndOrExpression(ifExpr, surveyInstance);
            }
            try {
                item.put("isExcluded", !display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The value a row holds: the number without grouping for numeric rows, "1" or "0" for boolean
     * rows, null for rows without an input.
     */
    protected String getRowValue(TableRow row) {
        EditText numericInput = row.findViewById(R.id.numericTextInput);
        if (numericInput != null) {
            return StringUtils.removeGroupingSeparator(numericInput.getText().toString());
        }
        CheckBox checkBox = row.findViewById(R.id.booleanItemAccessoryView);
        if (checkBox != null) {
            return checkBox.isChecked() ? "1" : "0";
        }
        return null;
    }

    /**
     * Every required numeric row must hold a number; an optional one may be empty.
     */
    public boolean validateAnswer(List<TableRow> rows) {
        for (TableRow row : rows) {
            JSONObject item = getItem((String) row.getTag());
            String value = getRowValue(row);
            if (item == null || value == null || !item.optString("type").equalsIgnoreCase("numeric")) {
                continue;
            }
            if (value.isEmpty()) {
                if (isOptionalResponse() || item.optBoolean("optional", false)) {
                    continue;
                }
                setValidationError("sayui-toolbar-fill-in-all-required-fields-txt", "Please fill in all required fields");
                return false;
            }
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException e) {
                setValidationError("sayui-toolbar-numinput-no-min-max-txt", "Please enter a value");
                return false;
            }
        }
        validationErrorString = "";
        return true;
    }

    void setValidationError(String styleId, String defaultText) {
        validationErrorString = reactorSection.getCompiledText(getStyleString(styleId, defaultText)).toString();
    }

    public String getValidationErrorString() {
        return validationErrorString;
    }

    /**
     * The question id without its section prefix, which the child answer ids start with.
     */
    protected String getLocalQuestionId() {
        return contentObject.getObjectId().substring(contentObject.getObjectId().indexOf(".") + 1).trim();
    }

    protected List<AnswerPacket> getRowAnswers(List<TableRow> rows) {
        List<AnswerPacket> answers = new ArrayList<>();
        for (TableRow row : rows) {
            String value = getRowValue(row);
            if (value != null) {
                answers.add(new AnswerPacket(reactorSection.getId(), getLocalQuestionId() + "." + row.getTag(), value));
            }
        }
        return answers;
    }

    public AnswerPacket getAnswerPacket(List<TableRow> rows, String action) {
        List<AnswerPacket> answers = getRowAnswers(rows);
        if (action != null) {
            answers.add(new AnswerPacket(reactorSection.getId(), "action", action));
        }
        answers.add(new AnswerPacket(reactorSection.getId(), "type", getQuestionType()));
        return new AnswerPacket(reactorSection.getId(), contentObject.getObjectId(), answers.toArray(new AnswerPacket[0]));
    }

    /**
     * Fills the initial values from the saved answer; returns null when there is none.
     */
    @Override
    public String setInitialValueFromAnswerPacket() {
        if (srvController == null) {
            return null;
        }
        AnswerPacket answer = srvController.getCurrentlyShowingQuestion().getMainAnswer();
        if (answer == null || answer.ansPackets == null) {
            return null;
        }
        setValuesFromAnswerPacket(answer);
        return "";
    }

    protected void setValuesFromAnswerPacket(AnswerPacket answer) {
        String prefix = getLocalQuestionId() + ".";
        for (int i = 0; i < answer.ansPackets.length; i++) {
            AnswerPacket child = (AnswerPacket) answer.ansPackets[i];
            if (child.answerId.startsWith(prefix)) {
                initialDataMap.put(child.answerId.substring(prefix.length()), child.inputAnswer);
            }
        }
    }

    public String getInitialValue(String itemId) {
        return initialDataMap.get(itemId);
    }

    /**
     * The compiled text as a plain string, as the numeric rows' defaults are parsed from it.
     */
    @Override
    public String getCompiledText(String text) {
        return reactorSection.getCompiledText(text).toString();
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public String getQuestionText() {
        if (contentObject instanceof DisplayableObject) {
            return reactorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle).toString();
        }
        return "";
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        if (contentObject instanceof DisplayableObject) {
            String title = HtmlHelper.removeAllHtmlExceptDefaults(((DisplayableObject) contentObject).objectTitle);
            return reactorSection.getCompiledText(title);
        }
        return "";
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
            getSurveyInstance().setVariable("actionanswer" + getLocalQuestionId(), actionAnswer, true);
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
