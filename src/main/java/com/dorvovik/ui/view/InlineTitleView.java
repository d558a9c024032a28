/*
 * A vertical stack of title text, image and subtitle, in that order, each filling the width. The
 * image and subtitle start as GONE and take no space. setImageDrawable shows the image only while
 * a drawable is set, and the subtitle stays hidden until a caller changes it through getSubtitle.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InlineTitleView extends LinearLayout {

	private TextView textView;
	private ImageView imageView;
	private TextView subtitleView;
	
	public InlineTitleView(Context context){
		super(context);
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		// Add the title text view
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textView = new TextView(context);
		params.gravity = Gravity.FILL;
		this.addView(textView, params);
		
		// Add the title image view
		imageView = new ImageView(context);
		// Each child gets its own params object rather than sharing the one passed to the previous
		// addView.
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.FILL;
		this.addView(imageView, params);
		imageView.setVisibility(View.GONE);
		
		// Add the title subtitle text view
		subtitleView = new TextView(context);
		params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.FILL;
		this.addView(subtitleView, params);
		subtitleView.setVisibility(View.GONE);
	}
	
	public TextView getTextView(){
		return textView;
	}
	
	public ImageView getImageView(){
		return imageView;
	}

	public TextView getSubtitle() {
		return subtitleView;
	}
	
	public void setImageDrawable(Drawable imageDraw){
		
		// null both hides the view and clears the old image, so the layout collapses to the text
		// rows.
		if (imageDraw == null) {
			imageView.setVisibility(View.GONE);
			imageView.setImageDrawable(null);
			return;
		}

		// Lets the view's height follow the image's aspect ratio when it is scaled to the full
		// width.
		imageView.setAdjustViewBounds(true);
		imageView.setVisibility(View.VISIBLE);

		imageView.setImageDrawable(imageDraw);
	}
}
