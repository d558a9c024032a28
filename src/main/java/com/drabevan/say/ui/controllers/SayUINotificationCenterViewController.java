/*
 * Shows notifications in a ListView whose title bar holds two toggle buttons for unarchived and
 * archived items. showingArchived records the current choice. Each click restyles both buttons,
 * adds or removes the "Archived" header row, and reloads the list from the model through
 * updateNotificationCenterList. The adapter receives the model and this controller. On Android 13
 * or later, appearing requests permission to post notifications if it is not granted.
 */
package com.drabevan.say.ui.controllers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUINotificationCenterAdapter;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUINotificationCenterInterface;

public class SayUINotificationCenterViewController extends SayUIViewController {

    /**
     * Request code passed with the notification permission request, so its result can be told
     * apart in the activity's permission callback.
     */
    private static final int PERMISSION_POST_NOTIFICATIONS_REQUEST_CODE = 111;

    private ListView menuListView = null;
    private View notificationCenterHeader;
    private ImageButton unarchivedNotificationsButton, archivedNotificationsButton;
    /**
     * false shows unarchived items, true archived ones; updateNotificationCenterList reads it to
     * choose the list.
     */
    private boolean showingArchived;
    private SayUINotificationCenterAdapter menuAdapter = null;



    public SayUINotificationCenterViewController(Context context, SayUINotificationCenterInterface model) {
        super(context);
        notificationCenterModel = model;
        // The model field must be set before initViews, which reads colors, strings and items from
        // it.
        initViews(context);
    }

    private final SayUINotificationCenterInterface notificationCenterModel;

    @Override
    public SayUIInterface getModel() {
        return notificationCenterModel;
    }



    /**
     * Initializes the view, by inflating the view and setting the data.
     * :param:context The context of the view
     */
    private final void initViews(Context context ) {
        // Initiliaze the view
        rootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        rootView.setBackgroundColor(notificationCenterModel.getColorForIdentifier("C5"));

        // Inflate the view and add it to root view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with rootView as parent attaches the layout to it, so the returned view is
        // rootView and the lookups below search the whole tree.
        View menuView = inflater.inflate(R.layout.say_ui_notification_center, rootView);

        menuListView = menuView.findViewById(R.id.notification_center_list);

        applyEdgeToEdgeOnBottomView(menuListView);

        LayoutInflater headerInflater = LayoutInflater.from(context);
        // Inflated with the list as parent only for layout params and not attached. It is added as
        // a header only while archived items are shown.
        notificationCenterHeader = headerInflater.inflate(R.layout.say_ui_notifications_header, menuListView, false);
        notificationCenterHeader.setBackgroundColor(notificationCenterModel.getColorForIdentifier("C8"));
        TextView headerText = notificationCenterHeader.findViewById(R.id.notification_center_header_txt);
        headerText.setText(notificationCenterModel.getStyleString("sayui-archived-txt", "Archived"));
        headerText.setTextColor(notificationCenterModel.getColorForIdentifier("C5"));

        Drawable dividerDrawable = new ColorDrawable(notificationCenterModel.getColorForIdentifier("C6"));
        menuListView.setDivider(dividerDrawable);
        int pixels_size = getDpInPx(context, 1);
        menuListView.setDividerHeight(pixels_size);

        // Starts with the unarchived list, matching the initial showingArchived value of false.
        menuAdapter = new SayUINotificationCenterAdapter(context, notificationCenterModel.getItemList(false), notificationCenterModel, this);
        menuListView.setAdapter(menuAdapter);

        LinearLayout topToolbarContainer = rootView.findViewById(R.id.top_toolbar_container);
        // The archive buttons and title ids belong to the title bar, so they can be found only
        // after it is added here. The title is hidden and the button container shown in its place.
        topToolbarContainer.addView(getTopTitleBar(context,null,null));

        View topTitleBarTitle = rootView.findViewById(R.id.top_title_bar_title);
        topTitleBarTitle.setVisibility(View.GONE);

        View topTitleBarArchiveButtonContainer = rootView.findViewById(R.id.top_title_bar_archive_buttons_container);
        topTitleBarArchiveButtonContainer.setVisibility(View.VISIBLE);

        unarchivedNotificationsButton = rootView.findViewById(R.id.top_title_bar_unarchived);
        archivedNotificationsButton = rootView.findViewById(R.id.top_title_bar_archived);

        // Initial styling marks unarchived as active. The active button gets a C8 icon, and the
        // inactive one gets a C6 icon on a solid background filled with C8.
        unarchivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C8"));
        archivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C6"));

        archivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_solid);

        setSolidButtonBackgroundColor(archivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));
        setButtonStrokeColor(unarchivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));
        setButtonStrokeColor(archivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));


        showingArchived = false;

        unarchivedNotificationsButton.setOnClickListener(v -> {
            archivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C6"));
            archivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_solid);
            setSolidButtonBackgroundColor(archivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));

            unarchivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C8"));
            unarchivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_border);

            showingArchived = false;

            // The header count check keeps removal to when the header is present; this class adds
            // no other header.
            if(menuListView.getHeaderViewsCount() == 1) {
                menuListView.removeHeaderView(notificationCenterHeader);
            }

            updateNotificationCenterList();
        });

        archivedNotificationsButton.setOnClickListener(v -> {

            archivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C8"));
            archivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_border);

            unarchivedNotificationsButton.setColorFilter(notificationCenterModel.getColorForIdentifier("C6"));
            unarchivedNotificationsButton.setBackgroundResource(R.drawable.archive_button_solid);
            setSolidButtonBackgroundColor(unarchivedNotificationsButton, notificationCenterModel.getColorForIdentifier("C8"));

            showingArchived = true;

            // Adds the header only if none is present, so repeated clicks do not stack it.
            if(menuListView.getHeaderViewsCount() == 0) {
                menuListView.addHeaderView(notificationCenterHeader);
            }

            updateNotificationCenterList();
        });
    }

    /**
     * Recolors the fill only when the background is a GradientDrawable; other backgrounds are left
     * unchanged.
     */
    private void setSolidButtonBackgroundColor(ImageButton button, int color) {
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(color);
        }
    }

    private void setButtonStrokeColor(ImageButton button, int color) {
        Drawable background = button.getBackground();
        if (background instanceof GradientDrawable) {

            GradientDrawable gradientDrawable = (GradientDrawable) background;
            // GradientDrawable.setStroke takes its width in pixels, so the border is 4 px at any
            // screen density.
            int strokeWidth = 4;
            gradientDrawable.setStroke(strokeWidth, color);
        }
    }

    @Override
    public void viewDidAppear() {
        // Ask for permissions in Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Activity activity = notificationCenterModel.getRootActivity();
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_POST_NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }


    /**
     * Reloads the adapter with the list for the current tab, so the list matches the last toggle.
     */
    public void updateNotificationCenterList(){
        menuAdapter.updateItemList(notificationCenterModel.getItemList(showingArchived));
    }
}
