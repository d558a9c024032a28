/*
 * Keeps two JSON data sets, a profile object and an incentives array, cached in memory and
 * mirrored to files in a shared app folder. Data arrives as binary packets through the
 * binaryPacketArrived hook; it is parsed, replaces the cache and is saved at once. Readers go
 * through getGpmVar and getGpmIncentives, directly or via hooks, and those reload from file when
 * their cache is empty. Files written by saveData in writeUTF pieces can only be read back by
 * loadData through the matching readText. The reset hook empties both caches and overwrites both
 * files, and survey expressions calling gpmvar are resolved to profile values through
 * compassResolveFunction.
 */
package com.privanix.gpm;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.Script;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.survey.SurveyExpressionEvaluator;
import com.dorvovik.survey.SurveyInstance;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPMPlugin extends Re4ctorPlugin {

    /**
     * Set in initPlugin; destroyPlugin unregisters only when it is non-null.
     */
    private ReactorController reactorController;
    private static final String TAG = "GPMPlugin";
    /**
     * Returned by getGpmVar for any name absent from the profile, including when no profile file
     * could be loaded.
     */
    private static final String GPM_VAR_NOTFOUND = "n/a";
    /**
     * Both caches start empty, so the first getter call on each loads it from its data file.
     */
    private JSONArray incentivesData = new JSONArray();
    private JSONObject profileData = new JSONObject();
    private static final String DATA_FILE_INCENTIVES = "incentives.json";
    private static final String DATA_FILE_PROFILE = "profile.json";

    public static final String DATA_TYPE_PROFILE = "profile";
    public static final String DATA_TYPE_INCENTIVES = "incentives";

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorController = app.getController();
        reactorController.registerSectionListener(this);

    }

    @Override
    public void handleHook(String hook, Map<String, Object> hookArgs) {
        // Saving the emptied caches leaves the files holding "[]" and "{}", so later loads yield
        // empty data rather than the old values.
        if ("compassResetApplication".equals(hook)) {
            incentivesData = new JSONArray();
            profileData = new JSONObject();

            saveData(DATA_TYPE_INCENTIVES);
            saveData(DATA_TYPE_PROFILE);
        }
        if ("compassResolveFunction".equals(hook)){
            String functionExpr = (String)hookArgs.get("function");
            SurveyInstance surveyInstance = (SurveyInstance)hookArgs.get("survey_instance");
            // The lookup uses the parameter exactly as Script.getFirstParameter returns it, and
            // unquoteString is applied to the looked-up value, not to the name. The result is put
            // under "value" in the shared hook map as an OperandValue of this survey's evaluator.
            if (SurveyExpressionEvaluator.isFunction(functionExpr, "gpmvar")){
                String value = Script.getFirstParameter(functionExpr);
                value = getGpmVar(value);
                value = Script.unquoteString(value);
                hookArgs.put("value",
                        surveyInstance.expressionEvaluator.new OperandValue(value));
            }

        }
        if ("getGpmVar".equals(hook)){
            String value = getGpmVar((String)hookArgs.get("var"));
            hookArgs.put("value", value);
        }
        if ("getGpmIncentives".equals(hook)){
            hookArgs.put("value", getGpmIncentives());
        }

        // Packets of other binary types are ignored. A malformed payload only prints the
        // JSONException, and cache and file stay unchanged because parsing happens before
        // saveData.
        if (hook.equals("binaryPacketArrived")) {
            BinaryPacket packet = (BinaryPacket) hookArgs.get("packet");
            if ("gpm-incentives".equals(packet.getBinaryType())){
                try {
                    handleIncomingDataPacket(packet, DATA_TYPE_INCENTIVES);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if ("gpm-profile".equals(packet.getBinaryType())){
                try {
                    handleIncomingDataPacket(packet, DATA_TYPE_PROFILE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    public String getGpmVar(String varName){
        // An empty profile counts as not loaded, so a profile that really is empty is read from
        // disk again on every call.
        if (profileData == null || profileData.length() == 0) loadData(DATA_TYPE_PROFILE);

        return profileData.optString(varName, GPM_VAR_NOTFOUND);
    }

    public JSONArray getGpmIncentives(){
        // Returns the cached array object itself, so callers share it with the plugin.
        if (incentivesData == null || incentivesData.length() == 0) loadData(DATA_TYPE_INCENTIVES);
        return incentivesData;
    }

    /**
     * readUTF reads a two-byte length prefix followed by modified UTF-8, once for each piece that
     * saveData wrote. It only matches files written by saveData, not plain JSON text. A missing
     * or unreadable file leaves the old data in place and is only logged.
     */
    public void loadData(String type){
        try {
            DataInputStream is = null;
            // An unknown type opens nothing and leaves is null, so the close below is skipped.
            if (type.equals(DATA_TYPE_INCENTIVES)){
                is = new DataInputStream(new FileInputStream(getFile(type)));
                String data = readText(is);
                incentivesData = new JSONArray(data);
            }else if (type.equals(DATA_TYPE_PROFILE)){
                is = new DataInputStream(new FileInputStream(getFile(type)));
                String data = readText(is);
                profileData = new JSONObject(data);
            }

            if (is != null)
                is.close();

        } catch (Exception ex) {
            Console.println("Data file of type " + type + " doesn't exist!");
        }

    }

    /**
     * writeUTF limits the encoded text to 65535 bytes, so the text is written in pieces that fit.
     */
    public void saveData(String type){
        try {

            DataOutputStream os = null;
            if (type.equals(DATA_TYPE_INCENTIVES)){
                // FileOutputStream truncates the existing file, so each save replaces the whole
                // previous content.
                os = new DataOutputStream(new FileOutputStream(getFile(type)));
                writeText(os, incentivesData.toString());
            }else if (type.equals(DATA_TYPE_PROFILE)){
                os = new DataOutputStream(new FileOutputStream(getFile(type)));
                writeText(os, profileData.toString());
            }

            if (os != null)
                os.close();

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * A char takes at most three bytes in modified UTF-8, so each piece of 21845 chars fits.
     */
    private static void writeText(DataOutputStream os, String text) throws IOException {
        // The i == 0 test makes an empty string still write one empty piece, so readText's first
        // readUTF has something to read. For 50000 chars the pieces start at 0, 21845 and 43690,
        // and the last one holds 6310 chars.
        for (int i = 0; i == 0 || i < text.length(); i += 21845) {
            os.writeUTF(text.substring(i, Math.min(text.length(), i + 21845)));
        }
    }

    private static String readText(DataInputStream is) throws IOException {
        // The first piece is read unconditionally; further pieces are read while the stream
        // reports bytes available, which for a file written by writeText covers each remaining
        // piece.
        StringBuilder text = new StringBuilder(is.readUTF());
        while (is.available() > 0) {
            text.append(is.readUTF());
        }
        return text.toString();
    }

    public File getFile(String type){

        // The folder is obtained on every call, and any type other than the two known ones maps to
        // temp.json.
        File lcDir = LumiCompassLibPlugin.createLCFolder();
        File file;
        if (type.equals(DATA_TYPE_INCENTIVES))
            file = new File(lcDir, DATA_FILE_INCENTIVES);
        else if (type.equals(DATA_TYPE_PROFILE))
            file = new File(lcDir, DATA_FILE_PROFILE);
        else
            file = new File(lcDir, "temp.json");

        return file;
    }

    public void handleIncomingDataPacket(BinaryPacket packet, String type) throws JSONException {
        if (type.equals(DATA_TYPE_INCENTIVES)){
            // The payload bytes are decoded with the platform default charset before parsing.
            String data = new String(packet.getBinaryData());
            incentivesData = new JSONArray(data);
        }else if (type.equals(DATA_TYPE_PROFILE)){
            String data = new String(packet.getBinaryData());
            profileData = new JSONObject(data);
        }

        // Reached only after a successful parse, so the file is rewritten only with data that
        // parsed.
        saveData(type);

    }

    @Override
    public void destroyPlugin() {
        if (reactorController != null)
            reactorController.removeSectionListener(this);

    }

}
