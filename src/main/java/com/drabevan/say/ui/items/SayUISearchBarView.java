/*
 * Inflates a search bar with a single-line text field and a DONE button that starts hidden, and
 * holds a search string that callers set and read. The field's end drawable is tinted with the
 * model's colour C2. The inner SearchEditTextView is an edit text with a clear icon on its right
 * that empties the text when tapped.
 */
package com.drabevan.say.ui.items;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIInterface;

public class SayUISearchBarView extends LinearLayout {
    String searchString = "";
    EditText editTextView;
    Button cancelButton;
    public SayUISearchBarView(final Context context, SayUIInterface suii) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.say_ui_search_bar, this, true);

        editTextView = findViewById(R.id.searchField);

        editTextView.setSingleLine();
        editTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); //no fullscreen editor in landscape
        // Index 2 is the end drawable, so the layout must supply one or this throws a
        // NullPointerException.
        editTextView.getCompoundDrawablesRelative()[2].setColorFilter(suii.getColorForIdentifier("C2"), PorterDuff.Mode.MULTIPLY);

        cancelButton = findViewById(R.id.doneButton);

        cancelButton.setText("DONE");

        // Starts hidden; getCancelButton gives callers the button to show it and handle taps.
        cancelButton.setVisibility(View.GONE);
    }

    public EditText getEditTextView() {
        return editTextView;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    /**
     * Only stores the value; the field's text is not changed.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSearchString() {
        return searchString;
    }

    public class SearchEditTextView extends AppCompatEditText {

        /**
         * Field initialisers run after super(context), so getResources is available here.
         */
        private Drawable imgClearButton =  getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);

        public SearchEditTextView(Context context)
        {
            super(context);
            imgClearButton.setBounds(0, 0, imgClearButton.getIntrinsicWidth(), imgClearButton.getIntrinsicHeight());
            // Bounds are set first because setCompoundDrawables uses the drawable's own bounds;
            // the left, top and bottom drawables stay and the clear icon goes on the right.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], imgClearButton, getCompoundDrawables()[3]);
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    SearchEditTextView et = SearchEditTextView.this;

                    // With no right drawable there is nothing to tap.
                    if (et.getCompoundDrawables()[2] == null ) {
                        return false;
                    }
                    // Only the finger-up event counts, so one tap clears once.
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    // clear the text when the clear icon on the right is tapped
                    if (event.getX() > et.getWidth() - et.getPaddingRight() - imgClearButton.getIntrinsicWidth()) {
                        // Example: width 400, right padding 16 and icon width 48 mean taps with x
                        // > 336 clear the text.
                        et.setText("");
                    }
                    // Returning false lets the edit text's own touch handling run as well.
                    return false;
                }
            });
        }
    }
}
