package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * Menu shown inside a survey; each row invokes its item's target.
 */
public interface SayUISurveyMenuInterface extends SayUIQuestionInterface {

    /**
     * Rows as JSON objects: an optional "inline" title row, then "menuitem" rows with
     * "itemTitle", "itemImage" and "itemTarget".
     */
    List<JSONObject> getMenuItemList();

    /**
     * The index is the row position in getMenuItemList.
     */
    void invokeMenuItem(int index);
}
