package com.dorvovik.ui.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dorvovik.ui.view.MenuItemView;

/**
 * Row of a choice list: a menu row with a radio button (single choice), a check box (multi
 * choice) or a rank box (ranking) in front, and for the "other" item a text field under the label
 * that the controller shows while the item is checked.
 */
public class ChoiceItemView extends MenuItemView {
	private final CompoundButton button;
	private final boolean isOther;

	/** The "other" text field, or null for every item but the "other" one. */
	public EditText choiceOtherText;

	public ChoiceItemView(Context context, boolean isMultiChoice, boolean orderedNumericTick, boolean checkboxVisible, boolean isOther) {
		super(context);
		this.isOther = isOther;
		if (orderedNumericTick) {
			button = new OrderedChoiceItemButton(context);
		} else if (isMultiChoice) {
			button = new CheckBox(context);
		} else {
			button = new RadioButton(context);
		}
		// The controller forwards button clicks to the row, so the button must not take the list
		// row's focus.
		button.setFocusable(false);
		if (!checkboxVisible) {
			button.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		getContainerFrame().addView(button, 0, buttonParams);

		if (isOther) {
			choiceOtherText = new EditText(context);
			choiceOtherText.setSingleLine();
			choiceOtherText.setVisibility(View.GONE);
			getTextFrame().addView(choiceOtherText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public CompoundButton getButton() {
		return button;
	}

	public boolean isOther() {
		return isOther;
	}
}
