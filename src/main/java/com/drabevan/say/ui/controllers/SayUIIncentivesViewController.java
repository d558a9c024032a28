/*
 * Builds a full-screen incentives summary: a RelativeLayout painted with the model's C5 color
 * receives the inflated incentives layout, whose total card, list title and list are then styled
 * and filled from the model. The total text comes from a style template with its $total
 * placeholder replaced, the list shows the model's item list with vertical dividers, and a top
 * title bar is appended last. All of this happens once, from the constructor.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIIncentivesAdapter;
import com.drabevan.say.ui.interfaces.SayUIIncentivesInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;

/**
 * Controller for the incentives view.
 */
public class SayUIIncentivesViewController extends SayUIViewController {

    private final SayUIIncentivesInterface incentivesModel;

    public SayUIIncentivesViewController(Context cont, SayUIIncentivesInterface model) {
        super(cont);
        incentivesModel = model;
        // Views are built during construction, so the model must already hold its colors, texts,
        // total and item list.
        initViews(cont);
    }

    @Override
    public SayUIInterface getModel() { return incentivesModel; }

    private void initViews(Context cont) {
        // Container for all incentive views
        rootView = new RelativeLayout(cont);
        ViewGroup.LayoutParams root_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(root_params);
        rootView.setBackgroundColor(incentivesModel.getColorForIdentifier("C5"));

        // Add incentives layout
        LayoutInflater inflater = LayoutInflater.from(cont);
        // Passing rootView as the parent attaches the inflated views to it, which is what lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.say_ui_incentives_layout,rootView);

        // Set up incentive total card
        MaterialCardView incentive_total_card = rootView.findViewById(R.id.incentive_total_card);
        incentive_total_card.setCardBackgroundColor(incentivesModel.getColorForIdentifier("C5"));
        incentive_total_card.setStrokeColor(incentivesModel.getColorForIdentifier("C3"));
        TextView incentive_total_card_title = rootView.findViewById(R.id.incentive_total_card_title);
        incentive_total_card_title.setTextColor(incentivesModel.getColorForIdentifier("C3"));
        // Example: with the default template and a total of "25", the title reads "Incentive
        // total: 25"; a template without $total is shown unchanged.
        String total_txt = incentivesModel.getStyleString("sayui-incentives-total-txt", "Incentive total: $total")
                .replace("$total", incentivesModel.getTotal());
        incentive_total_card_title.setText(total_txt);

        // Set up latest transactions list title
        TextView incentivesListTitle = rootView.findViewById(R.id.incentives_list_title);
        incentivesListTitle.setTextColor(incentivesModel.getColorForIdentifier("C3"));
        incentivesListTitle.setText(incentivesModel.getStyleString("sayui-incentives-latest-txt", "Latest transactions:"));

        // Initialize and add the incentives list to the container
        RecyclerView recyclerView = rootView.findViewById(R.id.incentives_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(cont));
        // The adapter receives the model together with the item list fetched once here.
        recyclerView.setAdapter(new SayUIIncentivesAdapter(incentivesModel, incentivesModel.getItemList()));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Add top toolbar
        LinearLayout top_toolbar_container = rootView.findViewById(R.id.top_toolbar_container);
        View topToolbar = getTopTitleBar(cont, null, null);
        top_toolbar_container.addView(topToolbar);
    }
}
