package com.dorvovik.ui.controller;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;

/**
 * Keeps navigation inside the web view, shows the loading dialog while a page loads, and runs the
 * object's finish target once a loaded URL contains one of its finish criteria.
 */
public class ReactorWebViewClient extends WebViewClient {
	ReactorSection reactorSection;
	String finishCriteria[];
	String onFinishTarget;

	public ReactorWebViewClient(ReactorSection reactorSection, ContentObject contentObject) {
		this.reactorSection = reactorSection;
		// An empty property yields one empty criterion, which never matches.
		finishCriteria = contentObject.getPropertyString("content-web-finish-criteria", "").split(",");
		onFinishTarget = contentObject.getPropertyString("content-web-on-finish", "");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		reactorSection.getReactorController().uiController.setLoading(true);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		reactorSection.getReactorController().uiController.setLoading(false);

		for (String finishCriterion : finishCriteria) {
			if (!finishCriterion.equals("") && url.contains(finishCriterion)) {
				// With no finish target the page is left by going back.
				reactorSection.invokeTarget(onFinishTarget.equals("") ? "__back" : onFinishTarget);
				break;
			}
		}
	}
}
