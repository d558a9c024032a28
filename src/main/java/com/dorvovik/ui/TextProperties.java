/*
 * Holds typeface, size, underline and colours for a piece of text. getMIDPFont maps MIDP face,
 * style and size codes onto an Android Typeface and point size. setOnTextView applies the settings
 * to a TextView, building a pressed/enabled/disabled colour list when a highlighted colour is set.
 * equals and hashCode use size, underline, main colour and typeface, but not the highlighted or
 * disabled colours.
 */
package com.dorvovik.ui;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.TextView;

public class TextProperties implements Cloneable {

	/**
	 * Not final, so changing them alters the defaults used by new instances and by getMIDPFont.
	 */
	public static float DEFAULT_FONT_SIZE_SMALL = 12f, DEFAULT_FONT_SIZE_MEDIUM = 14f, DEFAULT_FONT_SIZE_LARGE = 16f;
	public static final int DEFAULT_TEXT_COLOR = 0xFF000000;
	
    // MIDP font style flags; bold, italic and underlined can be combined
    public static final int MIDP_STYLE_PLAIN = 0;

    public static final int MIDP_STYLE_BOLD = 1;

    public static final int MIDP_STYLE_ITALIC = 2;

    public static final int MIDP_STYLE_UNDERLINED = 4;

    // MIDP font faces
    public static final int MIDP_FACE_SYTEM = 0;

    public static final int MIDP_FACE_MONOSPACE = 32;

    public static final int MIDP_FACE_PROPORTIONAL = 64;

    // MIDP font sizes
    public static final int MIDP_SIZE_SMALL = 8;

    public static final int MIDP_SIZE_MEDIUM = 0;

    public static final int MIDP_SIZE_LARGE = 16;	
	
	/**
	 * Passed to TextView.setTextSize(float), which treats it as scaled pixels.
	 */
	private float fontSize = DEFAULT_FONT_SIZE_MEDIUM;
	private Typeface typeFace = Typeface.DEFAULT;
	private boolean isUnderlined = false;

	
	public TextProperties() {
	}
		
	public TextProperties(Typeface face) {
		typeFace = face;
	}
	
	public float getPointSize() {
		return fontSize;
	}
		
	public void setPointSize(float size) {
		this.fontSize = size;
	}
	
	
	public Typeface getFontFace() {
		return typeFace;
	}
	
	public void setFace(Typeface face) {
		this.typeFace = face;
	}
	
	public boolean isUnderlined() {
		return isUnderlined;
	}
	
