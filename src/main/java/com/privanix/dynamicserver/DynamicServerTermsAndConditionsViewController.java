/*
 * Builds the terms-and-conditions screen as a scroll view inflated from a library layout, with
 * every label, colour and the page address looked up from the view model by identifier. The agree
 * button relaunches the login activity with a "login" screen transition and then sends a user
 * check request with the username and password stored in the view model. The disagree button opens
 * a confirmation dialog; choosing its negative option closes the activity's task, and any
 * dismissal clears the view model's dialog-showing flag. `getWebView` only returns a view after
 * `getContentView` has built the tree.
 */
package com.privanix.dynamicserver;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class DynamicServerTermsAndConditionsViewController extends SayUIViewController {

    private final DynamicServerViewModel viewModel;
    private final DynamicServerLoginActivity loginActivity;

    /**
     * Stays null until `initViews` runs, so `getWebView` returns null if called before
     * `getContentView`.
     */
    private WebView webView;

    public DynamicServerTermsAndConditionsViewController(final DynamicServerLoginActivity loginActivity, final DynamicServerViewModel model) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = model;
    }

    /**
     * Each call builds a completely new view tree and reassigns the inherited `rootView` field.
     */
    protected ViewGroup getContentView(final DynamicServerLoginActivity activity) {
        return initViews(activity);
    }

    private ViewGroup initViews(final DynamicServerLoginActivity activity) {
        // With fill-viewport on, the scroll view stretches its single child to at least the screen
        // height, so the bars still fill the screen when the content is short.
        rootView = new ScrollView(activity);
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(frameLayoutParams);
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Passing `rootView` as the parent attaches the inflated layout to it, which is what lets
        // the `findViewById` calls below find the bars, texts and buttons.
        layoutInflater.inflate(com.drabevan.say.ui.R.layout.say_ui_terms_and_conditions_layout, rootView);

        final LinearLayout topBar = rootView.findViewById(com.drabevan.say.ui.R.id.terms_top_bar);
        topBar.setBackgroundColor(viewModel.getColorForIdentifier("C6"));
        applyEdgeToEdgeOnTopView(topBar);

        TextView titleTextView = rootView.findViewById(com.drabevan.say.ui.R.id.terms_title);
        titleTextView.setText(viewModel.getTextForIdentifier("terms_and_conditions.title"));
        titleTextView.setTextColor(viewModel.getColorForIdentifier("C8"));

        TextView subtitleTextView = rootView.findViewById(com.drabevan.say.ui.R.id.terms_subtitle);
        subtitleTextView.setText(viewModel.getTextForIdentifier("terms_and_conditions.subtitle"));
        subtitleTextView.setTextColor(viewModel.getColorForIdentifier("C8"));

        webView = rootView.findViewById(com.drabevan.say.ui.R.id.terms_web_view);
        // A plain `WebViewClient` keeps link navigation inside this web view instead of handing it
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page address comes from the view model's text table, so the terms page is chosen by
        // that data and not by code.
        webView.loadUrl(viewModel.getTextForIdentifier("terms_and_conditions.url"));

        final LinearLayout bottomBar = rootView.findViewById(com.drabevan.say.ui.R.id.terms_bottom_bar);
        bottomBar.setBackgroundColor(viewModel.getColorForIdentifier("C5"));
        applyEdgeToEdgeOnBottomView(bottomBar);

        Button agreeButton = rootView.findViewById(com.drabevan.say.ui.R.id.terms_agree_button);
        // Both gradient stops get the same half-alpha colour, so the button fill is uniform rather
        // than a visible gradient.
        setGradientColorsWithShadow(agreeButton, adjustAlpha(viewModel.getColorForIdentifier("C1"), 0.5f), adjustAlpha(viewModel.getColorForIdentifier("C1"), 0.5f));
        agreeButton.setText(viewModel.getTextForIdentifier("terms_and_conditions.agree_button"));
        agreeButton.setTextColor(viewModel.getColorForIdentifier("C5"));
        // The navigation is started before the request is sent; `startActivity` only queues the
        // launch, so the request is issued while this screen is still current.
        agreeButton.setOnClickListener(v -> {
            gotoLoginScreen();
            viewModel.performUserCheckRequest(viewModel.getLoginUsername().getValue(), viewModel.getLoginPassword().getValue());
        });

        String buttonText = viewModel.getTextForIdentifier("terms_and_conditions.disagree_button");
        SpannableString spanString = new SpannableString(buttonText);
        // The underline covers the whole string, from 0 to its length, so the disagree text looks
        // like a link; an empty string simply gets a zero-length span.
        spanString.setSpan(new UnderlineSpan(), 0, buttonText.length(), 0);

        TextView disagreeButton = rootView.findViewById(com.drabevan.say.ui.R.id.terms_disagree_button);
        disagreeButton.setText(spanString);
        disagreeButton.setTextColor(viewModel.getColorForIdentifier("C3"));
        disagreeButton.setOnClickListener(v -> showTermsAndConditionsDisagreedDialog());

        return rootView;
    }

    private void showTermsAndConditionsDisagreedDialog() {
        FragmentManager fragmentManager = loginActivity.getSupportFragmentManager();
        // Looking the dialog up by tag stops repeated taps from stacking a second dialog on top of
        // one already showing.
        DialogFragment existingFragment = (DialogFragment)fragmentManager.findFragmentByTag("SayUIAlertDialogFragment");
        if (existingFragment == null) {
            SayUIAlertDialogFragment dialog = SayUIAlertDialogFragment.newInstance(viewModel.getTextForIdentifier("terms_and_conditions_disagreed_tb.title"),
                    viewModel.getTextForIdentifier("terms_and_conditions_disagreed_tb.text"),
                    viewModel.getTextForIdentifier("terms_and_conditions_disagreed_tb.ok_button"),
                    viewModel.getTextForIdentifier("terms_and_conditions_disagreed_tb.no_button"),
                    new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                        // The positive choice deliberately does nothing, leaving the user on the
                        // terms screen.
                        @Override
                        public void onDialogPositiveClick() {
                        }

                        @Override
                        public void onDialogNegativeClick() {
                            // This ends the activity and also removes its task from the
                            // recent-apps list.
                            loginActivity.finishAndRemoveTask();
                        }

                        @Override
                        public void onDialogDismiss() {
                            // Runs on every dismissal, whichever button closed the dialog, so the
                            // view model's flag is reset in all cases.
                            viewModel.isShowingTermsAndConditionsDisagreedDialog().setValue(false);
                        }
                    }
            );
            // `showNow` commits the fragment transaction immediately, so the tag lookup above sees
            // this dialog on the very next tap.
            dialog.showNow(fragmentManager, "SayUIAlertDialogFragment");
        }
    }

    public WebView getWebView() {
        return webView;
    }

    private void gotoLoginScreen() {
        // Relaunches the same activity class with `screen_transition` set to "login", rather than
        // swapping views in place.
        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "login");
        loginActivity.startActivity(intent);
    }

    @Override
    public SayUIInterface getModel() {
        return null;
    }
}
