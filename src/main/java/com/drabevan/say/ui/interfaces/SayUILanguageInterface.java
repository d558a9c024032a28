package com.drabevan.say.ui.interfaces;

import android.view.View;

import com.drabevan.say.ui.items.SayUITopTitlebar;

import java.util.List;

import org.json.JSONObject;

/**
 * Language picker: one choice at a time, confirmed with the OK button of the top title bar.
 */
public interface SayUILanguageInterface extends SayUIInterface {

    String getTitleText();

    /**
     * Rows with "id" and "itemLabel".
     */
    List<JSONObject> getItemList();
    boolean onItemSelected(String itemId);
    boolean getCheckedState(String itemId);
    void setInitialValue();

    View.OnClickListener getOkButtonListener();
    void setTopTitleBar(SayUITopTitlebar topTitlebar);
}
