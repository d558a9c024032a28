/*
 * Shows a full-screen scrollable terms page: a colored top bar with a title and subtitle, a web
 * view loading the terms URL, and a bottom bar with an agree button and an underlined disagree
 * link. Texts, colors and the URL come from the model's style strings, with built-in fallback
 * texts. Agree goes straight to the model's agree(). Disagree first opens a confirmation dialog
 * whose negative button calls disagree(), while the other dialog actions leave the user on the
 * page. Back presses step through the web view's own history.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUITermsAndConditionsInterface;

public class SayUITermsAndConditionsViewController extends SayUIViewController {

    private final SayUITermsAndConditionsInterface termsAndConditionsModel;
    private WebView webView;

    public SayUITermsAndConditionsViewController(final Context context, SayUITermsAndConditionsInterface termsAndConditionsModel) {
        super(context);

        // The model is stored before initViews, which reads every color and text from it.
        this.termsAndConditionsModel = termsAndConditionsModel;
        initViews(context);
    }

    private void initViews(final Context context) {
        rootView = new ScrollView(context);
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView)rootView).setFillViewport(true);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(p);

        LayoutInflater vi = LayoutInflater.from(context);
        // Inflating with rootView as the parent attaches the layout directly, so the findViewById
        // calls below search it.
        vi.inflate(R.layout.say_ui_terms_and_conditions_layout, rootView);

        LinearLayout topBar = rootView.findViewById(R.id.terms_top_bar);
        topBar.setBackgroundColor(termsAndConditionsModel.getColorForIdentifier("C6"));
        applyEdgeToEdgeOnTopView(topBar);

        TextView title = rootView.findViewById(R.id.terms_title);
        // Each getStyleString call takes a key and the text used when that key has no value.
        title.setText(termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-title-txt", "Confirmation of SurveyNest Terms and Privacy Policy change"));
        title.setTextColor(termsAndConditionsModel.getColorForIdentifier("C8"));

        TextView subtitle = rootView.findViewById(R.id.terms_subtitle);
        subtitle.setText(termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-subtitle-txt", "Dear user, thank you for trusting and using SurveyNest! We update the SurveyNest Privacy Policy in accordance with relevant laws. Please carefully read and fully understand the relevant terms before clicking to agree."));
        subtitle.setTextColor(termsAndConditionsModel.getColorForIdentifier("C8"));

        webView = rootView.findViewById(R.id.terms_web_view);
        // With a WebViewClient set, links followed inside the page load in this web view rather
        // than in an outside browser; JavaScript is also enabled for the page.
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String url = termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-url", "");
        webView.loadUrl(url);

        LinearLayout bottomBar = rootView.findViewById(R.id.terms_bottom_bar);
        bottomBar.setBackgroundColor(termsAndConditionsModel.getColorForIdentifier("C5"));
        applyEdgeToEdgeOnBottomView(bottomBar);

        Button agreeButton = rootView.findViewById(R.id.terms_agree_button);
        // Both gradient colors are C1 at half opacity, so the button is one flat translucent
        // color.
        setGradientColorsWithShadow(agreeButton, adjustAlpha(termsAndConditionsModel.getColorForIdentifier("C1"),0.5f), adjustAlpha(termsAndConditionsModel.getColorForIdentifier("C1"),0.5f));
        agreeButton.setText(termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-agree-button-txt", "Agree"));
        agreeButton.setTextColor(termsAndConditionsModel.getColorForIdentifier("C5"));
        agreeButton.setOnClickListener(v->termsAndConditionsModel.agree());

        String text = termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-disagree-button-txt", "Disagree");
        SpannableString content = new SpannableString(text);
        // The underline span covers the whole text, from 0 to its length, so the disagree label
        // reads as a link.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        TextView disagreeButton = rootView.findViewById(R.id.terms_disagree_button);
        disagreeButton.setText(content);
        disagreeButton.setTextColor(termsAndConditionsModel.getColorForIdentifier("C3"));
        disagreeButton.setOnClickListener(v->showTermsAndConditionsDisagreedDialog());
    }

    /**
     * Opens the disagree confirmation unless a fragment with the same tag is already present, so
     * repeated taps do not stack dialogs. The model's root activity must be an AppCompatActivity,
     * or the cast throws. showNow commits the fragment at once, so a second tap right afterwards
     * finds it by tag.
     */
    private void showTermsAndConditionsDisagreedDialog() {
        FragmentManager fm = ((AppCompatActivity)termsAndConditionsModel.getRootActivity()).getSupportFragmentManager();
        SayUIAlertDialogFragment termsAndConditionsDisagreedDialog;
        DialogFragment fragment = (DialogFragment)
                fm.findFragmentByTag("SayUIAlertDialogFragment");
        if (fragment == null) {
            // Fragment has not been added
            termsAndConditionsDisagreedDialog =
                    SayUIAlertDialogFragment.newInstance(
                            termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-disagreed-dialog-title-txt","Warm reminder"),
                            termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-disagreed-dialog-text-txt","We attach great importance to the protection of your personal information and promise to protect and process your information strictly in accordance with the Sample Home Privacy Policy. If you do not agree to this policy, we regret that we will be unable to provide services."),
                            termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-disagreed-dialog-ok-button-txt","View again"),
                            termsAndConditionsModel.getStyleString("sayui-terms-and-conditions-disagreed-dialog-no-button-txt","Exit application"),
                            new SayUIAlertDialogFragment.SayUIAlertDialogListener() {
                                @Override
                                public void onDialogDismiss() {

                                }

                                @Override
                                public void onDialogPositiveClick() {

                                }

                                // Only the negative button acts; dismissing the dialog or choosing
                                // to view the terms again leaves the page showing.
                                @Override
                                public void onDialogNegativeClick() {
                                    termsAndConditionsModel.disagree();
                                }
                            });

            termsAndConditionsDisagreedDialog.showNow(fm, "SayUIAlertDialogFragment");
        }
    }

    /**
     * Moves back in the web view's history when it can, and returns false in either case.
     */
    @Override
    public boolean backSelected() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        return false;
    }

    @Override
    public SayUIInterface getModel() {
        return termsAndConditionsModel;
    }
}
