package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.interfaces.SayUINotificationCenterInterface;
import com.dorvovik.util.HtmlHelper;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for notification items; unread items are bold and show a badge.
 */
public class SayUINotificationCenterAdapter extends BaseAdapter {

    /*
     * class to boost recycling of cell views.
     */
    private static class ViewHolder {

        private final TextView menuItemTitle;
        private final TextView menuItemDescription;
        private final ImageView menuItemBadge;

        private ViewHolder(TextView menuItemTitle, TextView menuItemDescription, ImageView menuItemBadge) {
            this.menuItemTitle = menuItemTitle;
            this.menuItemDescription = menuItemDescription;
            this.menuItemBadge = menuItemBadge;
        }
    }

    // holds the context
    private final Context context;

    // model providing the colors and handling the notification items
    private final SayUINotificationCenterInterface notificationCenterModel;

    // view controller used to apply the custom font
    private final SayUINotificationCenterViewController viewController;

    // actual list of menu items
    private List<JSONObject> itemList = Collections.emptyList();


    public SayUINotificationCenterAdapter(Context context, List<JSONObject> notifications, SayUINotificationCenterInterface menuModel, SayUINotificationCenterViewController viewController) {
        this.context = context;
        this.notificationCenterModel = menuModel;
        this.viewController = viewController;
        // Called after the model is assigned, because updateItemList uses the model's root
        // activity.
        updateItemList(notifications);
        // validate the currently stored notifications
        LumiCompassLibNotificationList notificationList = LumiCompassLibNotificationList.getInstance();
        // Every time the adapter is built, the currently stored notifications are checked once.
        notificationList.validateCurrentNotifications();
    }

    public void updateItemList(List<JSONObject> notifications) {
        itemList = notifications;
        // notifyDataSetChanged is posted to the UI thread, so this may be called from any thread.
        // The list itself is swapped at once.
        notificationCenterModel.getRootActivity().runOnUiThread(this::notifyDataSetChanged);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TextView menuItemTitle = null;
        TextView menuItemDescription = null;
        ImageView menuItemBadge = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.say_ui_notification_center_menu_item,parent,false);

            // Colors and the badge tint are set only when the row is inflated; recycled rows keep
            // them.
            convertView.setBackgroundColor(notificationCenterModel.getColorForIdentifier("C5"));

            menuItemTitle = (TextView) convertView.findViewById(R.id.notification_center_menuitem_title);
            menuItemTitle.setTextColor(notificationCenterModel.getColorForIdentifier("C3"));
            viewController.setCustomFontForView(context,menuItemTitle);

            menuItemDescription = (TextView) convertView.findViewById(R.id.notification_center_menuitem_description);
            menuItemDescription.setTextColor(notificationCenterModel.getColorForIdentifier("C4"));
            viewController.setCustomFontForView(context,menuItemDescription);

            menuItemBadge = (ImageView) convertView.findViewById(R.id.notification_center_menuitem_badge);
            menuItemBadge.getDrawable().setColorFilter(notificationCenterModel.getColorForIdentifier("C4"), PorterDuff.Mode.MULTIPLY);

            holder = new ViewHolder(menuItemTitle,menuItemDescription,menuItemBadge);
            convertView.setTag(holder);
        } else {
            //if recycle an instance of view, we need get the view to sync the changes.
            holder = (ViewHolder) convertView.getTag();
            menuItemTitle = holder.menuItemTitle;
            menuItemDescription = holder.menuItemDescription;
            menuItemBadge = holder.menuItemBadge;
        }

        final JSONObject item = getItem(position);

        menuItemTitle.setText(item.optString("itemTitle"));
        // HTML in the description is turned into plain text, so any markup formatting is dropped.
        menuItemDescription.setText(HtmlHelper.fromHtml(item.optString("itemDescription"),true).toString());

        // A missing is_read counts as unread. Both branches set typeface and visibility, so a
        // recycled row never keeps the previous item's state.
        if(!item.optBoolean("is_read")){
            menuItemTitle.setTypeface(null, Typeface.BOLD);
            menuItemDescription.setTypeface(null, Typeface.BOLD);
            menuItemBadge.setVisibility(View.VISIBLE);
        }else{
            menuItemTitle.setTypeface(null, Typeface.NORMAL);
            menuItemDescription.setTypeface(null, Typeface.NORMAL);
            menuItemBadge.setVisibility(View.GONE);
        }

        final TextView finalMenuItemTitle = menuItemTitle;
        final TextView finalMenuItemDescription = menuItemDescription;
        final ImageView finalMenuItemBadge = menuItemBadge;
        convertView.setOnClickListener(v -> {
            // show the item as read and hide the badge
            finalMenuItemTitle.setTypeface(null, Typeface.NORMAL);
            finalMenuItemDescription.setTypeface(null, Typeface.NORMAL);
            finalMenuItemBadge.setVisibility(View.GONE);

            notificationCenterModel.invokeNotificationItem(item);
        });

        return convertView;
    }
}
