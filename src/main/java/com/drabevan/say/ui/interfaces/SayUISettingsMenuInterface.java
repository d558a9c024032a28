package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * Model of the settings screen: rows that open screens or toggle settings.
 */
public interface SayUISettingsMenuInterface extends SayUIInterface {
    String getTitleText();
    List<JSONObject> getMenuItemList();
    void invokeMenuItem(int index);
}
