package com.dorvovik.ui.controller;

import android.text.InputType;
import android.view.View;

/**
 * Free text input: the text field of TextInputController, taking several lines and the enter key
 * as a line break.
 */
public class MultiLineTextInputController extends TextInputController {
	private static final int MIN_LINES = 3;

	@Override
	public View createContentView() {
		View layout = super.createContentView();
		inputView.setInputType(inputView.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		inputView.setSingleLine(false);
		inputView.setHorizontallyScrolling(false);
		inputView.setMinLines(MIN_LINES);
		return layout;
	}
}
