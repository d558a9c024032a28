/*
 * Supplies an incentive total, a title and a JSON array of items.
 */
package com.drabevan.say.ui.interfaces;

import org.json.JSONArray;

public interface SayUIIncentivesInterface extends SayUIInterface {
    String getTotal();
    String getTitleText();

    JSONArray getItemList();
}
