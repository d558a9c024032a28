/*
 * Backs a login screen and a four-step forgot-password flow, holding their state in LiveData
 * fields that views observe and write. A login configuration JSON is loaded on a background
 * thread, from a URL first and a bundled raw resource second, and published through
 * loginConfigLiveData. The color, text, URL, password-requirement and server lookups all read
 * sections of that object. Each network action sends a form-encoded POST to an API URL built from
 * the server entry matched to the username, and reports its result by posting true to a dialog or
 * navigation flag. The config must be loaded before any request, because every API URL depends on
 * its server_map section.
 */
package com.privanix.dynamicserver;

import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.Re4ctorConfig;
import com.dorvovik.util.LanguageHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one single-thread executor that runs both the config load and every request, so they
 * execute one at a time in the order they were queued.
 */
public class DynamicServerViewModel extends ViewModel {

    private static final String TAG = "DynamicServerLoginVM";

    /**
     * Top-level section keys of the login config JSON. The entrance, gateway and domain keys are
     * read inside each server_map entry instead.
     */
    private static final String LOGIN_CONFIG_JSON_COLORS = "colors";
    private static final String LOGIN_CONFIG_JSON_TRANSLATIONS = "translations";
    private static final String LOGIN_CONFIG_JSON_SERVER_MAP = "server_map";
    private static final String LOGIN_CONFIG_JSON_ENTRANCE = "entrance";
    private static final String LOGIN_CONFIG_JSON_GATEWAY = "gateway";
    private static final String LOGIN_CONFIG_JSON_DOMAIN = "domain";
    private static final String LOGIN_CONFIG_JSON_URLS = "urls";
    private static final String LOGIN_CONFIG_JSON_PASSWORD_REQUIREMENTS = "password_requirements";

    /**
     * Translations table used when the current language has no section of its own.
     */
    private static final String LOGIN_CONFIG_JSON_DEFAULT_LANGUAGE = "en";
    /**
     * API names are appended to the URL built by getApiURL, and the PARAMETER constants are the
     * form field names in each POST body.
     */
    private static final String USER_CHECK_API = "respondent_auth";
    private static final String USER_CHECK_API_PARAMETER_RESPONDENT = "respondent";
    private static final String USER_CHECK_API_PARAMETER_PASSWORD = "password";

    private static final String FORGOT_PASSWORD_USERNAME_API = "respondent_forgotpass_username";
    private static final String FORGOT_PASSWORD_CONTACT_INFO_API = "respondent_forgotpass_contact_info";
    private static final String FORGOT_PASSWORD_PASSCODE_API = "respondent_forgotpass_passcode";
    private static final String FORGOT_PASSWORD_SET_PASSWORD_API = "respondent_forgotpass_set_password";

    private static final String FORGOT_PASSWORD_API_PARAMETER_RESPONDENT = "respondent";
    private static final String FORGOT_PASSWORD_API_PARAMETER_CONTACT_INFO = "contact_info";
    private static final String FORGOT_PASSWORD_API_PARAMETER_LANGUAGE = "language";
    private static final String FORGOT_PASSWORD_API_PARAMETER_PASSCODE = "passcode";
    private static final String FORGOT_PASSWORD_API_PARAMETER_PASSWORD = "password";

    // Live data for login.
    private final MutableLiveData<JSONObject> loginConfigLiveData = new MutableLiveData<>();
    /**
     * Posted true when a request starts. The forgot-password requests clear it in finally, while
     * the login request clears it only when the check fails.
     */
    private final MutableLiveData<Boolean> showingLoadingDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingNoInternetConnectionDialog = new MutableLiveData<>();
    private final MutableLiveData<String> loginUsername = new MutableLiveData<>();
    private final MutableLiveData<String> loginPassword = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isValidUser = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingTermsAndConditionsDisagreedDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingLoginFailedDialog = new MutableLiveData<>();

