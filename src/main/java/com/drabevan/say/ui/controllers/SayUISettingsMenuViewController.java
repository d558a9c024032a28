package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUISettingsMenuAdapter;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUISettingsMenuInterface;

/**
 * Settings screen: rows that open other screens or switch a setting on and off; the adapter
 * handles the taps.
 */
public class SayUISettingsMenuViewController extends SayUIViewController {

    private final SayUISettingsMenuInterface settingsMenuModel;
    private SayUISettingsMenuAdapter menuAdapter;

    public SayUISettingsMenuViewController(Context context, SayUISettingsMenuInterface model) {
        super(context);
        settingsMenuModel = model;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return settingsMenuModel;
    }

    private void initViews(Context context) {
        rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(settingsMenuModel.getColorForIdentifier("C5"));
        LayoutInflater.from(context).inflate(R.layout.say_ui_menu_list_layout, rootView);

        LinearLayout topToolbarContainer = rootView.findViewById(R.id.top_toolbar_container);
        topToolbarContainer.addView(getTopTitleBar(context, settingsMenuModel.getTitleText(), null));

        ListView menuListView = rootView.findViewById(R.id.menu_list_view);
        menuListView.setDivider(new ColorDrawable(settingsMenuModel.getColorForIdentifier("C6")));
        menuListView.setDividerHeight(getDpInPx(context, 1));
        applyEdgeToEdgeOnBottomView(menuListView);

        menuAdapter = new SayUISettingsMenuAdapter(context, settingsMenuModel.getMenuItemList(), settingsMenuModel, this);
        menuListView.setAdapter(menuAdapter);
    }

    /**
     * A setting may have been changed on a screen the row opened.
     */
    @Override
    public void viewWillAppear() {
        menuAdapter.updateItemList(settingsMenuModel.getMenuItemList());
    }
}
