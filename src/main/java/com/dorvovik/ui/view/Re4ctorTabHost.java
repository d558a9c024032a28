/*
 * Builds a TabHost whose tab strip and content frame sit in one RelativeLayout, so setTabLayout
 * can place the tabs above or below the content with layout rules. Both constructors add a
 * TabWidget with android.R.id.tabs and a FrameLayout with android.R.id.tabcontent before calling
 * setup(), which looks up those ids and so must come after them.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

public class Re4ctorTabHost extends TabHost{
	/**
	 * Both params objects stay attached to their views, so rules added later by setTabLayout act
	 * on the live layout.
	 */
	RelativeLayout.LayoutParams TabParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	RelativeLayout.LayoutParams TabContentParams = new RelativeLayout.LayoutParams(	LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	/**
	 * getContext() works here because field initializers run after the TabHost super constructor
	 * has stored the context.
	 */
	RelativeLayout TabLayout = new RelativeLayout(getContext());
	FrameLayout fl;	
	
	public Re4ctorTabHost(Context context) {
		super(context);
		TabWidget tabs = new TabWidget(getContext());
		tabs.setId(android.R.id.tabs);
		TabLayout.addView(tabs, TabParams);
		
		fl= new FrameLayout(getContext());
		fl.setId(android.R.id.tabcontent);
		TabLayout.addView(fl, TabContentParams);
		
		addView(TabLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setup();
	}
	
	public Re4ctorTabHost(Context context, AttributeSet attrs) { 
		super(context, attrs);
		
		TabWidget tabs = new TabWidget(getContext());
		tabs.setId(android.R.id.tabs);
		TabLayout.addView(tabs, TabParams);
		
		fl= new FrameLayout(getContext());
		fl.setId(android.R.id.tabcontent);
		TabLayout.addView(fl, TabContentParams);
		
		addView(TabLayout, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.setup();
	}
	
	/**
	 * "top" anchors the tabs to the top with content below; "bottom" anchors them to the bottom
	 * with content above them and pinned to the top. Rules add to those already set, and other
	 * values change nothing.
	 */
	public void setTabLayout(String tabLayout){
		if ("top".equals(tabLayout)){ // tabs on top
			TabParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
			TabContentParams.addRule(RelativeLayout.BELOW, android.R.id.tabs);
		}
		else if ("bottom".equals(tabLayout)){// tabs on bottom
			TabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			TabContentParams.addRule(RelativeLayout.ABOVE, android.R.id.tabs);
			TabContentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
	}
}
