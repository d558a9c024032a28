package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyMenuInterface;

import java.util.List;

import org.json.JSONObject;

/**
 * Menu inside a survey: a list whose rows invoke their item's target. The question title is the
 * first row when the menu has one. The menu takes no answer, so there is no next button.
 */
public class SayUISurveyMenuViewController extends SayUIViewController {

    private final SayUISurveyMenuInterface surveyMenuModel;
    private List<JSONObject> menuItems;

    public SayUISurveyMenuViewController(Context context, SayUISurveyMenuInterface surveyMenuModel) {
        super(context);
        this.surveyMenuModel = surveyMenuModel;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return surveyMenuModel;
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);
        navigationContainer.getFabNextButton().setVisibility(View.GONE);

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_survey_menu_layout, null);
        ((ViewGroup) rootView.findViewById(R.id.navigation_container_view)).addView(contentView);

        menuItems = surveyMenuModel.getMenuItemList();
        ListView listView = rootView.findViewById(R.id.survey_menu_list);
        listView.setBackgroundColor(surveyMenuModel.getColorForIdentifier("C5"));
        listView.setAdapter(new SurveyMenuAdapter(context));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (!"inline".equals(menuItems.get(position).optString("type"))) {
                surveyMenuModel.invokeMenuItem(position);
            }
        });
    }

    private class SurveyMenuAdapter extends BaseAdapter {
        private final Context context;

        SurveyMenuAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return "inline".equals(getItem(position).optString("type")) ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                TextView titleView = getQuestionTextView(context, surveyMenuModel.getHtmlQuestionText(), surveyMenuModel.getColorForIdentifier("C2"));
                int padding = getDpInPx(context, 20);
                titleView.setPadding(padding, padding, padding, padding);
                titleView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return titleView;
            }

            View itemView = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.say_ui_survey_menu_item, parent, false);
            JSONObject item = getItem(position);

            TextView titleView = itemView.findViewById(R.id.survey_menu_item_title);
            titleView.setText((CharSequence) item.opt("itemTitle"));
            titleView.setTextColor(surveyMenuModel.getColorForIdentifier("C9"));
            setCustomFontForView(context, titleView);

            ImageView imageView = itemView.findViewById(R.id.survey_menu_item_image);
            Object image = item.opt("itemImage");
            if (image instanceof Drawable) {
                imageView.setImageDrawable((Drawable) image);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            return itemView;
        }
    }
}
