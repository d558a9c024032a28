package com.drabevan.say.ui.items;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The action buttons of a question, read from its JSON: a dialog title ("label") and the buttons
 * ("buttons"), each with an "id" sent as the action answer and a "label".
 */
public class SayUIActionButton {
    private final String label;
    private final List<JSONObject> actionButtons = new ArrayList<>();

    public SayUIActionButton(JSONObject json) {
        label = json.optString("label");
        JSONArray buttons = json.optJSONArray("buttons");
        if (buttons != null) {
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject button = buttons.optJSONObject(i);
                if (button != null) {
                    actionButtons.add(button);
                }
            }
        }
    }

    public String getLabel() {
        return label;
    }

    public List<JSONObject> getActionButtons() {
        return actionButtons;
    }
}
