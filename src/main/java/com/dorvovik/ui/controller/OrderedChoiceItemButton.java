package com.dorvovik.ui.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.CheckBox;

/**
 * Check button of a ranking choice: an outlined box that shows the item's rank instead of a tick.
 */
public class OrderedChoiceItemButton extends CheckBox {
	private static final int BOX_SIZE = 40;

	public OrderedChoiceItemButton(Context context) {
		super(context);
		setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		GradientDrawable box = new GradientDrawable();
		box.setColor(Color.WHITE);
		box.setStroke(2, Color.DKGRAY);
		setBackgroundDrawable(box);
		setGravity(Gravity.CENTER);
		setMinWidth(BOX_SIZE);
		setMinHeight(BOX_SIZE);
		setPadding(0, 0, 0, 0);
	}

	/**
	 * Shows the 1-based rank; an empty string leaves the box blank for an unranked item.
	 */
	public void setChoiceOrderNumber(String orderNumber) {
		setText(orderNumber);
	}
}
