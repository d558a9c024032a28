/*
 * Shows either one bitmap or an indeterminate spinner, each call replacing the previous child;
 * loadImage chooses between them by asking the section for the bitmap by name.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorvovik.ReactorSection;

public class Re4ctorImageView extends FrameLayout {
	public Re4ctorImageView(Context context) {
		super(context);
	}
	
	public void setImage(Bitmap bitmap) {
		this.removeAllViews();
		ImageView imageView=new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		this.addView(imageView);
	}
	
	public void showLoadIndicator() {
		this.removeAllViews();
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		this.addView(progressBar);
	}
	
	/**
	 * A null bitmap leaves the spinner showing; nothing here fetches again, so it stays until
	 * setImage or loadImage is called once more.
	 */
	public void loadImage(String imageName, ReactorSection mySection) {
		Bitmap bitmapImage = mySection.getBitmapImage(imageName);
		if (bitmapImage!=null) {
			setImage(bitmapImage);
		} else {
			showLoadIndicator();
		}
	}
}
