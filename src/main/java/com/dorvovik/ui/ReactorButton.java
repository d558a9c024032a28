/*
 * Themes Android buttons from static color tables that every button shares, keyed by an optional
 * String, with the null key holding the default theme. The setters fill the tables. applyTheme
 * reads them, falling back per table to the null entry when a key is missing, and passes the
 * values to two private helpers: one builds a tinted or nine-patch background wrapped in
 * ReactorColorFilterDrawable, the other builds a ColorStateList for the text. A
 * BUTTON_BACKGROUND_COLOR_OLD other than -1 overrides all of this. Colors set after a button was
 * themed reach it only when applyTheme runs again.
 */
package com.dorvovik.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.NinePatchDrawable;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovik.NinePatchBitmapFactory;

import java.util.HashMap;

public class ReactorButton extends Button {


	
	/**
	 * Each table maps a theme key to a value. The null entry is the default used by
	 * applyTheme(Button), and it is the fallback for keys a table lacks.
	 */
	private static HashMap<String, Integer> BUTTON_BACKGROUND_COLOR = new HashMap<String, Integer>();
	private static HashMap<String, Integer> BUTTON_BACKGROUND_COLOR_HIGHLIGHTED = new HashMap<String, Integer>();
	private static HashMap<String, Integer> BUTTON_BACKGROUND_DISABLED_ALPHA = new HashMap<String, Integer>();
	private static HashMap<String, Integer> BUTTON_BORDER_COLOR = new HashMap<String, Integer>();
	
	/**
	 * Text tables follow the same key and null-fallback scheme as the background tables.
	 */
	private static HashMap<String, Integer> TEXT_COLOR = new HashMap<String, Integer>();
	private static HashMap<String, Integer> TEXT_COLOR_HIGHLIGHTED = new HashMap<String, Integer>();
	private static HashMap<String, Integer> TEXT_DISABLED_ALPHA = new HashMap<String, Integer>();	

	/**
	 * A background resource id, where -1 means unset. Any other value makes applyTheme(Button) set
	 * only this resource and makes applyTheme(Button, String) do nothing.
	 */
	public static int BUTTON_BACKGROUND_COLOR_OLD = -1;
	
	public ReactorButton(Context context) {
		super(context);
		// Seeds each null entry so containsKey(null) holds. A value already stored through a
		// null-key setter is kept, because put runs only when the key is absent.
		if (!BUTTON_BACKGROUND_COLOR.containsKey(null)) BUTTON_BACKGROUND_COLOR.put(null, null);
		if (!BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.containsKey(null)) BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.put(null, null);
		if (!BUTTON_BACKGROUND_DISABLED_ALPHA.containsKey(null)) BUTTON_BACKGROUND_DISABLED_ALPHA.put(null, null);
		if (!BUTTON_BORDER_COLOR.containsKey(null)) BUTTON_BORDER_COLOR.put(null, null);
		if (!TEXT_COLOR.containsKey(null)) TEXT_COLOR.put(null, null);
		if (!TEXT_COLOR_HIGHLIGHTED.containsKey(null)) TEXT_COLOR_HIGHLIGHTED.put(null, null);
		if (!TEXT_DISABLED_ALPHA.containsKey(null)) TEXT_DISABLED_ALPHA.put(null, null);
		
		// Themes every new button with the null-key defaults, so the defaults must be set before
		// buttons are created.
		applyTheme(this);
	}
	
	/**
	 * applyTheme(Button) uses the argument as a background resource id. Passing -1 turns the
	 * override off again.
	 */
	public static void setButtonBkgColor(int buttonBackgroundResource) {
		BUTTON_BACKGROUND_COLOR_OLD = buttonBackgroundResource;
	}

	/**
	 * Stores under the null key, the default theme. An all-null call later leaves both the
	 * background and the text untouched when applied.
	 */
	public static void setButtonBackgroundColors(Integer normal, Integer highlighted, Integer disabledAlpha) {
		BUTTON_BACKGROUND_COLOR.put(null, normal);
		BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.put(null, highlighted);
		BUTTON_BACKGROUND_DISABLED_ALPHA.put(null, disabledAlpha);
	}

	public static void setButtonTextColors(Integer normal, Integer highlighted, Integer disabledAlpha) {
		TEXT_COLOR.put(null, normal);
		TEXT_COLOR_HIGHLIGHTED.put(null, highlighted);
		TEXT_DISABLED_ALPHA.put(null, disabledAlpha);
	}

	/**
	 * Overrides one key only. A table this key was never put into falls back to its null entry in
	 * applyTheme(Button, String).
	 */
	public static void setButtonBackgroundColors(String key, Integer normal, Integer highlighted, Integer disabledAlpha) {
		BUTTON_BACKGROUND_COLOR.put(key, normal);
		BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.put(key, highlighted);
		BUTTON_BACKGROUND_DISABLED_ALPHA.put(key, disabledAlpha);
	}

