package com.drabevan.say.ui.interfaces;

import java.util.List;

import org.json.JSONObject;

/**
 * Single, multiple, grid and ranking choice question. Items are ids of the choice items; the list
 * rows come from getItemList as JSON objects ("type", "id", "itemLabelCompiled", "itemImage").
 */
public interface SayUIChoiceInputInterface extends SayUIQuestionInterface {

    boolean mustScrollDown();
    void removeMustScrollDown();

    boolean getCheckedState(String itemId);
    int getCheckedCount();
    int getOrderNumber(String itemId);

    /**
     * Toggles the item when the selection limits allow it; false when the tap was refused.
     */
    boolean selectChoice(String itemId);
    boolean onItemSelected(String itemId);

    boolean isGridView();
    boolean isRankingQuestion();
    boolean hasChoiceIcons();
    boolean displayChoiceIconsOnly();
    int getIconDisplayHeight();
    boolean isShowMoreOptionsEnabled();

    CharSequence getSubtitle();
    CharSequence getNoLookupFoundText();
    CharSequence getHideOnLookupInfoText();

    /**
     * With inlineChoices the question title row (and a grid spacer) leads the list.
     */
    List<JSONObject> getItemList(boolean inlineChoices);

    boolean hasSearchBar();
    boolean isHideOnLookupEnabled();
    boolean hasAlphabeticalScroll();
    void setSearchFilterString(String filterString);

    void checkAlternativeVisibility(Object lastAnswer);
    String getCommandIdContainingTarget(String target);

    boolean isOptionalResponse();
    boolean validateAnswer();
    String getValidationErrorString();
    Object getAnswer();
    void setNextInvoked(boolean nextInvoked);
}
