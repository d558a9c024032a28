/*
 * Lets a ListView size its scrollbar as if every row had one fixed height; a negative height, the
 * default -1, keeps stock behaviour.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.widget.ListView;

public class MenuListView extends ListView {
	private int ScrollbarItemHeight=-1;

	public MenuListView(Context context) {
		super(context);
	}
	
	public void setScrollbarItemHeight(int height){
		ScrollbarItemHeight=height;
	}

	protected int computeVerticalScrollExtent(){
		if (ScrollbarItemHeight>=0)
			return getHeight();
		return super.computeVerticalScrollExtent();
	}

	/**
	 * Scales the stock offset's fraction of the stock scrollable span onto (synthetic range minus
	 * view height); an empty stock span gives 0.
	 */
	protected int computeVerticalScrollOffset(){
		if(ScrollbarItemHeight>=0){
			final int extent=super.computeVerticalScrollExtent();
			final int offset=super.computeVerticalScrollOffset();
			final int range=super.computeVerticalScrollRange()-extent;
			if(range<=0)
				return 0;
			return(computeVerticalScrollRange()-computeVerticalScrollExtent())*offset/range;
		}
		return super.computeVerticalScrollOffset();
	}

	/**
	 * Example: 50 items of 40 px give 2000, never below the view height; with an 800 px view,
	 * halfway maps to 600.
	 */
	protected int computeVerticalScrollRange(){
		if(ScrollbarItemHeight>=0){
			int range=(getAdapter().getCount())*ScrollbarItemHeight;
			if (range<getHeight())
				range=getHeight();
			return range;
		}
		return super.computeVerticalScrollRange();
	}
}
