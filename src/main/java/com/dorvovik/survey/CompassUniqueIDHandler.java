/*
 * Supplies a per-installation unique ID to survey expressions through the getuniqueid function.
 * The ID lives in encrypted shared preferences under an AES-256 GCM master key. A read on a store
 * without the launch flag first drops any stored ID and sets the flag. It then returns the stored
 * ID upper-cased, or creates and saves a random UUID. resetUniqueID removes the ID but keeps the
 * flag, so the next read creates a fresh one.
 */
package com.dorvovik.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.dorvovik.ReactorController;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.UUID;

public class CompassUniqueIDHandler extends Re4ctorPlugin {
	ReactorController reactorController;
	SurveyHandler surveyHandler;
	
	private static final String TAG = "CompassUniqueIDHandler";
	private static final String PREFS_NAME = "secure_compass_prefs";
	private static final String UNIQUE_ID_KEY = "com.kantar.smartpanel.uniqueID";
	private static final String LAUNCH_FLAG_KEY = "com.kantar.smartpanel.hasLaunchedBefore";
	
	public CompassUniqueIDHandler(ReactorController reactorController, SurveyHandler surveyHandler)
	{
		this.reactorController=reactorController;
		this.surveyHandler=surveyHandler;
	}
	
	public void handleHook(String hookID, Map<String,Object> data)
	{		
		// A cast failure is logged. A null or different function, or a missing survey instance,
		// returns quietly and leaves no value in the map.
		if (hookID.equals("compassResolveFunction")) {
			SurveyInstance si;
			try {
				String function=(String)data.get("function");
				si=(SurveyInstance)data.get("survey_instance");
				if (function==null) return;
				
				if (!SurveyExpressionEvaluator.isFunction(function, "getuniqueid") || si==null) return;
			} catch (Exception ex) {
				Log.e(TAG, Log.getStackTraceString(ex));
				return;
			}
			try {
				// The root activity is the Context for the preferences; failures here are
				// swallowed.
				data.put("value", si.expressionEvaluator.new OperandValue(getSharedUniqueID(reactorController.getRootActivity())));
			} catch (Exception ex) {
				return;
			}
		}
	}
    
    private static SharedPreferences getEncryptedPrefs(Context context) throws GeneralSecurityException, IOException {
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        return EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Returns null when the encrypted store cannot be opened. Both the stored and the new ID come
     * back upper-case.
     */
    public static String getSharedUniqueID(Context context) {
        try {
            SharedPreferences prefs = getEncryptedPrefs(context);

            // On first launch (no launch flag), delete any old UUID
            checkAndResetOnFirstLaunch(prefs);

            String id = prefs.getString(UNIQUE_ID_KEY, null);
            if (id != null) return id.toUpperCase();

            id = UUID.randomUUID().toString().toUpperCase();
            // apply() updates memory at once and writes to disk in the background, so later calls
            // in this process already see the ID.
            prefs.edit().putString(UNIQUE_ID_KEY, id).apply();
            return id;
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
		    return null;
        }
    }
    
    /**
     * Runs on every read but acts only while the flag is missing; the removal and the flag are set
     * in one edit.
     */
    private static void checkAndResetOnFirstLaunch(SharedPreferences prefs) {
        boolean hasLaunched = prefs.getBoolean(LAUNCH_FLAG_KEY, false);
        if (!hasLaunched) {
            prefs.edit()
                 .remove(UNIQUE_ID_KEY)
                 .putBoolean(LAUNCH_FLAG_KEY, true)
                 .apply();
        }
    }
        
    public static void resetUniqueID(Context context) {
        try {
            SharedPreferences prefs = getEncryptedPrefs(context);
            prefs.edit()
                .remove(UNIQUE_ID_KEY)
                .apply();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }
}
