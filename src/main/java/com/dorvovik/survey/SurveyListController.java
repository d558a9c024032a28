package com.dorvovik.survey;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.MidpResource;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.SurveyFileStore;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Menu;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The respondent's survey list, as the server sends it in a "compassSurveyList" binary packet and
 * as the landing page shows it: a JSON object with "surveys" (each with its "id", the id "obj_id"
 * of its CompassSurveyObject, "name", "type", "folderid", ...), "folders" and layout values. It is
 * kept in the LumiCompass folder so the list shows before the server is reached.
 *
 * A survey is loaded when its survey object is in the current section or its section
 * "__section(obj_id)" is stored; the sections of the other surveys are requested when the list
 * arrives, and their progress is reported once a second with the "compassSurveyProgressUpdate"
 * hook until they are stored.
 */
public class SurveyListController {

    private static final String SURVEY_LIST_FILE = "survey_list.json";

    private LumiCompassLibPlugin compassPlugin;

    private ReactorController reactorController;

    private JSONObject surveyList;

    private Set<String> downloadingObjects = new HashSet<String>();

    private TimerTask progressTask;

    public SurveyListController(LumiCompassLibPlugin compassPlugin, ReactorController reactorController) {
        this.compassPlugin = compassPlugin;
        this.reactorController = reactorController;
        surveyList = LumiCompassLibPlugin.getJSONData(SURVEY_LIST_FILE);
    }

    public LumiCompassLibPlugin getCompassPlugin() {
        return compassPlugin;
    }

    public synchronized JSONObject getSurveyList() {
        return surveyList;
    }

    /**
     * Takes a new list, stores it, requests the sections of the surveys that are not loaded and
     * throws "compassSurveyListArrived".
     */
    public void setSurveyList(JSONObject list) {
        synchronized (this) {
            surveyList = list;
            LumiCompassLibPlugin.setJSONData(SURVEY_LIST_FILE, list);
            JSONArray surveys = list.optJSONArray("surveys");
            for (int i = 0; surveys != null && i < surveys.length(); i++) {
                JSONObject survey = surveys.optJSONObject(i);
                String objId = survey == null ? "" : survey.optString("obj_id", "");
                if (objId.length() > 0 && !isSurveyLoaded(survey) && downloadingObjects.add(objId)) {
                    reactorController.loadResource(getSectionResourceId(objId));
                }
            }
            if (!downloadingObjects.isEmpty() && progressTask == null) {
                progressTask = new DownloadProgressTask();
                reactorController.getTimer().schedule(progressTask, 1000, 1000);
            }
        }
        reactorController.getHookManager().throwHook("compassSurveyListArrived", new HashMap<String, Object>());
    }

    private static String getSectionResourceId(String objId) {
        return "__section(" + objId + ")";
    }

    /**
     * The entry of a survey in the list, or null when the list has none with this id.
     */
    public JSONObject getSurveyDictionary(String surveyId) {
        return findSurvey("id", surveyId);
    }

    public boolean isSurveyLoaded(JSONObject survey) {
        if (survey == null) {
            return false;
        }
        String objId = survey.optString("obj_id", "");
        if (objId.length() == 0) {
            return false;
        }
        ReactorSection section = reactorController.getCurrentSection();
        if (section != null && section.getObject(objId) instanceof CompassSurveyObject) {
            return true;
        }
        return reactorController.getResource(getSectionResourceId(objId), true, true).isAvailable();
    }

    /**
     * "uploading" while answers of the survey wait in the store, "downloading" while its section
     * loads, "paused" while a checkpoint of it is stored, else "normal".
     */
    public String getSurveyState(String surveyId, String objId) {
        if (objId.length() > 0) {
            File[] storedAnswers = SurveyFileStore.listSurveyFiles(objId);
            if (storedAnswers != null && storedAnswers.length > 0) {
                return "uploading";
            }
            synchronized (this) {
                if (downloadingObjects.contains(objId)) {
                    return "downloading";
                }
            }
        }
        if (SurveyInstance.listCheckpoints().contains(surveyId)) {
            return "paused";
        }
        return "normal";
    }

