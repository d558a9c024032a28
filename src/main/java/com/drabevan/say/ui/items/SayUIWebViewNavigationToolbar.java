/*
 * Abstract horizontal layout for web-view navigation toolbars. A subclass inflates a layout
 * containing previous, forward and refresh buttons plus a progress bar, then calls addButtons to
 * look them up, tint them with model colours and attach one shared click listener. That listener
 * routes clicks to the controller's goBack, goForward and reload. The controller field must be set
 * before addButtons, which also asks it to apply edge-to-edge margins to each button.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.controllers.SayUIWebViewController;

public abstract class SayUIWebViewNavigationToolbar extends LinearLayout {
	
	
	/**
	 * Set by the subclass constructor before addButtons; a null value would fail at the first
	 * click or margin call.
	 */
	protected SayUIWebViewController sayUIWebViewControl;
	protected ImageButton backButton;
	protected ImageButton forwardButton;
	/**
	 * Public so loading state can toggle these views, as setLoading in the bottom toolbar does.
	 */
	public ImageButton refreshButton;
	public ProgressBar progressBar;
	
	/**
	 * One listener dispatches on view id; clicks from any other id do nothing.
	 */
	private OnClickListener onToolbarButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if ( v.getId() == R.id.previous_button) {
				sayUIWebViewControl.goBack();
			}
			else if ( v.getId() == R.id.forward_button ) {
				sayUIWebViewControl.goForward();
			}
			else if(v.getId() == R.id.refresh_button) {
				
				sayUIWebViewControl.reload();
			}
		}
	};
	public SayUIWebViewNavigationToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public SayUIWebViewNavigationToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public SayUIWebViewNavigationToolbar(Context context) {
		super(context);
	}
	
	/**
	 * Looks views up in the hierarchy inflated beforehand. All setup depends on the back button
	 * being present; once it is, the forward, refresh and progress views are used without null
	 * checks.
	 */
	protected void addButtons(SayUIWebViewReactorModel webViewSayUIModel) {
		
		
		if(webViewSayUIModel != null ) {
		
			//Prev icon
				
			backButton = (ImageButton) findViewById(R.id.previous_button);
			
			if(backButton != null) {

				Resources resources = getResources();
				// MULTIPLY tints the chevron with colour C8, while C6 colours the background to
				// match the toolbar layout.
				Drawable d = resources.getDrawable(R.drawable.chevron_thin_left);
				d.setColorFilter(webViewSayUIModel.getColorForIdentifier("C8"), PorterDuff.Mode.MULTIPLY);
				backButton.setImageDrawable(d);
				backButton.setBackgroundColor(webViewSayUIModel.getColorForIdentifier("C6"));
				backButton.setOnClickListener(onToolbarButtonClickListener);
				
				forwardButton = (ImageButton) findViewById(R.id.forward_button);
				
				Resources forwardResources = getResources();
				Drawable fd = forwardResources.getDrawable(R.drawable.chevron_thin_right);
				fd.setColorFilter(webViewSayUIModel.getColorForIdentifier("C8"), PorterDuff.Mode.MULTIPLY);
				forwardButton.setImageDrawable(fd);
				forwardButton.setBackgroundColor(webViewSayUIModel.getColorForIdentifier("C6"));
				forwardButton.setOnClickListener(onToolbarButtonClickListener);
				
				LinearLayout refreshLayout = (LinearLayout) findViewById(R.id.refresh_view);
				refreshLayout.setBackgroundColor(webViewSayUIModel.getColorForIdentifier("C6"));
				
				refreshButton = (ImageButton) findViewById(R.id.refresh_button);
				
				Resources refreshResources = getResources();
				Drawable refreshDrawable = refreshResources.getDrawable(R.drawable.refresh);
				refreshButton.setImageDrawable(refreshDrawable);
				refreshButton.setBackgroundColor(webViewSayUIModel.getColorForIdentifier("C6"));
				refreshButton.setOnClickListener(onToolbarButtonClickListener);
				// The starting state, refresh shown and progress hidden, is the same as
				// setLoading(false).
				refreshButton.setVisibility(View.VISIBLE);
				
				progressBar = (ProgressBar) findViewById(R.id.progress_bar);
				progressBar.setVisibility(View.GONE);
				
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.6f);
				layoutParams.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
				
				//apply edge-to-edge margin to the bottom buttons
				sayUIWebViewControl.applyEdgeToEdgeOnBottomView(backButton);
				sayUIWebViewControl.applyEdgeToEdgeOnBottomView(forwardButton);
				sayUIWebViewControl.applyEdgeToEdgeOnBottomView(refreshButton);
				
			}

			
		}
		
	}
}
