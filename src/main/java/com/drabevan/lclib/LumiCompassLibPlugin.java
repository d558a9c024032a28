package com.drabevan.lclib;

import android.content.pm.PackageManager;

import com.drabevan.lclib.reminders.LocalNotificationManager;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.StorageManager;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ContentObjectPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.survey.AndroidOSDataPlugin;
import com.dorvovik.survey.CompassSurveyObject;
import com.dorvovik.survey.CompassUniqueIDHandler;
import com.dorvovik.survey.GlobalVariables;
import com.dorvovik.survey.RespondentSamples;
import com.dorvovik.survey.SurveyHandler;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.survey.SurveyListController;
import com.dorvovik.survey.SurveyUploadHandler;
import com.dorvovik.survey.TetherClickerPlugin;
import com.dorvovik.ui.UserInterface;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LumiCompass plugin: surveys (content type 41), the respondent's survey list, survey data in
 * the LumiCompass folder, and the plugins the surveys need. It registers those plugins itself.
 *
 * The server names the logged-in user with the section property "lc_user_id" and sends the survey
 * list in a "compassSurveyList" binary packet; "__lc_flag_update_surveys" asks for a new one with a
 * "compassSurveyListRequest" binary packet.
 */
public class LumiCompassLibPlugin extends Re4ctorPlugin {

    /**
     * Values of the "gps_accepted" and "notification_accepted" data: the respondent allowed it,
     * or agreed to it while the system permission is still to be asked.
     */
    public static final Integer ACCEPTED_YES = 1;
    public static final Integer ACCEPTED_YES_PENDING = 2;

    private static final String LC_FOLDER = "lumicompass";
    private static final String USER_ID_PROPERTY = "lc_user_id";
    private static final String NOTIFICATION_JOB_TAG = "lumicompass-notification-archive";

    private ReactorController reactorController;

    private SurveyHandler surveyHandler;

    private SurveyListController surveyListController;

    /**
     * The application registers the plugin with its icon. Notifications of the plugin's parts
     * (survey reminders) take theirs from LocalNotificationHelper, so the plugin keeps none.
     */
    public LumiCompassLibPlugin(int appIconId) {
    }

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorController = app.getController();
        reactorController.registerSectionListener(this);
        ContentObjectPacket.registerObjectType(41, CompassSurveyObject.class);

        SurveyInstance.setDataDirectory(createLCFolder());
        SurveyInstance.setRespondentId(getUserId());

        SurveyUploadHandler surveyUploadHandler = new SurveyUploadHandler();
        surveyUploadHandler.reactorController = reactorController;
        app.registerPlugin(surveyUploadHandler);
        reactorController.registerSectionListener(surveyUploadHandler);

        surveyHandler = new SurveyHandler(reactorController, surveyUploadHandler);
        surveyListController = new SurveyListController(this, reactorController);

        app.registerPlugin(new AndroidOSDataPlugin());
        app.registerPlugin(new CompassUniqueIDHandler(reactorController, surveyHandler));
        app.registerPlugin(new TetherClickerPlugin());
        app.registerPlugin(new GlobalVariables(surveyHandler));
        app.registerPlugin(new RespondentSamples());

        LumiCompassLibNotificationList.getInstance().setReactorController(reactorController);

