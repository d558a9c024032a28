/*
 * Builds the web page screen as a RelativeLayout. The constructor creates the top and bottom
 * toolbars from the controller's model. initViews must run afterwards: it inflates the page
 * layout, adds the toolbars and sets up the WebView from properties of the model's content object.
 * The WebViewClient it installs receives both toolbars. On a configuration change, the bottom
 * toolbar and a bottom-toolbar view from the inflated layout are hidden in landscape and shown in
 * any other orientation.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.items.SayUIWebViewBottomToolbar;
import com.drabevan.say.ui.items.SayUIWebViewTopToolbar;

class SayUIWebViewLayout extends RelativeLayout {
    @Nullable
    private WebView webView;

    private SayUIWebViewController webViewController;
    @Nullable
    private SayUIWebViewTopToolbar topToolbar;
    @Nullable
    private SayUIWebViewBottomToolbar bottomToolbar;

    public SayUIWebViewLayout(Context context, @NonNull SayUIWebViewController webViewController) {
        super(context);

        this.webViewController = webViewController;
        topToolbar = new SayUIWebViewTopToolbar(context, (SayUIWebViewReactorModel) webViewController.getModel(), this.webViewController);
        bottomToolbar = new SayUIWebViewBottomToolbar(context, (SayUIWebViewReactorModel) webViewController.getModel(), this.webViewController);
    }

    public WebView getWebView() {
        return webView;
    }
    
    @Override
    protected void onConfigurationChanged(@NonNull Configuration newConfig) {
        rewriteViews(newConfig.orientation);
    }

    private void rewriteViews(int orientation) {
        // This view is found by id in the inflated layout. The local name hides the toolbar field
        // of the same name, so that field is reached through getWebViewBottomToolbar instead.
        final View bottomToolbar = this.findViewById(R.id.view_bottom_toolbar);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWebViewBottomToolbar().setVisibility(GONE);
            bottomToolbar.setVisibility(GONE);
        } else {
            getWebViewBottomToolbar().setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        SayUIWebViewReactorModel webViewReactorModel = (SayUIWebViewReactorModel) this.webViewController.getModel();
        LayoutInflater.from(webViewReactorModel.reactorSection.getReactorController().getRootActivity()).inflate(R.layout.say_ui_web_view_layout, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(webViewReactorModel.getColorForIdentifier("C5"));

        // The toolbars are inserted at child indexes 0 and 1, so they come before the inflated
        // views in child order.
        addView(getWebViewTopToolbar(), 0);
        addView(getWebViewBottomToolbar(), 1);


        // This guard makes the web view setup run at most once per layout. A repeated call does
        // not reload the page or replace its client and settings.
        if (webView == null) {
            webView = findViewById(R.id.web_view);
            webView.loadUrl(webViewReactorModel.contentObject.getPropertyString("content-web-url", ""));
            webView.setWebViewClient(new SayUIReactorWebViewClient(webViewReactorModel.reactorSection, webViewReactorModel.contentObject, topToolbar, bottomToolbar));
            webView.getSettings().setDomStorageEnabled(true);
            webView.requestFocus(View.FOCUS_DOWN);
            final String enableJavascript = webViewReactorModel.contentObject.getProperty("enable-javascript");
            // JavaScript is enabled only when the property is exactly "1". A missing property, or
            // any other value such as "true", turns it off.
            if (enableJavascript != null && enableJavascript.equals("1"))
                webView.getSettings().setJavaScriptEnabled(true);
            else
                webView.getSettings().setJavaScriptEnabled(false);

            // The on-screen zoom buttons stay hidden in both branches, so when zoom is enabled it
            // works by pinch alone.
            webView.getSettings().setDisplayZoomControls(false);
            final String enableZoom = webViewReactorModel.contentObject.getProperty("enable-zoom");
            // This uses the same "1" rule as JavaScript. All four settings switch together, so
            // enabling zoom also gives a wide viewport, with the page zoomed out to fit its width.
            if (enableZoom != null && enableZoom.equals("1")) {
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);

                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
            } else {
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(false);

                webView.getSettings().setUseWideViewPort(false);
                webView.getSettings().setLoadWithOverviewMode(false);
            }
        }
    }

    @SuppressWarnings("SuspiciousGetterSetter")
    public SayUIWebViewTopToolbar getWebViewTopToolbar() {
        return topToolbar;
    }

    @SuppressWarnings("SuspiciousGetterSetter")
    public SayUIWebViewBottomToolbar getWebViewBottomToolbar() {
        return bottomToolbar;
    }
}
