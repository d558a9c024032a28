/*
 * Builds a horizontal search bar: a single-line text field fills the width left over after a
 * "Done" button. The field carries a clear icon in its right drawable slot, and releasing a touch
 * over that icon empties the text. The stored search string is separate from the field's text and
 * is changed only through its setter.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvovik.ui.controller.Re4ctorViewController;

public class SearchBarView extends LinearLayout{
	
	EditText editTextView;
	Button cancelButton;	
	/**
	 * Not synced with editTextView in this class; only the setter changes it.
	 */
	String searchString = "";
	public SearchBarView(Context context) {
		super(context);
		
		
		
		
		this.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 gives the field all the width the button's wrap size leaves free.
		params.weight = 1.0f;
		params.gravity = Gravity.FILL;
		
		editTextView = new SearchEditTextView(getContext());
		editTextView.setHint("Search");
		editTextView.setLayoutParams(params);
		editTextView.setId(Re4ctorViewController.getNextUniqueViewId());
		editTextView.setSingleLine();
		editTextView.setMaxLines(1);
		editTextView.setLines(1);
		// Without the extract UI, a landscape keyboard cannot cover the bar with a full-screen
		// editor.
		editTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		editTextView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.addView(editTextView);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelButton = new Button(getContext());
		cancelButton.setText("Done");
		cancelButton.setLayoutParams(params2);
		cancelButton.setId(Re4ctorViewController.getNextUniqueViewId());
		this.addView(cancelButton);
		
	}
	public EditText getEditTextView() {
		return editTextView;
	}
	
	public Button getCancelButton() {
		return cancelButton;
	}
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	public String getSearchString() {
		return searchString;
	}
	public class SearchEditTextView extends EditText{
		private Drawable imgClearButton;

		@SuppressWarnings("deprecation")
		public SearchEditTextView(Context context) {
			super(context);
			
			imgClearButton = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			// Bounds must be set by hand, because setCompoundDrawables uses them as given; the
			// other three slots keep their drawables.
			imgClearButton.setBounds(0,0,imgClearButton.getIntrinsicWidth(),imgClearButton.getIntrinsicHeight());
			setCompoundDrawables(getCompoundDrawables()[0],
					getCompoundDrawables()[1], imgClearButton,
					getCompoundDrawables()[3]);

			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SearchEditTextView editText = SearchEditTextView.this;
					// Only a release counts, and only one that lands within the icon's width from
					// the right padding edge. For example, with a width of 400, right padding of
					// 10 and an icon 48 wide, x must exceed 342.
					if (editText.getCompoundDrawables()[2] == null)
						return false;
					if (event.getAction() != MotionEvent.ACTION_UP)
						return false;
					if (event.getX() > editText.getWidth()
							- editText.getPaddingRight()
							- imgClearButton.getIntrinsicWidth()) {
						editText.setText("");
					}
					// Always false, so normal touch handling such as focus and cursor placement
					// still runs.
					return false;
				}
			});
		}
	}
	
}