	/**
	 * The only border setter; setButtonBorderColor(null, color) sets the default border.
	 */
	public static void setButtonBorderColor(String key, Integer color) {
		BUTTON_BORDER_COLOR.put(key, color);
	}

	public static void setButtonTextColors(String key, Integer normal, Integer highlighted, Integer disabledAlpha) {
		TEXT_COLOR.put(key, normal);
		TEXT_COLOR_HIGHLIGHTED.put(key, highlighted);
		TEXT_DISABLED_ALPHA.put(key, disabledAlpha);
	}

	public static void applyTheme(Button button) {
		// With the override set, only the background resource is applied and the text colors are
		// left as they are.
		if (BUTTON_BACKGROUND_COLOR_OLD != -1) {
			button.setBackgroundResource(BUTTON_BACKGROUND_COLOR_OLD);
			return;
		}
		applyBackgroundAndBorderColors(button, BUTTON_BACKGROUND_COLOR.get(null),BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.get(null),BUTTON_BACKGROUND_DISABLED_ALPHA.get(null), BUTTON_BORDER_COLOR.get(null));
		applyTextColors(button, TEXT_COLOR.get(null), TEXT_COLOR_HIGHLIGHTED.get(null), TEXT_DISABLED_ALPHA.get(null));
	}

	public static void applyTheme(Button button, String key) {
		// Unlike applyTheme(Button), the override here returns without setting the resource.
		if (BUTTON_BACKGROUND_COLOR_OLD != -1) {
			return;
		} 

		// Each table falls back on its own. If key "x" exists only in BUTTON_BACKGROUND_COLOR, the
		// background color comes from "x" and everything else comes from the null entries.
		String keyMainDefault = BUTTON_BACKGROUND_COLOR.containsKey(key) ? key : null;
		String keyHighlightedDefault = BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.containsKey(key) ? key : null;
		String keyAlphaDefault = BUTTON_BACKGROUND_DISABLED_ALPHA.containsKey(key) ? key : null;
		String keyBorderDefault = BUTTON_BORDER_COLOR.containsKey(key) ? key : null;
		String keyFontDefault = TEXT_COLOR.containsKey(key) ? key : null;
		String keyFontHighlightedDefault = TEXT_COLOR_HIGHLIGHTED.containsKey(key) ? key : null;
		String keyAlphaFontDefault = TEXT_DISABLED_ALPHA.containsKey(key) ? key : null;

		applyBackgroundAndBorderColors(button, BUTTON_BACKGROUND_COLOR.get(keyMainDefault),BUTTON_BACKGROUND_COLOR_HIGHLIGHTED.get(keyHighlightedDefault),BUTTON_BACKGROUND_DISABLED_ALPHA.get(keyAlphaDefault), BUTTON_BORDER_COLOR.get(keyBorderDefault));
		applyTextColors(button, TEXT_COLOR.get(keyFontDefault), TEXT_COLOR_HIGHLIGHTED.get(keyFontHighlightedDefault), TEXT_DISABLED_ALPHA.get(keyAlphaFontDefault));
	}

	
	/**
	 * Applies the default theme to the positive, negative and neutral buttons.
	 */
	public static void applyTheme(AlertDialog dialog) {
		applyTheme(dialog, AlertDialog.BUTTON_POSITIVE);
		applyTheme(dialog, AlertDialog.BUTTON_NEGATIVE);
		applyTheme(dialog, AlertDialog.BUTTON_NEUTRAL);
	}

	/**
	 * A null disabledAlpha keeps the disabled text color from the button's current color list.
	 */
	public void applyButtonTextColors(Integer normal, Integer highlighted) {
		applyTextColors(this, normal, highlighted, null); 
	}
	
	public void applyButtonTextColors(Integer normal, Integer highlighted, Integer disabledAlpha) {
		applyTextColors(this, normal, highlighted, disabledAlpha); 
	}


	/**
	 * Without a border, the highlighted or disabledAlpha values decide whether the background is
	 * replaced or only tinted.
	 */
	public void applyButtonBackgroundColors(Integer normal, Integer highlighted, Integer disabledAlpha) {
		applyBackgroundAndBorderColors(this, normal, highlighted, disabledAlpha, null);
	}

	public void applyButtonBackgroundAndBorderColors(Integer normal, Integer highlighted, Integer disabledAlpha,Integer border) {
		applyBackgroundAndBorderColors(this, normal, highlighted, disabledAlpha, border);
	}

	// Private
	
	private static void applyTheme(AlertDialog dialog, int button) {
		// AlertDialog.getButton returns null for a button the dialog does not have, so such
		// buttons are skipped.
		if (dialog.getButton(button) != null) applyTheme(dialog.getButton(button));
	}
	
