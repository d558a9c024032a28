package com.drabevan.say.ui.interfaces;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

/**
 * Model of the profile screen: rows of the respondent's data.
 */
public interface SayUIProfileMenuInterface extends SayUIInterface {
    String getTitleText(Context context);
    List<JSONObject> getMenuItemList();
    void invokeMenuItem(int index);
}
