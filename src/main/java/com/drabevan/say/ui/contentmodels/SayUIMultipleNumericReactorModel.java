/*
 * Models a form of several numeric inputs on top of the multiple-text model, with optional decimal
 * input and a sum-to-target mode. The constructor picks decimal or integer input from
 * "decimal-places-allowed" and parses the form's "total" property. onTextChanged passes the
 * current values to calculateSum, which stores the running sum and the remaining amount.
 * validateAnswer, getInstructionText and shouldHideExtendedFab then read those stored values.
 * getAnswer appends the stored sum as an extra answer for the input that holds the total, which
 * isSumToTarget records while it scans the form.
 */
package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIMultipleNumericInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMultipleNumericReactorModel extends SayUIMultipleTextReactorModel implements SayUIMultipleNumericInterface {

    /**
     * Sent to the screen as "input_type" by getItemList; inputType keeps its default 0 when
     * decimals are not allowed.
     */
    public static int INPUT_TYPE_DECIMAL = 5;

    private static final String XML_ATTRIBUTE_TOTAL = "total";
    /**
     * Null until isSumToTarget first runs, and after that it caches the result of the scan.
     */
    private Boolean isSumToTarget = null;
    public int inputType;
    /**
     * Object id of the TextInput flagged isSumToTarget; getAnswer saves the computed sum under it.
     */
    private String totalObjectId;
    private String totalStr;
    private double totalDouble;
    private BigDecimal totalBigDecimal;
    private int totalInt;
    /**
     * Sum of the entered values as text. It is null until calculateSum runs and "" after a
     * non-numeric entry.
     */
    private String totalSum;
    /**
     * Total minus sum as text; it starts with "-" once the entries exceed the total.
     */
    private String remainingStr;

    public SayUIMultipleNumericReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
        this.srvController = srvController;

        // isDecimalAllowed and isSumToTarget read contentObject and reactorSection, so those
        // fields must be assigned first.
        if(isDecimalAllowed()) {
            inputType = INPUT_TYPE_DECIMAL;
        }

        if (isSumToTarget()) {
            String resolvedTotal;
            resolvedTotal = getResolvedTotal();
            // These defaults remain when parsing fails, so a non-numeric total leaves totalStr ""
            // and every numeric total at zero.
            totalStr = "";
            totalDouble = 0;
            totalBigDecimal = new BigDecimal(0);
            totalInt = 0;
            totalSum = null;
            remainingStr = "";
            try {
                if (inputType == INPUT_TYPE_DECIMAL) {
                    // The double gives the displayed text and the BigDecimal gives an exact
                    // remainder. A total of "10" becomes totalStr "10.0".
                    totalDouble = Double.parseDouble(resolvedTotal);
                    totalBigDecimal = new BigDecimal(resolvedTotal);
                    totalStr = Double.toString(totalDouble);
                } else {
                    // In integer mode a total such as "12.5" throws here and leaves totalStr "".
                    totalInt = Integer.parseInt(resolvedTotal);
                    totalStr = Integer.toString(totalInt);
                }
            } catch (NumberFormatException ignored) {

            }
        }
    }

    @Override
    public String getResolvedTotal() {
        Form formObject = (Form) contentObject;
        String total = formObject.getProperty(XML_ATTRIBUTE_TOTAL);
        // Commas become dots, so a total of "12,5" later parses as 12.5.
        return reactorSection.getCompiledText(total).toString().replace(',', '.');
    }

    /**
     * Checks the entered values; for sum-to-target forms, checks that they meet the total.
     * @param answerSet The map of answer.
     * @return If the answers are valid.
     */
    @Override
    public boolean validateAnswer(Map<String, String> answerSet) {
        if (!isSumToTarget()) {
            validationErrorString = "";
            for (String value : answerSet.values()) {
                if (value.isEmpty()) {
                    validationErrorString = getStyleString("sayui-toolbar-fill-in-all-fields-txt", "Please fill in all fields");
                    return false;
                } else {
                    try {
                        double number = Double.parseDouble(value);

                        // A value such as "3000000000" parses as a double but is sent to the same
                        // range message.
                        if (number > Integer.MAX_VALUE) {
                            throw new NumberFormatException();
                        }
                    } catch (Exception e) {
                        validationErrorString = getStyleString("sayui-toolbar-numinput-invalidnum-txt", "Please enter a value between $min and $max")
                                .replace("$min", "0")
                                .replace("$max", String.valueOf(Integer.MAX_VALUE));
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Target mode does not compare answerSet values; it relies on totalSum from the latest
            // calculateSum call.
            try {
                if (inputType == INPUT_TYPE_DECIMAL) {
                    double total = Double.parseDouble(totalStr);
                    // Comparing as doubles makes an entered sum "10" match the total "10.0".
                    if (totalSum != null && Double.parseDouble(totalSum) == total) {
                        validationErrorString = "";
                        return true;
                    }
                } else {
                    int total = Integer.parseInt(totalStr);
                    if (totalSum != null && Integer.parseInt(totalSum) == total) {
                        // An integer match still leaves a current/remaining message, so
                        // shouldHideExtendedFab then depends on remainingStr being "0".
                        validationErrorString = getStyleString("sayui-toolbar-validate-current-remaining", "Current $current&lt;br&gt;Remaining $remaining")
                                .replace("$current", totalSum)
                                .replace("$remaining", remainingStr);
                        return true;
                    }
                }
            } catch (NumberFormatException ignored) {
                // A total or sum that cannot be parsed passes validation, for example totalStr ""
                // or totalSum "" after a non-numeric entry.
                return true;
            }
            // Used when every value is empty; the loop below replaces it as soon as one value is
            // filled in.
            validationErrorString = getStyleString("sayui-must-meet-total-txt", "Please fill in the fields for a total of $total").replace("$total", totalStr);
            for (String value : answerSet.values()) {
                if (!value.isEmpty()) {
                    // With total 10 and sum 12, remainingStr is "-2", so the total is shown again
                    // instead of current and remaining.
                    if (remainingStr.startsWith("-")) {
                        validationErrorString = getStyleString("sayui-must-meet-total-txt", "Please fill in the fields for a total of $total").replace("$total", totalStr);
                    } else {
                        validationErrorString = getStyleString("sayui-toolbar-validate-current-remaining", "Current $current&lt;br&gt;Remaining $remaining")
                                .replace("$current", totalSum)
                                .replace("$remaining", remainingStr);
                    }
                    break;
                }
            }
            validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
            return false;
        }
    }

    @Override
    public String getInstructionText() {
        // A single empty entry runs validateAnswer only for its effect on validationErrorString.
        // Without a target this gives "Please fill in all fields".
        LinkedHashMap<String, String> dummy = new LinkedHashMap<>();
        dummy.put("", "");
        validateAnswer(dummy);

        return validationErrorString;
    }

    /**
     * Recomputed from scratch on each call, and does nothing outside sum-to-target mode.
     */
    public void calculateSum(String[] values) {
        int sumInt;
        BigDecimal bigDecimalSum = new BigDecimal(0);
        if (isSumToTarget()) {
            double sum = 0;
            for (String value : values) {
                if (!value.equalsIgnoreCase("")) {
                    try {
                        // Each value is added both as a double and as a BigDecimal. The first
                        // unparsable value clears both strings and stops.
                        sum += Double.parseDouble(value);
                        bigDecimalSum = bigDecimalSum.add(new BigDecimal(value));
                    } catch (NumberFormatException ignored) {
                        totalSum = "";
                        remainingStr = "";
                        return;
                    }
                }
            }
            if (inputType == INPUT_TYPE_DECIMAL) {
                // BigDecimal keeps the sum exact: "0.1" plus "0.2" gives "0.3", and a total of 10
                // leaves "9.7".
                totalSum = bigDecimalSum.toString();
                remainingStr = totalBigDecimal.subtract(bigDecimalSum).toString();
            } else {
                // The double sum is truncated: "2.5" plus "3" is 5.5, stored as 5, leaving "5" of
                // a total of 10.
                sumInt = (int) sum;
                totalSum = Integer.toString(sumInt);
                remainingStr = Integer.toString(totalInt - sumInt);
            }
        }
    }

    /**
     * The inputs carry the form's input type, which the screen reads as "input_type" to offer a
     * decimal keyboard.
     */
    @Override
    public List<JSONObject> getItemList() {
        // The base list already leaves out the total input. Each remaining "input" item gets 5 in
        // decimal mode and 0 otherwise.
        List<JSONObject> itemList = super.getItemList();
        for (JSONObject item : itemList) {
            if ("input".equals(item.optString("type"))) {
                try {
                    item.put("input_type", inputType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return itemList;
    }

    @Override
    public void onTextChanged(String[] values) {
        calculateSum(values);
    }

    @Override
    public Boolean isSumToTarget() {
        if (isSumToTarget != null) return isSumToTarget;
        isSumToTarget = false;
        // If several inputs are flagged, the last one scanned supplies totalObjectId.
        for (FormItem formItem : ((Form) contentObject).formItems) {
            ContentObject contentObject = reactorSection.getObject(formItem.getItemObjectId());
            if (contentObject instanceof TextInput) {
                TextInput textInput = (TextInput) contentObject;
                if (textInput.getBooleanProperty("isSumToTarget", false)) {
                    isSumToTarget = true;
                    totalObjectId = formItem.getItemObjectId();
                }
            }
        }
        return isSumToTarget;
    }

    @Override
    public Object getAnswer(JSONObject response) {
        AnswerPacket answerPacket = (AnswerPacket) super.getAnswer(response);
        // An answer is appended only when a total input exists and calculateSum has produced a
        // sum.
        if (totalObjectId != null && totalSum != null) {
            // Copies the existing sub-packets into an array one longer; the last slot is filled
            // below.
            AnswerPacket[] newAnsPackets = new AnswerPacket[answerPacket.ansPackets.length + 1];
            for (int i=0; i<newAnsPackets.length; i++) {
                if (i < answerPacket.ansPackets.length){
                    newAnsPackets[i] = (AnswerPacket) answerPacket.ansPackets[i];
                }
            }
            newAnsPackets[answerPacket.ansPackets.length] = new AnswerPacket(
                    reactorSection.getId(), totalObjectId, totalSum);
            // Drops everything up to the first ".", as the base class does for its own
            // sub-packets.
            newAnsPackets[answerPacket.ansPackets.length].answerId =
                    newAnsPackets[answerPacket.ansPackets.length].answerId
                            .substring(newAnsPackets[answerPacket.ansPackets.length].answerId.indexOf(".")+1).trim();
            answerPacket.ansPackets = newAnsPackets;
        }
        return answerPacket;
    }

    @Override
    public String getSubtitle(){
        // Shows an empty total when the form is not in sum-to-target mode.
        return getStyleString("sayui-must-meet-total-txt", "Please fill in the fields for a total of $total")
                .replace("$total", totalStr);
    }

    @Override
    public boolean isDecimalAllowed() {
        // Any value other than -1, including 0, enables decimal input.
        int decimalPlaces = contentObject.getPropertyInt("decimal-places-allowed", -1);

        return !(decimalPlaces == -1);
    }

    @Override
    public boolean shouldHideExtendedFab() {
        // The action button hides when the remaining amount is exactly "0" or when no message is
        // set.
        return "0".equals(remainingStr) || validationErrorString.isEmpty();
    }

    @Override
    public boolean isThousandsSeparatorEnabled() {
        // The thousands separator is on unless the property turns it off.
        return contentObject.getBooleanProperty("thousands_separator", true);
    }
}
