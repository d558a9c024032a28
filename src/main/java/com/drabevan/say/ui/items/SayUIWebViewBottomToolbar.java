/*
 * Builds a transparent, bottom-aligned horizontal toolbar for a web view. It inflates its layout,
 * colours it from the model, and lets the base class wire up the back, forward and refresh
 * buttons. setLoading swaps the refresh button for a progress bar while a page loads.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.controllers.SayUIWebViewController;

public class SayUIWebViewBottomToolbar extends SayUIWebViewNavigationToolbar {

	private SayUIWebViewReactorModel webViewSayUIModel;
	

	public SayUIWebViewBottomToolbar(Context context, SayUIWebViewReactorModel webViewSayUIModel, SayUIWebViewController sayUIWebViewControl) {
		super(context);
		
		// The inherited controller must be set before initToolbar, because addButtons passes views
		// to it.
		this.sayUIWebViewControl = sayUIWebViewControl;
		this.webViewSayUIModel = webViewSayUIModel;
		initToolbar(context);
		
	}
	
	public SayUIWebViewBottomToolbar(Context context) {

		super(context);
		initToolbar(context);
	}
	
	public SayUIWebViewBottomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initToolbar(context);

	}
	
	/**
	 * Runs only when a model exists; the one-argument and attribute constructors call it with no
	 * model, so they build nothing.
	 */
	private void initToolbar (Context context) {

		if(webViewSayUIModel != null) {

			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.BOTTOM);
			setWeightSum(0);
			setBackgroundColor(Color.TRANSPARENT);

			// Assumes a RelativeLayout parent and pins the toolbar to its bottom.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			setLayoutParams(params);

			LayoutInflater.from(getContext()).inflate(R.layout.say_ui_web_view_bottom_toolbar, this, true);

			LinearLayout toolbarLayout = (LinearLayout) findViewById(R.id.web_view_bottom_toolbar_layout);
			toolbarLayout.setBackgroundColor(webViewSayUIModel.getColorForIdentifier("C6"));
			
			addButtons(webViewSayUIModel);
			
		}

	}
	
	/**
	 * The null checks cover toolbars where addButtons never found the views.
	 */
	public void setLoading(boolean loading) {
		
		if(loading) {
			if(refreshButton != null) {
				
				refreshButton.setVisibility(View.GONE);
			}
				
			if(progressBar != null ) {
				
				progressBar.setVisibility(View.VISIBLE);
			}
				
		}else {
			
			if(refreshButton != null) {
				refreshButton.setVisibility(View.VISIBLE);
			}
				
			if(progressBar != null ) {
				progressBar.setVisibility(View.GONE);
			}
		}
			
	}
	
}
