package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.helpers.SurveyItemSetupHelper;
import com.drabevan.say.ui.interfaces.SayUILandingPageInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.drabevan.say.ui.viewholders.NoActivitiesViewHolder;
import com.drabevan.say.ui.viewholders.SurveyViewHolder;

import java.util.List;

import org.json.JSONObject;

/**
 * Survey cards of the landing page in a grid of several columns, and the "no activities" row when
 * the list is empty.
 */
public class SayUILandingPageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SayUILandingPageInterface {

    protected static final int VIEW_TYPE_SURVEY_ITEM = 0;
    protected static final int VIEW_TYPE_PLACEHOLDER = 1;

    protected final Context context;
    protected final SayUISurveyListInterface landingPageModel;
    protected final SayUIViewController viewController;
    protected List<JSONObject> surveyList;

    public SayUILandingPageRecyclerAdapter(Context context, List<JSONObject> surveyList, SayUISurveyListInterface landingPageModel, SayUIViewController viewController) {
        this.context = context;
        this.surveyList = surveyList;
        this.landingPageModel = landingPageModel;
        this.viewController = viewController;
    }

    @Override
    public void updateSurveyList(List<JSONObject> surveyList) {
        this.surveyList = surveyList;
    }

    /**
     * An index past the end is ignored.
     */
    @Override
    public void updateSurveyListIndex(int index, JSONObject item) {
        if (index >= surveyList.size()) {
            return;
        }
        surveyList.set(index, item);
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return surveyList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (surveyList.get(position).optString("type").equals("placeholder")) {
            return VIEW_TYPE_PLACEHOLDER;
        }
        return VIEW_TYPE_SURVEY_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_TYPE_PLACEHOLDER) {
            View view = inflater.inflate(R.layout.say_ui_no_activities, parent, false);
            // The empty-list row spans all columns.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(view.getLayoutParams());
            params.setFullSpan(true);
            view.setLayoutParams(params);
            return new NoActivitiesViewHolder(view);
        }
        View view = inflater.inflate(R.layout.say_ui_survey_card_item, parent, false);
        return new SurveyViewHolder(view, viewController, landingPageModel, context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject item = surveyList.get(position);
        if (holder instanceof NoActivitiesViewHolder) {
            bindPlaceholder((NoActivitiesViewHolder) holder);
        } else if (holder instanceof SurveyViewHolder) {
            SurveyViewHolder surveyHolder = (SurveyViewHolder) holder;
            surveyHolder.getSurveyCard().setCardBackgroundColor(landingPageModel.getColorForIdentifier("C5"));
            surveyHolder.getSurveyTitle().setTextColor(landingPageModel.getColorForIdentifier("C3"));
            surveyHolder.getSurveyCardIconHolder().setBackgroundColor(landingPageModel.getColorForIdentifier("C1"));
            SurveyItemSetupHelper.setupCommonParts(surveyHolder, item, landingPageModel, context);
            surveyHolder.itemView.setOnClickListener(surveyHolder.getClickListener());
        }
    }

    private void bindPlaceholder(NoActivitiesViewHolder holder) {
        holder.itemView.setBackgroundColor(landingPageModel.getColorForIdentifier("C10"));
        String noActivitiesText = "No activities available" + System.getProperty("line.separator") + "Pull down to refresh";
        String text = landingPageModel.getStyleString("sayui-no-activities-txt", noActivitiesText);
        holder.getNoActivitiesTextView().setText(landingPageModel.getCompiledText(text));
        holder.getNoActivitiesTextView().setTextColor(landingPageModel.getColorForIdentifier("C2"));
        viewController.setCustomFontForView(context, holder.getNoActivitiesTextView());
        holder.getNoActivitiesArrow().setColorFilter(landingPageModel.getColorForIdentifier("C2"), PorterDuff.Mode.MULTIPLY);
    }
}
