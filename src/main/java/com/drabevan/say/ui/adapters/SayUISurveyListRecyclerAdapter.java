package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.drabevan.say.ui.viewholders.SurveySectionViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * The landing page's survey list in one column, where the model's "sectionheader" items group
 * the surveys (high priority, in progress, reminders, new, my projects, folders).
 */
public class SayUISurveyListRecyclerAdapter extends SayUILandingPageRecyclerAdapter {

    private static final int VIEW_TYPE_SECTION_HEADER = 2;

    public SayUISurveyListRecyclerAdapter(Context context, List<JSONObject> surveyList, SayUISurveyListInterface landingPageModel, SayUIViewController viewController) {
        super(context, surveyList, landingPageModel, viewController);
    }

    @Override
    public int getItemViewType(int position) {
        if (surveyList.get(position).optString("type").equals("sectionheader")) {
            return VIEW_TYPE_SECTION_HEADER;
        }
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SECTION_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.say_ui_survey_section_header, parent, false);
            return new SurveySectionViewHolder(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SurveySectionViewHolder) {
            SurveySectionViewHolder sectionHolder = (SurveySectionViewHolder) holder;
            sectionHolder.getSectionHeaderCard().setCardBackgroundColor(landingPageModel.getColorForIdentifier("C10"));
            sectionHolder.getSurveySectionHeaderLayout().setBackgroundColor(landingPageModel.getColorForIdentifier("C10"));
            sectionHolder.getSectionHeaderText().setText(surveyList.get(position).optString("text"));
            sectionHolder.getSectionHeaderText().setTextColor(landingPageModel.getColorForIdentifier("C3"));
            viewController.setCustomFontForView(context, sectionHolder.getSectionHeaderText());
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
