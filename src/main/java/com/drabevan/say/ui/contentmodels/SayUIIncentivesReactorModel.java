package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIIncentivesInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model for the incentives screen. The transactions are the ones the GPM plugin keeps, asked for
 * through the "getGpmIncentives" hook; the total is the sum of their points.
 */
public class SayUIIncentivesReactorModel extends SayUIReactorModel implements SayUIIncentivesInterface, SayUIReactorInterface {

    public SayUIIncentivesReactorModel(ContentObject contentObject, ReactorSection reactorSection) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public String getTitleText() {
        if (contentObject instanceof DisplayableObject) {
            return reactorSection.getCompiledText(((DisplayableObject) contentObject).objectTitle).toString();
        }
        return "";
    }

    /**
     * Empty when no plugin answers the hook.
     */
    @Override
    public JSONArray getItemList() {
        Map<String, Object> args = new HashMap<>();
        reactorSection.getReactorController().getHookManager().throwHook("getGpmIncentives", args);
        Object value = args.get("value");
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    /**
     * Points that are not a number count as none; "12.50" and "7.5" give "20".
     */
    @Override
    public String getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        JSONArray items = getItemList();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                total = total.add(new BigDecimal(item.optString("pointsAllocated").trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return total.stripTrailingZeros().toPlainString();
    }
}
