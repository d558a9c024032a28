/*
 * Tracks page loads in a WebView by disabling the shared web-view buttons and showing the toolbar
 * progress indicators while a page loads, then reversing both when it finishes. When a finished
 * URL contains any comma-separated fragment from the content's finish-criteria property, it
 * invokes the configured finish target on the section, or "__back" if none is set.
 */
package com.drabevan.say.ui.controllers;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabevan.say.ui.items.SayUIWebViewBottomToolbar;
import com.drabevan.say.ui.items.SayUIWebViewTopToolbar;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;

class SayUIReactorWebViewClient extends WebViewClient {
	ReactorSection reactorSection;
	ContentObject contentObject;
	private SayUIWebViewTopToolbar topToolbar;
	private SayUIWebViewBottomToolbar bottomToolbar;
	String   finishCriteria[];
	String   onFinishTarget;

	public SayUIReactorWebViewClient(ReactorSection reactorSection,
			ContentObject contentObject, SayUIWebViewTopToolbar topToolbar, SayUIWebViewBottomToolbar bottomToolbar) {
		this.reactorSection = reactorSection;
		this.contentObject = contentObject;
		this.topToolbar = topToolbar;
		this.bottomToolbar = bottomToolbar;
		
		// An empty property splits into a single empty string, which onPageFinished skips, so a
		// page with no criteria never triggers the finish target.
		String finishCriteriaList = contentObject.getPropertyString("content-web-finish-criteria","");
		finishCriteria = finishCriteriaList.split(",");
		
		onFinishTarget = contentObject.getPropertyString("content-web-on-finish", "");
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) 
	{
		boolean retValue =  super.shouldOverrideKeyEvent(view, event);
		
		return retValue;
	}	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false; // Let WebView handle url's
	}
	  
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		synchronized (SayUIWebViewController.webViewButtonsActive)
		{
			SayUIWebViewController.webViewButtonsActive = false;
		}
		
		// Turn on webview progress
		topToolbar.setLoading(true);
		bottomToolbar.setLoading(true);
	}
	
	public void onPageStarted(WebView view, String url) {}
	
	@Override
	public void onPageFinished(WebView view, String url) 
	{
		synchronized (SayUIWebViewController.webViewButtonsActive)
		{
			SayUIWebViewController.webViewButtonsActive = true;
		}
		
		// Turn off webview progress
		topToolbar.setLoading(false);
		bottomToolbar.setLoading(false);
		
		// Stops at the first matching fragment, so the finish target runs at most once per
		// finished page. For example, with criteria "done,thanks", a URL ending in "/done?x=1"
		// triggers it.
		for (int i=0; i< finishCriteria.length; i++)
		{
			String finishCriterion = finishCriteria[i];
			if (!finishCriterion.equals("") && url.contains(finishCriterion))
			{
				runEndTarget();
				break;
			}
		}
	}
	  
	private void runEndTarget()
	{
		if (!onFinishTarget.equals(""))
		{
			reactorSection.invokeTarget(onFinishTarget);
		}
		else
		{
			reactorSection.invokeTarget("__back");
		}
	}
}
