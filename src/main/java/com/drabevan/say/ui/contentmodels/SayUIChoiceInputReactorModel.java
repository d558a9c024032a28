/*
 * Backs a single-choice or multi-choice survey question. The constructor builds the item array: it
 * generates items from earlier answers, marks exclusions, randomizes, then sorts, and it seeds the
 * checked set. After that, the UI drives the model through selectChoice, onItemSelected,
 * setSearchFilterString and getItemList. Checked ids live in one ordered list that selection,
 * validation and answer building all read, so its insertion order is also the ranking order.
 * getAnswer turns that list into a packet, and setInitialValueFromAnswerPacket rebuilds it from
 * one. The static randomize and sort helpers change the content object's array and set flags on it
 * so each runs once per object.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.items.SayUIAlphabetHelper;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.survey.ExpressionEvaluator;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.util.HtmlHelper;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUIChoiceInputReactorModel extends SayUIReactorModel implements SayUIChoiceInputInterface, SayUIReactorInterface {
    /**
     * Log tag used by the diagnostic line in invokeNextButton.
     */
    private static final String TAG = "SUICIRM";
    /**
     * Property for identifying the choice-other item.
     */
    public static final String PROPERTY_CHOICE_OTHER = "choice-other-id";
    /**
     * Property for defining item id which unselects all other checked options when selected.
     */
    public static final String PROPERTY_EXCLUSIVE = "single_choice";
    /**
     * Property for defining which item IDs are always visible to the user regardless of text
     * filter.
     */
    public static final String PROPERTY_ALWAYS_SHOWN = "always_shown";
    /**
     * Property for randomizing list of choice-items
     */
    public static final String PROPERTY_RANDOMIZE = "randomize";
    /**
     * Property for anchor-items. The anchor-items specified in the question/choice list will
     * always be kept at the same place in the list when the list is randomized or sorted.
     */
    public static final String PROPERTY_ANCHOR = "anchor";
    /**
     * Property for enabling search text input to filter through choice-items
     */
    public static final String PROPERTY_SEARCH_BAR = "search-bar";
    /**
     * Property will hide choice-item list if no search text is present, only the items that
     * are selected will be still visible to the user.
     */
    public static final String PROPERTY_SEARCH_BAR_HIDE_ITEMS = "search-bar-hide-items";
    /**
     * Property for enabling sorting of the choice menu items. Value should be one of {@value
     * CHOICE_SORT_ASC}, {@value CHOICE_SORT_DESC} or {@value CHOICE_SORT_NONE}.
     */
    public static final String PROPERTY_CHOICE_SORT = "choice-sort";
    /**
     * Property for the input type.
     */
    public static final String PROPERTY_TYPE = "type";
    /**
     * Value used for ascending alphabetical list sort.
     */
    public static final String CHOICE_SORT_ASC = "asc";
    /**
     * Value used for descending alphabetical list sort.
     */
    public static final String CHOICE_SORT_DESC = "desc";
    /**
     * Property enabling numeric order ticks on ordered (ranking) questions.
     */
    public static final String PROPERTY_ORDERED_NUMERIC_TICK = "ordered-numeric-tick";
    /**
     * Value used for disabling sort.
     */
    public static final String CHOICE_SORT_NONE = "none";
    /**
     * Item property naming the question id that a generated or grouped item answers to.
     * createItemsGeneratedQuestion writes it. getAnswer groups items by it, and the type 37
     * restore path matches nested packets against it.
     */
    public final static String GEN_ANSWER_QID_PROPERTY = "genansqid";
    /**
     * Item property holding, as a string, the choice id the item stands for inside the question
     * named by GEN_ANSWER_QID_PROPERTY. It must parse as an int, because getGroupedAnswerPacket
     * and the type 37 restore path both call Integer.parseInt on it.
     */
    public final static String GEN_ANSWER_CHOICEID_PROPERTY = "genanscid";
    // Lazily computed; true if any non-excluded choice has a bitmap icon
    private Boolean hasChoiceIcons;
    /**
     * Tri-state. It is null when the must-scroll-down style flag is off or the question already
     * has a main answer, true until removeMustScrollDown runs, and false after that.
     * validateAnswer blocks only while it is true.
     */
    private Boolean mustScrollDown;
    /**
     * Locale of the root activity, captured once at construction. searchBarFilteredItem compares
     * its language to choose Korean, Chinese or generic matching.
     */
    private Locale currentLocale;
    /**
     * Set from the constructor argument. It decides toggle-versus-replace in onItemSelected, the
     * default minSelect, auto-advance, and whether ordered handling can apply.
     */
    private boolean isMultiChoice = false;
    /**
     * True only for multi-choice inputs whose type property is "ordered". getAnswer then reports
     * the checked items in selection order instead of positional flags.
     */
    private boolean isOrdered = false;
    /**
     * Drives isRankingQuestion. It is true for ordered inputs unless ordered-numeric-tick is set
     * false. Ranking questions skip sortChoiceInput in the constructor and get the ranking wording
     * in validation messages.
     */
    private boolean orderedNumericTick = false;
    /**
     * Checked first by onItemSelected. While it is false, every selection attempt returns false
     * and leaves the state unchanged.
     */
    private boolean selectionEnabled = true;
    /**
     * Default icon height. calculateIconDisplayHeight replaces it only with 80 or 160.
     */
    private int iconDisplayHeight = 80;

    // Answer command console command id
    private String answerCmd = null;
    // Answer command containing __answer target
    private String answerCmd2 = null;
    // Checked items
    private ArrayList<String> checkedItems = new ArrayList<String>();
    // Search filter String
    private String searchFilterString = "";
    /**
     * Lower bound on checked items. parseMinMaxSelect sets 0 for multi-choice or optional
     * single-choice and 1 otherwise, unless min_select parses.
     */
    private int minSelect = 0;
    /**
     * Upper bound. It is 32767 when max_select is absent or unparsable, and validateAnswer treats
     * exactly 32767 as meaning no maximum was configured.
     */
    private int maxSelect = 1;
    /**
     * Cached reference to the content object's current item array, refreshed in the constructor,
     * getItemList and hasChoiceIcons. getChoiceItemIndex and checkExclusiveItem index into it, so
     * a position always means a position in this array.
     */
    private MenuItem[] choiceItems = null;
    /**
     * Ids from the always_shown property, parsed once at the end of the constructor. These ids
     * bypass both exclusion and the search filter in getItemList.
     */
    private Set<String> alwaysShownItems;
    /**
     * Supplies Hangul-to-jamo conversion and pinyin conversion for the Korean and Chinese search
     * paths.
     */
    private SayUIAlphabetHelper alphabetHelper;
    /**
     * JSON rows built by getAsJsonObject, keyed by item object id and reused on every getItemList
     * call. searchBarFilteredItem also stores each normalized label into these same row objects.
     */
    private Map<String, JSONObject> cachedChoiceItems = new HashMap<>();

    /*
     * Placeholder for validation error string
     */
    private String validationErrorString = "";

    /*
     * Has next button been previously invoked (prevent double pressing)
     */
    private boolean nextInvoked = false;

    /**
     * Setup order matters. Min/max and icon height come from properties first.
     * createItemsGeneratedQuestion must replace the multi-choice array before the original order
     * is captured. Randomizing must precede sorting. choiceItems is read only after both, so
     * initial checked state and all later positions refer to the final order.
     */
    public SayUIChoiceInputReactorModel(final ContentObject object, final ReactorSection reactorSection, SurveyController srvController, boolean multiSelect) {
        this.contentObject = object;
        this.reactorSection = reactorSection;
        this.srvController = srvController;
        this.isMultiChoice = multiSelect;
        this.alphabetHelper = new SayUIAlphabetHelper();

        // Assumes ReactorController.reactorController and its rootActivity are already set. The
        // locale is read once and is not updated if the configuration changes later.
        currentLocale = ReactorController.reactorController.rootActivity.getResources().getConfiguration().locale;

        parseMinMaxSelect();
        calculateIconDisplayHeight();

        // The scroll-down requirement applies only while the current question has no main answer,
        // so revisiting an answered question does not block it again.
        if (getStyleFlag("must-scroll-down-flag", false)) {
            if (this.srvController.getCurrentlyShowingQuestion().getMainAnswer() == null) {
                this.mustScrollDown = true;
            }
        }


        ChoiceInput ci = this.getChoiceInput();
        MultiChoiceInput mci = this.getMultiChoiceInput();

        if (this.isMultiChoice && this.contentObject.getPropertyString("type", "").equals("ordered")) {
            isOrdered = true;
            orderedNumericTick = this.contentObject.getBooleanProperty(PROPERTY_ORDERED_NUMERIC_TICK, true);
        }

        // Runs with a null argument for single-choice inputs; it then only computes exclusion
        // items and changes nothing.
        this.createItemsGeneratedQuestion(mci);

        // Hook handlers may fill randomSeed and reset_choice_order in this map. randomSeed must be
        // a numeric string because randomizeItems parses it with Long.valueOf. With no handler,
        // both stay absent, giving an unseeded shuffle and no reset.
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("randomSeed", null);
        data.put("content_object", this.contentObject);
        this.reactorSection.getReactorController().getHookManager().throwHook("getChoiceItemRandomSeed", data);
        final String seed = (String) data.get("randomSeed");
        final Boolean reset = (Boolean) data.get("reset_choice_order");
        final boolean reset_choice_order = (reset != null) ? reset : false;
        // The first construction records the current ids as the original order, and later
        // constructions keep the stored order. randomizeItems therefore always restarts from the
        // same baseline, and a given seed yields the same permutation.
        if (ci != null) {
            String[] optionOrder = ci.originalItemOrder;
            ci.originalItemOrder = this.getOriginalItemOrder(ci.getItems(), optionOrder);
        } else if (mci != null) {
            String[] optionOrder = mci.originalItemOrder;
            mci.originalItemOrder = this.getOriginalItemOrder(mci.getItems(), optionOrder);
        }
        randomizeChoiceInput(this.contentObject, seed, reset_choice_order);
        // Ranking questions are never sorted, so they keep their authored or randomized order.
        if (!this.isRankingQuestion()) {
            sortChoiceInput(this.contentObject);
        }
        this.choiceItems = getChoiceItems();

        // Seeds checkedItems from the item flags. Excluded items are skipped, so they never start
        // checked.
        for (MenuItem mi : choiceItems) {
            if (mi.isExcluded) {
                continue;
            }

            // Object type 6 takes its selection from the input's initial selection
            if (this.getChoiceInput() != null && this.getChoiceInput().getObjectType() == 6) {
                // Every pass sets the same id, and setCheckedState ignores duplicates, so at most
                // one id ends up checked. A zero or negative initialSelection checks nothing.
                if (this.getChoiceInput().initialSelection > 0) {
                    this.setCheckedState(Integer.toString(this.getChoiceInput().initialSelection), true);
                }
            } else {
                this.setCheckedState(mi.objectId, mi.isSelected);
            }
        }

        // Read last, after all item arrays are final. isItemAlwaysShown and getItemList need this
        // set to be non-null.
        alwaysShownItems = getAlwaysShownItems();
    }

    @Override
    public boolean mustScrollDown() {
        // Null means the flag never applied, so it reads as false.
        if (mustScrollDown == null) {
            return false;
        }

        return mustScrollDown;
    }

    @Override
    public void removeMustScrollDown() {
        // Passing false re-throws the answer-command hook using the ids cached at the last
        // selection change, without re-reading styles. If no selection has happened yet, both ids
        // are null and nothing is thrown.
        mustScrollDown = false;
        checkAnswerCommand(false);
    }

    /**
     * Returns null for multi-choice content. Callers use this getter and getMultiChoiceInput
     * together as a type switch.
     */
    public ChoiceInput getChoiceInput() {
        if (this.contentObject instanceof ChoiceInput) {
            return (ChoiceInput) this.contentObject;
        }
        return null;
    }

    public MultiChoiceInput getMultiChoiceInput() {
        if (this.contentObject instanceof MultiChoiceInput) {
            return (MultiChoiceInput) this.contentObject;
        }

        return null;
    }

    /**
     * Returns the input's current array, which generation, randomizing or sorting may already have
     * replaced. Returns null only when the content is neither input type.
     */
    public MenuItem[] getChoiceItems() {
        if (this.getChoiceInput() != null) {
            return this.getChoiceInput().choiceItems;
        } else if (this.getMultiChoiceInput() != null) {
            return this.getMultiChoiceInput().choiceItems;
        }

        return null;
    }

    @Override
    public boolean getCheckedState(String itemId) {
        return this.checkedItems.contains(itemId);
    }

    /**
     * True only when exactly one id is checked and it is in the single_choice list. With two or
     * more checked, it is always false.
     */
    public boolean isExclusiveSelected() {
        if (getCheckedCount() == 1) {
            return isItemExclusive(this.checkedItems.get(0));
        } else {
            return false;
        }
    }

    /**
     * Compares whole comma-separated ids exactly, with no trimming. A value of "3, 4" lists "3"
     * and " 4", so item "4" would not match.
     */
    public boolean isItemExclusive(String itemId) {
        if (contentObject.getProperty(PROPERTY_EXCLUSIVE) == null) {
            return false;
        }

        final String[] excludedItems = contentObject.getProperty(PROPERTY_EXCLUSIVE).split(",");

        for (String excItemId : excludedItems) {
            if (excItemId.equals(itemId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns an empty set when the property is absent. Ids are kept exactly as written between
     * the commas.
     */
    public Set<String> getAlwaysShownItems() {
        if (contentObject.getProperty(PROPERTY_ALWAYS_SHOWN) == null) {
            return new HashSet<>();
        }

        final String[] items = contentObject.getProperty(PROPERTY_ALWAYS_SHOWN).split(",");
        return new HashSet<>(Arrays.asList(items));
    }

    public boolean isItemAlwaysShown(String itemId) {
        return alwaysShownItems.contains(itemId);
    }

    @Override
    public int getCheckedCount() {
        return this.checkedItems.size();
    }

    /**
     * Keeps checkedItems free of duplicates and appends new ids at the end, which gives ordered
     * questions their ranking order. Removing an id closes the gap, so every later item moves up
     * one rank.
     */
    public void setCheckedState(String itemId, boolean state) {
        if (state) {
            if (!getCheckedState(itemId)) {
                this.checkedItems.add(itemId);
            }
        } else {
            if (getCheckedState(itemId)) {
                this.checkedItems.remove(itemId);
            }
        }
    }

    @Override
    public int getOrderNumber(String itemId) {
        // One-based rank taken from the position in checkedItems. Checking B then A gives B rank 1
        // and A rank 2. An unchecked id has indexOf -1, so it gets 0.
        int position = checkedItems.indexOf(itemId);

        return position + 1;
    }

    /**
     * Index i matches index i of the current item array. This positional form is what
     * MultiChoiceInput.getAnswer receives in getAnswer.
     */
    public boolean[] getCheckedStateArray() {
        final MenuItem[] menuItems = getChoiceItems();
        final int items = menuItems.length;
        final boolean[] checked = new boolean[items];

        for (int i = 0; i < items; ++i) {
            checked[i] = getCheckedState(menuItems[i].objectId);
        }

        return checked;
    }

    /**
     * Any failed parse, including one on an absent property, is swallowed and keeps the default.
     * For example, single-choice without optional_response and without min_select ends with min 1
     * and max 32767.
     */
    protected void parseMinMaxSelect() {
        minSelect = 0;

        if (!isMultiChoice && !contentObject.getBooleanProperty("optional_response", false)) {
            minSelect = 1;
        }

        try {
            minSelect = Integer.parseInt(contentObject.getProperty("min_select"));
        } catch (Exception e) {
        }

        maxSelect = 32767;

        try {
            maxSelect = Integer.parseInt(contentObject.getProperty("max_select"));
        } catch (Exception e) {

        }
    }

    public int getMinSelect() {
        return minSelect;
    }

    public int getMaxSelect() {
        return maxSelect;
    }

    @Override
    public boolean selectChoice(String itemId) {
        boolean itemSelected = this.isItemSelected(itemId);
        boolean itemExclusive = this.isItemExclusive(itemId);

        // Allows the tap while under the maximum, when the tap would uncheck an already checked
        // item, or when the item is exclusive (which then clears the others). For example, with
        // max 2 and two items checked, a third plain item is refused and false is returned.
        if ((this.getMaxSelect() > this.getCheckedCount() || itemSelected || itemExclusive)) {
            this.onItemSelected(itemId);
            return true;
        }

        return false;
    }

    @Override
    public boolean isGridView() {
        return "grid".equals(contentObject.getProperty("view_type"));
    }

    @Override
    public Bitmap getQuestionImage(Context context) {
        String qImg = contentObject.getPropertyString("qimg", null);

        if (qImg != null) {
            return this.reactorSection.getBitmapImage(qImg);
        }

        return null;
    }


    @Override
    public String getQuestionText() {
        // Titles go through the section's text compiler. Content that is not displayable gives an
        // empty string.
        if (contentObject instanceof DisplayableObject) {
            DisplayableObject displayableQuestion = (DisplayableObject) contentObject;
            return reactorSection.getCompiledText(displayableQuestion.objectTitle).toString();
        }

        return "";
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        CharSequence retVal = "";

        if (contentObject instanceof DisplayableObject) {
            DisplayableObject questionObject = (DisplayableObject) contentObject;
            String objectTitle = questionObject.objectTitle;
            // Strips HTML except the helper's default tags before compiling, so the result can be
            // rendered as styled text.
            String questionTitle = HtmlHelper.removeAllHtmlExceptDefaults(objectTitle);
            retVal = reactorSection.getCompiledText(questionTitle);
        }

        return retVal;
    }

    @Override
    public CharSequence getSubtitle() {
        // An unset subtitle-text style gives an empty subtitle rather than null.
        String subtitleText = getStyleValue("subtitle-text");
        if (subtitleText != null) {
            return reactorSection.getCompiledText(subtitleText);
        } else {
            return "";
        }
    }

    @Override
    public CharSequence getNoLookupFoundText() {
        CharSequence retVal;

        // Falls back to the built-in English text when the no-lookup-found-text style is unset.
        final String noLookupFoundText = getStyleValue("no-lookup-found-text");
        if (noLookupFoundText != null) {
            retVal = reactorSection.getCompiledText(noLookupFoundText);
        } else {
            retVal = "No results were found for your search. Check your spelling or try another term.";
        }

        return retVal;
    }

    @Override
    public CharSequence getHideOnLookupInfoText() {
        CharSequence retVal;

        // Falls back to the built-in English hint when the hideonlookup-text style is unset.
        final String hideOnLookupInfoText = getStyleValue("hideonlookup-text");
        if (hideOnLookupInfoText != null) {
            retVal = reactorSection.getCompiledText(hideOnLookupInfoText);
        } else {
            retVal = "Please use the search to see possible choices.";
        }

        return retVal;
    }

    /**
     * Builds the rows the list renders, in current item order. When inlineChoices is set, it
     * starts with a header row, plus an empty_grid spacer in grid view. Then it adds one input row
     * per visible item. Which items are visible depends on the filter set by
     * setSearchFilterString.
     */
    @Override
    public List<JSONObject> getItemList(boolean inlineChoices) {
        final List<JSONObject> retVal = new ArrayList<>();

        try {

            if (inlineChoices) {
                JSONObject headerObject = new JSONObject();
                headerObject.put("type", "inline");
                String qImg = contentObject.getPropertyString("qimg", null);
                // The header is flagged only for a non-empty qimg, while getQuestionImage loads
                // any non-null one.
                if (qImg != null && !qImg.isEmpty()) {
                    headerObject.put("hasQuestionImage", true);
                }

                if (shouldShowHideOnLookupInfo()) {
                    headerObject.put("showHideOnLookupInfo", true);
                }

                retVal.add(headerObject);
                if (isGridView()) {
                    retVal.add(new JSONObject().put("type", "empty_grid"));
                }
            }

            choiceItems = getChoiceItems();

            // Hide-on-lookup with an empty filter shows only items that are checked here, flagged
            // isSelected, or always shown. Always-shown items are held back while the info message
            // is up, which happens only when nothing is checked. Excluded items are not filtered
            // in this branch.
            if (hasSearchBar() && isHideOnLookupEnabled() && (searchFilterString == null || searchFilterString.isEmpty())) {
                for (MenuItem mi : choiceItems) {
                    if (checkedItems.contains(mi.objectId) || mi.isSelected || (isItemAlwaysShown(mi.getObjectId()) && !shouldShowHideOnLookupInfo())) {
                        retVal.add(getAsJsonObject(mi));
                    }
                }
            } else {
                for (MenuItem mi : choiceItems) {
                    // Always-shown items are added even when excluded and whatever the filter
                    // text.
                    if (isItemAlwaysShown(mi.getObjectId())) {
                        retVal.add(getAsJsonObject(mi));
                    } else if (!mi.isExcluded) {
                        final JSONObject object = getAsJsonObject(mi);
                        // searchBarFilteredItem returns true for rows that must be hidden.
                        if (!searchBarFilteredItem(object)) {
                            retVal.add(object);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    private JSONObject getAsJsonObject(MenuItem mi) throws JSONException {
        // Rows are built once per object id and then reused, so a label changed later on the same
        // MenuItem is not reflected.
        if (cachedChoiceItems.get(mi.objectId) != null) {
            return cachedChoiceItems.get(mi.objectId);
        }

        final JSONObject object = new JSONObject()
                .put("type", "input")
                .put("id", mi.objectId)
                .put("itemLabel", mi.itemLabel)
                .put("itemLabelCompiled", getHtmlText(mi.itemLabel));

        // Only bitmap drawables are attached. The JSON holds the Drawable object itself, not a
        // serialized image.
        Drawable image = reactorSection.getDrawable(mi.itemImage);
        if (image instanceof BitmapDrawable) {
            object.put("itemImage", image);
        }

        this.cachedChoiceItems.put(mi.objectId, object);
        return object;
    }

    /**
     * True only with hide-on-lookup active, an empty filter and nothing checked. getItemList uses
     * it both for the header flag and to hold back always-shown items.
     */
    private boolean shouldShowHideOnLookupInfo() {
        return hasSearchBar() && isHideOnLookupEnabled() &&
                (searchFilterString == null || searchFilterString.isEmpty()) && getCheckedCount() == 0;
    }

    /**
     * Returns true when the row should be hidden. Nothing is hidden without a search bar or with
     * an empty filter. The filter text is trimmed but the label is not.
     */
    protected boolean searchBarFilteredItem(JSONObject itemObject) throws JSONException {

        if (hasSearchBar() && searchFilterString != null && !searchFilterString.isEmpty()) {

            final String filterText = searchFilterString.trim();
            final String itemLabel = itemObject.optString("itemLabelCompiled");

            // Korean
            if (currentLocale.getLanguage().equals(new Locale("ko").getLanguage())) {
                // Both sides are lower-cased with the device locale before the jamo comparison.
                return doKoreanSearch(filterText.toLowerCase(currentLocale), itemLabel.toLowerCase(currentLocale));

            } else {
                // The generic and Chinese paths lower-case with the default locale and strip
                // diacritics. Filter "CAFÉ" and label "Café" both become "cafe" and therefore
                // match.
                final String filterStringModified = removeDiacriticalMarks(filterText.toLowerCase());
                String itemLabelModified = itemObject.optString("itemLabelCompiledLowerCaseNoDiacritics");
                // The normalized label is computed once and cached on the shared row object, so
                // later keystrokes reuse it.
                if (itemLabelModified.isEmpty()) {
                    itemLabelModified = removeDiacriticalMarks(itemLabel.toLowerCase());
                    itemObject.put("itemLabelCompiledLowerCaseNoDiacritics", itemLabelModified);
                }

                // Chinese
                if (currentLocale.getLanguage().equals(new Locale("zh").getLanguage())) {
                    return doChineseSearch(filterStringModified, itemLabelModified);

                    // Generic search
                } else {
                    // A plain substring match anywhere in the label, not only at the start of a
                    // word.
                    return !itemLabelModified.contains(filterStringModified);
                }
            }
        }
        return false;
    }

    /**
     * NFD splits precomposed letters into a base letter plus combining marks, for example é into e
     * followed by a combining acute. The regex then deletes runs from the Combining Diacritical
     * Marks block. Letters with no decomposition pass through unchanged.
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * Pinyin matching is used only when the label contains Chinese characters and the filter
     * contains non-Chinese ones, so a romanized query can find a Chinese label. Otherwise this is
     * a plain substring test. Returns true to hide.
     */
    private boolean doChineseSearch(String filterStringModified, String itemLabelModified) {
        final boolean mixedChinesePinyinItem = alphabetHelper.containsChinese(itemLabelModified) &&
                alphabetHelper.containsNonChinese(filterStringModified);

        if (mixedChinesePinyinItem) {
            final SayUIAlphabetHelper.PinyinString pinyinString = SayUIAlphabetHelper.PinyinString.convertToPinyinString(itemLabelModified);

            // Match the filter against the pinyin representation of the item label
            return !pinyinString.search(filterStringModified);
        }

        // Do final comparison
        return !itemLabelModified.contains(filterStringModified);
    }

    /**
     * Converts the filter once and each label suffix separately. The item is kept if any suffix's
     * jamo form starts with the filter's jamo form. Converting suffixes lets a match begin at any
     * character: label "abc" tries "abc", "bc" and "c". Returns true, meaning hide, only when no
     * suffix matches.
     */
    private boolean doKoreanSearch(String filterString, String itemLabel) {
        final String jamoConvertedFilterStrng = alphabetHelper.hangulToJamo(filterString);
        for (int i = 0; i < itemLabel.length(); i++) {
            String orig = itemLabel.substring(i);
            String converted = alphabetHelper.hangulToJamo(orig);
            if (converted.startsWith(jamoConvertedFilterStrng)) {
                // don't filter the item from autocomplete list
                return false;
            }
        }
        return true;
    }

    @Override
    public void setSearchFilterString(String filterString) {
        this.searchFilterString = filterString;
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    @Override
    public void invokeNextButton(Object answerObject, String focusedElementId) {
        Log.i(TAG, "invokeNextButton: nextInvoked: " + nextInvoked);
        if (!nextInvoked) {
            nextInvoked = true;
            AnswerPacket packet = (AnswerPacket) answerObject;
            srvController.saveAnswer(packet);

            if (focusedElementId != null) {
                // The variable name is "actionanswer" plus the id after the first dot, so objectId
                // "s1.q5" gives actionanswerq5. An id with no dot gives indexOf -1, and the whole
                // id is used.
                int objectIdBaseIndex = contentObject.objectId.indexOf(".");
                String idSuffix = contentObject.objectId.substring(objectIdBaseIndex + 1).trim();
                getSurveyInstance().setVariable("actionanswer" + idSuffix, focusedElementId, true);
            }

            srvController.next(contentObject);
        }
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }



        /*
         * --------------------------------------------------------------------------
		 * Methods related to answer handling
		 * --------------------------------------------------------------------------
		 */

    @Override
    public String setInitialValueFromAnswerPacket() {
        // Assumes the survey controller is also the SurveyInstance. Restores from the stored
        // answer for the current question's main answer id and always returns an empty string.
        if (this.srvController != null) {
            final SurveyInstance surveyInstance = (SurveyInstance) srvController;
            final AnswerPacket answer = surveyInstance.getAnswer(srvController.getCurrentlyShowingQuestion().getMainAnswerId());

            if (answer != null) {
                this.setInitialValueFromAnswerPacket(answer);
            }
        }

        return "";
    }

    /**
     * Sets the checked items from the given answer packet
     *
     * @param packet
     */
    public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
        Console.w("ChoiceInputViewController.setInitialValueFromAnswerPacket() - AnswerPacket is " + packet);

        if (packet == null) {
            Console.w("AnswerPacket is null");
            return;
        }

        // Clears first, so a packet that matches nothing leaves every item unchecked.
        checkedItems.clear();

        final ChoiceInput choiceInput = getChoiceInput();
        final MultiChoiceInput multiChoiceInput = getMultiChoiceInput();

        // Single-choice accepts packet types 10 and 9. Any other type falls into the multi-choice
        // branch, which is skipped because multiChoiceInput is null, and ends at the warning.
        if ((choiceInput != null) && (packet.getType() == 10 || packet.getType() == 9)) {
            // Without has-include, the packet is queried by each item's numeric id. With
            // has-include, inputAnswer carries one item object id to check.
            if (!choiceInput.hasProperty("has-include")) {
                for (int i = 0; i < choiceInput.choiceItems.length; i++) {
                    this.setCheckedState(choiceInput.choiceItems[i].objectId, packet.isSelected(choiceInput.choiceItems[i].getNumericId()));
                }
            } else {
                if (packet.inputAnswer != null) {
                    for (int i = 0; i < choiceInput.choiceItems.length; i++) {
                        if (choiceInput.choiceItems[i].objectId.equals(packet.inputAnswer)) {
                            this.setCheckedState(choiceInput.choiceItems[i].objectId, true);
                        }
                    }
                }
            }
        } else if (multiChoiceInput != null) {
            if ((packet.getType() == 45 || packet.getType() == 9)) {
                if (!multiChoiceInput.hasProperty("has-include")) {
                    // Only ids present in the packet are visited. Each sets the first item with
                    // that numeric id from isSelected, so items absent from the packet stay
                    // unchecked.
                    for (int i = 0; i < packet.answerIds.length; i++) {
                        for (int j = 0; j < multiChoiceInput.choiceItems.length; j++) {
                            if (multiChoiceInput.choiceItems[j].getNumericId() == packet.answerIds[i]) {
                                this.setCheckedState(multiChoiceInput.choiceItems[j].objectId, packet.isSelected(multiChoiceInput.choiceItems[j].getNumericId()));
                                break;
                            }
                        }
                    }

                    if (packet.inputAnswer != null) {
                        final String[] splittedStrings = packet.inputAnswer.split(",");
                        final String lastNumericId = splittedStrings[splittedStrings.length - 1].trim();


                    }
                } else {
                    // With has-include, inputAnswer lists object ids, for example "3,7". Items are
                    // checked in the listed order, which also sets their rank. Ids are not
                    // trimmed.
                    if (packet.inputAnswer != null) {
                        final String[] splittedStrings = packet.inputAnswer.split(",");

                        for (int x = 0; x < splittedStrings.length; x++) {
                            final String selectedObjectId = splittedStrings[x];

                            for (int i = 0; i < multiChoiceInput.choiceItems.length; i++) {
                                if (multiChoiceInput.choiceItems[i].objectId.equals(selectedObjectId)) {
                                    this.setCheckedState(multiChoiceInput.choiceItems[i].objectId, true);
                                }
                            }
                        }
                    }
                }

            } else if (packet.getType() == 37) {
                // A type 37 packet holds nested packets. Each item is matched to the nested packet
                // whose answerId equals its GEN_ANSWER_QID_PROPERTY and checked from the int in
                // its GEN_ANSWER_CHOICEID_PROPERTY. Any exception, such as a missing property,
                // stops the loop but keeps the states already set.
                try {
                    for (int i = 0; i < multiChoiceInput.choiceItems.length; i++) {
                        String autoGenQId = multiChoiceInput.choiceItems[i].getProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_QID_PROPERTY);

                        for (int j = 0; j < packet.ansPackets.length; j++) {
                            final AnswerPacket ansPacket = (AnswerPacket) packet.ansPackets[j];
                            if (ansPacket.answerId.equals(autoGenQId)) {
                                this.setCheckedState(multiChoiceInput.choiceItems[i].objectId, ansPacket.isSelected(Integer.parseInt(multiChoiceInput.choiceItems[i].getProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_CHOICEID_PROPERTY))));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Console.w("AnswerPacket type and input type does not match. AnswerPacket type = " + packet.getType() + ", input class = " + this.contentObject.getClass().getName());
        }
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }


    /**
     * Picks the packet shape in fixed precedence: has-include text packet, single-choice numeric
     * answer, grouped packet for generated items, numeric ranking packet, ranking text packet, and
     * finally positional flags. Returns null when the content is neither input type and lacks
     * has-include.
     */
    @Override
    public Object getAnswer() {
        final String sectionId = this.reactorSection.getId();

        if (this.contentObject.hasProperty("has-include")) {
            final AnswerPacket packet = this.getTextAnswerPacket(sectionId);
            if (packet != null) {
                return packet;
            }
        }

        final ChoiceInput ci = this.getChoiceInput();
        if (ci != null) {
            // getSingleChoiceAnswer gives -1 when nothing is checked or the checked id is not
            // numeric.
            return ci.getAnswer(sectionId, this.getSingleChoiceAnswer(), null);
        }

        final MultiChoiceInput multiChoiceInput = this.getMultiChoiceInput();
        if (multiChoiceInput == null) {
            return null;
        }

        // Items are grouped by GEN_ANSWER_QID_PROPERTY, so each source question gets its own
        // nested packet listing its choice ids and their checked states.
        if (multiChoiceInput.getProperty("generate-from-answer") != null) {
            final ArrayList<Object[]> answerHash = new ArrayList<Object[]>();
            for (int i = 0; i < multiChoiceInput.choiceItems.length; i++) {

                String genQid = multiChoiceInput.choiceItems[i].getProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_QID_PROPERTY);
                String genCmd = multiChoiceInput.choiceItems[i].getProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_CHOICEID_PROPERTY);

                addToGroupAnswer(answerHash, genQid, genCmd, this.getCheckedState(multiChoiceInput.choiceItems[i].objectId));

            }

            // Now we have a complete grouping and all we need to do is to loop
            // through it with a ReactorPacket array, even though it contains AnswerPackets.
            final ReactorPacket[] ans = new ReactorPacket[answerHash.size()];

            for (int i = 0; i < ans.length; i++) {
                ans[i] = getGroupedAnswerPacket(answerHash.get(i), sectionId);
            }

            return new AnswerPacket(sectionId, multiChoiceInput.objectId, ans);
        }

        if (isOrdered) {
            boolean rankingMultiChoice = this.contentObject.getBooleanProperty("ranking-multichoiceanswer", false);

            // The numeric ranking form sends only the checked ids, in rank order, with every flag
            // true.
            if (rankingMultiChoice) {
                int len = checkedItems.size();
                boolean[] selected = new boolean[len];
                int[] ids = new int[len];
                for (int i = 0; i < len; i++) {
                    selected[i] = true;
                    try {
                        ids[i] = Integer.parseInt(checkedItems.get(i));
                    } catch (NumberFormatException ne) {
                        // not numeric, this is wrong!
                        Console.w("non-numeric choice id in " + contentObject.objectId + " " + checkedItems.get(i));
                        // A non-numeric id is sent as -1 so the packet keeps one slot per checked
                        // item and the ranks stay aligned.
                        ids[i] = -1;
                    }
                }

                return new AnswerPacket(sectionId, this.getMultiChoiceInput().objectId, ids, selected);
            } else {
                // return all checked item ids in selection order as text
                return this.getTextAnswerPacket(sectionId);
            }
        } else {
            // Non-ordered multi-choice sends one flag for each current item position.
            return multiChoiceInput.getAnswer(sectionId, this.getCheckedStateArray(), null, null);
        }
    }

    /**
     * For single-choice, returns the checked id as text, or an empty string when none is checked.
     * For multi-choice, returns the checked ids joined by commas in selection order: checking "4"
     * then "2" gives "4,2", the format that the has-include restore path parses back.
     */
    public AnswerPacket getTextAnswerPacket(String sectionId) {
        if (this.getChoiceInput() != null) {
            return new AnswerPacket(sectionId, this.getChoiceInput().objectId, this.getSingleChoiceAnswerText());
        } else {
            String selectedChoiceIds = "";

            for (int i = 0; i < this.checkedItems.size(); i++) {
                if (selectedChoiceIds.equals("")) {
                    selectedChoiceIds = this.checkedItems.get(i);
                } else {
                    selectedChoiceIds = selectedChoiceIds + "," + this.checkedItems.get(i);
                }
            }

            return new AnswerPacket(sectionId, this.getMultiChoiceInput().objectId, selectedChoiceIds);
        }
    }


    /**
     * Maps the null for non-single-choice content and the empty no-selection string to -1, since
     * parseInt throws on "".
     */
    public int getSingleChoiceAnswer() {
        final String answer = getSingleChoiceAnswerText();
        if (answer == null)
            return -1;

        try {
            return Integer.parseInt(answer);
        } catch (NumberFormatException ae) {
        }

        return -1;
    }

    /**
     * Returns the first checked id in current item order, an empty string when none is checked,
     * and null for content that is not single-choice.
     */
    public String getSingleChoiceAnswerText() {
        ChoiceInput ci = this.getChoiceInput();
        if (ci == null)
            return null;

        for (int i = 0; i < ci.choiceItems.length; ++i) {
            if (this.getCheckedState(ci.choiceItems[i].objectId)) {
                return ci.choiceItems[i].objectId;
            }
        }

        return "";
    }


    /**
     * Appends cid and its state to the group for qid. A new group is created at the end of the
     * list the first time a qid is seen, so groups keep first-seen order. Each group is {qid,
     * Vector of cid strings, Vector of Boolean}. Items ("a.x","1",false), ("a.x","2",true),
     * ("a.a","3",true) give [a.x,[1,2],[false,true]] and [a.a,[3],[true]].
     */
    void addToGroupAnswer(ArrayList<Object[]> answerHash, String qid, String cid, boolean selected) {
        Object[] ansHash = null;

        for (int i = 0; i < answerHash.size(); i++) {
            final Object[] ans = answerHash.get(i);

            if (ans[0].equals(qid)) {
                ansHash = ans;
                break;
            }
        }

        if (ansHash == null) {
            ansHash = new Object[3];
            ansHash[0] = qid;
            ansHash[1] = new Vector();
            ansHash[2] = new Vector();

            answerHash.add(ansHash);
        }

        ((Vector) ansHash[1]).addElement(cid);
        ((Vector) ansHash[2]).addElement(new Boolean(selected));
    }

    /**
     * Turns one group into a numeric AnswerPacket for its qid. Every cid must parse as an int, or
     * NumberFormatException propagates out of getAnswer.
     */
    AnswerPacket getGroupedAnswerPacket(Object[] ansHash, String sectionId) {
        final Vector ids = (Vector) ansHash[1];
        final Vector selected = (Vector) ansHash[2];

        final int n = ids.size();

        int[] iids = new int[n];
        boolean[] iselected = new boolean[n];

        for (int i = 0; i < n; i++) {
            iids[i] = Integer.parseInt((String) ids.elementAt(i));
            iselected[i] = (Boolean) selected.elementAt(i);
        }

        return new AnswerPacket(sectionId, (String) ansHash[0], iids, iselected);
    }

    /**
     * Unchecks conflicting items after the item at the given position was checked, according to
     * the exclusive item list.
     */
    private void checkExclusiveItem(int position, boolean isChecked) {
        if (contentObject.getProperty(PROPERTY_EXCLUSIVE) == null) {
            return;
        }

        // Only a new check triggers exclusion; unchecking never clears other items.
        if (isChecked == false) {
            return;
        }

        final String[] excludedItems = contentObject.getProperty(PROPERTY_EXCLUSIVE).split(",");

        final MenuItem[] menuItems = getChoiceItems();
        if (menuItems == null) {
            return;
        }

        // Unselect other items
        final MenuItem selectedItem = choiceItems[position];
        // For each id in single_choice: if it is the item just checked, every other item is
        // unchecked; otherwise that exclusive id is unchecked if it was checked. Checking an
        // exclusive item therefore clears all others, and checking a plain item clears every
        // exclusive one. With list "99" and items 1 and 2 checked, checking 99 leaves only 99.
        for (String itemId : excludedItems) {
            if (itemId.equals(selectedItem.objectId)) {
                for (int i = 0; i < menuItems.length; ++i) {
                    if (!menuItems[i].objectId.equals(selectedItem.objectId)) {
                        this.setCheckedState(menuItems[i].objectId, false);
                    }
                }
            } else {
                for (int i = 0; i < menuItems.length; ++i) {
                    if (menuItems[i].objectId.equals(itemId) && getCheckedState(menuItems[i].objectId)) {
                        this.setCheckedState(menuItems[i].objectId, false);
                    }
                }
            }
        }
    }

    /**
     * Re-reads the command ids only when the selection changed; otherwise it reuses the cached
     * ones. A choice-answer-cmd style takes priority and skips the __answer target lookup. Either
     * id being present throws answerCommandStateChanged with an empty data map.
     */
    public void checkAnswerCommand(boolean selectionChanged) {
        if (selectionChanged)
            answerCmd = getStyleValue("choice-answer-cmd");

        if (answerCmd != null) {
            final HashMap<String, Object> data = new HashMap<String, Object>();
            this.reactorSection.getReactorController().getHookManager().throwHook("answerCommandStateChanged", data);
            return;
        }

        if (selectionChanged)
            answerCmd2 = getCommandIdContainingTarget("__answer");

        if (answerCmd2 != null) {
            final HashMap<String, Object> d = new HashMap<String, Object>();
            this.reactorSection.getReactorController().getHookManager().throwHook("answerCommandStateChanged", d);
        }
    }

    @Override
    public String getCommandIdContainingTarget(String trg) {
        // Requires DisplayableObject content. commandIds and commandTargets are parallel arrays,
        // and the first index that doesTargetContainTarget accepts wins. Returns null when none
        // matches.
        final DisplayableObject dobj = (DisplayableObject) this.contentObject;

        for (int i = 0; i < dobj.commandIds.length; ++i) {
            if (doesTargetContainTarget(dobj.commandTargets[i], trg, true)) {
                return dobj.commandIds[i];
            }
        }
        return null;
    }


    /**
     * Returns a stored order untouched when one exists; otherwise it takes the current ids in
     * array order.
     */
    private String[] getOriginalItemOrder(MenuItem[] items, String[] originalOrder) {
        if (originalOrder == null || originalOrder.length == 0) {
            originalOrder = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                originalOrder[i] = items[i].objectId;
            }
        }

        return originalOrder;
    }

    /**
     * Sort choice menu items. Use only after items have been randomized first!
     */
    public static void sortChoiceInput(ContentObject contentObject) {

        if (contentObject == null) {
            return;
        }

        // A missing property or the value none disables sorting entirely.
        String sort = contentObject.getProperty(PROPERTY_CHOICE_SORT);

        if (CHOICE_SORT_NONE.equals(sort)) {
            sort = null;
        }

        if (sort != null) {
            // numbers-last counts only when exactly "1". choice_icon_height and grid view are
            // passed on so that sortMenuItems can decline to sort.
            final String numbersLastS = contentObject.getProperty("numbers-last");

            boolean numbersLast = false;

            if (numbersLastS != null && numbersLastS.equals("1")) {
                numbersLast = true;
            }
            boolean withIcon = false;

            if (contentObject.getProperty("choice_icon_height") != null) {
                withIcon = true;
            }
            final boolean isGridView = "grid".equals(contentObject.getProperty("view_type"));

            final String[] anchored = (contentObject.getProperty(PROPERTY_ANCHOR) != null) ? contentObject.getProperty(PROPERTY_ANCHOR).split(",") : new String[0];

            if (contentObject instanceof ChoiceInput) {
                final ChoiceInput choiceInput = (ChoiceInput) contentObject;
                // itemsSorted makes sorting happen once per content object, so later model
                // instances for the same object reuse the existing order.
                if (!choiceInput.itemsSorted) {
                    choiceInput.choiceItems = sortMenuItems(sort, choiceInput.choiceItems, anchored, numbersLast, withIcon, isGridView);
                    choiceInput.itemsSorted = true;
                }
            } else if (contentObject instanceof MultiChoiceInput) {
                final MultiChoiceInput multiChoiceInput = (MultiChoiceInput) contentObject;

                if (!multiChoiceInput.itemsSorted) {
                    multiChoiceInput.choiceItems = sortMenuItems(sort,
                            multiChoiceInput.choiceItems, anchored, numbersLast, withIcon, isGridView);
                    multiChoiceInput.itemsSorted = true;
                }
            }
        }
    }

    /**
     * Sort items using unicode aware collation. Anchored items keep their positions.
     * <p>
     * Note: menu items are not sorted in grid view or when choice icons are used
     */
    public static MenuItem[] sortMenuItems(String sortMethod, MenuItem[] menuItems, final String[] anchorItemIds, final boolean numbersLast, boolean withIcon, final boolean isGridView) {
        // Uses the collator for the default locale with canonical decomposition, so precomposed
        // and decomposed forms of the same letter compare equal.
        final Collator col = Collator.getInstance();
        col.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

        Comparator<MenuItem> sorter = null;

        // A comparator is built only for asc or desc in list view without icons. Every other case
        // returns the array unchanged.
        if (!isGridView) {
            if (CHOICE_SORT_ASC.equals(sortMethod) && !withIcon) {
                sorter = new Comparator<MenuItem>() {
                    @Override
                    public int compare(MenuItem object1, MenuItem object2) {
                        // With numbersLast, empty labels go last and labels starting with a letter
                        // come before all others; within each group the collator decides. "10 km",
                        // "banana", "Apple" sort to Apple, banana, 10 km.
                        if (numbersLast) {
                            if (object1.itemLabel.length() == 0) {
                                return 1;
                            }
                            if (object2.itemLabel.length() == 0) {
                                return -1;
                            }

                            final boolean obj1Letter = Character.isLetter(object1.itemLabel.charAt(0));
                            final boolean obj2Letter = Character.isLetter(object2.itemLabel.charAt(0));

                            if ((obj1Letter && obj2Letter) || (!obj1Letter && !obj2Letter)) {
                                return col.compare(object1.itemLabel, object2.itemLabel);
                            } else {
                                if (obj1Letter) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        } else {
                            return col.compare(object1.itemLabel, object2.itemLabel);
                        }
                    }
                };

            } else if (CHOICE_SORT_DESC.equals(sortMethod) && !withIcon) {
                sorter = new Comparator<MenuItem>() {
                    @Override
                    public int compare(MenuItem object1, MenuItem object2) {
                        // Descending order reverses the collator's result and ignores numbersLast.
                        return col.compare(object2.itemLabel, object1.itemLabel);
                    }
                };

            }
        }

        // If no sorter, return list as it is
        if (sorter == null) {
            return menuItems;
        }

        final int itemCount = menuItems.length;
        final MenuItem[] anchoredMenuItems = new MenuItem[itemCount];
        List<MenuItem> itemsToSort = new ArrayList<MenuItem>();

        // Sort anchored items
        if (anchorItemIds.length > 0) {
            // Sorts the caller's anchor array in place. The order of the ids does not change the
            // result.
            Arrays.sort(anchorItemIds);
            itemsToSort.addAll(Arrays.asList(menuItems)); // copy items to sorted list
            // Each anchored item is recorded at its current index in a sparse array the size of
            // the list.
            for (int i = 0; i < anchorItemIds.length; ++i) {
                for (int j = 0; j < menuItems.length; ++j) {
                    if (menuItems[j].objectId.equals(anchorItemIds[i])) {
                        anchoredMenuItems[j] = menuItems[j];
                    }
                }
            }

            // filter to-be-sorted list
            for (int i = itemCount - 1; i >= 0; --i) {
                if (anchoredMenuItems[i] != null) {
                    itemsToSort.remove(i);
                }
            }
        }


        // Combine item lists into final menuItems array
        if (itemsToSort.size() > 0) {
            Collections.sort(itemsToSort, sorter);

            // Reinserting in ascending index order puts each anchor back at its old index. For [C,
            // A, B] ascending with A anchored: [C, B] sorts to [B, C], A is inserted at index 1,
            // and the result is [B, A, C].
            for (int i = 0; i < itemCount; ++i) {
                if (anchoredMenuItems[i] != null) {
                    itemsToSort.add(i, anchoredMenuItems[i]);
                }
            }

            menuItems = itemsToSort.toArray(new MenuItem[itemsToSort.size()]);
        }
        // No anchors or only anchored items: sort the array in place
        else {
            Arrays.sort(menuItems, sorter);
        }

        return menuItems;
    }

    /**
     * Randomize items
     */
    public static void randomizeChoiceInput(ContentObject contentObject, String randomSeed, boolean reset_choice_order) {
        ChoiceInput choiceInput = null;
        MultiChoiceInput multiChoiceInput = null;

        if (contentObject instanceof ChoiceInput) {
            choiceInput = (ChoiceInput) contentObject;
        } else if (contentObject instanceof MultiChoiceInput) {
            multiChoiceInput = (MultiChoiceInput) contentObject;
        } else {
            return;
        }

        // Only the exact value "1" enables randomizing.
        if (contentObject.getProperty(PROPERTY_RANDOMIZE) == null || !contentObject.getProperty(PROPERTY_RANDOMIZE).equals("1")) {
            return;
        }

        final String[] anchored = (contentObject.getProperty(PROPERTY_ANCHOR) != null) ? contentObject.getProperty(PROPERTY_ANCHOR).split(",") : new String[0];

        // itemsRandomized stops a second model instance from reshuffling the same object, unless a
        // hook requested a reset.
        if (choiceInput != null && (!choiceInput.itemsRandomized || reset_choice_order)) {
            randomizeItems(choiceInput.choiceItems, anchored, randomSeed, choiceInput.originalItemOrder);
            choiceInput.itemsRandomized = true;
        }

        if (multiChoiceInput != null && (!multiChoiceInput.itemsRandomized || reset_choice_order)) {
            randomizeItems(multiChoiceInput.choiceItems, anchored, randomSeed, multiChoiceInput.originalItemOrder);
            multiChoiceInput.itemsRandomized = true;
        }
    }

    /**
     * Randomize given list of menuItems using specified random seed. Anchored items array must
     * contain list of menu item ids which should be anchored to same position in list. This method
     * also reorders menu items to a specified order. This is to ensure that regardless of change
     * in original question item order, randomized items will have same order on every device if
     * seed value is provided.
     */
    public static void randomizeItems(MenuItem[] menuItems, final String[] anchoredItems, final String seed, String[] originalItemOrder) {
        final int items = menuItems.length;

        // Restore the original item order
        if (originalItemOrder != null) {
            // Rebuilds the array in the recorded original order, so the shuffle always starts from
            // the same arrangement. originalItemOrder is expected to list the same ids as
            // menuItems, with at least as many entries.
            final MenuItem[] orderedItems = new MenuItem[items];

            for (int i = 0; i < items; ++i) {
                String currentId = originalItemOrder[i];

                for (int j = 0; j < items; ++j) {
                    if (currentId.equals(menuItems[j].objectId)) {
                        orderedItems[i] = menuItems[j];
                        break;
                    }
                }
            }

            // Copy modified order items into main menuItems array
            for (int i = 0; i < items; ++i) {
                menuItems[i] = orderedItems[i];
            }
        }

        // A seed must be a decimal long string, or Long.valueOf throws. A null seed gives an
        // unseeded order that differs on each run.
        final Random numberGenerator = (seed != null) ? new Random(Long.valueOf(seed)) : new Random();

        // Anchor ids are resolved to indexes after the reorder. An id matching no item leaves its
        // slot at 0, which then keeps index 0 fixed.
        final int anchorItems = anchoredItems.length;
        final int[] ignoredMenuItemIndexes = new int[anchorItems];

        // Collect array of item indexes which should be anchored
        for (int i = 0; i < anchorItems; ++i) {
            for (int j = 0; j < items; ++j) {
                if (menuItems[j].objectId.equals(anchoredItems[i])) {
                    ignoredMenuItemIndexes[i] = j;
                }
            }
        }

        // Swap items to different position, skip items which should be anchored
        for (int i = 0; i < items; ++i) {
            // Each non-anchored index i swaps with a random non-anchored index, possibly itself.
            // With four items and index 2 anchored, i = 0 redraws until it gets 0, 1 or 3, and i =
            // 2 is skipped, so the anchored item never moves.
            boolean ignoreMenuItem = false;
            final int currentIndex = i;

            // Check if current item should be ignored during randomize
            for (int j = 0; j < anchorItems; ++j) {
                if (i == ignoredMenuItemIndexes[j]) {
                    ignoreMenuItem = true;
                }
            }

            // Skip swap if menu item should be kept at same position
            if (ignoreMenuItem) {
                continue;
            }

            // Prepare menu item for swap with another item of similar status
            boolean foundValidNewSwapIndex;
            int swapIndex;

            // The loop ends because index i itself is non-anchored, so a valid draw always exists.
            do {
                foundValidNewSwapIndex = true; // assume we will have valid index

                swapIndex = numberGenerator.nextInt(items);

                // Validate that swap or destination menu item is not anchored
                for (int j = 0; j < anchorItems; ++j) {
                    if (ignoredMenuItemIndexes[j] == swapIndex) {
                        foundValidNewSwapIndex = false;
                        break;
                    }
                }
            } while (foundValidNewSwapIndex == false);

            // Swap items
            final MenuItem tempCurrentMenuItem = menuItems[currentIndex];
            menuItems[currentIndex] = menuItems[swapIndex];
            menuItems[swapIndex] = tempCurrentMenuItem;
        }
    }


    // Create generated questions
    private void createItemsGeneratedQuestion(MultiChoiceInput mcInput) {
        // Exclusion items are computed first, because both the generated items and the final
        // marking pass compare against them.
        String generateFrom = this.contentObject.getProperty("generate-from-answer");
        String excludefrom = this.contentObject.getProperty("exclude-from-answer");

        Vector exclusionItems = null;

        if (excludefrom == null) {
            exclusionItems = getExclusionItems(null);
        } else {
            exclusionItems = getExclusionItems(ReactorController.splitString(excludefrom, ","));
        }

        // Only multi-choice inputs with generate-from-answer get a rebuilt list. It is rebuilt
        // each time from the sources' last answers plus originalChoiceItems, so generated items
        // never accumulate across constructions.
        if (mcInput != null && generateFrom != null) {

            Console.println("generate_from: " + generateFrom);

            ArrayList<MenuItem> items = new ArrayList<MenuItem>();

            // Split generate from into several questions
            String[] generateFromQuestions = generateFrom.split(",");

            // Sources are visited in the listed order. A source with no lastAnswer contributes
            // nothing.
            for (int index = 0; index < generateFromQuestions.length; index++) {
                final ContentObject object = this.reactorSection.getObject(generateFromQuestions[index]);

                if (object == null) {
                    Console.println("generate_from object not found");
                } else {
                    if (object instanceof MultiChoiceInput) {
                        MultiChoiceInput mci = (MultiChoiceInput) object;

                        if (mci.lastAnswer == null) {
                            continue;
                        }

                        // For type 37 sources, each nested type 45 packet names a question by
                        // answerId. Its last dot segment is appended to this question's prefix to
                        // find the owning input, and each selected answer id becomes a copied
                        // item.
                        if (mci.lastAnswer.getType() == 37) {
                            ReactorPacket[] ans2 = mci.lastAnswer.ansPackets;

                            for (int i2 = 0; i2 < ans2.length; i2++) {
                                AnswerPacket a2 = (AnswerPacket) ans2[i2];
                                if (a2.getType() == 45) {
                                    for (int choiceIndex = 0; choiceIndex < a2.answerIds.length; choiceIndex++) {
                                        int id = a2.answerIds[choiceIndex];
                                        boolean exclude = false;

                                        if (!a2.answerSelects[choiceIndex]) {
                                            continue;
                                        }

                                        String refId = a2.answerId;

                                        // If the refId is null
                                        System.out.println("refid: " + a2.answerId);
                                        if (refId == null || refId.length() == 0) {
                                            Console.println("createItems refid is null or empty! for answer id: " + a2.answerId);
                                            continue;
                                        } else {
                                            // For example, refId "p.q3" gives shortRefId "q3", and
                                            // base_qid is getPreFixItemId of this id followed by
                                            // ".q3".
                                            String[] baseQId = ReactorController.splitString(refId, ".");
                                            String shortRefId = baseQId[baseQId.length - 1];

                                            String base_qid = SurveyObject.getPreFixItemId(this.contentObject.objectId) + "." + shortRefId;

                                            Console.println("Retrieving multichoiceinput contentitem from base_qid: " + base_qid);
                                            MultiChoiceInput baseMci = (MultiChoiceInput) this.reactorSection.getObject(base_qid);

                                            if (baseMci == null) {
                                                Console.println("createItems mci is null! for base_qid: " + base_qid);
                                                continue;
                                            }

                                            MenuItem mi = baseMci.getMenuItemWithId(id);

                                            String matchQuestion = mi.getProperty("genansqid");
                                            mi.getProperty("genanscid");

                                            if (matchQuestion != null && matchQuestion.length() > 0) {

                                                Console.println("TODO! Implement recursive method for finding out the base question id and choice.");

                                            }

                                            // Copies get sequential numeric ids from the current
                                            // list size, starting at 0. They carry the source
                                            // item's display fields and its selectability.
                                            MenuItem new_mi = new MenuItem((short) items.size());
                                            new_mi.itemLabel = mi.itemLabel;
                                            new_mi.itemImage = mi.itemImage;
                                            new_mi.itemShortcuts = mi.itemShortcuts;
                                            new_mi.itemStyle = mi.itemStyle;
                                            new_mi.itemText = mi.itemText;
                                            new_mi.setSelectable(mi.isSelectable());

                                            // Construct the question id we've
                                            // answered to on the
                                            // form: shortid.refid
                                            String genQid = SurveyObject.getShortItemId(this.contentObject.objectId) + "." + refId;

                                            String genCid = mi.objectId;

                                            // The full refId, not the shortened one, forms the
                                            // group key, so getAnswer groups these items under
                                            // shortid.refId.
                                            new_mi.setProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_QID_PROPERTY, genQid);
                                            new_mi.setProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_CHOICEID_PROPERTY, genCid);

                                            // Skips the copy when an exclusion item has the same
                                            // GEN_ANSWER_QID_PROPERTY and choice-id properties.
                                            for (int i = 0; i < exclusionItems.size(); i++) {
                                                MenuItem excl_mci = (MenuItem) exclusionItems.elementAt(i);

                                                final String excl_qid = excl_mci.getProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_QID_PROPERTY);
                                                final String excl_cid = excl_mci.getProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_CHOICEID_PROPERTY);
                                                final String cid = mi.objectId;

                                                if (genQid.equals(excl_qid) && cid.equals(excl_cid)) {
                                                    Console.println("Skipping item with matchQuestion: " + genQid + ", matchChoiceId: " + cid + " Text: " + mi.itemText);
                                                    exclude = true;
                                                    break;
                                                }
                                            }

                                            if (exclude) {
                                                continue;
                                            }

                                            items.add(new_mi);
                                        }
                                    }
                                } else {
                                    Console.println("Unsupported packet! in content item generation logic.");
                                }
                            }
                        } else {
                            // For other packet types, each checked source item without
                            // autogen-exclude is copied. Its numeric id gets index * 1000 added,
                            // so item 7 from the second source (index 1) becomes 1007. Items from
                            // different sources keep distinct ids as long as source ids stay below
                            // 1000.
                            for (int i = 0; i < mci.choiceItems.length; i++) {
                                boolean exclAutoGen = mci.choiceItems[i].getBooleanProperty("autogen-exclude", false);

                                if (mci.lastAnswer.isSelected(mci.choiceItems[i].getNumericId()) && !exclAutoGen) {
                                    MenuItem new_mi = new MenuItem((short) (mci.choiceItems[i].getNumericId() + (index * 1000)));
                                    new_mi.itemLabel = mci.choiceItems[i].itemLabel;
                                    new_mi.itemImage = mci.choiceItems[i].itemImage;
                                    new_mi.itemShortcuts = mci.choiceItems[i].itemShortcuts;
                                    new_mi.itemStyle = mci.choiceItems[i].itemStyle;
                                    new_mi.itemText = mci.choiceItems[i].itemText;
                                    new_mi.setSelectable(mci.choiceItems[i].isSelectable());

                                    // The group key is this question's short id plus the source's
                                    // short id.
                                    String autogenQid = SurveyObject.getShortItemId(mcInput.objectId) + "." + SurveyObject.getShortItemId(object.objectId);

                                    // Add the choiceId
                                    String autogenCid = mci.choiceItems[i].objectId;

                                    new_mi.setProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_QID_PROPERTY, autogenQid);
                                    new_mi.setProperty(SayUIChoiceInputReactorModel.GEN_ANSWER_CHOICEID_PROPERTY, autogenCid);

                                    Console.println("setting id of item " + items.size() + " to " + new_mi.objectId);

                                    items.add(new_mi);
                                }
                            }
                        }
                    } else {
                        Console.println("generate_from obj is of unsupported type");
                    }
                }
            }

            // Add all original items of the multichoiceinput
            for (int i = 0; i < mcInput.originalChoiceItems.length; i++) {
                // The question's own original items are appended after all generated ones, keyed
                // by its own short id twice. These are the same MenuItem objects held in
                // originalChoiceItems, and their properties are set in place.
                String autogenQid = SurveyObject.getShortItemId(mcInput.objectId) + "." + SurveyObject.getShortItemId(mcInput.objectId);

                // Get the new choiceId
                MenuItem mi = mcInput.originalChoiceItems[i];

                String autogenCid = mi.objectId;
                mi.setProperty(GEN_ANSWER_QID_PROPERTY, autogenQid);
                mi.setProperty(GEN_ANSWER_CHOICEID_PROPERTY, autogenCid);

                items.add(mi);
            }

            // Replaces the content object's current array. The constructor later captures the
            // original order from this new array.
            mcInput.choiceItems = items.toArray(new MenuItem[items.size()]);
        }

        // This code marks the items that are excluded.
        if (mcInput != null) {
            // Exclusion is marked by numeric id alone. Any current item whose numeric id equals an
            // exclusion item's is excluded, whichever question the exclusion came from.
            for (int i = 0; i < mcInput.choiceItems.length; i++) {
                MenuItem excl_mci = mcInput.choiceItems[i];
                for (int j = 0; j < exclusionItems.size(); j++) {
                    MenuItem excl_mci_item = (MenuItem) exclusionItems.elementAt(j);
                    if (excl_mci.getNumericId() == excl_mci_item.getNumericId()) {
                        excl_mci.isExcluded = true;
                        break;
                    }
                }
            }
        }
    }


    /**
     * Collects the MenuItems selected in the listed exclusion sources. Type 37 answers are
     * resolved through their nested type 45 packets, just as createItemsGeneratedQuestion resolves
     * them. Type 45 answers map selected ids to the source's own items. A null list, missing
     * sources, missing answers and other packet types add nothing.
     */
    public Vector getExclusionItems(String[] exclusion_items) {
        Vector exclusionItems = new Vector();

        if (exclusion_items == null) {
            return exclusionItems;
        }

        for (int i = 0; i < exclusion_items.length; i++) {

            ContentObject base_ex_obj = this.reactorSection.getObject(exclusion_items[i]);

            if (base_ex_obj == null) {
                Console.println("Exclude base_ex_obj not found!");
            } else {
                if (base_ex_obj instanceof MultiChoiceInput) {

                    MultiChoiceInput ex_mci = (MultiChoiceInput) base_ex_obj;

                    if (ex_mci == null) {
                        Console.println("The Source exclusion ContentObject with id: " + exclusion_items[i] + ", is null!!!");
                    }

                    if (ex_mci.lastAnswer == null) {
                        continue;
                    }

                    if (ex_mci.lastAnswer.getType() == 37) {
                        ReactorPacket[] ex_ans2 = ex_mci.lastAnswer.ansPackets;

                        for (int ex_i2 = 0; ex_i2 < ex_ans2.length; ex_i2++) {
                            AnswerPacket ex_a2 = (AnswerPacket) ex_ans2[ex_i2];
                            if (ex_a2.getType() == 45) {
                                for (int ex_choice = 0; ex_choice < ex_a2.answerIds.length; ex_choice++) {
                                    int ex_id = ex_a2.answerIds[ex_choice];

                                    if (!ex_a2.answerSelects[ex_choice]) {
                                        continue;
                                    }

                                    String ex_refId = ex_a2.answerId;

                                    // If the refId is null
                                    Console.println("refid: " + ex_a2.answerId);
                                    if (ex_refId == null || ex_refId.length() == 0) {
                                        Console.println("Exclude createItems refid is null or empty! for answer id: " + ex_a2.answerId);
                                        continue;
                                    } else {
                                        String[] baseQId = ReactorController.splitString(ex_refId, ".");
                                        ex_refId = baseQId[baseQId.length - 1];

                                        String base_qid = SurveyObject.getPreFixItemId(this.contentObject.objectId) + "." + ex_refId;

                                        MultiChoiceInput ex_baseMci = (MultiChoiceInput) this.reactorSection.getObject(base_qid);

                                        if (ex_baseMci == null) {
                                            Console.println("Exclude createItems mci is null! for base_qid: " + base_qid);
                                            continue;
                                        }

                                        MenuItem ex_mi = ex_baseMci.getMenuItemWithId(ex_id);

                                        exclusionItems.addElement(ex_mi);
                                    }
                                }
                            } else {
                                Console.println("Unsupported packet! in content item generation logic.");
                            }
                        }
                    } else if (ex_mci.lastAnswer.getType() == 45) {
                        // Each selected id is added once for every source item with that numeric
                        // id.
                        int[] ex_index = ex_mci.lastAnswer.getSelectedAnswers();

                        for (int ex_i = 0; ex_i < ex_index.length; ex_i++) {
                            for (int x = 0; x < ex_mci.choiceItems.length; x++) {
                                if (ex_mci.choiceItems[x].getNumericId() == ex_index[ex_i]) {
                                    MenuItem item = ex_mci.getMenuItemWithId(ex_index[ex_i]);
                                    exclusionItems.addElement(item);
                                    Console.println("SvengMultiChoiceList adding exclusion item: " + item.getNumericId() + ", from input: " + ex_mci.getObjectId());
                                }
                            }
                        }
                    } else {
                        Console.println("Unsupported packet! in content item exclusion logic. Packet is of type: " + ex_mci.lastAnswer.getType());
                    }
                }
            }
        }

        return exclusionItems;
    }

    /**
     * Re-evaluates each item's display condition against the survey instance. Items without
     * condition or if are left untouched, and condition wins when both are present.
     */
    @Override
    public void checkAlternativeVisibility(Object lastAnswer) {
        ChoiceInput state = getChoiceInput();
        MultiChoiceInput mcInput = getMultiChoiceInput();
        MenuItem[] choiceItems = null;

        if (state != null) {
            choiceItems = state.choiceItems;
        }

        if (mcInput != null) {
            choiceItems = mcInput.choiceItems;
        }

        // Single-choice always hides. Multi-choice reads item-inactive-style: hide toggles
        // isExcluded, greyout toggles selectability, and any other value changes nothing.
        String itemInactiveType = "hide";

        if (mcInput != null) {
            itemInactiveType = reactorSection.getStyleString("item-inactive-style", mcInput.getStyle(), "hide");
        }

        for (MenuItem menuItem : choiceItems) {
            String ifExpr = menuItem.getProperty("if");
            String conditionExpr = menuItem.getProperty("condition");

            if (conditionExpr == null && ifExpr == null) {
                continue;
            }

            boolean displayAlt;
            if (conditionExpr != null) {
                displayAlt = getSurveyInstance().evaluateCondition(conditionExpr);
            } else {
                displayAlt = ExpressionEvaluator.evaluateAndOrExpression(ifExpr, getSurveyInstance());
            }

            if (itemInactiveType != null && itemInactiveType.equals("hide")) {
                menuItem.isExcluded = !displayAlt;
            } else if (itemInactiveType != null && itemInactiveType.equals("greyout")) {
                menuItem.setSelectable(displayAlt);
            }
        }
    }

    // TODO: Refactor following min/max select methods
    public boolean validateMaxSelect(boolean adjustSelection) {
        // Passes when the checked count is at most maxSelect. adjustSelection is not read.
        if (getCheckedCount() <= this.getMaxSelect()) {
            return true;
        }
        return false;
    }

    public boolean validateMinSelect(boolean adjustSelection) {
        // An exclusive item checked alone satisfies the minimum, even when min is above 1.
        if (getCheckedCount() >= this.getMinSelect() || this.isExclusiveSelected()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasSearchBar() {
        // Icons-only mode turns the search bar off, and with it hide-on-lookup.
        return contentObject.getBooleanProperty(PROPERTY_SEARCH_BAR, false) && !displayChoiceIconsOnly();
    }

    @Override
    public boolean isHideOnLookupEnabled() {
        return contentObject.getBooleanProperty(PROPERTY_SEARCH_BAR_HIDE_ITEMS, false) && hasSearchBar();
    }

    @Override
    public boolean hasAlphabeticalScroll() {
        String choiceSortProperty = contentObject.getProperty(PROPERTY_CHOICE_SORT);

        // Alphabetical scrolling is offered only for asc or desc sorting, and never in icons-only
        // mode.
        return !displayChoiceIconsOnly() && choiceSortProperty != null &&
                (choiceSortProperty.equals(CHOICE_SORT_ASC) || choiceSortProperty.equals(CHOICE_SORT_DESC));
    }

    /**
     * Linear search in the cached array. Returns -1 when the id is absent.
     */
    private int getChoiceItemIndex(String itemId) {
        int position = -1;

        for (int i = 0; i < choiceItems.length; ++i) {
            if (choiceItems[i].objectId.equals(itemId)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Returns the item's checked state after the tap. Returns false when selection is disabled,
     * the id is unknown or the item is not selectable.
     */
    @Override
    public boolean onItemSelected(String itemId) {
        if (!selectionEnabled) {
            return false;
        }

        final int position = getChoiceItemIndex(itemId);

        if (position == -1) {
            return false;
        }

        Console.println("itemSelected position = " + position);

        if (position >= 0 && position < choiceItems.length) {
            final String optionId = choiceItems[position].objectId;

            if (!choiceItems[position].isSelectable()) {
                return false;
            }

            // Multi-choice toggles the tapped item, then applies the exclusive-item rules before
            // the count check.
            if (this.isMultiChoice) {
                final boolean currentCheckedState = getCheckedState(optionId);

                final boolean isChecked = !currentCheckedState;

                this.setCheckedState(optionId, isChecked);
                this.checkExclusiveItem(position, isChecked);

                // Undoes a new check only when the count exceeds maxSelect + 1. selectChoice
                // already refuses a plain new pick at the maximum before reaching this point.
                final int maxSelect = getMaxSelect() + 1;
                if (!currentCheckedState && getCheckedCount() > maxSelect) {
                    this.setCheckedState(optionId, false);
                    return false;
                } else {
                    // Only an accepted change refreshes the answer command.
                    this.checkAnswerCommand(true);
                }
            } else {
                // Single-choice replaces the whole selection. Tapping the checked item unchecks
                // it, and tapping any other item makes it the only checked one.
                final boolean checkedState = !getCheckedState(optionId);
                checkedItems.clear();
                this.setCheckedState(choiceItems[position].objectId, checkedState);
                this.checkAnswerCommand(true);
            }

            return getCheckedState(optionId);
        }

        return false;
    }

    /**
     * Like getCheckedState, but reports false for unknown or unselectable items even if they are
     * checked.
     */
    private boolean isItemSelected(String itemId) {
        final int position = getChoiceItemIndex(itemId);

        if (position == -1) {
            return false;
        }

        Console.println("itemSelected position = " + position);

        if (position >= 0 && position < choiceItems.length) {
            final String optionId = choiceItems[position].objectId;

            if (!choiceItems[position].isSelectable()) {
                return false;
            }

            return getCheckedState(optionId);
        }

        return false;
    }


    /**
     * Checks scroll-down, then the minimum, then the maximum, and stores the first failing message
     * after text compilation for getValidationErrorString. Style strings may override each
     * default, and $min and $max are replaced with the current bounds.
     */
    @Override
    public boolean validateAnswer() {
        String validateError = "";
        if (this.mustScrollDown != null && this.mustScrollDown) {
            validateError = getStyleString("sayui-toolbar-validate-scroll-down", "Please see all options before selecting");
            this.validationErrorString = reactorSection.getCompiledText(validateError).toString();
            return false;
        } else if (!this.validateMinSelect(false) && !this.isExclusiveSelected()) {
            // Chooses the minimum-failure message. With min 2, max 32767 and one item checked, the
            // at-least branch gives "Please select at least 2 options". A bounded max gives the
            // between message instead, and ranking questions use their own style keys.
            if (getCheckedCount() == 0 && !isMultiChoice) {
                validateError = getStyleString("subtitle-text", "Please select one option only");
            } else if (getCheckedCount() == 1 && getCheckedCount() >= getMinSelect() && isMultiChoice) {
                validateError = getStyleString("subtitle-text", "Please select one option only");
            } else if (getCheckedCount() < getMinSelect() && getMaxSelect() == 32767) {
                validateError = getStyleString("sayui-toolbar-validate-min", "Please select at least $min options");
                validateError = validateError.replace("$min", Integer.toString(getMinSelect()));
                if (isRankingQuestion()) {
                    validateError = getStyleString("sayui-ranking-validate-min", "Please select at least $min options in order");
                    validateError = validateError.replace("$min", Integer.toString(getMinSelect()));
                }

            } else {
                validateError = getStyleString("sayui-toolbar-validate-min-max", "Please select between $min and $max options");
                validateError = validateError.replace("$min", Integer.toString(getMinSelect()));
                validateError = validateError.replace("$max", Integer.toString(getMaxSelect()));
                if (isRankingQuestion()) {
                    validateError = getStyleString("sayui-ranking-validate-min-max", "Please select between $min and $max options in order");
                    validateError = validateError.replace("$min", Integer.toString(getMinSelect()));
                    validateError = validateError.replace("$max", Integer.toString(getMaxSelect()));
                }
            }
        } else if (!this.validateMaxSelect(false)) {
            // With no minimum, the max-only message is used; otherwise the between message.
            if (getMinSelect() <= 0) {
                validateError = getStyleString("sayui-toolbar-validate-max", "Please select max $max options");
                validateError = validateError.replace("$max", Integer.toString(getMaxSelect()));
                if (isRankingQuestion()) {
                    validateError = getStyleString("sayui-ranking-validate-max", "Please select max $max options in order");
                    validateError = validateError.replace("$max", Integer.toString(getMaxSelect()));
                }
            } else {
                validateError = getStyleString("sayui-toolbar-validate-min-max", "Please select between $min and $max options");
                validateError = validateError.replace("$min", Integer.toString(getMinSelect()));
                validateError = validateError.replace("$max", Integer.toString(getMaxSelect()));
                if (isRankingQuestion()) {
                    validateError = getStyleString("sayui-ranking-validate-min-max", "Please select between $min and $max options in order");
                    validateError = validateError.replace("$min", Integer.toString(getMinSelect()));
                    validateError = validateError.replace("$max", Integer.toString(getMaxSelect()));
                }
            }
        } else {
            return true;
        }

        this.validationErrorString = reactorSection.getCompiledText(validateError).toString();
        return false;
    }

    @Override
    public String getValidationErrorString() {
        return this.validationErrorString;
    }

    @Override
    public boolean isOptionalResponse() {
        // The response counts as optional only while nothing is checked and no minimum applies.
        return getMinSelect() <= 0 && getCheckedCount() == 0;
    }

    @Override
    public boolean isRankingQuestion() {
        // Depends on orderedNumericTick, so an ordered question with ordered-numeric-tick false is
        // not treated as ranking.
        return (this.orderedNumericTick == true);
    }


    @Override
    public boolean isBackButtonDisabled() {
        // The per-question disable_back_button property takes priority over the controller
        // setting.
        if (contentObject.getBooleanProperty("disable_back_button", false)) {
            return true;
        }

        return srvController.isBackButtonDisabled();
    }

    @Override
    public boolean isAutoAdvance() {
        // Auto-advance follows the controller only for single-choice; multi-choice never
        // auto-advances.
        if (!isMultiChoice) {
            return srvController.isAutoAdvance();
        }

        return false;
    }

    @Override
    public boolean hasChoiceIcons() {
        // Computed once and then kept, so later exclusion changes from checkAlternativeVisibility
        // do not update it.
        if (hasChoiceIcons == null) {
            hasChoiceIcons = false;
            choiceItems = this.getChoiceItems();

            for (MenuItem item : choiceItems) {
                if (item.isExcluded) {
                    continue;
                }

                Drawable image = reactorSection.getDrawable(item.itemImage);

                if (image instanceof BitmapDrawable) {
                    hasChoiceIcons = true;
                }
            }
        }

        return hasChoiceIcons;
    }

    @Override
    public boolean isOptionButtonDisabled() {
        // Only the exact value "1" for mini-poll disables the option button; otherwise the
        // inherited rule applies.
        if (this.contentObject.getPropertyString("mini-poll", "0").equals("1")) {
            return true;
        }

        return super.isOptionButtonDisabled();
    }

    @Override
    public boolean isShowMoreOptionsEnabled() {
        return getStyleFlag("sayui-show-more-options-below-enabled", true);
    }

    @Override
    public boolean displayChoiceIconsOnly() {
        // The mere presence of choice_icon_height, whatever its value, switches to icon-only
        // display.
        return contentObject.getProperty("choice_icon_height") != null;
    }

    public void calculateIconDisplayHeight() {
        String iconHeightProp = contentObject.getProperty("choice_icon_height");
        if (iconHeightProp != null) {
            // Called from the constructor, so a non-numeric value throws NumberFormatException
            // there. Any number other than 80 or 160 keeps the default of 80.
            int iconHeight = Integer.parseInt(iconHeightProp);
            if (iconHeight == 80 || iconHeight == 160) {
                this.iconDisplayHeight = iconHeight;
            }
        }
    }

    @Override
    public int getIconDisplayHeight() {
        return this.iconDisplayHeight;
    }

    @Override
    public void setNextInvoked(boolean nextInvoked) {
        // Resetting this to false lets invokeNextButton save and advance again.
        this.nextInvoked = nextInvoked;
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public void setImageViewed(boolean isViewed) {
        // NOP
    }
}
