/*
 * A Button that carries a target string for whoever handles its clicks, and takes its typeface,
 * size and colour from a TextProperties object in one call.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.widget.Button;

import com.dorvovik.ui.TextProperties;

public class MenuButton extends Button{

	private String buttonTarget;
	
	public MenuButton(Context context){
		super(context);
	}
	
	public void setButtonTarget(String goTo){
		buttonTarget = goTo;
	}
	
	public String getButtonTarget(){
		return buttonTarget;
	}
	
	public void setTextProperties(TextProperties textProperties){
		this.setTypeface(textProperties.getFontFace());
		// TextView's setTextSize(float) reads the value in scaled pixels, so the point size is
		// applied as sp.
		this.setTextSize(textProperties.getPointSize());
		this.setTextColor(textProperties.getTextColor());
	}
	
}
