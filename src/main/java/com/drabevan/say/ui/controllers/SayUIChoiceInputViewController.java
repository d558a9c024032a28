package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.adapters.SayUIChoiceAdapter;
import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUINavigationContainer;
import com.drabevan.say.ui.items.SayUISearchBarView;

import java.util.List;

import org.json.JSONObject;

/**
 * Choice question screen: the question title is the first row of a list (or two-column grid) of
 * choices, with an optional search bar above it. While the respondent types in the search bar the
 * title rows collapse so the matches sit right under it.
 */
public class SayUIChoiceInputViewController extends SayUIViewController {

    private final SayUIChoiceInputInterface choiceInputModel;

    /**
     * True while the search field has focus; the adapter then collapses the title rows.
     */
    public boolean isUsingSearchBar = false;

    private SayUIChoiceAdapter choiceAdapter;
    private AbsListView choiceListView;
    private SayUISearchBarView searchBarView;
    private TextView noLookupFoundView;
    private boolean lastRowSeen = false;

    public SayUIChoiceInputViewController(Context context, SayUIChoiceInputInterface choiceInputModel) {
        super(context);
        this.choiceInputModel = choiceInputModel;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return choiceInputModel;
    }

    private void initViews(Context context, AttributeSet attrs) {
        rootView = getNavigationContainer(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.say_ui_choice_layout, null);
        ((ViewGroup) rootView.findViewById(R.id.navigation_container_view)).addView(contentView);
        contentView.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));

        // Visibility and the saved answer decide which rows the list holds and which are checked.
        choiceInputModel.checkAlternativeVisibility(choiceInputModel.getSurveyInstance());
        choiceInputModel.setInitialValueFromAnswerPacket();

        ListView listView = rootView.findViewById(R.id.choice_list);
        GridView gridView = rootView.findViewById(R.id.choice_grid);
        if (choiceInputModel.isGridView()) {
            listView.setVisibility(View.GONE);
            choiceListView = gridView;
        } else {
            gridView.setVisibility(View.GONE);
            choiceListView = listView;
        }
        choiceListView.setFastScrollEnabled(choiceInputModel.hasAlphabeticalScroll());

        choiceAdapter = new SayUIChoiceAdapter(context, choiceInputModel.getItemList(true), choiceInputModel, this);
        choiceListView.setAdapter(choiceAdapter);
        choiceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    onScrolledToBottom();
                } else if (choiceInputModel.isShowMoreOptionsEnabled() && visibleItemCount > 0 && !lastRowSeen) {
                    navigationContainer.showStaticExtendedFab(
                            choiceInputModel.getStyleString("sayui-show-more-options-below-txt", "More options below"));
                }
            }
        });

        noLookupFoundView = rootView.findViewById(R.id.no_lookup_found_text);
        noLookupFoundView.setText(choiceInputModel.getNoLookupFoundText());
        noLookupFoundView.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
        setCustomFontForView(context, noLookupFoundView);

        if (choiceInputModel.hasSearchBar()) {
            addSearchBar(context);
        }

        validateAnswer();
    }

    private void addSearchBar(Context context) {
        searchBarView = new SayUISearchBarView(context, choiceInputModel);
        ((LinearLayout) rootView.findViewById(R.id.search_bar_container)).addView(searchBarView);

        searchBarView.getEditTextView().setTextColor(choiceInputModel.getColorForIdentifier("C2"));
        setCustomFontForView(context, searchBarView.getEditTextView());
        searchBarView.getEditTextView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchBarView.setSearchString(s.toString());
                choiceInputModel.setSearchFilterString(s.toString());
                updateItemList();
            }
        });
        searchBarView.getEditTextView().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setUsingSearchBar(true);
            }
        });
        searchBarView.getCancelButton().setOnClickListener(v -> {
            searchBarView.getEditTextView().clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBarView.getEditTextView().getWindowToken(), 0);
            setUsingSearchBar(false);
        });
    }

    private void setUsingSearchBar(boolean usingSearchBar) {
        isUsingSearchBar = usingSearchBar;
        searchBarView.getCancelButton().setVisibility(usingSearchBar ? View.VISIBLE : View.GONE);
        choiceAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the rows from the model's filter; the no-match text shows when a search leaves no
     * choice.
     */
    private void updateItemList() {
        List<JSONObject> items = choiceInputModel.getItemList(true);
        choiceAdapter.updateItemList(items);

        boolean hasChoice = false;
        for (JSONObject item : items) {
            if ("input".equals(item.optString("type"))) {
                hasChoice = true;
                break;
            }
        }
        boolean searching = !searchBarView.getSearchString().trim().isEmpty();
        noLookupFoundView.setVisibility(searching && !hasChoice ? View.VISIBLE : View.GONE);
    }

    /**
     * Seeing the last row lifts the must-scroll-down rule and the more-options hint.
     */
    private void onScrolledToBottom() {
        lastRowSeen = true;
        navigationContainer.hideStaticExtendedFab();
        if (choiceInputModel.mustScrollDown()) {
            choiceInputModel.removeMustScrollDown();
            validateAnswer();
        }
    }

    /**
     * Skip while nothing is required or picked, the model's message while its rules fail, else
     * Next.
     */
    public void validateAnswer() {
        if (choiceInputModel.isOptionalResponse() && !choiceInputModel.mustScrollDown()) {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateSkip);
        } else if (!choiceInputModel.validateAnswer()) {
            navigationContainer.updateNextButton(choiceInputModel.getValidationErrorString(),
                    SayUINavigationContainer.NavigationState.StateInfo);
        } else {
            navigationContainer.updateNextButton(null, SayUINavigationContainer.NavigationState.StateNext);
        }
    }

    public TextView getHideOnLookupTextView(Context context, CharSequence text, int textColor) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_normal));
        return textView;
    }

    @Override
    public Object getAnswer() {
        return choiceInputModel.getAnswer();
    }

    @Override
    public void viewWillAppear() {
        super.viewWillAppear();
        // A screen shown again (after Previous) may send its answer again.
        choiceInputModel.setNextInvoked(false);
    }

    @Override
    public void viewWillDisappear() {
        super.viewWillDisappear();
        navigationContainer.hideStaticExtendedFab();
        if (searchBarView != null) {
            InputMethodManager imm = (InputMethodManager) choiceInputModel.getCurrentApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBarView.getEditTextView().getWindowToken(), 0);
        }
    }
}
