/*
 * Builds the login screen as a scrolling view tree, binds its fields, terms checkbox, login button
 * and links to a shared view model, and reacts to the model's LiveData flags. A login tap copies
 * the normalized field values into the model. It then either routes to a terms screen when the
 * server prefix is "cn", or, once terms are approved, asks the model to run a user check.
 * Observers on the model's flags show or dismiss the loading, login-failed and no-connection
 * dialogs, and on a valid user start the reactor and store a preference flag. Other screens are
 * reached by relaunching the same activity class with a "screen_transition" extra naming the
 * target.
 */
package com.privanix.dynamicserver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.fragments.SayUILoadingDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.dorvovik.Console;
import com.dorvovik.util.CustomTabsHelper;

import java.util.Locale;

/**
 * Holds the activity, view model and decoded logo for its whole lifetime; the view tree itself is
 * built only in initViews, reached through getContentView.
 */
public class DynamicServerLoginViewController extends SayUIViewController {
    private static final String TAG = "DynamicServerLoginVC";

    private final DynamicServerViewModel viewModel;
    private final DynamicServerLoginActivity loginActivity;

    // UI elements
    private ImageView imgLogo;
    private TableLayout tableLayout;
    private EditText username;
    private EditText password;
    private View divider;
    private Button btnLogin;

    /**
     * Extra key under which openWebView passes the target URL to the web view screen.
     */
    public static final String INTENT_EXTRA_URL = "url";

    private final Drawable logoImage;
    /**
     * Kept only so it can be handed to startReactor once the user check reports a valid user.
     */
    private Bundle savedInstanceState;

