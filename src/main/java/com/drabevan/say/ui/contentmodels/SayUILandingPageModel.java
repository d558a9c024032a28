/*
 * Builds the landing page list from the survey list controller's JSON. Each raw survey is flagged
 * for skipping, given an icon drawable and a state, then narrowed to the items and folders of the
 * current folder and sorted by layout index. The result is cached in cachedItemList, which
 * getSurveyList and getLandingPageItemListForAdapter reuse until generateSurveyList rebuilds it,
 * while updateItemInSurveyList patches one cached item in place. For the adapter, skipped items
 * are dropped and the rest are either replaced by one placeholder or regrouped under section
 * headers in a fixed order. User actions and folder moves are passed to the reactor section as
 * target strings, and hooks let other plugins supply geo flags, list positions and top bar
 * resources.
 */
package com.drabevan.say.ui.contentmodels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;
import com.dorvovik.survey.SurveyListController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUILandingPageModel extends SayUIReactorModel implements SayUISurveyListInterface, SayUIReactorInterface {

    private static final String TAG = "LPModel";
    /**
     * Used only when the survey list JSON has no "columns" value of at least 1 and the menu has no
     * "surveylist_columns" property.
     */
    private static final int DEFAULT_COLUMN_AMOUNT = 2;

    private final SurveyListController surveyListController;
    /**
     * Null until the first build; every reader that finds it null builds it first.
     */
    private List<JSONObject> cachedItemList;
    private final Menu surveyMenu;
    /**
     * 0 means the top level; filterSurveyListWithFolders compares item and folder parents against
     * it.
     */
    private int currentFolderId;
    private boolean hasGeoSurveys = false;
    private boolean hasAddedPlaceholder = false;
    /**
     * Kept as is unless a "sayUICreateSurveList" hook listener puts a "geo_button_target" value
     * into the hook map.
     */
    private String geoButtonTarget = "__null";
    /**
     * Set to true at the start of createLandingPageItemList and back to false after the folder
     * filtering step.
     */
    private boolean creatingSurveyList= false;

    public SayUILandingPageModel(ReactorSection reactorSection, Menu menu) {
        super();
        this.reactorSection = reactorSection;
        // The controller is fetched once here and used for every later list, state, progress and
        // folder lookup.
        LumiCompassLibPlugin lumiCompassLibPlugin = (LumiCompassLibPlugin) reactorSection.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);
        surveyListController = lumiCompassLibPlugin.getSurveyListController();
        surveyMenu = menu;
        // contentObject and surveyMenu are the same menu, so getColumnAmount and invokeSurvey read
        // properties from one object.
        contentObject = menu;
        currentFolderId = 0;
    }

    @Override
    public int getSurveyCount() {
        // Counts entries in the "surveys" array whose "type" is missing or anything but
        // "mini-poll". For example, a survey with no type, a "mini-poll" and a "folder" give 2.
        JSONArray rawSurveyList;
        int surveyCount = 0;
        try {
            // Any failure while reading the list yields 0 rather than an exception.
            rawSurveyList = surveyListController.getSurveyList().optJSONArray("surveys");
        } catch (Exception e) {
            e.printStackTrace();
            return surveyCount;
        }
        if (rawSurveyList == null) {
            return 0;
        }
        try {
            // An error on one element, such as an element that is not a JSONObject, ends the loop,
            // and the count reached so far is returned.
            for (int i = 0; i < rawSurveyList.length(); i++) {
                JSONObject rawSurvey = (JSONObject) rawSurveyList.get(i);
                if(!rawSurvey.has("type") || !rawSurvey.getString("type").equals("mini-poll")){
                    surveyCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surveyCount;
    }

    @Override
    public boolean hasGeoSurveys() {
        return hasGeoSurveys;
    }

    @Override
    public boolean isCreatingSurveyList() {
        return creatingSurveyList;
    }

    @Override
    public boolean hasAddedPlaceholder() {
        return hasAddedPlaceholder;
    }

    /**
     * Listeners of the hook may write "geo_surveys_exist" (a Boolean) and "geo_button_target" (a
     * String) into the map. Keys they leave out keep the current field values. The hook runs on
     * every list build, so the geo flag follows the latest answer.
     */
    private void checkIfGeoSurveysExist() {
        Map<String, Object> hookInfo = new HashMap<>();
        hookInfo.put("compass_survey_list_controller", surveyListController);
        reactorSection.getReactorController().getHookManager().throwHook("sayUICreateSurveList", hookInfo);
        hasGeoSurveys = (Boolean) hookInfo.getOrDefault("geo_surveys_exist", hasGeoSurveys);
        geoButtonTarget = (String) hookInfo.getOrDefault("geo_button_target", geoButtonTarget);
    }

    @Override
    public List<JSONObject> getSurveyList() {
        // Lazy build; once cached, the same list object is returned until generateSurveyList
        // replaces it.
        if (cachedItemList == null) {
            cachedItemList = createLandingPageItemList();
        }
        return cachedItemList;
    }

    @Override
    public List<JSONObject> getLandingPageItemListForAdapter(boolean enableSectionHeaders) {
        if (cachedItemList == null) {
            cachedItemList = createLandingPageItemList();
        }
        // Reset on every call so the flag describes only the list returned by this call.
        hasAddedPlaceholder = false;
        List<JSONObject> filteredItemList = new ArrayList<>();
        for (JSONObject item : cachedItemList) {
            if (!item.optBoolean("should_skip_item")) {
                filteredItemList.add(item);
            }
        }
        // When every item is skipped or there are none, one placeholder item is returned, and
        // section headers are never added to it.
        if (filteredItemList.size() == 0) {
            JSONObject placeholderItem = new JSONObject();
            try {
                placeholderItem.put("type", "placeholder");
                filteredItemList.add(placeholderItem);
                hasAddedPlaceholder = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (enableSectionHeaders) {
            // addSectionHeaders empties the list it is given, which is safe here because
            // filteredItemList is a new list and the cache keeps its items.
            return addSectionHeaders(filteredItemList);
        }
        return filteredItemList;
    }

    @Override
    public int getColumnAmount() {
        // A "columns" value below 1 or missing (read as -1) falls back to the menu property. For
        // example, columns 0 with no menu property gives 2. The menu value itself is returned
        // without a range check.
        int surveyListColumns = surveyListController.getSurveyList().optInt("columns", -1);
        if (surveyListColumns < 1) {
            surveyListColumns = contentObject.getPropertyInt("surveylist_columns", DEFAULT_COLUMN_AMOUNT);
        }
        return surveyListColumns;
    }

    /**
     * Order matters: each helper moves its matches out of mergedList, so an item shows only under
     * the first group it fits. For example, a paused high priority survey appears under HIGH
     * PRIORITY, not IN PROGRESS. The last two groups take every non-folder and every folder, so no
     * item is left out.
     */
    private List<JSONObject> addSectionHeaders(List<JSONObject> mergedList) {
        List<JSONObject> temp = new ArrayList<>();
        addHighPrioSurveySectionHeader(mergedList, temp);
        addPausedSurveySectionHeader(mergedList, temp);
        addReminderSurveysSectionHeader(mergedList, temp);
        addNewSurveysSectionHeader(mergedList, temp);
        addMyProjectsSectionHeader(mergedList, temp);
        addFolderSectionHeader(mergedList, temp);

        return temp;
    }

    /**
     * Folders come last and get every remaining item typed "folder".
     */
    private void addFolderSectionHeader(List<JSONObject> mergedList, List<JSONObject> temp) {
        List<JSONObject> foldersItems = getFolders(mergedList);
        if (foldersItems.size() > 0) {
            try {
                JSONObject foldersHeader = new JSONObject();
                foldersHeader.put("type", "sectionheader");
                foldersHeader.put("text", getStyleString("sayui-section-folders-txt", "FOLDERS"));
                // If building the header fails, the items are still added, just without a header.
                temp.add(foldersHeader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temp.addAll(foldersItems);
            // Removing the moved items keeps later groups from picking them up again.
            mergedList.removeAll(foldersItems);
        }
    }

    /**
     * After the earlier groups, this takes every remaining item that is not a folder.
     */
    private void addMyProjectsSectionHeader(List<JSONObject> mergedList, List<JSONObject> temp) {
        List<JSONObject> myProjects = getSurveys(mergedList);
        if (myProjects.size() > 0) {
            try {
                JSONObject myProjectsHeader = new JSONObject();
                myProjectsHeader.put("type", "sectionheader");
                myProjectsHeader.put("text", getStyleString("sayui-section-my-projects-txt", "MY PROJECTS"));
                temp.add(myProjectsHeader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temp.addAll(myProjects);
            mergedList.removeAll(myProjects);
        }
    }

    /**
     * The header text and the other headers' texts come from style strings, with the quoted
     * English text as default.
     */
    private void addNewSurveysSectionHeader(List<JSONObject> mergedList, List<JSONObject> temp) {
        List<JSONObject> newSurveys = getNewSurveys(mergedList);
        if (newSurveys.size() > 0) {
            try {
                JSONObject newSurveysHeader = new JSONObject();
                newSurveysHeader.put("type", "sectionheader");
                newSurveysHeader.put("text", getStyleString("sayui-section-new-activity-txt", "YOU HAVE A NEW ACTIVITY"));
                temp.add(newSurveysHeader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temp.addAll(newSurveys);
            mergedList.removeAll(newSurveys);
        }
    }

    /**
     * Holds surveys with a reminder newer than the respondent's latest entry. It runs before the
     * new surveys group, so an unanswered survey with a reminder is listed here.
     */
    private void addReminderSurveysSectionHeader(List<JSONObject> mergedList, List<JSONObject> temp) {
        List<JSONObject> reminderSurveys = getReminderSurveys(mergedList);
        if (reminderSurveys.size() > 0) {
            try {
                JSONObject reminderSurveysHeader = new JSONObject();
                reminderSurveysHeader.put("type", "sectionheader");
                reminderSurveysHeader.put("text", getStyleString("sayui-section-reminder-survey-txt", "REMINDER TO COMPLETE ACTIVITY"));
                temp.add(reminderSurveysHeader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temp.addAll(reminderSurveys);
            mergedList.removeAll(reminderSurveys);
        }
    }

    /**
     * Paused surveys are shown under the "IN PROGRESS" heading.
     */
    private void addPausedSurveySectionHeader(List<JSONObject> mergedList, List<JSONObject> temp) {
        List<JSONObject> inProgressSurveys = getPausedSurveys(mergedList);
        if (inProgressSurveys.size() > 0) {
            try {
                JSONObject inProgressSurveysHeader = new JSONObject();
                inProgressSurveysHeader.put("type", "sectionheader");
                inProgressSurveysHeader.put("text", getStyleString("sayui-section-in-progress-txt", "IN PROGRESS"));
                temp.add(inProgressSurveysHeader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temp.addAll(inProgressSurveys);
            mergedList.removeAll(inProgressSurveys);
        }
    }

    private void addHighPrioSurveySectionHeader(List<JSONObject> mergedList, List<JSONObject> temp) {
        List<JSONObject> highPrioSurveys = getHighPrioSurveys(mergedList);
        if (highPrioSurveys.size() > 0) {
            try {
                JSONObject highPrioSurveysHeader = new JSONObject();
                highPrioSurveysHeader.put("type", "sectionheader");
                highPrioSurveysHeader.put("text", getStyleString("sayui-section-high-prio-txt", "HIGH PRIORITY"));
                temp.add(highPrioSurveysHeader);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            temp.addAll(highPrioSurveys);
            mergedList.removeAll(highPrioSurveys);
        }
    }

    /**
     * optString turns a numeric 1 into "1", so both the number 1 and the string "1" mark high
     * priority. A value of 2 does not.
     */
    private List<JSONObject> getHighPrioSurveys(List<JSONObject> mergedList) {
        List<JSONObject> highPrioSurveyList = new ArrayList();
        for (int i = 0; i < mergedList.size(); i++) {
            JSONObject item = mergedList.get(i);
            if ("1".equalsIgnoreCase(item.optString("survey_prio"))) {
                highPrioSurveyList.add(item);
            }
        }
        return highPrioSurveyList;
    }

    private List<JSONObject> getPausedSurveys(List<JSONObject> mergedList) {
        List<JSONObject> pausedSurveys = new ArrayList<>();
        for (int i = 0; i < mergedList.size(); i++) {
            JSONObject item = mergedList.get(i);
            // Compared without case, so "Paused" and "PAUSED" match too.
            if (item.optString("survey_state", "").equalsIgnoreCase("paused")) {
                pausedSurveys.add(item);
            }
        }
        return pausedSurveys;
    }

    private List<JSONObject> getReminderSurveys(List<JSONObject> mergedList) {
        List<JSONObject> reminderSurveys = new ArrayList<>();
        // Maps survey id to reminder timestamp. A later notification for the same id replaces an
        // earlier one, and notifications without a timestamp (optLong gives 0) are ignored.
        JSONArray notificationList = LumiCompassLibNotificationList.getInstance().getNotificationList();
        Map<String, Long> timeStampMap = new HashMap<>();
        for (int i = 0; i < notificationList.length(); i++) {
            JSONObject notification = notificationList.optJSONObject(i);
            if (notification != null) {
                String surveyId = notification.optString("survey_id");
                long dateInMillis = notification.optLong("timestamp");
                if (dateInMillis != 0) {
                    timeStampMap.put(surveyId, dateInMillis);
                }
            }
        }
        for (int i = 0; i < mergedList.size(); i++) {
            JSONObject item = mergedList.get(i);
            String surveyId = item.optString("id");
            // Items whose id has no reminder entry are never added.
            Long lastReminderTimeInMillis = timeStampMap.get(surveyId);
            if (lastReminderTimeInMillis != null) {
                Calendar entryDate = surveyListController.getCompassPlugin().getSurveyHandler().getRespondentState().getLatestEntryDate(surveyId);
                if (entryDate != null) {
                    // For example, a reminder at 2000 ms and a latest entry at 1500 ms adds the
                    // survey, while an entry at 2500 ms means it was answered after the reminder.
                    if (lastReminderTimeInMillis > entryDate.getTimeInMillis()) {
                        reminderSurveys.add(item);
                    }
                } else {
                    reminderSurveys.add(item);
                }
            }
        }
        return reminderSurveys;
    }

    private List<JSONObject> getNewSurveys(List<JSONObject> mergedList) {
        List<JSONObject> newSurveys = new ArrayList();
        for (int i = 0; i < mergedList.size(); i++) {
            JSONObject item = mergedList.get(i);
            String surveyId = item.optString("id");
            // A survey counts as new when it is not a folder, has no "override_newly_added" flag
            // set to true, and has no latest entry date.
            if (!item.optBoolean("override_newly_added", false) && !item.optString("type").equals("folder")) {
                Calendar entryDate = surveyListController.getCompassPlugin().getSurveyHandler().getRespondentState().getLatestEntryDate(surveyId);
                if (entryDate == null) {
                    newSurveys.add(item);
                }
            }
        }
        return newSurveys;
    }

    /**
     * Folder entries are the only ones left out, whatever other type a survey has.
     */
    private List<JSONObject> getSurveys(List<JSONObject> mergedList) {
        List<JSONObject> surveys = new ArrayList();
        for (int i = 0; i < mergedList.size(); i++) {
            JSONObject item = mergedList.get(i);
            if (!item.optString("type").equals("folder")) {
                surveys.add(item);
            }
        }
        return surveys;
    }

    private List<JSONObject> getFolders(List<JSONObject> mergedList) {
        List<JSONObject> folders = new ArrayList();
        for (int i = 0; i < mergedList.size(); i++) {
            JSONObject item = mergedList.get(i);
            if (item.optString("type").equals("folder")) {
                folders.add(item);
            }
        }
        return folders;
    }

    @Override
    public void generateSurveyList() {
        // Replaces the cache outright, recomputing skip flags, icons, states, folder filtering and
        // order.
        cachedItemList = createLandingPageItemList();
    }

    @Override
    public void updateItemInSurveyList(String surveyId) {
        // Without a cache there is nothing to patch, so the whole list is built instead.
        if (cachedItemList == null) {
            generateSurveyList();
            return;
        }
        JSONObject item = null;
        for (JSONObject i: cachedItemList) {
            // Only the first item with this id is updated. An id missing from the cache, for
            // example one hidden by the folder filter, is ignored.
            if (surveyId.equals(i.optString("id"))) {
                item = i;
                break;
            }
        }
        if(item != null) {
            try {
                // Only the icon and state are refreshed; skip flags, folder placement and order
                // stay as built.
                setSurveyIcon(item);
                setSurveyDownloadState(surveyId, item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes state and progress into the item as a percentage. Progress below 1.0 is scaled, for
     * example 0.42 becomes 42.0, while 1.0 or more is stored as 0. A null state leaves the item
     * unchanged.
     */
    private void setSurveyDownloadState(String surveyId, JSONObject item) throws JSONException {
        String objId = item.optString("obj_id", "");
        String state = surveyListController.getSurveyState(surveyId, objId);
        if (state != null) {
            item.put("survey_state", state);
            if (state.equals("downloading")) {
                double downloadProgress = surveyListController.getDownloadProgressForSurvey(item);
                if (downloadProgress < 1.0) {
                    item.put("download_progress", downloadProgress * 100);
                } else {
                    item.put("download_progress", 0);
                }
            } else if (state.equals("uploading")) {
                double uploadProgress = surveyListController.getCompassPlugin().getSurveyHandler().getSurveyUploadHandler().uploadProgress(surveyId);
                if (uploadProgress < 1.0) {
                    item.put("upload_progress", uploadProgress * 100);
                } else {
                    item.put("upload_progress", 0);
                }
            }
        }
    }

    private List<JSONObject> createLandingPageItemList() {
        JSONArray rawSurveyList = surveyListController.getSurveyList().optJSONArray("surveys");
        List<JSONObject> mergedSurveyList = new ArrayList<>();
        // Only the surveys present in "surveys" are flagged and decorated; folders are merged in
        // during filtering.
        creatingSurveyList = true;
        // Runs before the surveys are read, so geo flags are current for the list being built.
        checkIfGeoSurveysExist();
        if (rawSurveyList != null) {
            for (int i = 0; i < rawSurveyList.length(); i++) {
                try {
                    JSONObject survey = (JSONObject) rawSurveyList.get(i);
                    // The flag is removed when not skipped, so the object never carries a flag
                    // from an earlier decision. Skipped items stay in the cache and are dropped
                    // only for the adapter.
                    boolean skipSurvey = surveyListController.skipMenuItemForSurvey(survey, surveyMenu, reactorSection);
                    if(skipSurvey){
                        survey.put("should_skip_item", true);
                    } else {
                        survey.remove("should_skip_item");
                    }
                    setSurveyIcon(survey);
                    setSurveyState(survey);
                    mergedSurveyList.add(survey);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Without a "surveys" array the result is empty, even if folders exist.
            return mergedSurveyList;
        }
        JSONObject foldersJSON = getFoldersJSON();
        mergedSurveyList = filterSurveyListWithFolders(mergedSurveyList, foldersJSON);
        creatingSurveyList = false;
        return mergedSurveyList;
    }

    private void setSurveyIcon(JSONObject survey) throws JSONException {
        // Only icon references starting with "__ls" or "__globalres" are resolved, and only a
        // bitmap result is stored under "image".
        if (survey.optString("icon").startsWith("__ls") || survey.optString("icon").startsWith("__globalres")) {
            Drawable iconDrawable = reactorSection.getDrawable(survey.getString("icon"));
            if (iconDrawable instanceof BitmapDrawable) {
                survey.put("image", iconDrawable);
            }
        }
    }

    private void setSurveyState(JSONObject survey) throws JSONException {
        String id = survey.optString("id");
        String lsrid = survey.optString("lsrid");
        String objId = survey.optString("obj_id", "");
        String state;
        // With an id, the state comes from the controller. Without one, an "lsrid" gives the fixed
        // state "normal". With neither, no state is written.
        if (!id.equals("")) {
            state = surveyListController.getSurveyState(id, objId);
            if (state != null) {
                survey.put("survey_state", state);
                if (state.equals("downloading")) {
                    // Unlike setSurveyDownloadState, progress here is scaled without the cap at
                    // 1.0.
                    survey.put("download_progress", surveyListController.getDownloadProgressForSurvey(survey) * 100.0);
                } else if (state.equals("uploading")) {
                    survey.put("upload_progress", surveyListController.getCompassPlugin().getSurveyHandler().getSurveyUploadHandler().uploadProgress(id) * 100f);
                }
            }
        } else if (!lsrid.equals("")) {
            state = "normal";
            survey.put("survey_state", state);
        }
        // Written for every survey, even when the id is empty.
        boolean surveyAlreadyCompleted = surveyListController.getCompassPlugin().getSurveyHandler().isSurveyCompleted(id);
        survey.put("respondent_survey_completed", surveyAlreadyCompleted);
    }

    /**
     * Returns the visible surveys and subfolders for currentFolderId, sorted by layout index.
     */
    private List<JSONObject> filterSurveyListWithFolders(List<JSONObject> allItems, JSONObject foldersJSONObject) {
        List<JSONObject> filteredItems = new ArrayList<>();
        try {
            for (JSONObject item : allItems) {
                int itemFolder = item.optInt("folderid");
                JSONObject folder = foldersJSONObject.optJSONObject(String.valueOf(itemFolder));
                boolean itemVisibleInSurveyList = item.optBoolean("web_item_show_in_survey_list", true);
                // Items marked "web_item_show_in_survey_list": false are left out everywhere.
                // Items without the key are shown.
                if(!itemVisibleInSurveyList){
                    continue;
                }
                // A missing "folderid" reads as 0, so such items belong to the top level.
                if (itemFolder == currentFolderId) {
                    filteredItems.add(item);
                } else if (folder == null && (currentFolderId == 0 || foldersJSONObject.optJSONObject(String.valueOf(currentFolderId)) == null)) {
                    filteredItems.add(item);
                }
            }
            Iterator iterator = foldersJSONObject.keys();
            while (iterator.hasNext()) {
                JSONObject foldersJSONObjectItem = foldersJSONObject.getJSONObject((String) iterator.next());
                // getInt throws when "folderparentid" is missing, which ends the loop; the items
                // gathered so far are still sorted and returned.
                int folderParentId = foldersJSONObjectItem.getInt("folderparentid");
                // "foldershowinsurveylist" defaults to 1, so only an explicit 0 hides a folder.
                boolean showFolder = foldersJSONObjectItem.optInt("foldershowinsurveylist", 1) != 0;
                if (!showFolder) {
                    continue;
                }
                if (folderParentId == currentFolderId) {
                    filteredItems.add(foldersJSONObjectItem);
                } else if (foldersJSONObject.optJSONObject(String.valueOf(folderParentId)) == null && currentFolderId == 0) {
                    filteredItems.add(foldersJSONObjectItem);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not filter survey list with folders.");
        }
        sortListWithLayoutIndex(filteredItems);
        return filteredItems;
    }

    private void sortListWithLayoutIndex(List<JSONObject> objects) {
        // A missing or 0 "layout_index" counts as Integer.MAX_VALUE, so such items sort last. For
        // example, indices 0, 3, 1 sort to 1, 3, 0. Collections.sort is stable, so ties keep their
        // input order, surveys before folders.
        Collections.sort(objects, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject first, JSONObject second) {
                Integer firstIndex = first.optInt("layout_index");
                Integer secondIndex = second.optInt("layout_index");
                if (firstIndex == 0) {
                    firstIndex = Integer.MAX_VALUE;
                }
                if (secondIndex == 0) {
                    secondIndex = Integer.MAX_VALUE;
                }
                return firstIndex.compareTo(secondIndex);
            }
        });
    }

    @Override
    public JSONObject getFoldersJSON() {
        JSONArray rawFolders = surveyListController.getSurveyList().optJSONArray("folders");
        JSONObject foldersJSONObject = new JSONObject();
        try {
            if (rawFolders != null) {
                for (int i = 0; i < rawFolders.length(); i++) {
                    JSONObject folder = rawFolders.getJSONObject(i);
                    setFolderIcon(folder);
                    foldersJSONObject.put(folder.getString("folderid"), folder);
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, "Could not create folders json.");
        }
        return foldersJSONObject;
    }

    private void setFolderIcon(JSONObject survey) throws JSONException {
        // Folders resolve only "__globalres" icons, not the "__ls" form that surveys also accept.
        if (survey.optString("icon").startsWith("__globalres")) {
            Drawable iconDrawable = reactorSection.getDrawable(survey.getString("icon"));
            if (iconDrawable instanceof BitmapDrawable) {
                survey.put("image", iconDrawable);
            }
        }
    }

    @Override
    public void invokeSurvey(JSONObject survey) {
        // A survey that is not loaded goes to the menu's "survey-not-loaded-target", or to
        // "survey_not_loaded" when that property is absent.
        boolean surveyLoaded = surveyListController.isSurveyLoaded(survey);
        if (!surveyLoaded) {
            String target = surveyMenu.getPropertyString("survey-not-loaded-target", "survey_not_loaded");
            reactorSection.invokeTarget(target);
            return;
        }
        // optLong gives 0 when the id is missing, and that 0 ends up in the target string.
        long surveyId = survey.optLong("id");
        String target = "__lc_open_survey(" + surveyId + ")";
        // Only paused surveys ask whether to continue or restart; any other state opens directly.
        boolean showStartOverBox = survey.optString("survey_state", "").equalsIgnoreCase("paused");
        if (showStartOverBox) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getRootActivity());
            List<String> textViewStrings = new ArrayList();
            List<CharSequence> sequenceCode = new ArrayList();
            textViewStrings.add(getStyleString("sayui-survey-startover-continue-txt", "Continue"));
            textViewStrings.add(getStyleString("sayui-survey-startover-restart-txt", "Restart"));
            for (String code : textViewStrings) {
                sequenceCode.add(code);
            }
            builder.setItems(sequenceCode.toArray(new CharSequence[0]), (dialog, which) -> {
                // Indices follow the order of textViewStrings: 0 is Continue, 1 is Restart.
                if (which == 0) {
                    reactorSection.invokeTarget(target);
                } else if (which == 1) {
                    String restartTarget = "__lc_is_anonymous(anonymous_data_clear_onfinish,__userstop(" + surveyId + "))";
                    reactorSection.invokeTarget(restartTarget);
                }
            });
            builder.setTitle(getStyleString("sayui-survey-startover-txt", "Continue or restart?"));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }
        reactorSection.invokeTarget(target);
    }

    @Override
    public void invokeTarget(String target) {
        this.reactorSection.invokeTarget(target);
    }

    @Override
    public String getModelObjectId() {
        return surveyMenu.getObjectId();
    }

    @Override
    public void refreshSurveyList() {
        reactorSection.invokeTarget("__lc_flag_update_surveys");
    }

    @Override
    public ReactorSection getReactorSection() {
        return reactorSection;
    }

    @Override
    public boolean hasSavedSurveysToUpload() {
        return surveyListController.getCompassPlugin().getSurveyHandler().getSurveyUploadHandler().hasSavedSurveysToUpload();
    }

    @Override
    public int getPositionToUpdateBySurveyId(String surveyId, boolean useSectionHeaders) {
        // The adapter list is rebuilt with the same header setting, so positions count headers and
        // the placeholder, as the adapter shows them. Calling it also resets hasAddedPlaceholder.
        int position = 0;
        for(JSONObject surveyListItem: getLandingPageItemListForAdapter(useSectionHeaders)){
            // Headers and the placeholder have no id, so they never match but still advance the
            // position.
            if (surveyId.equals(surveyListItem.optString("id"))) {
                return position;
            }
            position++;
        }
        // Returns -1 when no plugin supplies a position.
        return surveyNotFoundSoAskOtherPlugins(surveyId);
    }

    @Override
    public void invokeGeoTarget() {
        getReactorSection().invokeTarget(geoButtonTarget);
    }

    @Override
    public void invokeNoNetworkTarget() {
        // Only an OK button is shown, and it just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getRootActivity());
        builder.setPositiveButton(getStyleString("cmd-ok-txt", "OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setTitle(getStyleString("sayui-no-internet-connection-txt", "No internet connection"));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void invokeOnAppear() {

    }

    @Override
    public void invokeOnAppeared() {

    }

    @Override
    public CharSequence getFolderName(int folderId) {
        // The controller's folder name is passed through the section's text compilation before
        // display.
        return getReactorSection().getCompiledText(surveyListController.getFolderName(folderId));
    }

    @Override
    public List<Integer> getFolderPath(int folderId) {
        List<Integer> folderPath = new ArrayList<>();
        folderPath.add(folderId);
        JSONObject foldersJSON = getFoldersJSON();
        JSONObject folderJSON = foldersJSON.optJSONObject(String.valueOf(folderId));
        if(folderJSON != null){
            int parentFolderId = folderJSON.optInt("folderparentid");
            if(parentFolderId > 0 && foldersJSON.optJSONObject(String.valueOf(parentFolderId)) != null){
                folderPath.addAll(getFolderPath(parentFolderId));
            }
        }
        return folderPath;
    }

    @Override
    public void folderBack(int parentFolderId) {
        getReactorSection().invokeTarget("__closefolder(" + parentFolderId + ")");
    }

    @Override
    public void setCurrentFolderID(int folderId) {
        // Changes the folder for the next build only; the cache keeps the old folder's items until
        // generateSurveyList runs.
        currentFolderId = folderId;
    }

    @Override
    public int getCurrentFolderID() {
        return currentFolderId;
    }

    private int surveyNotFoundSoAskOtherPlugins(String surveyId){
        Map<String, Object> hookInfo = new HashMap<>();
        hookInfo.put("section", reactorSection);
        // Listeners get the unfiltered cached list without headers, and must put an Integer under
        // "position" for the cast to succeed.
        hookInfo.put("full_survey_list", cachedItemList);
        hookInfo.put("survey_id", surveyId);
        reactorSection.getReactorController().getHookManager().throwHook("sayUIGetPositionForSurveyId", hookInfo);
        if(hookInfo.get("position") != null){
            return (int) hookInfo.get("position");
        }
        return -1;
    }

    @Override
    public Drawable getTopBarBackground() {
        // The same map is reused for both hook calls, and "result" is read after each one.
        Map<String, Object> hookInfo = new HashMap<>();
        hookInfo.put("alias", "company");
        reactorSection.getReactorController().getHookManager().throwHook("compassGetRespondentSample", hookInfo);
        String companyBackground = (String) hookInfo.get("result");
        hookInfo.put("alias", "company_top_bar");
        reactorSection.getReactorController().getHookManager().throwHook("compassGetRespondentSample", hookInfo);
        String companyTopBarBackground = (String) hookInfo.get("result");
        if(companyTopBarBackground != null && companyBackground != null){
            if(companyTopBarBackground.startsWith("__globalres(")){
                // Insert the company resource name as the first argument of the __globalres( reference
                StringBuilder bufferedResource = new StringBuilder(companyTopBarBackground);
                // 12 is the length of "__globalres(", so the company name goes right after the
                // parenthesis. For example, company "x" and "__globalres(bar)" give
                // "__globalres(x,bar)".
                bufferedResource.insert(12, companyBackground + ",");
                return reactorSection.getDrawable(bufferedResource .toString());
            }
        }
        return null;
    }

}