    /**
     * Plain field rather than LiveData. No request method reads it; only the accessors below do.
     */
    private boolean termsAndConditionsApproved;
    // Data for the forgot password flow.
    private final MutableLiveData<String> username = new MutableLiveData<>();
    /**
     * Parsed body of a successful username request. resetForgotPasswordData clears it to null.
     */
    private final MutableLiveData<JSONObject> usernameResponse = new MutableLiveData<>();
    private final MutableLiveData<String> contactInfo = new MutableLiveData<>();
    private final MutableLiveData<String> passcode = new MutableLiveData<>();
    /**
     * One-shot navigation signals. Each is posted true only by the previous step's request when it
     * returns HTTP 200.
     */
    private final MutableLiveData<Boolean> shouldNavigateToContactInfoView = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shouldNavigateToPasscodeView = new MutableLiveData<>();
    private final MutableLiveData<Boolean> shouldNavigateToSetPasswordView = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingForgotPasswordUsernameErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingForgotPasswordContactInfoErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingForgotPasswordPasscodeErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingForgotPasswordSetPasswordOkDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingForgotPasswordSetPasswordErrorDialog = new MutableLiveData<>();

    /**
     * Because there is a single worker, a task queued after the config load starts only after that
     * load has returned.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public boolean isTermsAndConditionsApproved() {
        return termsAndConditionsApproved;
    }

    public void setTermsAndConditionsApproved(boolean termsAndConditionsApproved) {
        this.termsAndConditionsApproved = termsAndConditionsApproved;
    }

    /**
     * Queues the config load and returns at once. The result reaches observers of getLoginConfig()
     * later, falling back to the bundled resource when the download yields nothing.
     */
    protected void getLoginConfig(Resources resources, int jsonResource, String url) {
        executorService.submit(getLoginConfigCallable(resources, jsonResource, url));
    }

