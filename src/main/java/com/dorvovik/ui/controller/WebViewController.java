/*
 * Hosts a WebView that loads the object's "content-web-url" property (empty when absent), turns
 * JavaScript and zoom on only when their properties are exactly "1", and maps the "webgoback" and
 * "webgoforward" macros to history navigation.
 */
package com.dorvovik.ui.controller;

import android.view.View;
import android.webkit.WebView;

import com.dorvovik.Console;
import com.dorvovik.Script;

public class WebViewController extends Re4ctorViewController  {
	private static final String WEB_GO_BACK = "webgoback";
	private static final String WEB_GO_FORWARD = "webgoforward";
	WebView webView;
	
	public View createContentView() {
		webView = new WebView(this.getSection().getReactorController().getRootActivity());
	    webView.loadUrl(getObject().getPropertyString("content-web-url",""));
	    webView.setWebViewClient(new ReactorWebViewClient(this.getSection(), this.getObject()));
	    
	    webView.requestFocus(View.FOCUS_DOWN);
	    String enablejs = getObject().getProperty("enable-javascript");
	    if(enablejs != null && enablejs.equals("1")) {
	    	webView.getSettings().setJavaScriptEnabled(true);
	    } else {
	    	webView.getSettings().setJavaScriptEnabled(false);
	    }
	    
	    String enablezoom = getObject().getProperty("enable-zoom");
	    if(enablezoom != null && enablezoom.equals("1")) {
	    	webView.getSettings().setSupportZoom(true);
	    	webView.getSettings().setBuiltInZoomControls(true);
	    } else {
	    	webView.getSettings().setSupportZoom(false);
	    	webView.getSettings().setBuiltInZoomControls(false);
	    }
	    
	    return webView;
	}
	
	public void invokeTarget(String target) {
    	// Targets matching neither macro fall through to the base controller.
    	if(Script.isMacro(target, WEB_GO_BACK)) {
    		goBack();
		} else if(Script.isMacro(target, WEB_GO_FORWARD)) {
    		goForward();
		} else {
			super.invokeTarget(target);	
		}
	}

	public void goBack() {
		// At either end of history the request only logs to the console.
		if(webView.canGoBack()) {
			webView.goBack();
		} else {
			Console.println("No back history item, can't go back!");
		}
	}

	public void goForward() {
		if(webView.canGoForward()) {
			webView.goForward();
		} else {
			Console.println("No forward history item, can't go forward!");
		}
	}
}