	public void setUnderlined(boolean isUnderlined) {
		this.isUnderlined = isUnderlined;
	}

	
	public static TextProperties getDefaultFont() {
		return new TextProperties(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
	/**
	 * Any face other than monospace or proportional gives Typeface.DEFAULT. The underline bit is
	 * ignored when choosing the typeface style: style 5 (bold plus underlined) gives BOLD with
	 * underline set. A value outside these combinations, such as 8, stays NORMAL. Any size code
	 * except small or large keeps 14.
	 */
	public static TextProperties getMIDPFont(int face, int style, int font_size) {
		Typeface typeface = Typeface.DEFAULT;
		
		if (face == MIDP_FACE_MONOSPACE)
			typeface = Typeface.MONOSPACE;
		else if (face == MIDP_FACE_PROPORTIONAL)
			typeface = Typeface.SANS_SERIF;
		
		int typeface_style = Typeface.NORMAL;
		
		if (style == MIDP_STYLE_BOLD || style == (MIDP_STYLE_BOLD | MIDP_STYLE_UNDERLINED)) {
			typeface_style = Typeface.BOLD;
		}
		else if (style == MIDP_STYLE_ITALIC || style == (MIDP_STYLE_ITALIC | MIDP_STYLE_UNDERLINED)) {
			typeface_style = Typeface.ITALIC;
		}
		else if (style == (MIDP_STYLE_BOLD | MIDP_STYLE_ITALIC)
				|| style == (MIDP_STYLE_BOLD | MIDP_STYLE_ITALIC | MIDP_STYLE_UNDERLINED)) {
			typeface_style = Typeface.BOLD_ITALIC;
		}
		
		Typeface face2 = Typeface.create(typeface, typeface_style);
		TextProperties p = new TextProperties(face2);
		if ((style & MIDP_STYLE_UNDERLINED) == MIDP_STYLE_UNDERLINED) {
			p.setUnderlined(true);
		}
		if (font_size == MIDP_SIZE_SMALL) {
			p.setPointSize(DEFAULT_FONT_SIZE_SMALL);
		}
		else if (font_size == MIDP_SIZE_LARGE) {
			p.setPointSize(DEFAULT_FONT_SIZE_LARGE);
		}
		
		return p;
	}
	
    public int textColor = DEFAULT_TEXT_COLOR;

    /**
     * When null, setOnTextView sets a single colour instead of building a state list.
     */
    public Integer textColorHighlighted = null;
    
    public Integer textColorDisabled = null;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Integer getTextColorHighlighted() {
		return textColorHighlighted;
	}

	public void setTextColorHighlighted(Integer textColorHighlighted) {
		this.textColorHighlighted = textColorHighlighted;
	}
		
	public Integer getTextColorDisabled() {
		return textColorDisabled;
	}

	public void setTextColorDisabled(Integer textColorDisabled) {
		this.textColorDisabled = textColorDisabled;
	}
	
	@Override
	public Object clone() 
	{
		try {
			// A shallow copy, so the Typeface instance is shared; the Integer colours are
			// immutable.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
    public void setOnTextView(TextView textView) {
    	if (textView == null)
    		return;    	
    	
    	textView.setTypeface(getFontFace());
		textView.setTextSize(getPointSize());
		// A highlighted colour alone decides whether a state list is built; a disabled colour
		// without one is not applied.
		if (getTextColorHighlighted() != null) {
			textView.setTextColor(getColorStateList(getTextColor(), getTextColorHighlighted(), getTextColorDisabled(), textView));
		}
		else
			textView.setTextColor(getTextColor());
    }
    
    @Override
    public int hashCode() {
    	// Uses the same four fields as equals, so equal objects get equal hashes.
    	final int prime = 31;
    	int result = 1;
    	result = (prime * result) + (Float.floatToIntBits(getPointSize()));
    	result = (prime * result) + (isUnderlined() ? 1231 : 1237);
    	result = (prime * result) + getTextColor();
    	result = (prime * result)
    			+ ((getFontFace() == null) ? 0 : getFontFace().hashCode());
    	return result;
    }
    
    @Override
    public boolean equals(Object obj) {
    	if (this == obj)
    		return true;
    	if (obj == null)
    		return false;
    	if (getClass() != obj.getClass())
    		return false;
    	TextProperties other = (TextProperties) obj;
    	if (Float.floatToIntBits(getPointSize()) != Float
    			.floatToIntBits(other.getPointSize()))
    		return false;
    	if (isUnderlined() != other.isUnderlined())
    		return false;
    	if (getTextColor() != other.getTextColor())
    		return false;
    	if (getFontFace() == null) {
    		if (other.getFontFace() != null)
    			return false;
    	} else if (!getFontFace().equals(other.getFontFace()))
    		return false;
    	return true;
    }
    
    private ColorStateList getColorStateList(Integer textColor, Integer textColorHighlighted, Integer textColorDisabled, TextView textView) {
    	// Starts at 2 for the disabled and catch-all entries, plus one for each non-null colour.
    	// From setOnTextView the main colour is never null, so a highlighted colour gives 4
    	// entries.
    	int counter = 2;
    	if (textColor != null) {
    		counter++;
    	}
    	if (textColorHighlighted != null) {
    		counter++;
    	}
    	int states[][] = new int[counter][1];
    	int colors[] = new int[counter];
    	int index = 0;
    	ColorStateList dcl = textView.getTextColors();
    	if (textColorHighlighted != null) {
    		// ColorStateList takes the first entry whose state set matches, so pressed must come
    		// before enabled.
    		states[index] = new int[] {android.R.attr.state_pressed};
    		colors[index] = textColorHighlighted;
    		index++;
    	}
    	if (textColor != null) {
    		states[index] = new int []{android.R.attr.state_enabled};
    		colors[index] = textColor;
    		index++;
    	}
    	states[index] = new int []{-android.R.attr.state_enabled};
    	if (textColorDisabled != null) {
    		colors[index] = textColorDisabled;
    	}
    	else {
    		// Without a disabled colour, the view's current disabled colour is reused.
    		colors[index] = dcl.getColorForState(new int []{-android.R.attr.state_enabled},
    			dcl.getDefaultColor());
    	}
		index++;
		// An empty state set matches any state, so this last entry catches everything else.
		states[index] = new int [] {};
		colors[index] = dcl.getDefaultColor();
    	ColorStateList colorList = new ColorStateList(states, colors);    	
    	return colorList;
    }    
}