    /**
     * From 0 to 1.
     */
    public double getDownloadProgressForSurvey(JSONObject survey) {
        MidpResource resource = reactorController.getResource(getSectionResourceId(survey.optString("obj_id")), true, true);
        return resource.getRelativeProgress();
    }

    /**
     * Mini-polls are not listed, nor surveys whose object in the section is outside its publishing
     * period.
     */
    public boolean skipMenuItemForSurvey(JSONObject survey, Menu menu, ReactorSection section) {
        if (CompassSurveyObject.TYPE_MINIPOLL.equals(survey.optString("type"))) {
            return true;
        }
        ContentObject object = section.getObject(survey.optString("obj_id", ""));
        if (object instanceof CompassSurveyObject) {
            Date now = new Date();
            Date start = ((CompassSurveyObject) object).getStartPublish();
            Date stop = ((CompassSurveyObject) object).getStopPublish();
            if ((start != null && now.before(start)) || (stop != null && now.after(stop))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name of a folder, "" for an unknown one.
     */
    public String getFolderName(int folderId) {
        JSONObject folder = findFolder(folderId);
        return folder == null ? "" : folder.optString("foldername", "");
    }

    /**
     * The folder a folder is in; 0, the top level, for one that is in none or not in the list.
     */
    public int getFolderParentId(int folderId) {
        JSONObject folder = findFolder(folderId);
        return folder == null ? 0 : folder.optInt("folderparentid", 0);
    }

    private synchronized JSONObject findFolder(int folderId) {
        JSONArray folders = surveyList.optJSONArray("folders");
        for (int i = 0; folders != null && i < folders.length(); i++) {
            JSONObject folder = folders.optJSONObject(i);
            if (folder != null && folder.optInt("folderid", -1) == folderId) {
                return folder;
            }
        }
        return null;
    }

    public synchronized void clear() {
        surveyList = new JSONObject();
        LumiCompassLibPlugin.removeData(SURVEY_LIST_FILE);
    }

    /**
     * Reports the progress of the surveys still loading, and "compassSurveyListRevalidated" when
     * some have finished; ends itself when none is left. The hooks are thrown on the UI thread,
     * since their handlers update the landing page.
     */
    private class DownloadProgressTask extends TimerTask {
        @Override
        public void run() {
            boolean finished = false;
            final Map<String, Double> progress = new HashMap<String, Double>();
            synchronized (SurveyListController.this) {
                Iterator<String> objects = downloadingObjects.iterator();
                while (objects.hasNext()) {
                    String objId = objects.next();
                    MidpResource resource = reactorController.getResource(getSectionResourceId(objId), true, true);
                    if (resource.isAvailable()) {
                        objects.remove();
                        finished = true;
                    } else {
                        progress.put(objId, resource.getRelativeProgress());
                    }
                }
                if (downloadingObjects.isEmpty()) {
                    cancel();
                    progressTask = null;
                }
            }
            final boolean revalidated = finished;
            reactorController.runOnUiThread(new Runnable() {
                public void run() {
                    for (Map.Entry<String, Double> entry : progress.entrySet()) {
                        JSONObject survey = findSurvey("obj_id", entry.getKey());
                        if (survey != null) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("survey_id", survey.optString("id"));
                            params.put("survey_download_progress", entry.getValue());
                            reactorController.getHookManager().throwHook("compassSurveyProgressUpdate", params);
                        }
                    }
                    if (revalidated) {
                        reactorController.getHookManager().throwHook("compassSurveyListRevalidated", new HashMap<String, Object>());
                    }
                }
            });
        }
    }

    private synchronized JSONObject findSurvey(String key, String value) {
        JSONArray surveys = surveyList.optJSONArray("surveys");
        for (int i = 0; surveys != null && i < surveys.length(); i++) {
            JSONObject survey = surveys.optJSONObject(i);
            if (survey != null && value.equals(survey.optString(key))) {
                return survey;
            }
        }
        return null;
    }
}
