/*
 * Wraps one drawable in a single-layer LayerDrawable that re-tints itself on state changes.
 * setColors stores multiply filters and a disabled alpha, and onStateChange chooses the filter and
 * alpha from the enabled and pressed states.
 */
package com.dorvovik.ui;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ReactorColorFilterDrawable extends LayerDrawable {

	private ColorFilter defaultFilter = null;
	private ColorFilter pressedFilter = null;
	/**
	 * Used while disabled. It keeps its value when setColors gets null.
	 */
	private int disabledAlpha = 100;
	/**
	 * Used while pressed when no pressed color is set.
	 */
	private int defaultPressedAlpha = 200;

	public ReactorColorFilterDrawable(Drawable baseDrawable, Integer defaultColor, Integer pressedColor, Integer disabledAlpha) {
		super(new Drawable[] {baseDrawable});
		setColors(defaultColor,pressedColor,disabledAlpha);
	}
	
	/**
	 * A null color clears its filter. A null disabledAlpha keeps the previous value. The new
	 * colors show on the next state change.
	 */
	public void setColors(Integer defaultColor, Integer pressedColor, Integer disabledAlpha) {
		if (disabledAlpha != null) this.disabledAlpha = disabledAlpha.intValue();
		if (defaultColor != null) {
			defaultFilter = new LightingColorFilter(defaultColor, 1);
		} else {
			defaultFilter = null;
		}
		if (pressedColor != null) {
			pressedFilter = new LightingColorFilter(pressedColor, 1);
		} else {
			pressedFilter = null;
		}		
	}
	
	/**
	 * Returning true makes the view pass its states to onStateChange.
	 */
	public boolean isStateful() {
		return true;
	}

	protected boolean onStateChange(int[] states) {
		boolean enabled = false;
		boolean pressed = false;

		for (int state : states) {
			if (state == android.R.attr.state_enabled) {
				enabled = true;
			} else if (state == android.R.attr.state_pressed) {
				pressed = true;
			}
		}

		// The filter and alpha are reset first so a previous pressed or disabled look does not
		// linger. mutate keeps these changes off shared drawable state.
		mutate();
		setColorFilter(defaultFilter);
		setAlpha(255);
		if (enabled && pressed) {
			if (pressedFilter != null) {
				setColorFilter(pressedFilter);
			} else {
				setAlpha(defaultPressedAlpha);
			}
		} else if (!enabled) {
			setAlpha(disabledAlpha);
		}
		
		invalidateSelf();
		return super.onStateChange(states);
	}

}
