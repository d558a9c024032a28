package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIProfileMenuAdapter;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIProfileMenuInterface;

/**
 * Profile screen: the respondent's data as rows of title and value under a title bar.
 */
public class SayUIProfileMenuViewController extends SayUIViewController {

    private final SayUIProfileMenuInterface profileMenuModel;
    private SayUIProfileMenuAdapter menuAdapter;

    public SayUIProfileMenuViewController(Context context, SayUIProfileMenuInterface model) {
        super(context);
        profileMenuModel = model;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return profileMenuModel;
    }

    private void initViews(Context context) {
        rootView = new RelativeLayout(context);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(profileMenuModel.getColorForIdentifier("C5"));
        LayoutInflater.from(context).inflate(R.layout.say_ui_menu_list_layout, rootView);

        LinearLayout topToolbarContainer = rootView.findViewById(R.id.top_toolbar_container);
        topToolbarContainer.addView(getTopTitleBar(context, profileMenuModel.getTitleText(context), null));

        ListView menuListView = rootView.findViewById(R.id.menu_list_view);
        menuListView.setDivider(new ColorDrawable(profileMenuModel.getColorForIdentifier("C6")));
        menuListView.setDividerHeight(getDpInPx(context, 1));
        applyEdgeToEdgeOnBottomView(menuListView);

        menuAdapter = new SayUIProfileMenuAdapter(context, profileMenuModel.getMenuItemList(), profileMenuModel, this);
        menuListView.setAdapter(menuAdapter);
    }

    /**
     * The respondent data may have changed while another screen was on top.
     */
    @Override
    public void viewWillAppear() {
        menuAdapter.updateItemList(profileMenuModel.getMenuItemList());
    }
}
