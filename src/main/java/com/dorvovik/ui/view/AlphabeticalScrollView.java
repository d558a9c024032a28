/*
 * A vertical side index of the letters A to Z plus "#" that jumps a menu list to the first item
 * starting with the touched letter. At construction, createAlphaIndexer maps each letter to the
 * list row of its first item, shifted by header rows. It fills letters that have no items from a
 * neighbouring letter. A global layout listener calls createTextViews whenever the height differs
 * from the last build; that method replaces letters with dots when they would not all fit. Touch
 * and scroll both turn the finger's y into one of 27 equal bands and call scrollToSelectedLetter,
 * which sets the menu list selection.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvovik.ReactorSection;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.controller.MenuViewController;

import java.util.HashMap;

public class AlphabeticalScrollView extends LinearLayout {

	public final static String[] ALPHABET = new String[] {"A", "B", "C", "D", "E", "F", "G","H", "I", "J", "K", "L", "M", "N", "O","P", "Q", "R", "S", "T", "U", "V", "W","X", "Y", "Z", "#"};
	public static final int BOTTOM_PADDING = 10;
	/** The side index height (all the letters together) */
	public int sideIndexHeight;
	/**
	 * Static, so every instance shares one finger position; onTouch sets it and onScroll moves it
	 * by the scroll distances.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	
	private int indexListSize;
	private int textSize;
	private ReactorSection reactorSection;
	private String styleClass;
	public MenuViewController menuViewController;
	private String[] indexList = null;
	HashMap<String, Integer> alphaIndexer;
	GestureDetector simpleOnGestureListener;
	
	private TextProperties textProperties;
	
	public AlphabeticalScrollView(Context context, ReactorSection reactorSection, String styleClass, MenuViewController menuViewController){
		super(context);
		
		this.reactorSection = reactorSection;
		this.styleClass = styleClass;
		this.menuViewController = menuViewController;
		init();
	}
	
	private void init(){
		/* Initialize the defaults*/
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);
		
		TextProperties defaultTextprop = reactorSection.getStyleFont("txt-font", styleClass);
		textProperties = reactorSection.getStyleFont("subtitle-text-font", styleClass, defaultTextprop);
		
		float scale = getResources().getDisplayMetrics().density;
		// Converts the style's point size to pixels, rounded, for example 12 at density 2.0 gives
		// 24.5 and then 24; createTextViews uses it only to decide how many letters fit.
		textSize = (int) ((textProperties.getPointSize() * scale) + 0.5f);
		// Create the alpha indexer
		createAlphaIndexer();
		
		/* Rebuild the side listing whenever the height changes */
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			
			@Override
			public void onGlobalLayout() {
                // Skips rebuilding on every layout pass; createTextViews records the height it
                // built for, but returns early without recording when the height is 0, so the next
                // pass retries.
                if (sideIndexHeight != getHeight()) {
                    createTextViews();
                }
			}
			
		});
		
		
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sideIndexX = event.getX();
				sideIndexY = event.getY();
				int currentPosition = -1;
				
				if(getHeight() >= sideIndexY && sideIndexY >= 0){
					// For example, with a height of 540 and y = 100, 100/540*27 gives 5, which is
					// "F"; y equal to the height gives 27, which is pulled back to the last slot
					// below.
					currentPosition = (int) ((sideIndexY / getHeight()) * ALPHABET.length);
					
					if (currentPosition == ALPHABET.length) {
						currentPosition = --currentPosition;
                    }
					String selectedLetter = ALPHABET[currentPosition];
					scrollToSelectedLetter(selectedLetter);
					
				}
				// Returning false lets the event continue to onTouchEvent, which feeds the gesture
				// detector used for drags.
				return false;
			}
		});
		
		simpleOnGestureListener = new GestureDetector(this.getContext(), new MyGestureListener());
	}
	
	private void createAlphaIndexer() {
		alphaIndexer = new HashMap<String, Integer>();
		
		// Add section header offset
		int offset = 0;
		// The list shows an inline title row and a search bar row ahead of the items, so item i
		// sits at list row i + offset.
		if(menuViewController.hasInlineTitle()){
			offset++;
		}
		if(menuViewController.hasSearchBar()){
			offset++;
		}
		
		// Iterate through the menu view items
		MenuViewController.MenuViewItem[] menuViewItems = menuViewController.getMenuViewItems();
		for(int i = 0, total = menuViewItems.length ; i < total ; i++){
			MenuViewController.MenuViewItem viewItem = menuViewItems[i];
			String itemLabel = viewItem.getItemLabel();
			
			// Empty labels are skipped and give no letter an index.
			if(itemLabel.length() > 0){
				String first = itemLabel.substring(0, 1);
				first = first.toUpperCase();
				// if item starts with a digit put it in the # group
				if (Character.isDigit(first.toCharArray()[0])) {
					// Only the first item of each group is kept, so a letter always jumps to the
					// first matching row seen.
					if(!alphaIndexer.containsKey("#")){
						alphaIndexer.put("#", i + offset);
					}
				}
				// otherwise check if it matches any of the other letters
				else if( !alphaIndexer.containsKey(first) ){
					alphaIndexer.put(first, i + offset) ;
				}
            
			}
		}
		
		/* Insert position index for the letters that have no items */
		for(int i=0; i < ALPHABET.length -1; i++){
			
			// These loops stop before "#", so "#" gets a position only when some label starts with
			// a digit. With items "Apple" at 0 and "Cherry" at 1: B takes 1 forward from C. D has
			// nothing ahead, so it takes 1 backward from C, and each later letter then takes the
			// same 1. An empty map stays empty.
			Integer index = alphaIndexer.get(ALPHABET[i]);
			
			// If no index exists for current letter, then loop forward and add the next available index.
			if(index == null){
				
				for (int j = i; j < ALPHABET.length - 1; j++) {
					index = alphaIndexer.get(ALPHABET[j]);
					
					if(index != null){
						alphaIndexer.put(ALPHABET[i], index);
						break;
					}
				}
				
				// in case no index found
				if (index == null){
					// Loop backward and put the first available index
					for (int j = ALPHABET.length - 2; j >= 0; j--) {
						index = alphaIndexer.get(ALPHABET[j]);
						if(index != null){
							alphaIndexer.put(ALPHABET[i], index);
							break;
						}
					}
				}
				
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps receiving the move events of the gesture.
		simpleOnGestureListener.onTouchEvent(event);
		return true;
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			
			// Scroll distances are the previous position minus the new one, so subtracting makes
			// the stored y follow the finger.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			if(getHeight() >= sideIndexY && sideIndexY >= 0){
				int currentPosition = (int) ((sideIndexY / getHeight()) * ALPHABET.length);
				if (currentPosition == ALPHABET.length) {
					currentPosition--;
				}
				
				String selectedLetter = ALPHABET[currentPosition];
				scrollToSelectedLetter(selectedLetter);
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	public void createTextViews(){
		// Before layout the height is 0 and there is nothing to size the letters against.
		if(getHeight() == 0){
			return;
		}
		sideIndexHeight = getHeight();
		
		// Remove any old views
		this.removeAllViews();
		
		// Get the index list
		indexList =  ALPHABET.clone();
		indexListSize = indexList.length;

		// Hide letters if needed
	 	int maxTextViews = (int)Math.floor(getHeight() / textSize);
	    // Halves the number of shown entries until they fit; for 27 letters and room for 10, the
	    // divisor goes 27, 13, 6, so the step count is 27/6 = 4.
	    int divisor = indexListSize;
	  
		while (divisor > maxTextViews && divisor > 1) {
	    	divisor /= 2;
	    }
		int count = indexListSize / divisor;
		
		// Create the list of text views based on the index list
		int dotCount = 0;
		for(int i=1; i<=indexListSize; i+=count){
			dotCount++;
			String currentLetter = indexList[i-1];
			
			// Create the text view
			TextView tview = new TextView(this.getContext());
			if(count > 1){
				// Stops two steps before the end to leave room for the last letter and "#", which
				// are added after the loop. With step 4 the loop adds A, •, I, •, Q and breaks at
				// i = 21, giving A • I • Q Z #. Touches still map to 27 bands whatever is shown.
				if((i + 2 * count) > indexListSize){
					break;
				}
				
				if(dotCount % 2 == 0){
					tview.setText("•");
				}
				else{
					tview.setText(currentLetter);
				}
			}
			else{
				tview.setText(currentLetter);
			}
			
			
			tview.setGravity(Gravity.CENTER);
			tview.setTextSize(textProperties.getPointSize());
			tview.setTextColor(Color.BLACK);
			// A weight of 1 for each view spreads the entries evenly over the full height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
			tview.setLayoutParams(params);
			tview.setPadding(8, 0, 8, 0);
			this.addView(tview);
		}
		
		// Only a thinned list needs its final letter and "#" appended explicitly; with step 1 the
		// loop already added every entry.
		if(count > 1){
			String currentLetter = indexList[indexList.length - 2];
			
			// Create the text view
			TextView tview = new TextView(this.getContext());
			tview.setText(currentLetter);
			tview.setGravity(Gravity.CENTER);
			tview.setTextSize(textProperties.getPointSize());
			tview.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					1);
			tview.setLayoutParams(params);
			tview.setPadding(8, 0, 8, 0);
			this.addView(tview);
			
			currentLetter = indexList[indexList.length - 1];
			
			// Create the text view
			tview = new TextView(this.getContext());
			tview.setText(currentLetter);
			tview.setGravity(Gravity.CENTER);
			tview.setTextSize(textProperties.getPointSize());
			tview.setTextColor(Color.BLACK);
			params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					1);
			tview.setLayoutParams(params);
			tview.setPadding(8, 0, 8, 0);
			this.addView(tview);
		}
	}
	
	/**
	 * Replaces the map that scrollToSelectedLetter reads, overriding the one built in init.
	 */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }
 
	public HashMap<String, Integer> getAlphaIndexer(){
		return alphaIndexer;
	}
    public void scrollToSelectedLetter(String selectedLetter){
        Integer position = getAlphaIndexer().get(selectedLetter);
        
        // Letters with no entry, such as "#" when no label starts with a digit, do nothing.
        if (position != null) {
        	// An offset of 0 puts the chosen row at the top edge of the list.
        	menuViewController.getMenuListView().setSelectionFromTop(position, 0);
        }
    }

}
