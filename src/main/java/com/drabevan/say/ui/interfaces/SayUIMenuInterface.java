/*
 * Menu data and actions: the list of menu items as JSON objects, the notification center,
 * terms-and-conditions handling, and a ReactorSection.
 */
package com.drabevan.say.ui.interfaces;

import com.dorvovik.ReactorSection;

import java.util.List;

import org.json.JSONObject;

public interface SayUIMenuInterface extends SayUIInterface {
    void openNotificationCenter();

    List<JSONObject> getMenuItemList();
    void openTermsAndConditions();
    boolean hasTermsAndConditionsChanged();

    ReactorSection getReactorSection();
}
