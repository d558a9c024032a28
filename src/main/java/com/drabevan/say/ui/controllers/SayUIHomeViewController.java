/*
 * Builds the home screen, with a pull-to-refresh survey list, a side drawer holding a menu list
 * and a top bar with menu and notification buttons, all tinted with colours looked up by
 * identifier from the menu model. The constructor sets both models and then inflates and wires
 * every view, so any later callback can rely on those fields. The survey model regenerates the
 * list each time it is read, and several callbacks refill or patch the survey adapter, then
 * re-check connectivity to show or remove an offline banner above the list. Models and other
 * threads reach the screen only through the interface callbacks, which hand their work to the UI
 * thread through View.post or the root activity's runOnUiThread.
 */
package com.drabevan.say.ui.controllers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIMenuAdapter;
import com.drabevan.say.ui.adapters.SayUISurveyAdapter;
import com.drabevan.say.ui.interfaces.SayUIHomeInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUIMenuInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;

import java.util.List;

import org.json.JSONObject;

/**
 * Swipe gestures on the survey list arrive here through onRefresh because the controller registers
 * itself as the refresh listener.
 */
public class SayUIHomeViewController extends SayUIViewController implements SayUIHomeInterface, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Public, and the controller itself is handed to both adapters, so the adapters can reach
     * these models and callbacks.
     */
    public SayUISurveyListInterface surveyListModel;
    public SayUISurveyAdapter surveyAdapter;
    public SayUIMenuAdapter menuAdapter;
    public SayUIMenuInterface menuModel;
    private SwipeRefreshLayout swipeLayout;
    private ListView surveyListView;
    private ListView menuListView;
    private LinearLayout homeTopBar;
    private LinearLayout homeContainer;
    private ImageButton menuButton;
    private ImageView menuIndicator;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle  mDrawerToggle;
    private ImageButton notificationCenterButton;
    private ImageView notificationCenterIndicator;
    private TextView notificationCenterNumber;
    private ObjectAnimator slideOutAnimator;
    private ObjectAnimator slideInAnimator;
    /**
     * Kept only so the offline banner can have the custom font applied later.
     */
    private Context currentContext;

    /**
     * Constructs the Home view controller based on the given context
     * Places all UI elements within a linear layout.
     * @param context the current context that the activity is running in
     * @param surveyListModel the model with information on the survey list
     */
    public SayUIHomeViewController(Context context, SayUISurveyListInterface surveyListModel, SayUIMenuInterface menuModel) {
        super(context);
        // The root must exist before initViews inflates into it, and both models must be stored
        // first because initViews reads them at once.
        this.rootView = new LinearLayout(context);
        this.surveyListModel = surveyListModel;
        this.menuModel = menuModel;
        this.currentContext = context;
        initViews(context,null);
    }

    private void initViews(Context context, AttributeSet attrs){
        // Passing rootView as the parent attaches the inflated layout to it, which is why every
        // later findViewById can search rootView.
        LayoutInflater.from(context).inflate(R.layout.say_ui_home_layout, this.rootView);
        this.swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        this.swipeLayout.setOnRefreshListener(this);
        this.swipeLayout.setColorScheme(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);
        this.surveyListView = rootView.findViewById(R.id.surveyList);
        this.surveyListView.setBackgroundColor(this.menuModel.getColorForIdentifier("C5"));
        this.menuListView = rootView.findViewById(R.id.menuList);
        this.menuListView.setBackgroundColor(this.menuModel.getColorForIdentifier("C5"));
        this.homeContainer = rootView.findViewById(R.id.homeContainer);
        this.homeTopBar = rootView.findViewById(R.id.homeTopBar);
        this.homeTopBar.setBackgroundColor(this.menuModel.getColorForIdentifier("C10"));
        this.mDrawerLayout = rootView.findViewById(R.id.drawer_layout);
        this.menuButton = rootView.findViewById(R.id.menuButton);
        // MULTIPLY blends the C1 colour into the icon's existing pixels instead of replacing the
        // drawable.
        this.menuButton.getDrawable().setColorFilter(this.menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        this.menuIndicator = rootView.findViewById(R.id.menuIndicator);
        // Menu and notification markers start hidden and are shown only by menuIndicatorUpdated or
        // updateNotificationBadge.
        this.menuIndicator.setVisibility(View.GONE);
        this.notificationCenterButton = rootView.findViewById(R.id.notificationCenterButton);
        this.notificationCenterButton.getDrawable().setColorFilter(this.menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);
        this.notificationCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuModel.openNotificationCenter();
            }
        });
        this.notificationCenterIndicator = rootView.findViewById(R.id.notificationCenterIndicator);
        this.notificationCenterIndicator.setVisibility(View.GONE);
        this.notificationCenterNumber = rootView.findViewById(R.id.notificationCenterNumber);
        this.notificationCenterNumber.setVisibility(View.GONE);
        // Building the adapter's rows makes the survey model regenerate its list first, so the
        // adapter starts from fresh data.
        this.surveyAdapter = new SayUISurveyAdapter(context, generateJSONArraySurveyListForAdapter(), this.surveyListModel, this);
        this.menuAdapter = new SayUIMenuAdapter(context, this.menuModel.getMenuItemList(), this.menuModel, this);
        this.menuListView.setAdapter(this.menuAdapter);
        this.surveyListView.setAdapter(this.surveyAdapter);
        // A placeholder row is drawn without separators, while real rows get a one-pixel C1 line,
        // and toggleMessageView repeats this check after every reload.
        if (this.surveyListModel.hasAddedPlaceholder()) {
            this.surveyListView.setDivider(null);
            this.surveyListView.setDividerHeight(0);
        }else {
            this.surveyListView.setDivider(new ColorDrawable(this.menuModel.getColorForIdentifier("C1")));
            this.surveyListView.setDividerHeight(1);
        }
    }

    @Override
    public void toggleMessageView(final boolean is_connection) {
        // Posting to homeContainer runs the change on the UI thread, so callers on background
        // threads can use this method.
        homeContainer.post(new Runnable() {
            @Override
            public void run() {
                // Any existing banner is removed first, so repeated calls replace the banner
                // instead of stacking a second one, and a true argument just clears it.
                View deletable = homeContainer.findViewById(R.id.messageView);
                if (deletable != null) homeContainer.removeView(deletable);
                if (!is_connection){
                    String offlineMessage = surveyListModel.getStyleString("sayui-no-internet-connection-txt","No internet connection");
                    // The style text, or its default when no style is set, goes through the
                    // reactor section's text compiler before display.
                    offlineMessage = surveyListModel.getReactorSection().getCompiledText(offlineMessage).toString();
                    if (surveyListModel.hasSavedSurveysToUpload()){
                        offlineMessage += "\n"+surveyListModel.getStyleString("sayui-upload-pending-txt", "Connect to upload pending answers");
                    }
                    LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
                    FrameLayout messageView = (FrameLayout) inflater.inflate(R.layout.say_ui_message_view, homeContainer, false);
                    // Inserting at the swipe layout's own index puts the banner directly above the
                    // list; for example, if the swipe layout is child 1, the banner takes index 1
                    // and the list moves to 2.
                    int swipePosition = homeContainer.indexOfChild(swipeLayout);
                    TextView message = messageView.findViewById(R.id.messageLabel);
                    message.setText(offlineMessage);
                    setCustomFontForView(currentContext,message);
                    homeContainer.addView(messageView, swipePosition);
                }
                // Checked again here because a reload can add or remove the placeholder row.
                if (surveyListModel.hasAddedPlaceholder()) {
                    surveyListView.setDivider(null);
                    surveyListView.setDividerHeight(0);
                }else {
                    surveyListView.setDivider(new ColorDrawable(menuModel.getColorForIdentifier("C1")));
                    surveyListView.setDividerHeight(1);
                }
            }
        });
    }

    @Override
    public void updateItemWithSurveyId(final String survey_id, double progress) {
        surveyListView.post(new Runnable() {
            @Override
            public void run() {
                // An empty adapter means nothing to patch, so the model update and the
                // connectivity check are both skipped.
                if (surveyAdapter.getCount() == 0) return;
                surveyListModel.updateItemInSurveyList(survey_id);
                updateViewWithSurveyId(survey_id);
                toggleMessageView(surveyListModel.getReactorSection().getReactorController().isConnected());
            }

            private void updateViewWithSurveyId(String survey_id) {
                List<JSONObject> newSurveyList = generateJSONArraySurveyListForAdapter();
                int position = surveyListModel.getPositionToUpdateBySurveyId(survey_id,true);
                // Only patches in place when the fresh list has exactly as many rows as the
                // adapter currently holds; otherwise the row is left as is and the spinner keeps
                // running until a later reload or stop call.
                if (position >= 0 && newSurveyList.size() == surveyAdapter.getCount()) {
                    surveyAdapter.updateSurveyListIndex(position,newSurveyList.get(position));
                    swipeLayout.setRefreshing(false);
                    int firstVisiblePosition = surveyListView.getFirstVisiblePosition();
                    // Rows are indexed among visible children, so survey 7 with row 5 first on
                    // screen is child 2, and a row off screen gives a null child.
                    View wantedView = surveyListView.getChildAt(position - firstVisiblePosition);
                    // Asking the adapter for the row with the existing view as convertView rebinds
                    // that one row in place and avoids redrawing the whole list.
                    surveyListView.getAdapter().getView(position, wantedView, surveyListView);
                }
            }
        });
    }

    @Override
    public void reloadSurveyList() {
        surveyListView.post(new Runnable() {
            @Override
            public void run() {
                // The whole list is rebuilt from the model, handed to the adapter and announced
                // with notifyDataSetChanged so the ListView redraws every row.
                List<JSONObject> newSurveyList = generateJSONArraySurveyListForAdapter();
                surveyAdapter.updateSurveyList(newSurveyList);
                // Clears the spinner a swipe started, whether or not the data changed.
                swipeLayout.setRefreshing(false);
                surveyAdapter.notifyDataSetChanged();
                // Each reload re-reads connectivity so the offline banner matches the current
                // state.
                toggleMessageView(surveyListModel.getReactorSection().getReactorController().isConnected());
            }
        });
    }

    @Override
    public void stopSurveyListRefresh(){
        // Posted like the other list updates so it runs on the UI thread after any update already
        // queued.
        surveyListView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * generateSurveyList must run before the list is read, so every caller gets rows built from
     * the model's current state.
     */
    private List<JSONObject> generateJSONArraySurveyListForAdapter() {
        this.surveyListModel.generateSurveyList();
        return this.surveyListModel.getSurveyListForAdapter(true);
    }

    @Override
    public void updateGeoButton() {}

    @Override
    public SayUIInterface getModel() {
        // Only the survey list model is exposed as this screen's model, and the menu model stays
        // internal.
        return  this.surveyListModel;
    }


    @Override
    public void onRefresh() {
        // Passing true removes any offline banner without adding one, so the banner disappears
        // while the refresh is requested.
        toggleMessageView(true);
        this.surveyListModel.refreshSurveyList();
    }

    @Override
    public void menuListUpdated() {
        // Runs on the UI thread of the menu model's root activity, because the adapter's item list
        // may only change there.
        this.menuModel.getRootActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuAdapter.updateItemList(menuModel.getMenuItemList());
            }
        });
    }

    @Override
    public void menuIndicatorUpdated(boolean is_shown) {
        // Both branches post their change to the UI thread, so the latest call sets the final
        // visibility.
        if (is_shown) {
            this.menuModel.getRootActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuIndicator.setVisibility(View.VISIBLE);
                }
            });
        } else {
            this.menuModel.getRootActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuIndicator.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void updateNotificationBadge(final int number_of_new_notifications) {
        // Zero or a negative count hides the badge, so 3 shows "3" and 0 hides it; hiding uses
        // INVISIBLE, which keeps the layout space, unlike the GONE set at start.
        if (number_of_new_notifications > 0) {
            this.menuModel.getRootActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationCenterIndicator.setVisibility(View.VISIBLE);
                    notificationCenterNumber.setVisibility(View.VISIBLE);
                    notificationCenterNumber.setText(String.valueOf(number_of_new_notifications));
                }
            });
        } else {
            this.menuModel.getRootActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notificationCenterIndicator.setVisibility(View.INVISIBLE);
                    notificationCenterNumber.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

}