	private static void applyTextColors(Button button, Integer normal, Integer highlighted, Integer disabledAlpha) {
		// All null leaves the existing text colors untouched.
		if ((normal == null) && (highlighted == null) && (disabledAlpha == null)) return;
		
		button.setTextColor(getColorStateList(normal, highlighted, disabledAlpha, button));
	}

	private static void applyBackgroundAndBorderColors(Button button, Integer normal, Integer highlighted, Integer disabledAlpha, Integer border) {
		
		// A fresh Button supplies the platform's default background, so its nine-patch can be
		// detected and reused.
		Button tempButton = new Button(button.getContext());
		// With only a normal color given, the existing background is tinted instead of replaced.
		if ((highlighted == null) && (disabledAlpha == null) && (border==null)) {
			if (normal != null) {
				if(button.getBackground() != null) {
				
					if (button.getBackground() instanceof ReactorColorFilterDrawable) {
						ReactorColorFilterDrawable oldBackgroundDrawable = (ReactorColorFilterDrawable) button.getBackground();
						// A background from an earlier call gets a new default filter. Its pressed
						// filter is cleared and its disabled alpha is kept.
						oldBackgroundDrawable.setColors(normal, null, null);
					} else {
						// Any other drawable is multiplied by the color.
						button.getBackground().setColorFilter(normal,PorterDuff.Mode.MULTIPLY);
					}
				} else {
					// With no background at all, a solid color is used.
					button.setBackgroundColor(normal);					
				}
			}
		} else {
			NinePatchDrawable baseNinePatch;
			
			// Reuses the default nine-patch when the button has a background and the default
			// button's current drawable is a nine-patch. With a border, a generated border patch
			// is filled with normal, or gray if normal is null.
			if ((button.getBackground() != null  && (tempButton.getBackground().getCurrent() instanceof NinePatchDrawable))) {
				if (border != null) {
					baseNinePatch = NinePatchBitmapFactory.createBorderNinePatch(button.getResources(), border, 2, 0, normal!=null?normal:Color.GRAY);
				} else {
					baseNinePatch = (NinePatchDrawable) tempButton.getBackground().getCurrent();
				}
			} else {
				// Otherwise the factory generates the base patch, with or without a border.
				if (border != null) {
					baseNinePatch = NinePatchBitmapFactory.createBorderNinePatch(button.getResources(), border, 2, 0, 0);
				} else {
					baseNinePatch = NinePatchBitmapFactory.createBackgroundNinePatch(button.getResources(),0);
				}
			}
			// Wrapping lets the background re-tint on each press and enable change, using the
			// normal, highlighted and disabledAlpha values.
			ReactorColorFilterDrawable baseColorFilterDrawable = new ReactorColorFilterDrawable(baseNinePatch, normal, highlighted, disabledAlpha);
			button.setBackgroundDrawable(baseColorFilterDrawable);
		}
	}	
	
	/**
	 * ColorStateList picks the first entry whose states match. The order is therefore pressed,
	 * enabled, disabled, then catch-all; pressed must come before enabled because a pressed button
	 * is also enabled.
	 */
	private static ColorStateList getColorStateList(Integer normal, Integer highlighted, Integer disabledAlpha, TextView view) {
		// Two entries always exist, for disabled and the catch-all, plus one for each non-null
		// normal or highlighted. Both set gives 4 entries; only disabledAlpha gives 2.
		int stateCount = 2;
		if (normal!=null) stateCount++;
		if (highlighted!=null) stateCount++;

		int[][] states = new int[stateCount][1];
		int[] colors = new int[stateCount];
		
		ColorStateList csl = view.getTextColors();
		// The disabled color is derived from normal, or from the current default color when normal
		// is null.
		int baseColor = csl.getDefaultColor();
		if (normal != null) baseColor = normal.intValue();
		
		int tempIndex = 0;
		if (highlighted != null) {
			states[tempIndex] = new int[] {android.R.attr.state_pressed};
			colors[tempIndex] = highlighted.intValue();
			tempIndex++;
		}
		if (normal != null) {
			states[tempIndex] = new int[] {android.R.attr.state_enabled};
			colors[tempIndex] = normal.intValue();
			tempIndex++;
		}
		states[tempIndex] = new int[] {-android.R.attr.state_enabled};
		if (disabledAlpha != null) {
			// The RGB is kept and only the alpha is replaced. For example, disabledAlpha 128 with
			// base 0xFF2040C0 gives 0x802040C0.
			colors[tempIndex] = Color.argb(disabledAlpha, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
		} else {
			// Without disabledAlpha, the list keeps whatever disabled color it had before.
			colors[tempIndex] = csl.getColorForState(new int[] {-android.R.attr.state_enabled}, csl.getDefaultColor());
		}
		tempIndex++;
		
		// An empty state set matches any state, so this entry catches everything not matched
		// above.
		states[tempIndex] = new int[] {};
		colors[tempIndex] = csl.getDefaultColor();
		
		return new ColorStateList(states, colors);
	}
}
