/*
 * Drives a home screen that shows a survey list in a recycler and a side menu in a drawer. The
 * constructor builds a LinearLayout root and inflates the landing-page layout into it, then tints
 * each part with color identifiers from the menu model. It wires the buttons to model calls and
 * attaches one of two recycler adapters, chosen by the model's column count. The models then call
 * back through the home interface to reload the list, update one row, set badges, toggle the geo
 * and network buttons and rebuild a folder breadcrumb bar. Most callbacks post their work onto the
 * UI thread. Two pieces of shared state must stay consistent: includeSections must match the
 * adapter in use, and folderLevel tracks the breadcrumb depth that backSelected relies on.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUILandingPageRecyclerAdapter;
import com.drabevan.say.ui.adapters.SayUIMenuAdapter;
import com.drabevan.say.ui.adapters.SayUISurveyListRecyclerAdapter;
import com.drabevan.say.ui.interfaces.SayUIHomeInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUILandingPageInterface;
import com.drabevan.say.ui.interfaces.SayUIMenuInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the home-interface callback target for both models and as the pull-to-refresh listener
 * of the swipe container.
 */
public class SayUILandingPageViewController extends SayUIViewController implements SayUIHomeInterface, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Supplies the survey list, the column count, folders, geo and network targets, and connection
     * state.
     */
    private final SayUISurveyListInterface landingPageModel;
    /**
     * Supplies theme colors, the menu items, the root activity, and the notification and terms
     * actions.
     */
    private final SayUIMenuInterface menuModel;
    public SayUIMenuAdapter menuAdapter;
    private LinearLayout folderNavigation;
    /**
     * Breadcrumb depth. It is 0 when no path is shown, and after createFolderPath it is the path
     * length plus one; for example, a two-folder path leaves it at 3.
     */
    private int folderLevel;
    private RecyclerView recyclerSurveyListView;
    private ListView menuListView;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout homeContainer;
    private DrawerLayout mDrawerLayout;
    private ImageView menuIndicator;
    private ImageView notificationCenterIndicator;
    private TextView notificationCenterNumber;
    private ImageButton geoButton;
    private ImageButton networkButton;
    private StaggeredGridLayoutManager layoutManager;
    private final Drawable topBarImage;
    /**
     * True only while the single-column adapter is installed. It is passed both to list generation
     * and to the position lookup, so row indices match the adapter's rows.
     */
    private boolean includeSections;
    /**
     * Holds either adapter class, and is cast to RecyclerView.Adapter wherever the recycler needs
     * it.
     */
    private SayUILandingPageInterface landingPageRecyclerAdapter;

    public SayUILandingPageViewController(Context context, SayUISurveyListInterface landingPage, SayUIMenuInterface menuModel, Drawable topBarImage) {
        super(context);

        // Must exist before initViews, because the layout is inflated into it.
        rootView = new LinearLayout(context);
        this.landingPageModel = landingPage;
        this.menuModel = menuModel;
        this.topBarImage = topBarImage;

        // The models are assigned above before initViews runs, because initViews reads colors,
        // menu items and the column count from them.
        folderLevel = 0;
        initViews(context, null);
    }

    private void initViews(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing rootView as the parent attaches the inflated views to it, so the findViewById
        // calls below search that tree.
        inflater.inflate(R.layout.say_ui_landing_page_layout, rootView);

        swipeLayout = rootView.findViewById(R.id.swipeContainer);
        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner cycles through these four framework colors.
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        recyclerSurveyListView = rootView.findViewById(R.id.recyclerSurveyList);
        applyEdgeToEdgeOnBottomView(recyclerSurveyListView);
        recyclerSurveyListView.setBackgroundColor(menuModel.getColorForIdentifier("C10"));

        menuListView = rootView.findViewById(R.id.menuList);
        menuListView.setBackgroundColor(menuModel.getColorForIdentifier("C5"));
        menuListView.setDivider(new ColorDrawable(menuModel.getColorForIdentifier("C0")));
        // One-pixel separator between menu rows, in the C0 color.
        menuListView.setDividerHeight(1);

        homeContainer = rootView.findViewById(R.id.homeContainer);
        // Needs the inflated tree to find the top bar; a top-bar image passed to the constructor
        // overrides the model's background.
        updateTopBarBackground();
        homeContainer.setBackgroundColor(menuModel.getColorForIdentifier("C10"));

        mDrawerLayout = rootView.findViewById(R.id.drawer_layout);

        ImageButton imageButton = rootView.findViewById(R.id.menuButton);
        // MULTIPLY tints the icon drawable with the theme's C1 color; the same tint is applied to
        // the other top-bar icons.
        imageButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);
        imageButton.setOnClickListener(view -> {
            mDrawerLayout.openDrawer(Gravity.START);
        });

        menuIndicator = rootView.findViewById(R.id.menuIndicator);
        // Indicators start hidden and are shown only by menuIndicatorUpdated and
        // updateNotificationBadge.
        menuIndicator.setVisibility(View.GONE);

        ImageButton notificationCenterButton = rootView.findViewById(R.id.notificationCenterButton);
        notificationCenterButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);
        notificationCenterButton.setOnClickListener(view -> {
            menuModel.openNotificationCenter();
        });

        notificationCenterIndicator = rootView.findViewById(R.id.notificationCenterIndicator);
        // The badge dot uses a fixed color, not a theme identifier, so updateTheme leaves it
        // unchanged.
        notificationCenterIndicator.getDrawable().setColorFilter(Color.parseColor("#E74242"), PorterDuff.Mode.MULTIPLY);
        notificationCenterIndicator.setVisibility(View.GONE);

        notificationCenterNumber = rootView.findViewById(R.id.notificationCenterNumber);
        notificationCenterNumber.setVisibility(View.GONE);

        geoButton = rootView.findViewById(R.id.geoButton);
        networkButton = rootView.findViewById(R.id.networkButton);
        geoButton.setOnClickListener(view -> {
            landingPageModel.invokeGeoTarget();
        });
        networkButton.setOnClickListener(view -> {
            landingPageModel.invokeNoNetworkTarget();
        });
        geoButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);
        networkButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);

        // The adapter receives this controller as a callback, so menu rows can reach the
        // home-interface methods.
        menuAdapter = new SayUIMenuAdapter(context, menuModel.getMenuItemList(), menuModel, this);
        menuListView.setAdapter(menuAdapter);

        folderNavigation = rootView.findViewById(R.id.folder_navigation);

        // The layout manager is created once; later column changes only alter its span count
        // through updateColumnAmount.
        int column_amount = landingPageModel.getColumnAmount();
        layoutManager = new StaggeredGridLayoutManager(column_amount, StaggeredGridLayoutManager.VERTICAL);
        recyclerSurveyListView.setLayoutManager(layoutManager);
        setAdapterForColumnAmount(column_amount);

        updateGeoButton();
    }

    /**
     * A column count above 1 selects the grid adapter without section rows; 1 or less selects the
     * survey-list adapter with sections. For example, 2 gives includeSections false. Each call
     * builds a new adapter from a freshly generated list.
     */
    private void setAdapterForColumnAmount(int column_amount){
        if(column_amount > 1){
            includeSections = false;
            landingPageRecyclerAdapter = new SayUILandingPageRecyclerAdapter(rootView.getContext(), generateJSONArraySurveyListForAdapter(includeSections), landingPageModel, this);
        }else{
            includeSections = true;
            landingPageRecyclerAdapter = new SayUISurveyListRecyclerAdapter(rootView.getContext(), generateJSONArraySurveyListForAdapter(includeSections), landingPageModel, this);
        }
        recyclerSurveyListView.setAdapter((RecyclerView.Adapter)landingPageRecyclerAdapter);
    }

    /**
     * Swaps the adapter only when the count really changes. For example, span 2 with model 2 keeps
     * the current adapter; a model value of 1 sets span 1 and installs the sectioned adapter.
     */
    private void updateColumnAmount(int column_amount){
        if(layoutManager.getSpanCount() != column_amount) {
            layoutManager.setSpanCount(column_amount);
            setAdapterForColumnAmount(column_amount);
        }
    }

    /**
     * Asks the model to rebuild its survey list first, so the returned items reflect current model
     * state on every call.
     */
    private List<JSONObject> generateJSONArraySurveyListForAdapter(boolean includeSections){
        landingPageModel.generateSurveyList();
        return landingPageModel.getLandingPageItemListForAdapter(includeSections);
    }

    /**
     * Posted to homeContainer so callers may run off the UI thread; true hides the network button
     * and false shows it.
     */
    public void toggleMessageView(final boolean i){
        homeContainer.post(new Runnable() {
            @Override
            public void run() {
                updateNetworkButton(i);
            }
        });
    }

    @Override
    public void updateItemWithSurveyId(final String survey_id, double updatePercentage) {
        recyclerSurveyListView.post(new Runnable() {
            @Override
            public void run() {

                // With an empty adapter there is no row to patch, so even the model update below
                // is skipped.
                if(landingPageRecyclerAdapter.getItemCount() == 0){
                    return;
                }

                // The model row is updated before the list is regenerated, so the regenerated list
                // carries the change.
                landingPageModel.updateItemInSurveyList(survey_id);
                updateViewWithSurveyId(survey_id);

                // Re-syncs the network button with the reactor connection after each row update.
                toggleMessageView(landingPageModel.getReactorSection().getReactorController().isConnected());

            }
            private void updateViewWithSurveyId(String survey_id){
                List<JSONObject> list = generateJSONArraySurveyListForAdapter(includeSections);

                // Uses the same includeSections flag as the list, so the position counts section
                // rows exactly when the adapter shows them. A negative result means the survey is
                // not present.
                int i = landingPageModel.getPositionToUpdateBySurveyId(survey_id, includeSections);

                if(i < 0){
                    return;
                }

                // The changed row is replaced in place only when the regenerated list has as many
                // entries as the adapter currently holds. Otherwise nothing is
                // updated here, and the refresh spinner is left as it is.
                if(list.size() == landingPageRecyclerAdapter.getItemCount()) {
                    landingPageRecyclerAdapter.updateSurveyListIndex(i, list.get(i));
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Adjusts columns first, because a swap replaces the adapter and flips includeSections. The
     * list generated next must use the new flag. After a swap the list is generated twice: once
     * inside setAdapterForColumnAmount and once here.
     */
    @Override
    public void reloadSurveyList() {
        recyclerSurveyListView.post(() -> {

            updateColumnAmount(landingPageModel.getColumnAmount());

            List<JSONObject> list = generateJSONArraySurveyListForAdapter(includeSections);
            landingPageRecyclerAdapter.updateSurveyList(list);

            // The menu items are refreshed in the same pass as the survey list.
            menuAdapter.updateItemList(menuModel.getMenuItemList());
            menuAdapter.notifyDataSetChanged();

            // The spinner is stopped and the whole recycler is redrawn, unlike the single-row path
            // in updateItemWithSurveyId.
            swipeLayout.setRefreshing(false);
            ((RecyclerView.Adapter)landingPageRecyclerAdapter).notifyDataSetChanged();
            toggleMessageView(landingPageModel.getReactorSection().getReactorController().isConnected());
        });
    }

    @Override
    public void scrollSurveyListToTop() {
        // Runs directly rather than posted, so it must be called on the UI thread.
        recyclerSurveyListView.scrollToPosition(0);
    }
    @Override
    public void stopSurveyListRefresh() {
        recyclerSurveyListView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public SayUIInterface getModel() {
        return this.landingPageModel;
    }

    /**
     * Called on a pull-down. Marking the state as connected hides the network button while the
     * model refreshes. The spinner stays until reloadSurveyList, a size-matching row update or
     * stopSurveyListRefresh turns it off.
     */
    @Override
    public void onRefresh() {
        toggleMessageView(true);
        landingPageModel.refreshSurveyList();
    }

    @Override
    public void menuListUpdated() {
        // Runs on the root activity's UI thread because the model may report from another thread.
        menuModel.getRootActivity().runOnUiThread(new Runnable() {
            public void run() {
                menuAdapter.updateItemList(menuModel.getMenuItemList());
            }
        });
    }

    @Override
    public void menuIndicatorUpdated(boolean is_menu_item_left) {
        // True shows the menu dot and false removes it from the layout.
        if (is_menu_item_left) {
            menuModel.getRootActivity().runOnUiThread(new Runnable() {
                public void run() {
                    menuIndicator.setVisibility(View.VISIBLE);
                }
            });
        } else {
            menuModel.getRootActivity().runOnUiThread(new Runnable() {
                public void run() {
                    menuIndicator.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void updateNotificationBadge(final int number_of_new_notifications) {
        // A positive count shows the dot and the number. Zero or less makes them INVISIBLE, which
        // keeps their space, while at startup they are GONE.
        if(number_of_new_notifications > 0) {
            menuModel.getRootActivity().runOnUiThread(new Runnable() {
                public void run() {
                    notificationCenterIndicator.setVisibility(View.VISIBLE);
                    notificationCenterNumber.setVisibility(View.VISIBLE);
                    notificationCenterNumber.setText(String.valueOf(number_of_new_notifications));
                }
            });
        }else{
            menuModel.getRootActivity().runOnUiThread(new Runnable() {
                public void run() {
                    notificationCenterIndicator.setVisibility(View.INVISIBLE);
                    notificationCenterNumber.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Fades between 20% and full opacity in 300 ms steps after a 300 ms offset, reversing
     * direction on each of the 20 repeats.
     */
    private Animation getBlinkingAnimation(){
        Animation anim = new AlphaAnimation(0.2f, 1.0f);
        anim.setDuration(300);
        anim.setStartOffset(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(20);

        return anim;
    }

    @Override
    public void updateGeoButton() {
        // Leaves the button untouched while the model is still building its list, since the geo
        // state may be incomplete.
        if(landingPageModel.isCreatingSurveyList()) {
            return;
        }

        if (!landingPageModel.hasGeoSurveys()) {
            geoButton.clearAnimation();
            geoButton.setVisibility(View.INVISIBLE);
        } else {
            geoButton.setVisibility(View.VISIBLE);
            // Starts the blink only when no animation is attached, so repeated calls do not
            // restart it mid-cycle.
            if (geoButton.getAnimation() == null)
                geoButton.startAnimation(getBlinkingAnimation());
        }
    }

    @Override
    public void setCurrentFolderID(int folder_id){
        landingPageModel.setCurrentFolderID(folder_id);
    }

    /**
     * Shown only while disconnected; tapping it calls the model's no-network target.
     */
    private void updateNetworkButton(boolean isConnected) {
        if(!isConnected){
            networkButton.setVisibility(View.VISIBLE);
        }else{
            networkButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Stops the blinking before the superclass handles the disappearance.
     */
    @Override
    public void viewWillDisappear() {
        if (geoButton != null)
            geoButton.clearAnimation();
        if (networkButton != null)
            networkButton.clearAnimation();
        super.viewWillDisappear();
    }

    /**
     * Closes the drawer, then shows a breadcrumb for a known folder or falls back to the root.
     */
    public void setFolderNavigation(int currentFolderID) {
        mDrawerLayout.closeDrawer(Gravity.START);

        // Folder entries are keyed by the decimal id string. An id with no entry is treated as 0:
        // for example, an unknown 7 resets the model to folder 0 and hides the bar.
        JSONObject jFolder = landingPageModel.getFoldersJSON().optJSONObject(String.valueOf(currentFolderID));

        if(jFolder == null){
            currentFolderID = 0;
        }

        // A known folder with an id of 0 or less also takes the root branch.
        if (currentFolderID > 0) {
            folderNavigation.setVisibility(View.VISIBLE);
            createFolderPath(currentFolderID);
        } else {
            setCurrentFolderID(0);
            destroyFolderPath();
            folderNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the bar from scratch. Collections.reverse changes the returned list itself. Trace
     * with a reversed list [A, B]: A adds home(A), separator, text(A); B removes text(A) and adds
     * image(B), separator, text(B). Only the last folder keeps its name as text. An empty path
     * adds nothing but still leaves folderLevel at 1.
     */
    private void createFolderPath(int folder_id){
        destroyFolderPath();

        List<Integer> l = landingPageModel.getFolderPath(folder_id);

        Collections.reverse(l);

        folderLevel = 1;

        for(Integer i : l){
            if(folderLevel == 1){
                addFolderHomeItem(i);
                addFolderSeparator();
                addFolderTextItem(i);
            }else if(folderLevel > 1){
                int view_index = folderNavigation.getChildCount() - 1;
                folderNavigation.removeViewAt(view_index);
                addFolderImageItem(i);
                addFolderSeparator();
                addFolderTextItem(i);
            }
            folderLevel++;
        }
    }

    /**
     * Resetting to 0 makes backSelected hand the back press to the superclass.
     */
    private void destroyFolderPath(){
        folderLevel = 0;
        folderNavigation.removeAllViews();
    }

    private void addFolderHomeItem(Integer folder_id){
        View home_folder_item_view = View.inflate(rootView.getContext(), R.layout.say_ui_folder_home_item, null);

        ImageButton ib = home_folder_item_view.findViewById(R.id.folder_home_button);
        ib.setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);

        // The tag stores the folder id, which folderBackButtonClicked reads back when the item is
        // tapped.
        home_folder_item_view.setTag(folder_id);
        home_folder_item_view.setOnClickListener(getFolderBackOnClickListener());

        folderNavigation.addView(home_folder_item_view);
    }

    private void addFolderImageItem(Integer folder_id){
        View folder_item_view = View.inflate(rootView.getContext(), R.layout.say_ui_folder_image_item, null);

        ImageButton ib = folder_item_view.findViewById(R.id.folder_image);
        ib.setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);

        folder_item_view.setTag(folder_id);
        folder_item_view.setOnClickListener(getFolderBackOnClickListener());
        folderNavigation.addView(folder_item_view);
    }

    private void addFolderTextItem(Integer folder_id){
        View folder_name_item_view = View.inflate(rootView.getContext(), R.layout.say_ui_folder_text_item, null);
        TextView tv = folder_name_item_view.findViewById(R.id.folder_name);
        tv.setText(landingPageModel.getFolderName(folder_id));
        // Text color comes from landingPageModel, while the icons are tinted from menuModel.
        tv.setTextColor(landingPageModel.getColorForIdentifier("C1"));
        folderNavigation.addView(folder_name_item_view);
    }

    private void addFolderSeparator(){
        View folder_separator_item_view = View.inflate(rootView.getContext(), R.layout.say_ui_folder_separator_item, null);
        TextView tv = folder_separator_item_view.findViewById(R.id.folder_separator);
        tv.setTextColor(landingPageModel.getColorForIdentifier("C1"));
        folderNavigation.addView(folder_separator_item_view);
    }

    /**
     * Builds a new listener for each item; every one routes to folderBackButtonClicked.
     */
    private View.OnClickListener getFolderBackOnClickListener(){
        return new View.OnClickListener() {
            public void onClick(View v) {
                folderBackButtonClicked(v);
            }
        };
    }

    private void folderBackButtonClicked(View v) {
        // The Integer tag is turned to a string and parsed back into the folder id passed to the
        // model.
        landingPageModel.folderBack(Integer.parseInt(v.getTag().toString()));
    }

    /**
     * Inside a folder, asks the model to go back from the current folder and returns false. At the
     * root it returns whatever the superclass returns.
     */
    @Override
    public boolean backSelected() {
        if(folderLevel > 0){
            landingPageModel.folderBack(landingPageModel.getCurrentFolderID());
            return false;
        }else {
            return super.backSelected();
        }
    }

    /**
     * Fetches the model background even when a constructor image takes precedence, then applies
     * top-edge handling to the bar.
     */
    public void updateTopBarBackground(){
        Drawable topBarBackgroundDrawable = landingPageModel.getTopBarBackground();
        LinearLayout topBar = rootView.findViewById(R.id.homeTopBar);
        if(topBarImage != null){
            topBar.setBackground(topBarImage);
        }else{
            topBar.setBackground(topBarBackgroundDrawable);
        }
        applyEdgeToEdgeOnTopView(topBar);
    }

    /**
     * Reapplies the color identifiers set in initViews, plus the status-bar icon color chosen from
     * whether C10 is light. The divider height set in initViews is not set again here.
     */
    public void updateTheme(){
        recyclerSurveyListView.setBackgroundColor(menuModel.getColorForIdentifier("C10"));
        menuListView.setBackgroundColor(menuModel.getColorForIdentifier("C5"));
        menuListView.setDivider(new ColorDrawable(menuModel.getColorForIdentifier("C0")));
        homeContainer.setBackgroundColor(menuModel.getColorForIdentifier("C10"));

        try {
            boolean isColorLight = isColorLight(menuModel.getColorForIdentifier("C10"));
            updateStatusBarIconColor(menuModel.getRootActivity().getWindow(), isColorLight);
        }catch (Exception e){
            // Any failure while setting the status bar is rethrown unchecked, so it propagates to
            // the caller.
            throw new RuntimeException(e);
        }

        ImageButton menuButton = rootView.findViewById(R.id.menuButton);
        menuButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);

        ImageButton notificationCenter = rootView.findViewById(R.id.notificationCenterButton);
        notificationCenter.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);

        geoButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);
        networkButton.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C1"), PorterDuff.Mode.MULTIPLY);

        updateTopBarBackground();
    }


    /**
     * Opens the terms screen only when the menu model reports that they changed.
     */
    @Override
    public void popupTermsIfNeeded() {
        if (menuModel.hasTermsAndConditionsChanged()) {
            menuModel.openTermsAndConditions();
        }
    }
}
