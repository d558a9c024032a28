/*
 * Shows a text-only screen: a full-size layout colored C5 that holds one padded text view with the
 * model's text in color C2.
 */
package com.drabevan.say.ui.controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.interfaces.SayUITextBoxInterface;

public class SayUITextBoxViewController extends SayUIViewController {

    private SayUITextBoxInterface textBoxModel;

    /**
     * The model is stored before initViews, which reads its colors and text.
     */
    public SayUITextBoxViewController(final Context context, SayUITextBoxInterface textBoxModel) {
        super(context);

        this.textBoxModel = textBoxModel;
        initViews(context, null);
    }

    @Override
    public SayUIInterface getModel() {
        return textBoxModel;
    }

    /**
     * The 20 dp padding is converted to pixels so it scales with screen density and is applied on
     * all four sides; the text view is the layout's only child.
     */
    private void initViews(final Context context, AttributeSet attrs) {

        rootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(p);
        rootView.setBackgroundColor(textBoxModel.getColorForIdentifier("C5"));

        int padding = getDpInPx(context, 20);

        TextView textView = getQuestionTextView(context, textBoxModel.getText(), textBoxModel.getColorForIdentifier("C2"));
        textView.setPadding(padding, padding, padding, padding);
        rootView.addView(textView);
    }

}
