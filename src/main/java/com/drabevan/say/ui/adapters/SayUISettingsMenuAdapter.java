/*
 * Supplies the rows of the settings menu from JSON items, each with a title, a description and an
 * accessory image that shows an on or off state, a chevron, or nothing. getView picks the
 * accessory by testing, in order, an itemID containing settings_gps or settings_notification
 * (state read from LumiCompassLibPlugin), an itemCheckboxProperty key (state read from persistent
 * storage, with the app config as the wifi-only default), then a non-empty itemTarget. A click
 * hands the position to the settings model and then reloads the list from it, so the rebound rows
 * show the changed state.
 */
package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUISettingsMenuViewController;
import com.drabevan.say.ui.interfaces.SayUISettingsMenuInterface;
import com.dorvovik.Re4ctorApplication;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SayUISettingsMenuAdapter extends BaseAdapter {

    /*
     * class to boost recycling of cell views.
     */
    private static class ViewHolder {

        public final TextView menuItemTitle;
        public final ImageView menuIconAccessoryView;
        public final TextView menuItemDescription;
        public ViewHolder(TextView menuItemTitle, ImageView menuIconAccessoryView, TextView menuItemDescription) {
            this.menuItemTitle = menuItemTitle;
            this.menuItemDescription = menuItemDescription;
            this.menuIconAccessoryView = menuIconAccessoryView;
        }
    }

    // holds the context
    private final Context context;

    // model providing the colors and handling the settings menu items
    private final SayUISettingsMenuInterface settingsMenuModel;

    // view controller used to apply the custom font
    private final SayUISettingsMenuViewController viewController;

    // actual list of menu items
    private List<JSONObject> itemList = Collections.emptyList();

    /*
     * constructor
     */
    public SayUISettingsMenuAdapter(Context context, List<JSONObject> items, SayUISettingsMenuInterface settingsMenuModel, SayUISettingsMenuViewController viewController) {
        this.context = context;
        this.settingsMenuModel = settingsMenuModel;
        this.viewController = viewController;
        updateItemList(items);
    }

    public void updateItemList(List<JSONObject> items) {
        // Keeps the caller's list rather than a copy and notifies observers; onClick also calls
        // this with the model's fresh list.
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
        ImageView menuIconAccessoryView =null;

        final int menuType = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.say_ui_settings_menu_item,parent,false);

            menuItemTitle = (TextView) convertView.findViewById(R.id.settingsMenuItemTitle);
            // Text colors are set only at inflation; recycled rows keep the colors they were
            // created with.
            menuItemTitle.setTextColor(settingsMenuModel.getColorForIdentifier("C3"));
            viewController.setCustomFontForView(context,menuItemTitle);

            menuItemDescription = (TextView) convertView.findViewById(R.id.settingsMenuItemDescription);
            menuItemDescription.setTextColor(settingsMenuModel.getColorForIdentifier("C4"));
            viewController.setCustomFontForView(context,menuItemDescription);

            menuIconAccessoryView = (ImageView) convertView.findViewById(R.id.settingsMenuAccessoryView);
            // The layout's default accessory drawable is tinted and hidden; a branch below shows
            // it only when the item needs it.
            menuIconAccessoryView.getDrawable().setColorFilter(settingsMenuModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);
            menuIconAccessoryView.setVisibility(View.GONE);

            holder = new ViewHolder(menuItemTitle,menuIconAccessoryView,menuItemDescription);
            convertView.setTag(holder);

        } else {
            //if recycle an instance of view, we need get the view to sync the changes.
            holder = (ViewHolder) convertView.getTag();
            menuItemTitle = holder.menuItemTitle;
            viewController.setCustomFontForView(context,menuItemTitle);
            menuItemDescription = holder.menuItemDescription;
            viewController.setCustomFontForView(context,menuItemDescription);
            menuIconAccessoryView = holder.menuIconAccessoryView;
        }

        final JSONObject item = getItem(position);

        menuItemTitle.setText(item.optString("itemTitle"));

        menuItemDescription.setText(item.optString("itemDescription"));

        // optString returns an empty string for a missing key, so an item without itemID or
        // itemTarget skips those branches.
        final String itemId = item.optString("itemID");
        String chevronTarget = item.optString("itemTarget");
        // With null as the fallback, a missing key gives null and an empty value gives "", and
        // both skip the checkbox branch below.
        String checkPropertyKey = item.optString("itemCheckboxProperty",null);
        // indexOf matches anywhere in the id, and the gps test runs first, so an id containing
        // both names is treated as gps.
        if(itemId.indexOf("settings_gps")!=-1){

            Integer gps_accepted = LumiCompassLibPlugin.getData("gps_accepted");
            // Either accepted value shows the on image; any other value shows off.
            if(gps_accepted == LumiCompassLibPlugin.ACCEPTED_YES || gps_accepted == LumiCompassLibPlugin.ACCEPTED_YES_PENDING){
                // Replacing the drawable drops the tint set at inflation, which is why each branch
                // reapplies it after choosing the image.
                menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
            }else{
                menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
            }
            // set color
            menuIconAccessoryView.getDrawable().setColorFilter(settingsMenuModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);

            menuIconAccessoryView.setVisibility(View.VISIBLE);
        }
        else if(itemId.indexOf("settings_notification")!=-1){
            Integer notification_accepted = LumiCompassLibPlugin.getData("notification_accepted");
            if(notification_accepted == LumiCompassLibPlugin.ACCEPTED_YES || notification_accepted == LumiCompassLibPlugin.ACCEPTED_YES_PENDING){
                menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
            }else{
                menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
            }
            // set color
            menuIconAccessoryView.getDrawable().setColorFilter(settingsMenuModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);

            menuIconAccessoryView.setVisibility(View.VISIBLE);
        }
        else if(checkPropertyKey!=null && !checkPropertyKey.equals("")){
            // The property is read on every bind, so the image follows the stored value after a
            // click reloads the list.
            String property = Re4ctorApplication.currentApp
                    .getStorageManager().getPersistentProperty(checkPropertyKey);
            if (property == null) {
                // With no stored value, wifi-only falls back to the config's wifiOnlyEnabled flag
                // and every other key shows off.
                if(checkPropertyKey.equals("wifi-only")){
                    if(Re4ctorApplication.currentApp
                            .getRe4ctorConfig().wifiOnlyEnabled){
                        menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    }
                    else{
                        menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                    }
                }
                else {
                    menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                }
            }
            else if ("1".equals(property)) {
                // Only the exact string "1" counts as on; for example "0" or "true" shows off.
                menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
            }
            else {
                menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
            }
            // set color
            menuIconAccessoryView.getDrawable().setColorFilter(settingsMenuModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);

            menuIconAccessoryView.setVisibility(View.VISIBLE);
        }
        else if(!chevronTarget.equals("")){
            // Items with a target but no switch state get a chevron.
            menuIconAccessoryView.setImageDrawable(context.getResources().getDrawable(R.drawable.chevron_small_right));
            menuIconAccessoryView.getDrawable().setColorFilter(settingsMenuModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);
            menuIconAccessoryView.setVisibility(View.VISIBLE);
        }else{
            // Hiding is needed because a recycled row may still show the accessory from its
            // previous item.
            menuIconAccessoryView.setVisibility(View.GONE);
        }

        convertView.setBackgroundColor(settingsMenuModel.getColorForIdentifier("C5"));

        // A new listener is set on each bind so the recycled row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model receives the position, so it must index the same list that
                // getMenuItemList returns.
                settingsMenuModel.invokeMenuItem(position);
                // refresh the items list so changed states ( gps, notification, etc ) are shown
                updateItemList(settingsMenuModel.getMenuItemList());
            }
        });
        return convertView;
    }
}
