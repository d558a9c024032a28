/*
 * Shows the address set through `setUrl` in an in-app web view, under a toolbar whose title is
 * that same address. The close button relaunches the login activity with a "login" screen
 * transition. `setUrl` must be called before `getContentView`, because `initViews` reads the field
 * both for the title and for loading the page. Toolbar and button colours are looked up from the
 * view model by identifier.
 */
package com.privanix.dynamicserver;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class DynamicServerWebViewController extends SayUIViewController {

    /**
     * This field is read only while `initViews` runs, so setting it afterwards neither reloads the
     * page nor changes the title.
     */
    private String url;
    private final DynamicServerViewModel viewModel;
    private final DynamicServerLoginActivity loginActivity;

    private WebView webView;

    public DynamicServerWebViewController(final DynamicServerLoginActivity loginActivity, final DynamicServerViewModel model) {
        super(loginActivity);
        this.loginActivity = loginActivity;
        this.viewModel = model;
    }

    protected ViewGroup getContentView(DynamicServerLoginActivity activity) {
        return initViews(activity);
    }

    private ViewGroup initViews(final DynamicServerLoginActivity activity) {
        // With fill-viewport on, the layout is stretched to at least the screen height inside the
        // scroll container.
        rootView = new ScrollView(activity);
        rootView.setVerticalFadingEdgeEnabled(false);
        ((ScrollView) rootView).setFillViewport(true);
        final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(frameLayoutParams);
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflating into `rootView` attaches the layout to it, so the lookups below find the web
        // view, toolbar, close button and title among its children.
        layoutInflater.inflate(com.drabevan.say.ui.R.layout.say_ui_web_view, rootView);

        webView = rootView.findViewById(R.id.web_view);
        // A plain `WebViewClient` keeps followed links inside this view instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        LinearLayout toolBar = rootView.findViewById(R.id.top_toolbar);
        toolBar.setBackgroundColor(viewModel.getColorForIdentifier("C10"));

        MaterialButton closeButton = rootView.findViewById(R.id.web_close_button);
        // Closing does not step back through the web view's history; it always relaunches the
        // login screen.
        closeButton.setOnClickListener(v -> gotoLoginScreen());
        closeButton.setIconTint(ColorStateList.valueOf(viewModel.getColorForIdentifier("C8")));
        closeButton.setRippleColor(ColorStateList.valueOf(viewModel.getColorForIdentifier("C1")));
        closeButton.setBackgroundColor(viewModel.getColorForIdentifier("C6"));

        TextView urlTextView = rootView.findViewById(R.id.web_title);
        // The title shows the raw address string itself, not the loaded page's title.
        urlTextView.setText(url);
        urlTextView.setTextColor(viewModel.getColorForIdentifier("C3"));

        // The page is loaded last, after the client, settings and toolbar are already in place.
        webView.loadUrl(url);

        return rootView;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public WebView getWebView() {
        return webView;
    }

    private void gotoLoginScreen() {
        Intent intent = new Intent(loginActivity, loginActivity.getClass());
        intent.putExtra("screen_transition", "login");
        loginActivity.startActivity(intent);
    }

    @Override
    public SayUIInterface getModel() {
        return null;
    }
}