        // LumiCompassJobService archives the notification centre's old entries, once an hour.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(app));
        dispatcher.mustSchedule(dispatcher.newJobBuilder()
                .setService(LumiCompassJobService.class)
                .setTag(NOTIFICATION_JOB_TAG)
                .setRecurring(true)
                .setLifetime(Lifetime.FOREVER)
                .setTrigger(Trigger.executionWindow(0, 60 * 60))
                .setReplaceCurrent(true)
                .build());
    }

    @Override
    public void destroyPlugin() {
        reactorController.removeSectionListener(this);
    }

    public SurveyListController getSurveyListController() {
        return surveyListController;
    }

    public SurveyHandler getSurveyHandler() {
        return surveyHandler;
    }

    /**
     * The folder of the LumiCompass data, created when missing.
     */
    public static File createLCFolder() {
        File folder = new File(Re4ctorApplication.currentApp.getFilesDir(), LC_FOLDER);
        folder.mkdirs();
        return folder;
    }

    /**
     * The logged-in user, kept until the user logs out; null when nobody is logged in.
     */
    public static String getUserId() {
        return Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(USER_ID_PROPERTY);
    }

    /**
     * A number stored under a name in the LumiCompass folder, or null when none is stored.
     */
    public static Integer getData(String name) {
        File file = new File(createLCFolder(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream is = new DataInputStream(new FileInputStream(file));
            try {
                return is.readInt();
            } finally {
                is.close();
            }
        } catch (IOException e) {
            Console.println("Could not read data " + name, e);
            return null;
        }
    }

    private static void setData(String name, int value) {
        try {
            DataOutputStream os = new DataOutputStream(new FileOutputStream(new File(createLCFolder(), name)));
            try {
                os.writeInt(value);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Console.println("Could not write data " + name, e);
        }
    }

    /**
     * Deletes a data file of the LumiCompass folder.
     */
    public static void removeData(String name) {
        new File(createLCFolder(), name).delete();
    }

    /**
     * A JSON object stored under a name in the LumiCompass folder; empty when none is stored or it
     * cannot be read.
     */
    public static JSONObject getJSONData(String name) {
        File file = new File(createLCFolder(), name);
        if (file.exists()) {
            try {
                DataInputStream is = new DataInputStream(new FileInputStream(file));
                try {
                    byte[] data = new byte[(int) file.length()];
                    is.readFully(data);
                    return new JSONObject(new String(data, "UTF-8"));
                } finally {
                    is.close();
                }
            } catch (IOException | JSONException e) {
                Console.println("Could not read data " + name, e);
            }
        }
        return new JSONObject();
    }

    public static void setJSONData(String name, JSONObject json) {
        try {
            FileOutputStream os = new FileOutputStream(new File(createLCFolder(), name));
            try {
                os.write(json.toString().getBytes("UTF-8"));
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Console.println("Could not write data " + name, e);
        }
    }

    /**
     * The language code a language form answers with for a choice: the "lc-language-code"
     * property of the section's choice item with that numeric id, else the id itself.
     */
    public static String getLanguageCodeFromChoiceInput(ReactorSection section, int numericId) {
        for (ContentObject object : section.getObjects(6)) {
            for (MenuItem item : ((ChoiceInput) object).choiceItems) {
                String code = item.getProperty("lc-language-code");
                if (item.getNumericId() == numericId && code != null) {
                    return code;
                }
            }
        }
        return String.valueOf(numericId);
    }

    /**
     * A user id that differs from the stored one is a new login: the previous user's data is reset
     * first, and "compassSurveyUserLoggedIn" follows.
     */
    private void setUserId(String userId) {
        String storedUserId = getUserId();
        SurveyInstance.setRespondentId(userId);
        if (userId.equals(storedUserId)) {
            return;
        }
        if (storedUserId != null) {
            resetApplication();
            SurveyInstance.setRespondentId(userId);
        }
        Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty(USER_ID_PROPERTY, userId);
        reactorController.getHookManager().throwHook("compassSurveyUserLoggedIn", new HashMap<String, Object>());
    }

    /**
     * Throws "compassResetApplication" and forgets the user with their survey list, survey
     * progress and reminders.
     */
    private void resetApplication() {
        reactorController.getHookManager().throwHook("compassResetApplication", new HashMap<String, Object>());
        Re4ctorApplication.currentApp.getStorageManager().removePersistentProperty(USER_ID_PROPERTY);
        surveyHandler.clear();
        surveyListController.clear();
        SurveyInstance.setRespondentId(null);
        LocalNotificationManager.getInstance().cancelAllLocalNotifications();
    }

    @Override
    public boolean invokeTarget(ReactorSection section, UserInterface ui, String target) {
        if (Script.isMacro(target, "lc_open_survey")) {
            JSONObject survey = surveyListController.getSurveyDictionary(Script.getFirstParameter(target));
            if (survey == null) {
                Console.println("No survey for " + target);
                return true;
            }
            String objId = survey.optString("obj_id");
            ContentObject object = section.getObject(objId);
            if (object instanceof CompassSurveyObject) {
                surveyHandler.startSurvey(section, (CompassSurveyObject) object);
            } else {
                // The survey's own section has the survey object as its main object, which
                // starts it through the invokeObject hook.
                section.openSection("__dynsec(" + objId + ")", null, false);
            }
            return true;
        }
        if (Script.isMacro(target, "userstop")) {
            String surveyId = Script.getFirstParameter(target);
            JSONObject survey = surveyListController.getSurveyDictionary(surveyId);
            ContentObject object = survey == null ? null : section.getObject(survey.optString("obj_id"));
            surveyHandler.stopSurvey(section, surveyId, object instanceof CompassSurveyObject ? (CompassSurveyObject) object : null);
            return true;
        }
        if (Script.isMacro(target, "lc_is_anonymous")) {
            section.invokeTarget(surveyHandler.isAnonymousSurvey ? Script.getFirstParameter(target) : Script.getSecondParameter(target), ui);
            return true;
        }
        if (Script.isMacro(target, "lc_flag_update_surveys")) {
            reactorController.sendPacket(new BinaryPacket("compassSurveyListRequest", new byte[0]));
            return true;
        }
        if (Script.isMacro(target, "openfolder") || Script.isMacro(target, "closefolder")) {
            // folder_id is the folder shown after the change: closing a folder shows its parent.
            int folderId = Integer.parseInt(Script.getFirstParameter(target).trim());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("folder_id", Script.isMacro(target, "openfolder") ? folderId : surveyListController.getFolderParentId(folderId));
            reactorController.getHookManager().throwHook(Script.isMacro(target, "openfolder") ? "compassOpenFolder" : "compassCloseFolder", params);
            return true;
        }
        if (Script.isMacro(target, "lc_checkbox_property")) {
            String key = Script.getFirstParameter(target);
            StorageManager storageManager = Re4ctorApplication.currentApp.getStorageManager();
            boolean on = key.equals(ReactorSection.PROPERTY_WIFI_ONLY) ? reactorController.isWifiOnlySet() : "1".equals(storageManager.getPersistentProperty(key));
            storageManager.setPersistentProperty(key, on ? "0" : "1");
            return true;
        }
        if (Script.isMacro(target, "gotolink")) {
            reactorController.openURL(Script.getFirstParameter(target));
            return true;
        }
        if (Script.isMacro(target, "resetapp") || Script.isMacro(target, "dynamicserverlogout")) {
            // The engine resets or logs out too, so the target is not consumed.
            resetApplication();
            return false;
        }
        return surveyHandler.invokeTarget(section, ui, target);
    }

    @Override
    public void settingSectionProperty(ReactorSection section, String property, String value) {
        if (property.equals(USER_ID_PROPERTY) && value.length() > 0) {
            setUserId(value);
        }
    }

    @Override
    public String getTextVariable(String variable, ReactorSection section) {
        return surveyHandler.getTextVariable(variable, section);
    }

    @Override
    public void handleHook(String hook, Map<String, Object> args) {
        if ("binaryPacketArrived".equals(hook)) {
            BinaryPacket packet = (BinaryPacket) args.get("packet");
            if ("compassSurveyList".equals(packet.getBinaryType())) {
                try {
                    surveyListController.setSurveyList(new JSONObject(new String(packet.getBinaryData(), "UTF-8")));
                } catch (IOException | JSONException e) {
                    Console.println("Could not read the survey list", e);
                }
            }
            surveyHandler.getSurveyUploadHandler().binaryPacketArrived(packet);
        } else if ("invokeObject".equals(hook)) {
            if (args.get("object") instanceof CompassSurveyObject) {
                surveyHandler.startSurvey((ReactorSection) args.get("section"), (CompassSurveyObject) args.get("object"));
                args.put("handled", true);
            }
        } else if ("onViewAppeared".equals(hook)) {
            // The current section's "notification_storage_period" outlives the section.
            LumiCompassLibNotificationList.getInstance().storeStoragePeriod();
        } else if ("onRequestPermissionsResult".equals(hook)) {
            String[] permissions = (String[]) args.get("permissions");
            int[] grantResults = (int[]) args.get("grantResults");
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                String name = null;
                if (permissions[i].equals("android.permission.POST_NOTIFICATIONS")) {
                    name = "notification_accepted";
                } else if (permissions[i].equals("android.permission.ACCESS_FINE_LOCATION")) {
                    name = "gps_accepted";
                }
                if (name != null) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        setData(name, ACCEPTED_YES);
                    } else {
                        removeData(name);
                    }
                }
            }
        }
    }
}
