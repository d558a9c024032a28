/*
 * Builds a title bar in code: an optional stretched background image layered under a vertical
 * stack of a title image, an extra text line, a row of icon, main text and button, and a thin
 * colored bar. Every part starts hidden except the row, and each setter shows its part when given
 * content and hides it on null or empty input. setText and setExtraText both write the main text's
 * visibility, so the later call wins. The inline and top-title flags decide whether setText may
 * show the main text at all.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovik.ui.TextProperties;

public class NewTitleView extends FrameLayout{
	private LinearLayout containerLayout;
	/**
	 * Null at construction, so setUpView starts these image views empty.
	 */
	private Bitmap titleIcon = null;	
	private Bitmap titleImage = null;
			
	private ImageView bkgImageView;
	private LinearLayout textIconLayout;
	private TextView textView;
	private TextView extraTextView;
	private ImageView iconView;
	private ImageView titleImageView;
	private BarView bottomBarView;
	public ImageView titleButton;
	private Bitmap titleButtonImage=null;

    private boolean hasInlineTitle;
    private int titleTextColor = 0x00ffffff;
    private int titleBackgroundColor = Color.TRANSPARENT;
    private int titleImageAnchor=20;
    private TextProperties textFont = new TextProperties();
    
	/**
	 * Draws a horizontal bar 3 pixels tall across the full width in paint's color, red until
	 * setBarClr changes it; onMeasure fixes the height to the same 3 pixels.
	 */
	class BarView extends View{
		Paint paint;
		public BarView(Context context) {
			super(context);		
			paint=new Paint();
			paint.setColor(Color.RED);
		}
		public Paint getPaint() {
			return paint;
		}
		public void setBarClr(int color){
			paint.setColor(color);
		}
		@Override
        public void onDraw(Canvas canvas){
            super.onDraw(canvas);
            canvas.drawRect(0, 0, getWidth(), 3, paint);
            
        }
		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			setMeasuredDimension(widthMeasureSpec, 3);
		}
	}
    /**
     * Together with hasInlineTitle, decides in setText whether the main text may appear.
     */
    public boolean hasTopTitle;
	/**
	 * Neither title flag is set, so setText shows any non-empty text.
	 */
	public NewTitleView(Context context) {
        super(context);
        hasInlineTitle = false;
        hasTopTitle = false;
    	setUpView(context);
    }
	
	public NewTitleView(Context context, boolean inlineTitle, boolean topTitle) {
        super(context);
        hasInlineTitle = inlineTitle;
        hasTopTitle = topTitle;
    	setUpView(context);
    }
	
	public void setUpView(Context context){	
		// Sized for a RelativeLayout parent: full width, height wrapping the content.
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setBackgroundColor(titleBackgroundColor);
		FrameLayout.LayoutParams linLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		linLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		
		// Added before containerLayout, so in this FrameLayout it is drawn underneath the title
		// content.
		bkgImageView = new ImageView(context);
		bkgImageView.setLayoutParams(linLayoutParams);
		bkgImageView.setVisibility(View.GONE);
		this.addView(bkgImageView);
		
		containerLayout = new LinearLayout(context);
		containerLayout.setLayoutParams(linLayoutParams);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		
		titleImageView = new ImageView(context);
		LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		titleImageView.setLayoutParams(linearLP);
		titleImageView.setImageBitmap(titleImage);
		titleImageView.setVisibility(View.GONE);
		containerLayout.addView(titleImageView);
		
		// textIconLayout fills the stack's width; its children are icon, main text and button,
		// left to right.
		linearLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		textIconLayout = new LinearLayout(context);
		textIconLayout.setOrientation(LinearLayout.HORIZONTAL);
		textIconLayout.setLayoutParams(linearLP);
		textIconLayout.setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		iconView = new ImageView(context);
		iconView.setLayoutParams(linearParams);
		iconView.setImageBitmap(titleIcon);
		iconView.setVisibility(View.GONE);
		textIconLayout.addView(iconView);
		
		// Weight 1 lets the text take the row width left by the icon and button; the same params
		// object goes to extraTextView, which sits in the vertical stack instead.
		linearLP = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				1.0f);
		extraTextView = new TextView(context);
		extraTextView.setLayoutParams(linearLP);
		extraTextView.setVisibility(View.GONE);
		// The shared textFont carries titleTextColor onto both text views; setTextProperty and
		// setExtraTextProperty later replace these settings per view.
		textFont.setTextColor(titleTextColor);
		textFont.setOnTextView(extraTextView);
		extraTextView.setHorizontallyScrolling(false);
		extraTextView.setGravity(Gravity.CENTER);
		containerLayout.addView(extraTextView);
		
		textView = new TextView(context);
		textView.setLayoutParams(linearLP);
		textView.setVisibility(View.GONE);
		textFont.setTextColor(titleTextColor);
		textFont.setOnTextView(textView);
		textView.setHorizontallyScrolling(false);
		textView.setGravity(Gravity.CENTER);
		textIconLayout.addView(textView);	
		
		LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);		
		imageLP.gravity = Gravity.CENTER;	
		titleButton = new ImageView(context);
		titleButton.setLayoutParams(imageLP);
		titleButton.setImageBitmap(titleButtonImage);
		titleButton.setVisibility(View.GONE);
		textIconLayout.addView(titleButton);
		
		containerLayout.addView(textIconLayout);
		
		linearLP = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			
		bottomBarView = new BarView(getContext()); 
		bottomBarView.setLayoutParams(linearLP);
		bottomBarView.setVisibility(View.GONE);
		containerLayout.addView(bottomBarView);
		
		addView(containerLayout);		
	}
	
	/**
	 * Stores showText as the inline flag, then shows the text when that flag is false or the
	 * top-title flag is true. Example: showText true with hasTopTitle false hides the main text
	 * though it is still stored; showText false shows it whenever it is non-empty.
	 */
	public void setText(CharSequence text, boolean	showText){
		hasInlineTitle = showText;
		if (!hasInlineTitle||(hasInlineTitle&&hasTopTitle)) {
			textView.setText(text);
			if (text != null && text.length() > 0) {
			    textView.setVisibility(View.VISIBLE);
			} else
			    textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Case-insensitive; any other value, including "left", gives left and top. A null alignment
	 * throws on the equalsIgnoreCase call.
	 */
	public void setTextAlignment(String alignment) {
		if(alignment.equalsIgnoreCase("center")){
			textView.setGravity(Gravity.CENTER);
		}
		else if(alignment.equalsIgnoreCase("right")){
			textView.setGravity(Gravity.RIGHT|Gravity.TOP);
		}
		else if(alignment.equalsIgnoreCase("vcenter")){
			textView.setGravity(Gravity.CENTER_VERTICAL| Gravity.LEFT);
		}
		else{
			textView.setGravity(Gravity.LEFT|Gravity.TOP);
		}
	}
	
	/**
	 * Non-empty extra text replaces the main text on screen; null or empty extra text hides itself
	 * and makes the main text visible again, even if setText had hidden it.
	 */
	public void setExtraText(CharSequence text){
		extraTextView.setText(text);
		if(text!=null && text.length() > 0){
			extraTextView.setVisibility(VISIBLE);
			textView.setVisibility(GONE);
		}
		else {
			extraTextView.setVisibility(GONE);
			textView.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Matching here is case-sensitive, unlike setTextAlignment, and has no "vcenter" option; any
	 * other value gives left and top.
	 */
	public void setExtraTextAlignment(String alignment){
		if(alignment.equals("center")){
			extraTextView.setGravity(Gravity.CENTER);
		}
		else if(alignment.equals("right")){
			extraTextView.setGravity(Gravity.RIGHT|Gravity.TOP);
		}
		else{
			extraTextView.setGravity(Gravity.LEFT|Gravity.TOP);
		}
	}
	
	public CharSequence getText(){
		return textView.getText();
	}
	
	public CharSequence getExtraText(){
		return extraTextView.getText();
	}
	
	public void setTitleBackgroundColor(int color){
		this.setBackgroundColor(color);
	}
	
	/**
	 * The parameter shadows the textFont field, so only the passed properties are applied to
	 * textView and the field is unchanged.
	 */
	public void setTextProperty(TextProperties textFont){
		 textFont.setOnTextView(textView);
	}
	
	public void setExtraTextProperty(TextProperties extraTextFont){
		extraTextFont.setOnTextView(extraTextView);
	}
	
	/**
	 * A color of -1, which is also the ARGB value of opaque white, hides the bar instead of
	 * painting it; any other value recolors and shows it.
	 */
	public void setBottomBarColor(int color){
		if(color==-1){
			bottomBarView.setVisibility(View.GONE);
			return;
		}
		bottomBarView.setBarClr(color);
		bottomBarView.setVisibility(View.VISIBLE);
	}
	
	public void setTitleImage(Drawable image){
		titleImageView.setImageDrawable(image);
		titleImageView.setScaleType(ScaleType.FIT_XY);
		if (image == null){
			titleImageView.setVisibility(View.GONE);
		} else {
			titleImageView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTitleIcon(Bitmap bm){
		iconView.setImageBitmap(bm);
		if (bm == null){
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTitleButtonImage(Bitmap bm){
		titleButton.setImageBitmap(bm);
		if (bm == null){
			titleButton.setVisibility(View.GONE);
		} else {
			titleButton.setVisibility(View.VISIBLE);
		}
	}
	
	public LinearLayout getTextIconLayout(){
		return textIconLayout;
	}
	
	/**
	 * Stretched with FIT_XY; because it sits under containerLayout in the frame, it appears behind
	 * the title rather than replacing it.
	 */
	public void setBackgroundTile(Bitmap bm){
		bkgImageView.setImageBitmap(bm);
		bkgImageView.setScaleType(ScaleType.FIT_XY);
		if (bm == null){
			bkgImageView.setVisibility(View.GONE);
		} else {
			bkgImageView.setVisibility(View.VISIBLE);
		}
	}

	public int getBackgroundImageAnchor() {
		return titleImageAnchor;
	}

	public void setBackgroundImageAnchor(int backgroundImageAnchor) {
	}
}
