/*
 * Replaces the edit field's background with border nine-patches, and can switch to a second border
 * while the field is focused or selected.
 */
package com.dorvovik.ui;

import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.widget.EditText;

import com.dorvovik.NinePatchBitmapFactory;

public class ReactorEditText extends EditText {
	public ReactorEditText(Context context) {
		super(context);
	}
	
	/**
	 * focused colors the base border, shown when the field is neither focused nor selected. If
	 * focused is null, the platform EditText nine-patch is used, or failing that a factory border
	 * with color 0.
	 */
	public void setBorderColors(Integer focused, Integer selected) {
        int[] STATE_FOCUSED = { android.R.attr.state_focused };
        int[] STATE_SELECTED = { android.R.attr.state_selected };
        
        EditText temp = new EditText(getContext());
        
		NinePatchDrawable baseDraw = null;
		
		if (focused != null) {
			baseDraw = NinePatchBitmapFactory.createBorderNinePatch(getContext().getResources(), focused, 4, 2, -1);
		} else if (temp.getBackground().getCurrent() instanceof NinePatchDrawable) {
			baseDraw = (NinePatchDrawable)temp.getBackground().getCurrent();
		} else {
			baseDraw = NinePatchBitmapFactory.createBorderNinePatch(getContext().getResources(), 0, 4, 2, -1);
		}
		
		if (selected == null) {
			setBackgroundDrawable(baseDraw);
		} else {
			NinePatchDrawable selectdraw = NinePatchBitmapFactory.createBorderNinePatch(getContext().getResources(), selected, 4, 2, -1);
			
	        // StateListDrawable takes the first matching entry, so the wildcard base must stay
	        // last. Focused or selected states show the selected border.
	        StateListDrawable states = new StateListDrawable();
	        states.addState(STATE_FOCUSED, selectdraw);
	        states.addState(STATE_SELECTED, selectdraw);
	        states.addState(StateSet.WILD_CARD, baseDraw);
	        
	        setBackgroundDrawable(states);         
		}
	}
	
}