    /**
     * Login check. It first calls configureReactor so the shared app config points at the user's
     * server, then POSTs the credentials. On HTTP 200 it posts only isValidUser and leaves the
     * loading flag true. Any other status, a lookup or timeout failure, or another IO error shows
     * the login-failed dialog.
     */
    protected void performUserCheckRequest(String username, String password) {
        executorService.execute(() -> {
            showingLoadingDialog.postValue(true);
            // The boolean result is ignored here. When no server matches, the app config keeps
            // whatever URLs it held before.
            configureReactor(username);
            HttpURLConnection connection = null;
            try {
                // getApiURL returns an empty string when no server entry matches. new URL then
                // throws MalformedURLException, which falls into the IOException branch and is
                // reported as a login failure.
                URL url = new URL(getApiURL(
                    username,
                    USER_CHECK_API)
                );
                connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 10 seconds. Expiry throws SocketTimeoutException, which is
                // handled as a lost connection.
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(10000 /* milliseconds */);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

// Query parameters.
                Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter(
                        USER_CHECK_API_PARAMETER_RESPONDENT,
                        username)
                    .appendQueryParameter(
                        USER_CHECK_API_PARAMETER_PASSWORD,
                        password);
                // Produces key=value pairs joined by & with each value percent-encoded. For
                // example, a@b with password x becomes respondent=a%40b&password=x, and this text
                // is sent as the request body.
                String query = builder.build().getEncodedQuery();

// Write query parameters.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();

                // getResponseCode completes the request and waits for the status. Only exactly 200
                // counts as success, so a 201 or 204 would take the failure branch.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    isValidUser.postValue(true);
                } else {
                    showingLoadingDialog.postValue(false);
                    showingLoginFailedDialog.postValue(true);
                }
            } catch (UnknownHostException | SocketTimeoutException exception) {
                showingNoInternetConnectionDialog.postValue(true);
                showingLoadingDialog.postValue(false);
                showingLoginFailedDialog.postValue(true);
            } catch (IOException exception) {
                showingLoadingDialog.postValue(false);
                showingLoginFailedDialog.postValue(true);
                Log.d(TAG, "User check error.");
            } finally {
                // connection is still null if building the URL failed before the connection was
                // opened.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Step 1 of forgot password. It sends the stored username, and on 200 keeps the JSON body in
     * usernameResponse and signals the contact-info view. username is read on the worker thread,
     * so it must already be set when this method is called.
     */
    protected void performForgotPasswordUsernameRequest() {
        executorService.execute(() -> {
            showingLoadingDialog.postValue(true);
            HttpURLConnection connection = null;
            try {
                // The forgot-password steps use the username field, not loginUsername, both to
                // pick the server and as the respondent value.
                URL url = new URL(getApiURL(
                    username.getValue(),
                    FORGOT_PASSWORD_USERNAME_API));
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(10000 /* milliseconds */);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

// Query parameters.
                Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_RESPONDENT,
                        username.getValue());
                String query = builder.build().getEncodedQuery();

// Write query parameters.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String response = readResponse(connection.getInputStream());
                    // A body that is not a JSON object throws JSONException. That shows the
                    // username error dialog instead of navigating.
                    usernameResponse.postValue(new JSONObject(response));
                    shouldNavigateToContactInfoView.postValue(true);
                } else {
                    showingForgotPasswordUsernameErrorDialog.postValue(true);
                }
            } catch (UnknownHostException | SocketTimeoutException exception) {
                // Unlike the login check, a connection failure in these steps shows only the
                // no-connection dialog and not the step's own error dialog.
                showingNoInternetConnectionDialog.postValue(true);
            } catch (JSONException | IOException exception) {
                showingForgotPasswordUsernameErrorDialog.postValue(true);
                Log.d(TAG, "Forgot password request error.");
            } finally {
                // Cleared in finally, so the loading flag drops after every outcome of this step.
                showingLoadingDialog.postValue(false);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Step 2 sends the username, the entered contact info and the app's current language code. A
     * 200 response signals the passcode view.
     */
    protected void performForgotPasswordContactInfoRequest() {
        executorService.execute(() -> {
            showingLoadingDialog.postValue(true);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(getApiURL(
                    username.getValue(),
                    FORGOT_PASSWORD_CONTACT_INFO_API));
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(10000 /* milliseconds */);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

// Query parameters.
                Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_RESPONDENT,
                        username.getValue())
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_CONTACT_INFO,
                        contactInfo.getValue()
                    )
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_LANGUAGE,
                        LanguageHelper.getLanguageCode());
                String query = builder.build().getEncodedQuery();

// Write query parameters.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
                writer.write(query);
                writer.flush();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    shouldNavigateToPasscodeView.postValue(true);
                } else {
                    showingForgotPasswordContactInfoErrorDialog.postValue(true);
                }
            } catch (UnknownHostException | SocketTimeoutException exception) {
                showingNoInternetConnectionDialog.postValue(true);
            } catch (IOException exception) {
                showingForgotPasswordContactInfoErrorDialog.postValue(true);
                Log.d(TAG, "Forgot password request error.");
            } finally {
                showingLoadingDialog.postValue(false);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Step 3 checks the passcode for the username. A 200 response signals the set-password view.
     */
    protected void performForgotPasswordPasscodeRequest() {
        executorService.execute(() -> {
            showingLoadingDialog.postValue(true);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(getApiURL(
                    username.getValue(),
                    FORGOT_PASSWORD_PASSCODE_API)
                );
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(10000 /* milliseconds */);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

// Query parameters.
                Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_RESPONDENT,
                        username.getValue())
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_PASSCODE,
                        passcode.getValue());
                String query = builder.build().getEncodedQuery();

// Write query parameters.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)
                );
                writer.write(query);
                writer.flush();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    shouldNavigateToSetPasswordView.postValue(true);
                } else {
                    showingForgotPasswordPasscodeErrorDialog.postValue(true);
                }
            } catch (UnknownHostException | SocketTimeoutException exception) {
                showingNoInternetConnectionDialog.postValue(true);
            } catch (IOException exception) {
                showingForgotPasswordPasscodeErrorDialog.postValue(true);
                Log.d(TAG, "Forgot password request error.");
            } finally {
                showingLoadingDialog.postValue(false);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Step 4 sends the username, the passcode from step 3 and the new password, and reports the
     * outcome through either the OK dialog flag or the error dialog flag. passcode must still hold
     * its step-3 value at this point, so resetForgotPasswordData has to run only after this
     * request.
     */
    protected void performForgotPasswordSetPasswordRequest(String password) {
        executorService.execute(() -> {
            showingLoadingDialog.postValue(true);
            HttpURLConnection connection = null;
            try {
                URL url = new URL(getApiURL(
                    username.getValue(),
                    FORGOT_PASSWORD_SET_PASSWORD_API));
                connection = (HttpURLConnection) url.openConnection();
                connection.setReadTimeout(10000 /* milliseconds */);
                connection.setConnectTimeout(10000 /* milliseconds */);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

// Query parameters.
                Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_RESPONDENT,
                        username.getValue())
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_PASSCODE,
                        passcode.getValue())
                    .appendQueryParameter(
                        FORGOT_PASSWORD_API_PARAMETER_PASSWORD,
                        password);
                String query = builder.build().getEncodedQuery();

// Write query parameters.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(outputStream, StandardCharsets.UTF_8)
                );
                writer.write(query);
                writer.flush();

                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    showingForgotPasswordSetPasswordOkDialog.postValue(true);
                } else {
                    showingForgotPasswordSetPasswordErrorDialog.postValue(true);
                }
            } catch (UnknownHostException | SocketTimeoutException exception) {
                showingNoInternetConnectionDialog.postValue(true);
            } catch (IOException exception) {
                showingForgotPasswordSetPasswordErrorDialog.postValue(true);
                Log.d(TAG, "Forgot password request error.");
            } finally {
                showingLoadingDialog.postValue(false);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * Exposed as read-only LiveData so only this class posts the config. The other getters return
     * MutableLiveData that views can write.
     */
    protected LiveData<JSONObject> getLoginConfig() {
        return loginConfigLiveData;
    }

    protected MutableLiveData<Boolean> isShowingLoadingDialog() {
        return showingLoadingDialog;
    }

    protected MutableLiveData<Boolean> isShowingNoInternetConnectionDialog() {
        return showingNoInternetConnectionDialog;
    }

    /**
     * Stored only for the views. performUserCheckRequest takes its credentials as arguments
     * instead of reading these.
     */
    protected MutableLiveData<String> getLoginUsername() {
        return loginUsername;
    }

    protected MutableLiveData<String> getLoginPassword() {
        return loginPassword;
    }

    protected MutableLiveData<Boolean> isValidUser() {
        return isValidUser;
    }

    protected MutableLiveData<Boolean> isShowingTermsAndConditionsDisagreedDialog() {
        return showingTermsAndConditionsDisagreedDialog;
    }

    protected MutableLiveData<Boolean> isShowingLoginFailedDialog() {
        return showingLoginFailedDialog;
    }

    protected MutableLiveData<Boolean> isShowingForgotPasswordUsernameErrorDialog() {
        return showingForgotPasswordUsernameErrorDialog;
    }

    protected MutableLiveData<Boolean> isShowingForgotPasswordContactInfoErrorDialog() {
        return showingForgotPasswordContactInfoErrorDialog;
    }

    protected MutableLiveData<Boolean> isShowingForgotPasswordPasscodeErrorDialog() {
        return showingForgotPasswordPasscodeErrorDialog;
    }

    protected MutableLiveData<Boolean> isShowingForgotPasswordSetPasswordOkDialog() {
        return showingForgotPasswordSetPasswordOkDialog;
    }

    protected MutableLiveData<Boolean> isShowingForgotPasswordSetPasswordErrorDialog() {
        return showingForgotPasswordSetPasswordErrorDialog;
    }

    protected MutableLiveData<Boolean> shouldNavigateToContactInfoView() {
        return shouldNavigateToContactInfoView;
    }

    protected MutableLiveData<Boolean> shouldNavigateToPasscodeView() {
        return shouldNavigateToPasscodeView;
    }

    protected MutableLiveData<Boolean> shouldNavigateToSetPasswordView() {
        return shouldNavigateToSetPasswordView;
    }

    /**
     * username, contactInfo and passcode are written by the forgot-password views and read by the
     * request methods on the worker thread.
     */
    protected MutableLiveData<String> getUsername() {
        return username;
    }

    protected MutableLiveData<JSONObject> getUsernameResponse() {
        return usernameResponse;
    }

    protected MutableLiveData<String> getContactInfo() {
        return contactInfo;
    }

    protected MutableLiveData<String> getPasscode() {
        return passcode;
    }

    /**
     * Uses postValue, so the cleared values are applied later on the main thread. A getValue call
     * right after this method may still return the old values.
     */
    protected void resetForgotPasswordData() {
        username.postValue("");
        usernameResponse.postValue(null);
        contactInfo.postValue("");
        passcode.postValue("");
    }

    /**
     * Copies entrance, gateway and domain from the matched server entry into the shared app
     * config. It returns false without changes when no entry matches. If a later key is missing,
     * the earlier setters have already run, so the config is left partly updated and false is
     * returned.
     */
    protected boolean configureReactor(String username) {
        boolean isSuccess = false;
        Re4ctorConfig re4ctorConfig = Re4ctorApplication.currentApp.getRe4ctorConfig();
        try {
            JSONObject serverConfig = getServerConfig(username);
            if (serverConfig != null) {
                re4ctorConfig.setEntranceURL(serverConfig.getString(LOGIN_CONFIG_JSON_ENTRANCE));
                re4ctorConfig.setGatewayURL(serverConfig.getString(LOGIN_CONFIG_JSON_GATEWAY));
                re4ctorConfig.setDomain(serverConfig.getString(LOGIN_CONFIG_JSON_DOMAIN));
                isSuccess = true;
            }
        } catch (JSONException exception) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Builds a Trie from every server_map key and returns what Trie.getMatchingPrefix gives for
     * the username. With no config, or no server_map section, the result is an empty string.
     */
    protected String getServerPrefix(String username) {
        String serverPrefix = "";
        JSONObject serverMapJSON = getLoginConfigJSON(LOGIN_CONFIG_JSON_SERVER_MAP);
        if (serverMapJSON != null) {
            Iterator<String> iterator = serverMapJSON.keys();
            // Rebuilt on every call from the current config, so no keys are kept between calls.
            Trie trie = new Trie();
            while (iterator.hasNext()) {
                String key = iterator.next();
                trie.insert(key);
            }
            serverPrefix = trie.getMatchingPrefix(username);
        }
        return serverPrefix;
    }

    /**
     * Maps a username to its server_map entry through getServerPrefix. It returns null when the
     * config or the section is missing, or when the matched prefix is not a key whose value is an
     * object.
     */
    private JSONObject getServerConfig(String username) {
        JSONObject serverConfig = null;
        JSONObject serverMapJSON = getLoginConfigJSON(LOGIN_CONFIG_JSON_SERVER_MAP);
        if (serverMapJSON != null) {
            try {
                String prefix = getServerPrefix(username);
                // getJSONObject throws when the prefix is absent or its value is not an object.
                // Both cases become null.
                serverConfig = serverMapJSON.getJSONObject(prefix);
            } catch (JSONException exception) {
                return null;
            }
        }
        return serverConfig;
    }

    /**
     * Resolves a color id to an ARGB int. A value in the colors section takes precedence. A
     * missing id falls back to the built-in table, but only when a colors section exists; with no
     * section, or an id neither source knows, the result is 0. Example: if colors lacks C4,
     * getColorString gives ed773d and the result is 0xFFED773D.
     */
    protected int getColorForIdentifier(String identifier) {
        String color = "";
        JSONObject colorsJSON = getLoginConfigJSON(LOGIN_CONFIG_JSON_COLORS);
        if (colorsJSON != null) {
            try {
                color = colorsJSON.getString(identifier);
            } catch (JSONException exception) {
                // Reached only for a missing or non-string entry. Without a colors section this
                // branch never runs.
                color = getColorString(identifier);
            }
        }
        // 0 is fully transparent black and serves as the no-color result.
        int invalidColor = 0;
        return parseColor(color, invalidColor);
    }

    /**
     * Built-in six-digit hex values without the leading #, which parseColor adds. Ids are matched
     * case-sensitively, so c1 falls to the default.
     */
    private String getColorString(String identifier) {
        String color;
        switch (identifier) {
            case "C1":
                // green
                color = "92d400";
                break;
            case "C7":
                color = "92D400";
                break;
            case "C12":
                // yellow
                color = "FFC701";
                break;
            case "C4":
                // orange
                color = "ed773d";
                break;
            case "C2": // dark grey
            case "C3": // dark grey
            case "C8": // dark grey
            case "C9": // dark grey
                color = "455051";
                break;
            case "C5":
                color = "FFFFFF"; // white
                break;
            case "C6":
                color = "dde5ed"; // light
                break;
            case "C10":
            case "C11":
                color = "DDE5ED"; // light
                break;
            default:
                color = "";
        }
        return color;
    }

    /**
     * Looks up the identifier in the translations section for the current language. The en table
     * is used only when the language key itself is absent. Example: with no de key, the en text is
     * used. A de table that lacks the identifier returns an empty string rather than the English
     * text.
     */
    protected String getTextForIdentifier(String identifier) {
        String text = "";
        String language = LanguageHelper.getLanguageCode();
        JSONObject translationsJSON = getLoginConfigJSON(LOGIN_CONFIG_JSON_TRANSLATIONS);
        if (translationsJSON != null) {
            try {
                if (translationsJSON.has(language)) {
                    JSONObject languageJSON = translationsJSON.getJSONObject(language);
                    text = languageJSON.getString(identifier);
                } else {
                    JSONObject languageJSON = translationsJSON.getJSONObject(LOGIN_CONFIG_JSON_DEFAULT_LANGUAGE);
                    text = languageJSON.getString(identifier);
                }
            } catch (JSONException exception) {
                return "";
            }
        }
        return text;
    }

    /**
     * Returns the raw requirement string for the identifier, or an empty string when the section
     * or the key is missing.
     */
    protected String getPasswordRequirementForIdentifier(String identifier) {
        String text = "";
        JSONObject passwordRequirementsJSON = getLoginConfigJSON(LOGIN_CONFIG_JSON_PASSWORD_REQUIREMENTS);
        if (passwordRequirementsJSON != null) {
            try {
                text = passwordRequirementsJSON.getString(identifier);
            } catch (JSONException exception) {
                return "";
            }
        }
        return text;
    }

    /**
     * Same lookup pattern as the password requirements, applied to the urls section.
     */
    protected String getURLForIdentifier(String identifier) {
        String url = "";
        JSONObject urlsJSON = getLoginConfigJSON(LOGIN_CONFIG_JSON_URLS);
        if (urlsJSON != null) {
            try {
                url = urlsJSON.getString(identifier);
            } catch (JSONException exception) {
                return "";
            }
        }
        return url;
    }

    /**
     * Shared by every lookup. Returns one object-valued section of the current config, or null
     * when no config has been posted yet or the section is missing or not an object. It reads
     * getValue, so a value just posted from the worker may not be visible yet.
     */
    private JSONObject getLoginConfigJSON(String identifier) {
        JSONObject identifierJSON = null;
        if (loginConfigLiveData.getValue() != null) {
            JSONObject loginConfigJSON = loginConfigLiveData.getValue();
            try {
                identifierJSON = loginConfigJSON.getJSONObject(identifier);
            } catch (JSONException exception) {
                return null;
            }
        }
        return identifierJSON;
    }

    /**
     * Prepends # and lets Color.parseColor accept six hex digits (RRGGBB) or eight (AARRGGBB). A
     * null or malformed string returns defaultColorInt.
     */
    protected static Integer parseColor(String color, Integer defaultColorInt) {
        Integer parsedColor = defaultColorInt;
        try {
            if (color != null) {
                // For six digits Color.parseColor sets alpha to 0xFF, so the built-in colors are
                // opaque.
                parsedColor = Color.parseColor("#" + color);
            }
        } catch (IllegalArgumentException exception) {
            parsedColor = defaultColorInt;
        }
        return parsedColor;
    }

    /**
     * Wraps setLoginConfig as a Callable so it can be submitted to the executor. getLoginConfig
     * discards the returned Future.
     */
    private Callable<Void> getLoginConfigCallable(Resources resources, int jsonResource, String url) {
        return () -> setLoginConfig(resources, jsonResource, url);
    }

    /**
     * Tries the download first and reads the bundled raw resource only when the download returns
     * null. If the resource is not valid JSON it posts null, and every lookup treats that as no
     * config.
     */
    private Void setLoginConfig(Resources resources, int jsonResource, String url) {
        JSONObject configJSON = downloadLoginConfigJSON(url);
        if (configJSON != null) {
            loginConfigLiveData.postValue(configJSON);
        } else {
            JSONResourceReader jsonResourceReader = new JSONResourceReader(resources, jsonResource);
            try {
                configJSON = new JSONObject(jsonResourceReader.getJsonString());
                Log.d(TAG, "Login config file: " + configJSON);
                loginConfigLiveData.postValue(configJSON);
            } catch (JSONException exception) {
                Log.w(TAG, "Could not get login configuration JSON.");
                loginConfigLiveData.postValue(null);
            }
        }
        return null;
    }

    /**
     * GETs the config and returns the parsed object. It returns null for any status of 400 or
     * above, a network or malformed-URL error, or a body that is not a JSON object. Every status
     * below 400 is read as a success body.
     */
    private JSONObject downloadLoginConfigJSON(String url) {
        JSONObject configJSON = null;
        HttpURLConnection connection = null;
        try {
            URL downloadURL = new URL(url);
            connection = (HttpURLConnection) downloadURL.openConnection();
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(10000 /* milliseconds */);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoInput(true);

            int responseCode = connection.getResponseCode();
            // Error bodies are only logged. configJSON stays null, so the caller falls back to the
            // resource.
            if (responseCode >= 400) {
                InputStream errorStream = connection.getErrorStream();
                // getErrorStream can return null when the server sent no error body.
                String response = errorStream != null ? readResponse(errorStream) : "";
                Log.d(TAG, "Download response: " + response);
            } else {
                String response = readResponse(connection.getInputStream());
                configJSON = new JSONObject(response);
            }
        } catch (JSONException | IOException exception) {
            Log.d(TAG, "Download error.");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return configJSON;
    }

    /**
     * Builds the endpoint for a user from the matched entry: its entrance URL with the entrance
     * segment removed, then a fixed webapp path, the domain, a fixed API path and the API name. It
     * returns an empty string when no entry matches or the entry lacks entrance or domain.
     */
    private String getApiURL(String username, String apiNameString) {
        StringBuilder apiUrl = new StringBuilder();
        JSONObject serverConfig = getServerConfig(username);
        if (serverConfig != null) {
            try {
                String entranceURL = serverConfig.getString(LOGIN_CONFIG_JSON_ENTRANCE);
                String domainName = serverConfig.getString(LOGIN_CONFIG_JSON_DOMAIN);
                // replace removes every occurrence of the segment, not only the last one. The
                // remaining URL must end in / for the appended path to join correctly.
                apiUrl.append(entranceURL.replace("reactor3-entrance/", ""))
                    .append("reactor-webapp/pt/")
                    .append(domainName)
                    .append("/pn/lumicompass/api/")
                    .append(apiNameString);
            } catch (JSONException exception) {
                Log.w(TAG, "Cloud not get user check URL.");
                return "";
            }
        }
        return apiUrl.toString();
    }

    /**
     * Reads line by line and joins the lines with no separator, so newlines in the body are
     * dropped. Decoding uses the platform default charset, which is UTF-8 on Android.
     */
    private String readResponse(InputStream input) throws IOException {
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(input)
        );
        StringBuilder builder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }
        return builder.toString();
    }

}
