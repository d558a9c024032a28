/*
 * Displays text using font, size and colours taken from a TextProperties object, and can build one
 * back from the view's current state. When a highlighted colour is given, it builds a
 * ColorStateList so that pressed, enabled and disabled states each get their own colour.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

import com.dorvovik.ui.TextProperties;

public class ReactorTextView extends TextView {

	public ReactorTextView(Context context) {
		super(context);
	}

	public void setTextProperties(TextProperties properties) {
		setTypeface( properties.getFontFace() );

		setTextSize( properties.getPointSize() );

		// With a highlighted colour a state list is built; otherwise one colour is used for every
		// state.
		if (properties.getTextColorHighlighted() != null) {
			setTextColor(getColorStateList(Integer.valueOf(properties.getTextColor()), properties.getTextColorHighlighted(), properties.getTextColorDisabled(), this));
		} else {
			setTextColor(properties.getTextColor());
		}
	}

	public TextProperties getTextProperties() {
		// Only the typeface, size and the colour drawn for the current state are copied back, so
		// highlighted and disabled colours are not recovered.
		TextProperties properties = new TextProperties( getTypeface() );

		properties.setPointSize( getTextSize() );

		properties.setTextColor( getCurrentTextColor() );

		return properties;
	}

	private ColorStateList getColorStateList(Integer monoState, Integer firstState, Integer disabledState, TextView view) {
		// The disabled row and the catch-all default row always exist, and pressed and enabled add
		// one row each, so passing all three colours gives four rows.
		int totalStates = 2;

		if (firstState != null) {
			totalStates++;
		}
		if (monoState != null) {
			totalStates++;
		}

		int[][] states = new int[totalStates][1];
		int[] colors = new int[totalStates];

		ColorStateList current = view.getTextColors();

		int counter = 0;

		// ColorStateList uses the first row whose states match, so pressed must come before
		// enabled, or a pressed view would show the plain colour.
		if (firstState != null) {
			states[counter][0] = android.R.attr.state_pressed;
			colors[counter++] = firstState.intValue();
		}

		if (monoState != null) {
			states[counter][0] = android.R.attr.state_enabled;
			colors[counter++] = monoState.intValue();
		}

		states[counter][0] = -android.R.attr.state_enabled;
		if (disabledState != null) {
			colors[counter++] = disabledState.intValue();
		} else {
			// Without a disabled colour, the view's existing disabled colour is kept, falling back
			// to its default colour.
			colors[counter++] = current.getColorForState( new int[] {-android.R.attr.state_enabled}, current.getDefaultColor());
		}

		// An empty state set matches every state, so this last row catches whatever the rows above
		// miss.
		states[counter] = new int[0];
		colors[counter] = current.getDefaultColor();

		return new ColorStateList(states, colors);
	}

}
