package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUILanguageInterface;
import com.drabevan.say.ui.items.SayUITopTitlebar;

import java.util.List;

import org.json.JSONObject;

/**
 * Language picker: a list of languages of which one is checked. Picking another one shows the
 * title bar's OK button, which sends the choice.
 */
public class SayUILanguageViewController extends SayUIViewController {

    private final SayUILanguageInterface languageModel;

    public SayUILanguageViewController(Context context, SayUILanguageInterface languageModel) {
        super(context);
        this.languageModel = languageModel;
        initViews(context);
    }

    @Override
    public SayUIInterface getModel() {
        return languageModel;
    }

    private void initViews(Context context) {
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.say_ui_language_layout, null);
        rootView.setBackgroundColor(languageModel.getColorForIdentifier("C5"));

        SayUITopTitlebar topTitleBar = getTopTitleBar(context, languageModel.getTitleText(), languageModel.getOkButtonListener());
        ((LinearLayout) rootView.findViewById(R.id.top_toolbar_container)).addView(topTitleBar);
        languageModel.setTopTitleBar(topTitleBar);

        List<JSONObject> items = languageModel.getItemList();
        ListView listView = rootView.findViewById(R.id.language_list);
        LanguageAdapter adapter = new LanguageAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            languageModel.onItemSelected(items.get(position).optString("id"));
            adapter.notifyDataSetChanged();
        });
    }

    private class LanguageAdapter extends BaseAdapter {
        private final Context context;
        private final List<JSONObject> items;

        LanguageAdapter(Context context, List<JSONObject> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The checked language is drawn in the theme's accent colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.say_ui_language_item, parent, false);
            JSONObject item = getItem(position);
            boolean checked = languageModel.getCheckedState(item.optString("id"));

            TextView labelView = itemView.findViewById(R.id.language_item_label);
            labelView.setText(languageModel.getCompiledText(item.optString("itemLabel")));
            labelView.setTextColor(languageModel.getColorForIdentifier(checked ? "C5" : "C9"));
            setCustomFontForView(context, labelView);
            itemView.setBackgroundColor(languageModel.getColorForIdentifier(checked ? "C7" : "C5"));
            return itemView;
        }
    }
}
