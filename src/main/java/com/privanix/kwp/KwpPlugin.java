/*
 * Serves three jobs for the host app through hooks. A single sign-on token from a resume intent is
 * stored persistently and handed to the login section, at once when the login object is showing or
 * later when the login view appears, and is removed after use. Opening the panel home gathers a
 * panelist id and country code through other hooks, then on a background thread obtains an access
 * token by POST, cached until reset or failure, and opens a link with the token filled in. Errors
 * appear as a cloned text box posted to the main thread. On user login it records two respondent
 * sample values.
 */
package com.privanix.kwp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.TextBox;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class KwpPlugin extends Re4ctorPlugin {

    /**
     * Both section properties are read from the current section each time a token is requested,
     * not at init.
     */
    private static final String KWP_SECTION_PROPERTY_PANELHOME_API_ENDPOINT = "panelhome-api-endpoint";
    private static final String KWP_SECTION_PROPERTY_PANELHOME_API_KEY = "panelhome-api-key";
    /**
     * Persistent key holding a token received while no user was logged in, until handleSsoLogin
     * consumes it.
     */
    private static final String KWP_SSO_TOKEN_PROPERTY = "kwp_sso_token";

    private static final String KWP_HOOK_ACTIVITY_ON_RESUME = "activityOnResume";
    private static final String KWP_HOOK_SAY_UI_LOGIN_VIEW_DID_APPEAR = "sayUILoginViewDidAppear";
    private static final String KWP_HOOK_OPEN_PANELHOME = "openPanelhome";

    private static final String TAG = "KWPlugin";

    private ReactorController reactorController;
    private Re4ctorApplication reactorApplication;
    /**
     * Null or empty means the next open fetches a new token; reads and writes happen under the
     * plugin's monitor.
     */
    private String panelHomeAccessToken;

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorApplication = app;
        reactorController = app.getController();
    }

    @Override
    public void handleHook(String hook, Map<String, Object> hookArgs) {
        if(hook.equals(KWP_HOOK_ACTIVITY_ON_RESUME)) {
            Intent intent = (Intent) hookArgs.get("intent");
            // Handled only while no user id is known and the intent carries extras.
            if(intent != null && intent.getExtras() != null && LumiCompassLibPlugin.getUserId() == null) {
                // The line below is useful to allow SSO login from KWP
                String ssoToken = intent.getStringExtra("sso");
                // Removing the extra keeps a later resume with the same intent from repeating the
                // login.
                intent.removeExtra("sso");
                if(ssoToken == null) return;
                // Store the SSO token for later retrieval if not logged in
                Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty(KWP_SSO_TOKEN_PROPERTY, ssoToken);
                // Perform SSO login if the user is at login page
                ContentObject currentObj = reactorController.getCurrentUI().getObject();
                // On any other screen the token stays stored until the login view appearance hook
                // below uses it.
                if(currentObj.objectId.equals("login")) {
                    handleSsoLogin(ssoToken);
                }
            }
        }
        if(hook.equals(KWP_HOOK_SAY_UI_LOGIN_VIEW_DID_APPEAR)) {
            // When the stored value is null, handleSsoLogin does nothing.
            String ssoToken = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(KWP_SSO_TOKEN_PROPERTY);
            handleSsoLogin(ssoToken);
        }
        if(hook.equals(KWP_HOOK_OPEN_PANELHOME)) {
            openPanelhome(hookArgs);
        }
        if(hook.equals("compassResetApplication")) {
            synchronized (this) {
                // Clearing the cache under the lock forces the next openPanelhome to request a new
                // token.
                panelHomeAccessToken = "";
            }
        }
        // Each value goes through its own compassSetRespondentSample hook with a fresh map; the
        // date is milliseconds since the epoch as a decimal string.
        if(hook.equals("compassSurveyUserLoggedIn")) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("alias", "terms_and_conditions_accepted");
            params.put("value", "Yes");
            reactorController.getHookManager().throwHook("compassSetRespondentSample", params);

            params = new HashMap<String, Object>();
            params.put("alias", "terms_and_conditions_ans_date");
            params.put("value", String.valueOf(new Date().getTime()));
            reactorController.getHookManager().throwHook("compassSetRespondentSample", params);
        }
    }

    private void openPanelhome(Map<String, Object> hookArgs) {
        ReactorSection reactorSection = (ReactorSection) hookArgs.get("section");
        // __load is invoked before any checks, and each exit below invokes __unload to pair with
        // it; "handled" tells the hook's thrower the request was taken.
        reactorSection.invokeTarget("__load");
        hookArgs.put("handled", true);

        Map<String, Object> params = new HashMap<String, Object>();
        // GPMPlugin answers getGpmVar with a profile value or "n/a", which the check below rejects
        // along with null and empty.
        params.put("var", "gpm_businessId");
        reactorController.getHookManager().throwHook("getGpmVar", params);
        String panelistId = (String) params.get("value");

        params = new HashMap<String, Object>();
        params.put("alias", "company_variables");
        reactorController.getHookManager().throwHook("compassGetRespondentSample", params);
        String companyVariables = (String) params.get("result");
        // Error 1001 means no usable panelist id, 1002 means no company variables.
        if(panelistId == null || panelistId.length() == 0 || panelistId.equalsIgnoreCase("n/a")) {
            reactorSection.invokeTarget("__unload");
            invokeErrorMessage("User not found (Error: 1001)");
            return;
        }
        if(companyVariables == null || companyVariables.length() == 0) {
            reactorSection.invokeTarget("__unload");
            invokeErrorMessage("User not found (Error: 1002)");
            return;
        }
        JSONObject companyVariablesJson;
        String countryCode;
        try {
            companyVariablesJson = new JSONObject(companyVariables);
            // A missing CountryCode key unloads without showing any error message.
            if(!companyVariablesJson.has("CountryCode")) {
                reactorSection.invokeTarget("__unload");
                return;
            }
            countryCode = companyVariablesJson.getString("CountryCode");
        } catch (JSONException e) {
            Log.w(TAG, "Could not create Panelhome data json.", e);
            reactorSection.invokeTarget("__unload");
            return;
        }

        final ReactorSection section = reactorSection;
        final String panelistIdFinal = panelistId;
        final String countryCodeFinal = countryCode;

        // The token fetch runs off the main thread. A cached non-empty token skips the HTTP call.
        // The token field is read and written from this background thread under the plugin lock.
        CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                try {
                    // The fetch leaves its outcome in panelHomeAccessToken and that field is
                    // returned, so a failed fetch yields an empty token.
                    if(panelHomeAccessToken == null || panelHomeAccessToken.equals("")) {
                        getAccessTokenCallable(section, panelistIdFinal, countryCodeFinal);
                    }
                    return panelHomeAccessToken;
                } catch (IOException e) {
                    Log.e(TAG, "Could not get access token.", e);
                    return "";
                }
            }
        }).thenAccept(accessToken -> {
            String urlFragment = (String) hookArgs.get("web_item_url");
            String overwriteOpenWith = (String) hookArgs.get("web_item_open_internal");
            openUrlWithToken(section, urlFragment, accessToken, overwriteOpenWith);
        }).thenRun(() -> {
            section.invokeTarget("__unload");
        });
    }

    private void openUrlWithToken(ReactorSection reactorSection, String url, String accessToken, String openWith) {
        // Null, empty or whitespace-only tokens open no link.
        if(accessToken == null || accessToken.length() <= 0 || accessToken.trim().equals("")) return;

        // For url "x?t=#PANEL_HOME_ACCESS_TOKEN#" and token "abc" the target is
        // "__gotolink(x?t=abc)"; with openWith "1" it becomes "__gotolink(x?t=abc,1,,__back)".
        url = url.replace("#PANEL_HOME_ACCESS_TOKEN#", accessToken);
        String urlTarget = "__gotolink(" + url + ")";
        if(openWith != null) {
            urlTarget = "__gotolink(" + url + "," + openWith + ",,__back)";
        }

        reactorSection.invokeTarget(urlTarget);
    }

    private void getAccessTokenCallable(ReactorSection reactorSection, String respondentId, String countryCode) throws IOException {
        // Both values come from the controller's current section at call time, on the background
        // thread, not from the section passed in.
        String panelhomeEndpoint = reactorController.getCurrentSection().getPropertyValue(KWP_SECTION_PROPERTY_PANELHOME_API_ENDPOINT);
        String panelhomeApiKey = reactorController.getCurrentSection().getPropertyValue(KWP_SECTION_PROPERTY_PANELHOME_API_KEY);
        downloadUrl(reactorSection, panelhomeEndpoint, panelhomeApiKey, respondentId, countryCode);
    }

    private void downloadUrl(ReactorSection reactorSection, String endpoint, String apiKey, String respondentId, String countryCode) throws IOException {
        InputStream stream = null;
        try {
            JSONObject data = new JSONObject();
            // The request body is a JSON object such as {"panelist_id":"p1","country_code":"DE"}.
            data.put("panelist_id", respondentId);
            data.put("country_code", countryCode);

            URL url = new URL(endpoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Ten-second limits for connecting and for reading; a timeout raises an IOException
            // that lands in the 1007 branch.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("x-api-key", apiKey);
            connection.setRequestProperty("Content-Type", "application/json");

            //write POST data
            OutputStream os = connection.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
            osw.write(data.toString());
            osw.flush();
            osw.close();
            os.close();
            // getOutputStream has already opened the connection, so this connect call has no
            // further effect.
            connection.connect();

            int responseCode = connection.getResponseCode();
            // For status 400 and above the body comes from the error stream. If that stream is
            // null, the empty response fails to parse and the request falls into the 1007 path.
            if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) stream = connection.getErrorStream();
            else stream = connection.getInputStream();
            String response = stream != null ? readResponse(stream) : "";
            // The response body carries the access token, so only the status is logged
            Log.d(TAG, "Panelhome response code: " + responseCode);

            JSONObject json = new JSONObject(response);
            // Status 400 or above reports the body's "error" with 1004, and a body without that
            // key throws JSONException and becomes 1007; an "error" key on success is 1003;
            // "scope_token" is cached; anything else is 1006.
            if(responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                panelHomeAccessToken = "";
                reactorSection.invokeTarget("__unload");
                invokeErrorMessage(json.getString("error") + " (Error: 1004)");
            } else if (json.has("error")) {
                panelHomeAccessToken = "";
                reactorSection.invokeTarget("__unload");
                invokeErrorMessage(json.getString("error") + " (Error: 1003)");
            } else if(json.has("scope_token")) {
                panelHomeAccessToken = json.getString("scope_token");
            } else {
                panelHomeAccessToken = "";
                reactorSection.invokeTarget("__unload");
                invokeErrorMessage("An exception occurred (Error: 1006)");
            }
        } catch (JSONException | IOException e) {
            // Every failure path clears the cached token, so the next open retries the request.
            panelHomeAccessToken = "";
            reactorSection.invokeTarget("__unload");
            invokeErrorMessage("An exception occurred (Error: 1007)");
        } finally {
            if(stream != null) {
                stream.close();
            }
        }
    }

    private void invokeErrorMessage(String errorMessage) {
        // Posted to the main looper because this is called from the background fetch thread and
        // changes the UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ContentObject panelhomeErrorContentObject = reactorController.getCurrentSection().getObject("$lc_panelhome_error");
                // The template is cloned so it stays unchanged. The clone gets the id
                // panelhome_error, addReplaceObject swaps out an earlier error with that id, and
                // invoking that id shows it. A template that is not a TextBox shows nothing.
                ContentObject clonedError = panelhomeErrorContentObject.cloneObject();
                if(clonedError instanceof TextBox) {
                    TextBox clonedErrorTextBox = (TextBox) clonedError;
                    clonedErrorTextBox.setObjectId("panelhome_error");
                    clonedErrorTextBox.setText(errorMessage);
                    reactorController.getCurrentSection().addReplaceObject(clonedErrorTextBox);
                    reactorController.getCurrentSection().invokeTarget(clonedErrorTextBox.objectId);
                }
            }
        });
    }

    private String readResponse(InputStream stream) throws IOException {
        // Lines are joined without their line breaks and decoded with the default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder response = new StringBuilder();
        String line;
        while((line = reader.readLine()) != null) {
            response.append(line);
        }
        return response.toString();
    }

    private void handleSsoLogin(String ssoToken) {
        if(ssoToken == null) return;

        ReactorSection currentSection = reactorController.getCurrentSection();
        // Enable KWP SSO login
        ContentObject existingCompositeObj = currentSection.getObject("startSingleSignOnWithUrl");
        // When the object is absent or not a CompositeTarget, the packet is still sent without
        // these preparation targets.
        if(existingCompositeObj instanceof CompositeTarget) {
            CompositeTarget composite = (CompositeTarget) existingCompositeObj;
            String[] targets = composite.getTargets();
            for(String target : targets) {
                // Prepare data before population
                currentSection.invokeTarget(target);
            }
        }
        // Populate data
        AnswerPacket field = new AnswerPacket(currentSection.getId(), "kwp_single_sign_on.encodedurl", ssoToken);
        ReactorPacket[] fields = new ReactorPacket[1];
        fields[0] = field;
        AnswerPacket packet = new AnswerPacket(currentSection.getId(), "single_sign_on_packet", fields);
        currentSection.sendPacket(packet);

        // Remove token after usage
        Re4ctorApplication.currentApp.getStorageManager().removePersistentProperty(KWP_SSO_TOKEN_PROPERTY);
    }

    /**
     * initPlugin registers no listener, so there is nothing to undo here.
     */
    @Override
    public void destroyPlugin() {
        // No implementation needed at the moment
    }

}
