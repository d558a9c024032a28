/*
 * Supplies the rows of the profile menu, each showing an item's itemTitle and itemDescription from
 * a list of JSON objects. A row view is inflated once and then recycled through a holder kept in
 * its tag; text colors are set only at inflation, while fonts, texts and the background color are
 * applied on every bind. updateItemList swaps the list and notifies the list view.
 */
package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIProfileMenuViewController;
import com.drabevan.say.ui.interfaces.SayUIProfileMenuInterface;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SayUIProfileMenuAdapter extends BaseAdapter {

    /*
     * class to boost recycling of menu views.
     */
    private static class ViewHolder {

        public final TextView menuItemTitle;
        public final TextView menuItemDescription;

        public ViewHolder(TextView menuItemTitle, TextView menuItemDescription) {
            this.menuItemTitle = menuItemTitle;
            this.menuItemDescription = menuItemDescription;
        }
    }

    // holds the context
    private final Context context;

    // model providing the colors of the profile menu
    private final SayUIProfileMenuInterface profileMenuModel;

    // view controller used to apply the custom font
    private final SayUIProfileMenuViewController viewController;

    // actual list of menu items
    private List<JSONObject> itemList = Collections.emptyList();

    /*
     * constructor
     */
    public SayUIProfileMenuAdapter(Context context, List<JSONObject> items, SayUIProfileMenuInterface profileMenuModel, SayUIProfileMenuViewController viewController) {
        // The model and view controller are assigned before updateItemList runs, so it may rely on
        // them.
        this.context = context;
        this.profileMenuModel = profileMenuModel;
        this.viewController = viewController;
        updateItemList(items);
    }

    public void updateItemList(List<JSONObject> items) {
        // Keeps the caller's list rather than a copy; a null list makes getCount throw.
        itemList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TextView menuItemTitle = null;
        TextView menuItemDescription = null;

        final int menuType = getItemViewType(position);
        final JSONObject item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.say_ui_profile_menu_item,parent,false);

            menuItemTitle = (TextView) convertView.findViewById(R.id.profile_menuitem_title);
            // Colors from the model are applied only when a row is inflated, so recycled rows keep
            // the colors they were created with.
            menuItemTitle.setTextColor(profileMenuModel.getColorForIdentifier("C3"));
            viewController.setCustomFontForView(context,menuItemTitle);

            menuItemDescription = (TextView) convertView.findViewById(R.id.profile_menuitem_description);
            menuItemDescription.setTextColor(profileMenuModel.getColorForIdentifier("C4"));
            viewController.setCustomFontForView(context,menuItemDescription);

            holder = new ViewHolder(menuItemTitle,menuItemDescription);
            convertView.setTag(holder);
        } else {
            //if recycle an instance of view, we need get the view to sync the changes.
            holder = (ViewHolder) convertView.getTag();
            menuItemTitle = holder.menuItemTitle;
            viewController.setCustomFontForView(context,menuItemTitle);
            menuItemDescription = holder.menuItemDescription;
            viewController.setCustomFontForView(context,menuItemDescription);
        }

        // optString yields an empty string for a missing key, so such a row shows blank text
        // rather than failing.
        menuItemTitle.setText(item.optString("itemTitle"));
        menuItemDescription.setText(item.optString("itemDescription"));
        // Unlike the text colors, the background is read from the model on every bind.
        convertView.setBackgroundColor(profileMenuModel.getColorForIdentifier("C5"));

        return convertView;
    }

}
