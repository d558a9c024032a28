/*
 * Android activity that decides at startup whether to hand the user straight to the reactor
 * runtime or to show a native login flow, then moves between login, web view, terms and a
 * four-step forgot-password sequence. onCreate reads LOGIN_CONFIG_URL from the manifest metadata
 * and builds one view controller per screen around a shared view model. It then waits for the view
 * model's login config before choosing a path. Later screen changes arrive through onNewIntent.
 * Each screen switch sets the showing* flags together, and handleBackNavigation reads them to step
 * backward through the flow.
 */
package com.privanix.dynamicserver;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.dorvovik.Re4ctorActivity;

public class DynamicServerLoginActivity extends Re4ctorActivity {

    private static final String TAG = "DynServLoginActivity";
    /**
     * Intent extra key read by onNewIntent, and each SCREEN_* value below is one accepted value
     * for it. The same SCREEN_* strings also feed showScreen to set the matching flag.
     */
    public static final String SCREEN_TRANSITION = "screen_transition";
    public static final String SCREEN_LOGIN = "login";
    public static final String SCREEN_WEB_VIEW = "web_view";
    public static final String SCREEN_TERMS_AND_CONDITIONS = "terms_and_conditions";
    public static final String SCREEN_FORGOT_PASSWORD_USERNAME = "forgot_password";
    public static final String SCREEN_FORGOT_PASSWORD_CONTACT_INFO = "forgot_password_contact_info";
    public static final String SCREEN_FORGOT_PASSWORD_PASSCODE = "forgot_password_passcode";
    public static final String SCREEN_FORGOT_PASSWORD_SET_PASSWORD = "forgot_password_set_password";
    /**
     * Tags the notification permission request so its result can be matched to this call.
     */
    private static final int PERMISSION_POST_NOTIFICATIONS_REQUEST_CODE = 111;
    /**
     * Read only in onCreate, and only when the view model holds no config yet. It therefore has to
     * be set before onCreate runs to have any effect.
     */
    private int loginConfigurationId;
    /**
     * Passed into the login and forgot-password controllers when onCreate builds them. Changing it
     * afterwards does not reach controllers that already exist.
     */
    private int logoId;
    private DynamicServerViewModel viewModel;
    private DynamicServerLoginViewController loginViewController;
    private DynamicServerWebViewController webViewController;
    private DynamicServerTermsAndConditionsViewController termsAndConditionsViewController;
    private DynamicServerForgotPasswordUsernameViewController forgotPasswordUsernameViewController;
    private DynamicServerForgotPasswordContactInfoViewController forgotPasswordContactInfoViewController;
    private DynamicServerForgotPasswordPasscodeViewController forgotPasswordPasscodeViewController;
    private DynamicServerForgotPasswordSetPasswordViewController forgotPasswordSetPasswordViewController;
    /**
     * For any known screen name passed to showScreen, exactly one of these flags is true. For an
     * unknown name, all of them are false.
     */
    private boolean showingLoginScreen;
    private boolean showingWebViewScreen;
    private boolean showingTermsAndConditionsScreen;
    private boolean showingForgotPasswordUsernameScreen;
    private boolean showingForgotPasswordContactInfoScreen;
    private boolean showingForgotPasswordPasscodeScreen;
    private boolean showingForgotPasswordSetPasswordScreen;
    private OnBackInvokedCallback backCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stays empty if the package lookup throws NameNotFoundException, because the catch below
        // leaves it untouched.
        String loginConfiguration = "";
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            loginConfiguration = applicationInfo.metaData.getString("LOGIN_CONFIG_URL", "");
        } catch (PackageManager.NameNotFoundException e) {

        }
        // ViewModelProvider keeps this instance across activity recreation, so a rotation reuses
        // the config that was already loaded.
        viewModel = new ViewModelProvider(this).get(DynamicServerViewModel.class);
        loginViewController = new DynamicServerLoginViewController(this, savedInstanceState, viewModel, logoId);
        webViewController = new DynamicServerWebViewController(this, viewModel);
        termsAndConditionsViewController = new DynamicServerTermsAndConditionsViewController(this, viewModel);
        forgotPasswordUsernameViewController = new DynamicServerForgotPasswordUsernameViewController(this, viewModel, logoId);
        forgotPasswordContactInfoViewController = new DynamicServerForgotPasswordContactInfoViewController(this, viewModel, logoId);
        forgotPasswordPasscodeViewController = new DynamicServerForgotPasswordPasscodeViewController(this, viewModel, logoId);
        forgotPasswordSetPasswordViewController = new DynamicServerForgotPasswordSetPasswordViewController(this, viewModel, logoId);

        // Skips a second config request when a retained view model already holds a value.
        if (viewModel.getLoginConfig().getValue() == null) {
            viewModel.getLoginConfig(getResources(), loginConfigurationId, loginConfiguration);
        }

        // Runs for each config value the view model posts while this activity is active, and null
        // values are ignored. Both branches start the reactor whenever a user id exists. The
        // stored "dynamic_server_started" flag only decides whether configureReactor(userId) runs
        // first. For example, flag false with user "u1" starts the reactor without configuring it,
        // while flag true with the same user configures it first.
        viewModel.getLoginConfig().observe(this, loginConfig -> {
            if (loginConfig != null) {
                SharedPreferences sharedPreferences = getSharedPreferences("dynamic_server_preferences", MODE_PRIVATE);
                String userId = LumiCompassLibPlugin.getUserId();
                boolean dynamicServerStarted = sharedPreferences.getBoolean("dynamic_server_started", false);
                if (dynamicServerStarted) {
                    if (userId != null) {
                        viewModel.configureReactor(userId);
                        startReactor(savedInstanceState, true);
                    }
                    else {
                        // No signed-in user, so the native login screen is shown and, on newer
                        // Android, notification permission is requested.
                        showLoginScreen();
                        askForNotificationsPermission();
                    }
                }
                else {
                    if (userId != null) {
                        startReactor(savedInstanceState, true);
                    }
                    else {
                        showLoginScreen();
                        askForNotificationsPermission();
                    }
                }
            }
        });
    }

    @Override
    public void startReactor(Bundle savedInstanceState, boolean start) {
        // Delegates to the four-argument overload with null user id and push id, so the flag reset
        // below happens on both paths.
        startReactor(savedInstanceState, start, null, null);
    }

    @Override
    public void startReactor(Bundle savedInstanceState, boolean start, String userId, String pushRegId) {
        // Clears the login flag before handing off, so a later back press no longer finishes the
        // activity through the login branch of handleBackNavigation.
        showingLoginScreen = false;
        super.startReactor(savedInstanceState, start, userId, pushRegId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Starts as an empty string so the equals checks below work when the extra is absent. A
        // missing or unknown value falls through to the base class.
        String screen = "";
        if(intent.getStringExtra(SCREEN_TRANSITION) != null) {
            screen = intent.getStringExtra(SCREEN_TRANSITION);
        }
        if (screen.equals(SCREEN_LOGIN)) {
            showLoginScreen();
        }
        else if (screen.equals(SCREEN_WEB_VIEW)) {
            // The "url" extra is forwarded as-is, so it may be null if the sender did not include
            // it.
            showWebViewScreen(intent.getStringExtra("url"));
        }
        else if (screen.equals(SCREEN_TERMS_AND_CONDITIONS)) {
            showTermsAndConditionsScreen();
        }
        else if (screen.equals(SCREEN_FORGOT_PASSWORD_USERNAME)) {
            showForgotPasswordUsernameScreen();
        }
        else if (screen.equals(SCREEN_FORGOT_PASSWORD_CONTACT_INFO)) {
            showForgotPasswordContactInfoScreen();
        }
        else if (screen.equals(SCREEN_FORGOT_PASSWORD_PASSCODE)) {
            showForgotPasswordPasscodeScreen();
        }
        else if (screen.equals(SCREEN_FORGOT_PASSWORD_SET_PASSWORD)) {
            showForgotPasswordSetPasswordScreen();
        }
        else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void showSplashScreen() {
        // The splash is shown only when the started flag is set and a user id exists. In every
        // other case this override shows nothing.
        String userId = LumiCompassLibPlugin.getUserId();
        SharedPreferences sharedPreferences = getSharedPreferences("dynamic_server_preferences", MODE_PRIVATE);
        boolean dynamicServerStarted = sharedPreferences.getBoolean("dynamic_server_started", false);
        if (dynamicServerStarted) {
            if (userId != null) {
                showSplashScreen(R.drawable.splash, Color.parseColor("#92d400"));
            }
        }
    }

    /**
     * Every flag is reassigned on each call, which turns off whichever screen was current before.
     */
    private void showScreen(String screen) {
        showingLoginScreen = screen.equals(SCREEN_LOGIN);
        showingWebViewScreen = screen.equals(SCREEN_WEB_VIEW);
        showingTermsAndConditionsScreen = screen.equals(SCREEN_TERMS_AND_CONDITIONS);
        showingForgotPasswordUsernameScreen = screen.equals(SCREEN_FORGOT_PASSWORD_USERNAME);
        showingForgotPasswordContactInfoScreen = screen.equals(SCREEN_FORGOT_PASSWORD_CONTACT_INFO);
        showingForgotPasswordPasscodeScreen = screen.equals(SCREEN_FORGOT_PASSWORD_PASSCODE);
        showingForgotPasswordSetPasswordScreen = screen.equals(SCREEN_FORGOT_PASSWORD_SET_PASSWORD);
    }

    private void showLoginScreen() {
        setContentView(loginViewController.getContentView());
        showScreen(SCREEN_LOGIN);
    }

    private void showWebViewScreen(String url) {
        // The URL is set before the content view is built, so the new view is created with it.
        webViewController.setUrl(url);
        setContentView(webViewController.getContentView(this));
        showScreen(SCREEN_WEB_VIEW);
    }

    private void showTermsAndConditionsScreen() {
        setContentView(termsAndConditionsViewController.getContentView(this));
        showScreen(SCREEN_TERMS_AND_CONDITIONS);
    }

    private void showForgotPasswordUsernameScreen() {
        setContentView(forgotPasswordUsernameViewController.getContentView(this));
        showScreen(SCREEN_FORGOT_PASSWORD_USERNAME);
    }

    private void showForgotPasswordContactInfoScreen() {
        setContentView(forgotPasswordContactInfoViewController.getContentView(this));
        showScreen(SCREEN_FORGOT_PASSWORD_CONTACT_INFO);
    }

    private void showForgotPasswordPasscodeScreen() {
        setContentView(forgotPasswordPasscodeViewController.getContentView(this));
        showScreen(SCREEN_FORGOT_PASSWORD_PASSCODE);
    }

    private void showForgotPasswordSetPasswordScreen() {
        setContentView(forgotPasswordSetPasswordViewController.getContentView(this));
        showScreen(SCREEN_FORGOT_PASSWORD_SET_PASSWORD);
    }

    private void askForNotificationsPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33. On older versions nothing
        // is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Asks only when the permission is not already granted, so repeated trips to the login
            // screen do not prompt again once it is allowed.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_POST_NOTIFICATIONS_REQUEST_CODE);
            }
        }
    }

    @Override
    protected boolean handleBackNavigation() {
        if (showingLoginScreen) {
            finish();
            return true;
        }
        else if (showingWebViewScreen) {
            // Both web screens step back through their page history first and return to login only
            // once that history is empty.
            if (webViewController.getWebView().canGoBack()) {
                webViewController.getWebView().goBack();
            }
            else {
                showLoginScreen();
            }
            return true;
        }
        else if (showingTermsAndConditionsScreen) {
            if (termsAndConditionsViewController.getWebView().canGoBack()) {
                termsAndConditionsViewController.getWebView().goBack();
            }
            else {
                showLoginScreen();
            }
            return true;
        }
        else if (showingForgotPasswordUsernameScreen) {
            // The forgot-password steps unwind one at a time: set password goes to passcode, then
            // contact info, then username, then login.
            showLoginScreen();
            return true;
        }
        else if (showingForgotPasswordContactInfoScreen) {
            showForgotPasswordUsernameScreen();
            return true;
        }
        else if (showingForgotPasswordPasscodeScreen) {
            showForgotPasswordContactInfoScreen();
            return true;
        }
        else if (showingForgotPasswordSetPasswordScreen) {
            showForgotPasswordPasscodeScreen();
            return true;
        }
        // Reached when no flag is set, for example after startReactor has cleared the login flag,
        // so the base class decides.
        return super.handleBackNavigation();
    }

    /**
     * Must be called before onCreate to reach the config request there.
     */
    public void setLoginConfigurationId(int loginConfigurationId) {
        this.loginConfigurationId = loginConfigurationId;
    }

    /**
     * Must be called before onCreate so the controllers receive it.
     */
    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

}