    public DynamicServerLoginViewController(DynamicServerLoginActivity loginActivity, Bundle savedInstanceState, DynamicServerViewModel viewModel, int logoId) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.savedInstanceState = savedInstanceState;
        this.viewModel = viewModel;
        // The drawable is resolved once here from the resource id, so an unknown logoId throws
        // Resources.NotFoundException at construction rather than when views are built.
        this.logoImage = loginActivity.getResources().getDrawable(logoId);
    }

    /**
     * Each call builds a fresh view tree and registers a new set of LiveData observers through
     * initViews.
     */
    protected ViewGroup getContentView() {
        return initViews();
    }

    private ViewGroup initViews() {
        // Approval is reset on every build, so the model flag starts false here; afterwards only
        // the checkbox listener below changes it.
        viewModel.setTermsAndConditionsApproved(false);

        // rootView is inherited from the base controller; the login layout is inflated as the
        // single child of this ScrollView.
        rootView = new ScrollView(loginActivity);
        LayoutInflater.from(loginActivity).inflate(R.layout.say_ui_login_layout, rootView);
        rootView.setBackgroundColor(viewModel.getColorForIdentifier("C10"));
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        // MATCH_PARENT in both directions, together with fillViewport, stretches the content to at
        // least the screen height even when it is shorter.
        FrameLayout.LayoutParams fl_lp1 = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(fl_lp1);
        rootView.setPadding(0, 0, 0, 0);

        RelativeLayout relativeLayout = rootView.findViewById(R.id.login_container);
        // Left padding uses the horizontal margin, while top, right and bottom all use the
        // vertical margin.
        relativeLayout.setPadding((int) loginActivity.getResources().getDimension(com.drabevan.say.ui.R.dimen.activity_horizontal_margin),
                (int) loginActivity.getResources().getDimension(com.drabevan.say.ui.R.dimen.activity_vertical_margin),
                (int) loginActivity.getResources().getDimension(com.drabevan.say.ui.R.dimen.activity_vertical_margin),
                (int) loginActivity.getResources().getDimension(com.drabevan.say.ui.R.dimen.activity_vertical_margin));

        tableLayout = rootView.findViewById(R.id.table_user);

        // image
        imgLogo = (ImageView) rootView.findViewById(R.id.logo_image);

        imgLogo.setImageDrawable(scaleLogoImage(logoImage, loginActivity));

        username = (EditText) rootView.findViewById(R.id.username);
        password = (EditText) rootView.findViewById(R.id.password);
        username.setHintTextColor(viewModel.getColorForIdentifier("C3"));
        password.setHintTextColor(viewModel.getColorForIdentifier("C3"));

        // Typed text is fixed to black whatever the theme colors are, while hints use theme color
        // C3.
        username.setTextColor(Color.BLACK);
        password.setTextColor(Color.BLACK);

        username.setHint(viewModel.getTextForIdentifier("login.userid"));
        password.setHint(viewModel.getTextForIdentifier("login.password"));

        // Both observers are bound to the activity lifecycle and push model values into the
        // fields; the login button later writes the fields back into the same LiveData.
        viewModel.getLoginUsername().observe(loginActivity, value -> username.setText(value));
        viewModel.getLoginPassword().observe(loginActivity, value -> password.setText(value));

        divider = rootView.findViewById(R.id.divider);
        divider.setBackgroundColor(Color.BLACK);

        TextView textTermAndPrivacy = rootView.findViewById(R.id.terms_and_privacy);
        textTermAndPrivacy.setTextColor(viewModel.getColorForIdentifier("C3"));
        // The overridden setTextViewHTML below turns anchor tags in the text into spans that open
        // through openURL.
        setTextViewHTML(textTermAndPrivacy, viewModel.getTextForIdentifier("login.checkbox_text"), viewModel.getColorForIdentifier("C3"));

        MaterialCheckBox termsCheckBox = rootView.findViewById(R.id.terms_and_privacy_checkbox);
        // Entries pair by index with colors: checked uses C7, unchecked uses C9. ColorStateList
        // picks the first state set that matches, so the checked entry must stay first.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked

        };
        int[] colors = new int[]{
                viewModel.getColorForIdentifier("C7"),
                viewModel.getColorForIdentifier("C9")
        };
        ColorStateList myList = new ColorStateList(states, colors);
        termsCheckBox.setButtonTintList(myList);
        termsCheckBox.setVisibility(View.VISIBLE);
        termsCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            viewModel.setTermsAndConditionsApproved(b);
        });

        btnLogin = rootView.findViewById(R.id.login_btn);
        btnLogin.setText(viewModel.getTextForIdentifier("login.button"));
        btnLogin.setTextColor(viewModel.getColorForIdentifier("C6"));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            // Per-listener timestamp starting at 0, so the first tap passes unless the device
            // booted less than two seconds earlier.
            private long mLastClickTime = 0;

            @Override
            public void onClick(View v) {
                // Debouncing
                if (SystemClock.elapsedRealtime() - mLastClickTime < 2000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // Only the field holding focus is cleared and its soft keyboard hidden before any
                // dialog or screen change follows.
                if (username.hasFocus()) {
                    username.clearFocus();
                    InputMethodManager imm = (InputMethodManager) loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(username.getWindowToken(), 0);
                } else if (password.hasFocus()) {
                    password.clearFocus();
                    InputMethodManager imm = (InputMethodManager) loginActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
                }

                // The username is lowercased with Locale.ENGLISH and then trimmed, e.g. " Alice@X
                // " becomes "alice@x"; the fixed locale keeps the mapping independent of the
                // device language. The password is stored verbatim, without trimming.
                viewModel.getLoginUsername().setValue(username.getText().toString().toLowerCase(Locale.ENGLISH).trim());
                viewModel.getLoginPassword().setValue(password.getText().toString());

                // The prefix is derived from the normalized username just stored; equals is called
                // on it, so the model must return a non-null string.
                String serverPrefix = viewModel.getServerPrefix(viewModel.getLoginUsername().getValue());
                // For the "cn" prefix the approval check and the user check are both skipped; the
                // terms screen opens instead.
                if (serverPrefix.equals("cn")) {
                    Intent intent = new Intent(loginActivity, loginActivity.getClass());
                    intent.putExtra("screen_transition", "terms_and_conditions");
                    loginActivity.startActivity(intent);
                } else {
                    // Every other prefix needs the checkbox ticked; otherwise a dialog is shown
                    // and no request is made. The click timestamp is already updated, so a retry
                    // within two seconds is still ignored.
                    if (!viewModel.isTermsAndConditionsApproved()) {
                        showTermsNotAcceptedDialog();
                        return;
                    }
                    viewModel.performUserCheckRequest(viewModel.getLoginUsername().getValue(), viewModel.getLoginPassword().getValue());
                }
            }
        });

        // On a valid user, the reactor is started with values re-read from the fields rather than
        // from the view model. The flag is written afterwards with apply(), which saves it in the
        // background without blocking. The flag is reset first, as the login screen built again
        // after a logout observes it again.
        viewModel.isValidUser().observe(loginActivity, aLong -> {
            if (aLong) {
                viewModel.isValidUser().setValue(false);
                // The loading dialog is hidden through its flag before the reactor starts.
                viewModel.isShowingLoadingDialog().setValue(false);
                loginActivity.startReactor(savedInstanceState, true, username.getText().toString().toLowerCase(Locale.ENGLISH).trim(), password.getText().toString());

                SharedPreferences sharedPref = loginActivity.getSharedPreferences("dynamic_server_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("dynamic_server_started", true);
                editor.apply();
            }
        });

        // The loading dialog is driven only by this flag; show and dismiss both look the fragment
        // up by tag, so repeated values neither stack nor fail.
        viewModel.isShowingLoadingDialog().observe(loginActivity, aBoolean -> {
            if (aBoolean) {
                showLoadingDialog();
            } else {
                dismissLoadingDialog();
            }
        });

        // Only true triggers the dialog. Its dismiss callback sets the flag back to false, because
        // LiveData redelivers its last value to new observers and a rebuilt screen would otherwise
        // show the dialog again.
        viewModel.isShowingLoginFailedDialog().observe(loginActivity, aBoolean -> {
            if (aBoolean) {
                showLoginFailedDialog();
            }
        });

        // Same pattern as the login-failed flag: true shows the dialog, and the dialog's dismiss
        // resets the flag.
        viewModel.isShowingNoInternetConnectionDialog().observe(loginActivity, aBoolean -> {
            if (aBoolean) {
                showNoInternetConnectionDialog();
            }
        });

        // Both gradient colors are C1, so the button gets a solid fill with the shadow added by
        // the base controller.
        setGradientColorsWithShadow(btnLogin, viewModel.getColorForIdentifier("C1"), viewModel.getColorForIdentifier("C1"));

        TextView textForgotPassword = rootView.findViewById(R.id.forgot_pwd);
        textForgotPassword.setTextColor(viewModel.getColorForIdentifier("C3"));
        String forgotPwd = viewModel.getTextForIdentifier("login.link_help_centre");
        SpannableString forgotPWdSpannableString = new SpannableString(forgotPwd);
        // The underline covers the whole string with flags 0; for an empty string the span is
        // simply 0 to 0.
        forgotPWdSpannableString.setSpan(new UnderlineSpan(), 0, forgotPwd.length(), 0);
        textForgotPassword.setText(forgotPWdSpannableString);
        textForgotPassword.setOnClickListener(v -> showForgotPasswordScreen());
        // This link is hidden when its label text is empty, while the custom links below are
        // hidden by an empty URL instead. The click listener is attached either way.
        if (forgotPwd.equals("")) {
            textForgotPassword.setVisibility(View.GONE);
        } else {
            textForgotPassword.setVisibility(View.VISIBLE);
        }

        TextView textCustomLink = rootView.findViewById(com.drabevan.say.ui.R.id.custom_link);
        textCustomLink.setTextColor(viewModel.getColorForIdentifier("C3"));
        String customLinkStr = viewModel.getTextForIdentifier("login.custom_link");
        SpannableString customLinkSpannableString = new SpannableString(customLinkStr);
        customLinkSpannableString.setSpan(new UnderlineSpan(), 0, customLinkStr.length(), 0);
        textCustomLink.setText(customLinkSpannableString);
        String customLinkUrl = viewModel.getURLForIdentifier("custom_link");
        textCustomLink.setOnClickListener(v -> openURL(customLinkUrl));
        // Visibility depends on the URL, not the label, so an empty label with a URL stays visible
        // but shows no text.
        if (customLinkUrl.equals("")) {
            textCustomLink.setVisibility(View.GONE);
        }

        TextView textCustomLink2 = rootView.findViewById(com.drabevan.say.ui.R.id.custom_link2);
        textCustomLink2.setTextColor(viewModel.getColorForIdentifier("C3"));
        String customLinkStr2 = viewModel.getTextForIdentifier("login.custom_link2");
        SpannableString customLinkSpannableString2 = new SpannableString(customLinkStr2);
        customLinkSpannableString2.setSpan(new UnderlineSpan(), 0, customLinkStr2.length(), 0);
        textCustomLink2.setText(customLinkSpannableString2);
        String customLinkUrl2 = viewModel.getURLForIdentifier("custom_link2");
        textCustomLink2.setOnClickListener(v -> openURL(customLinkUrl2));
        // Same rule as the first custom link: an empty URL hides the view.
        if (customLinkUrl2.equals("")) {
            textCustomLink2.setVisibility(View.GONE);
        }

        TextView textCustomLink3 = rootView.findViewById(com.drabevan.say.ui.R.id.custom_link3);
        textCustomLink3.setTextColor(viewModel.getColorForIdentifier("C3"));
        String customLinkStr3 = viewModel.getTextForIdentifier("login.custom_link3");
        SpannableString customLinkSpannableString3 = new SpannableString(customLinkStr3);
        customLinkSpannableString3.setSpan(new UnderlineSpan(), 0, customLinkStr3.length(), 0);
        textCustomLink3.setText(customLinkSpannableString3);
        String customLinkUrl3 = viewModel.getURLForIdentifier("custom_link3");
        textCustomLink3.setOnClickListener(v -> openURL(customLinkUrl3));
        // Same rule again for the third link.
        if (customLinkUrl3.equals("")) {
            textCustomLink3.setVisibility(View.GONE);
        }

        // hide demo button
        TextView demo = rootView.findViewById(com.drabevan.say.ui.R.id.demo);
        // The demo entry is hidden on every build, with no condition.
        demo.setVisibility(View.GONE);

        // Build info appears only when manifest meta-data sets SHOW_BUILD to true. metaData is
        // null when the manifest has none, and that NullPointerException, like a
        // NameNotFoundException, lands in the catch; the screen is still returned.
        try {
            PackageManager pm = loginActivity.getPackageManager();
            ApplicationInfo appInfo = null;
            appInfo = pm.getApplicationInfo(loginActivity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String versionName;
            if (metaData.getBoolean("SHOW_BUILD", false)) {
                versionName = pm.getPackageInfo(loginActivity.getPackageName(), 0).versionName;
                // Missing UI_BRANCH and UI_BUILD_NUMBER entries fall back to "N/A" and "0".
                showBuild(versionName, metaData.getString("UI_BRANCH","N/A"), metaData.getString("UI_BUILD_NUMBER","0"), loginActivity, relativeLayout);
                Console.println("YAY");
            }
        } catch (Exception appEx) {
            Console.println("NAY");
        }

        return rootView;
    }

    private void showLoadingDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();

        String loadingFragmentTag = "SayUILoadingDialogFragment";
        // The tag lookup prevents a second loading dialog while one is attached.
        DialogFragment loadingFragment = (DialogFragment) fm.findFragmentByTag(loadingFragmentTag);

        if (loadingFragment == null) {
            loadingFragment = SayUILoadingDialogFragment.newInstance("",
                    viewModel.getTextForIdentifier("loading_surveylist_dialog"));
            loadingFragment.showNow(fm, loadingFragmentTag);
            // showNow commits the dialog's own transaction at once; this also runs any other
            // pending transactions, so a lookup by tag right after finds the fragment.
            fm.executePendingTransactions();
        }
    }

    private void dismissLoadingDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();
        // No-op when no loading dialog is attached.
        DialogFragment loadingFragment = (DialogFragment) fm.findFragmentByTag("SayUILoadingDialogFragment");
        if (loadingFragment != null) {
            loadingFragment.dismiss();
        }
    }

    private void showLoginFailedDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();

        // check dialog is already shown
        String fragmentTag = "SayUIAlertDialogFragment";
        // All three alerts share this tag, so while any alert is shown, another request is dropped
        // rather than queued. For example, a login failure during the no-connection dialog shows
        // nothing, and its flag stays true.
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = SayUIAlertDialogFragment.newInstance(viewModel.getTextForIdentifier("login_not_ok_text_title"),
                    viewModel.getTextForIdentifier("login_not_ok_text_message"),
                    viewModel.getTextForIdentifier("ok_cmd"), null,
                    new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                @Override
                public void onDialogDismiss() {
                    // Clearing the flag lets a later true show the dialog again and keeps a
                    // rebuilt screen from showing it anew.
                    viewModel.isShowingLoginFailedDialog().setValue(false);
                }

                @Override
                public void onDialogPositiveClick() {
                    // do nothing
                }

                @Override
                public void onDialogNegativeClick() {
                    // do nothing for single button dialog
                }
            });
            fragment.showNow(fm, fragmentTag);
        }
    }

    private void showTermsNotAcceptedDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();

        // check dialog is already shown
        String fragmentTag = "SayUIAlertDialogFragment";
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            // There is no title and no model flag; the dialog appears once per rejected tap and
            // its callbacks do nothing.
            fragment = SayUIAlertDialogFragment.newInstance("",
                    viewModel.getTextForIdentifier("login.checkox_error_text"),
                    viewModel.getTextForIdentifier("ok_cmd"), null,
                    new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                @Override
                public void onDialogDismiss() {
                }

                @Override
                public void onDialogPositiveClick() {
                    // do nothing
                }

                @Override
                public void onDialogNegativeClick() {
                    // do nothing for single button dialog
                }
            });
            fragment.showNow(fm, fragmentTag);
        }
    }

    /**
     * Called when no internet connection is detected.
     */
    private void showNoInternetConnectionDialog() {
        FragmentManager fm = loginActivity.getSupportFragmentManager();

        // check dialog is already shown
        String fragmentTag = "SayUIAlertDialogFragment";
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = SayUIAlertDialogFragment.newInstance(viewModel.getTextForIdentifier("no_connection_txt_title"),
                    viewModel.getTextForIdentifier("no_connection_txt_message"),
                    viewModel.getTextForIdentifier("ok_cmd"), null,
                    new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                @Override
                public void onDialogDismiss() {
                    // Clears the flag for the same reason as the login-failed dialog.
                    viewModel.isShowingNoInternetConnectionDialog().setValue(false);
                }

                @Override
                public void onDialogPositiveClick() {
                    // do nothing for single button dialog
                }

                @Override
                public void onDialogNegativeClick() {
                    // do nothing for single button dialog
                }
            });
            fragment.showNow(fm, fragmentTag);
        }
    }

    @Override
    public SayUIInterface getModel() {
        // No SayUIInterface model is used; the screen's state lives in viewModel.
        return null;
    }

    private void showForgotPasswordScreen() {
        // Forgot-password data in the shared model is reset before the new screen instance starts,
        // so it opens with no leftover state.
        viewModel.resetForgotPasswordData();

        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "forgot_password");
        loginActivity.startActivity(intent);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags must be read before removeSpan, because afterwards the builder no
        // longer reports them for this span.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // The ClickableSpan takes over the URLSpan's exact range and flags, so a tap runs openURL
        // instead of the URLSpan's default view intent.
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                openURL(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }


    private void openURL(String url) {
        // Only URLs beginning with "http", which includes "https", are opened; others such as
        // "mailto:x" are ignored without feedback.
        if (url.startsWith("http")) {
            String packageName = CustomTabsHelper.getPackageNameToUse(loginActivity);
            // A null package means no Custom Tabs provider was found, so the URL falls back to the
            // in-app web view screen.
            if (packageName == null) {
                openWebView(url);
            } else {
                CustomTabsHelper.launchCustomTabsUrl(loginActivity, packageName, url, viewModel.getColorForIdentifier("C6"));
            }
        }
    }

    private void openWebView(String url) {
        // The web view is another instance of the login activity, selected by the "web_view"
        // transition and carrying the URL under INTENT_EXTRA_URL.
        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra(INTENT_EXTRA_URL, url);
        intent.putExtra("screen_transition", "web_view");
        loginActivity.startActivity(intent);
    }

    @Override
    protected void setTextViewHTML(TextView textView, String html, int linkColor) {
        // Html.fromHtml turns anchor tags into URLSpans, and the builder copies the text with
        // those spans. The loop walks an array snapshot, so swapping spans inside it is safe.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        textView.setText(strBuilder);
        textView.setLinkTextColor(linkColor);
        textView.setLinksClickable(true);
        // LinkMovementMethod is needed for taps to reach the ClickableSpan onClick; without it the
        // spans only render.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
