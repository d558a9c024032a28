/*
 * Builds one menu row entirely in code: a horizontal container holding, left to right, an icon
 * column, a text column (title over details), a secondary label, a button column and a right icon
 * column. Callers fill the row through the setters. They switch between text mode and button mode
 * with showText and showMenuButton, which set the text and button columns to opposite visibilities
 * and record the mode in the button's target. setText and setLabel keep visibility in step with
 * content, while setIcon and setIcons share iconView and the animationDrawable field. A reuse id
 * and resetItemView let a recycled row be refilled.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MenuItemView extends FrameLayout {
	private FrameLayout iconFrame;
	private FrameLayout rightIconFrame;
	private LinearLayout buttonFrame;
	private LinearLayout containerFrame;
	private LinearLayout textFrame;
	
	private ImageView iconView;
	private ReactorTextView labelView;
	private ReactorTextView label2View;
	private MenuButton button;
	private ImageView rightIconView;
	private ReactorTextView textView;
	
	/**
	 * Created by the first setIcons call and kept until resetItemView clears it; while it is
	 * non-null, further setIcons calls do nothing.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * True once setRightIcon or setRightIconDrawable was given a non-null image; showRightIcon and
	 * hideRightIcon change only visibility, not this flag.
	 */
	private boolean isRightIconSet=false;
	/**
	 * Stored and returned as is; starts as the empty string.
	 */
	private String reuseId="";
	
	
	public MenuItemView(Context context) {
      super(context);
      containerFrame=new LinearLayout(context);
      containerFrame.setOrientation(LinearLayout.HORIZONTAL);
      containerFrame.setGravity(Gravity.FILL);
      
      // Left column wrapping iconFrame; weight 0 keeps it at its natural width while the weighted
      // columns share the rest.
      LinearLayout integer3=new LinearLayout(context);
      integer3.setOrientation(LinearLayout.VERTICAL);
      integer3.setGravity(Gravity.FILL);
      
      iconView=new ImageView(context);
      iconView.setVisibility(View.GONE);
      FrameLayout iconFrameView=new FrameLayout(context);
      iconFrameView.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
      iconFrame=iconFrameView;
      LinearLayout.LayoutParams iconParams;
      iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
      iconParams.weight=0;
      
      integer3.addView(iconFrame, iconParams);
      
      iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
      iconParams.weight=0;
      containerFrame.addView(integer3, iconParams);
      
      
      // Text column: labelView with weight 0 on top, textView with weight 1 below taking the
      // remaining height; setText swaps these weights when details are empty.
      LinearLayout layout=new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setGravity(Gravity.FILL);
      
      labelView=new ReactorTextView(context);
      labelView.setBackgroundColor(0x00000000);
      labelView.setIncludeFontPadding(false);
      labelView.setLines(1);
      labelView.setEllipsize(TruncateAt.END);
      labelView.setInputType(InputType.TYPE_NULL);
      labelView.setSingleLine(false);
      labelView.setId(1);
      labelView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
      
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.weight=0;
      layoutParams.gravity=Gravity.FILL;
      layout.addView(labelView, layoutParams);
      
      textView=new ReactorTextView(context);
      textView.setBackgroundColor(0x00000000);
      textView.setIncludeFontPadding(false);
      textView.setLines(1);
      textView.setEllipsize(TruncateAt.END);
      textView.setMaxLines(Integer.MAX_VALUE);
      textView.setInputType(InputType.TYPE_NULL);
      textView.setId(2);
      textView.setSingleLine(false);
      textView.setGravity(Gravity.LEFT|Gravity.TOP);
      LinearLayout.LayoutParams integerParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      integerParams2.weight=1;
      integerParams2.gravity=Gravity.FILL;
      layout.addView(textView, integerParams2);
      
      textFrame=layout;
      LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      layoutParams2.weight=2;
      layoutParams2.gravity=Gravity.FILL;
      containerFrame.addView(textFrame, layoutParams2);
      
      
      // Secondary label, hidden until setLabel2 receives non-empty text; it then competes for
      // width with weight 3 beside the text column's 2 and the button column's 1.
      label2View=new ReactorTextView(context);
      label2View.setBackgroundColor(0x00000000);
      label2View.setIncludeFontPadding(false);
      label2View.setLines(1);
      label2View.setEllipsize(TruncateAt.END);
      label2View.setInputType(InputType.TYPE_NULL);
      label2View.setSingleLine(false);
      label2View.setId(1);
      label2View.setGravity(Gravity.CENTER);
      label2View.setVisibility(GONE);
      LinearLayout.LayoutParams label2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      label2Params.weight=3;
      containerFrame.addView(label2View, label2Params);
      
      
      // Button column, hidden until showMenuButton; showText and showMenuButton always set it and
      // textFrame to opposite visibilities.
      layout=new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setGravity(Gravity.FILL);
      button=new MenuButton(context);
      button.setId(3);
      button.setClickable(true);
      button.setGravity(Gravity.CENTER);
      
      LinearLayout.LayoutParams butParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      butParams.weight=0;
      butParams.gravity=Gravity.FILL;
      layout.addView(button, butParams);
      
      LinearLayout.LayoutParams buttonFrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      buttonFrameParams.weight=1;
      containerFrame.addView(layout, buttonFrameParams);
      layout.setVisibility(View.GONE);
      buttonFrame=layout;
      
      // Right icon column built like the left one: an ImageView centered in rightIconFrame inside
      // a weight-0 vertical layout.
      rightIconView=new ImageView(context);
      rightIconView.setVisibility(View.GONE);
      layout=new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setGravity(Gravity.FILL);
      iconFrameView=new FrameLayout(context);
      iconFrameView.addView(rightIconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
      rightIconFrame=iconFrameView;
      iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
      iconParams.weight=0;
      
      layout.addView(rightIconFrame, iconParams);
      iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
      iconParams.weight=0;
      containerFrame.addView(layout, iconParams);
      
      
      this.addView(containerFrame);
  }
	
	/**
	 * Applies the horizontal part of align to both text views while keeping their vertical
	 * placement. Example: Gravity.RIGHT gives RIGHT|CENTER_VERTICAL on the label and RIGHT|TOP on
	 * the details.
	 */
	public void setTextAlign(int align){
		labelView.setGravity(align|Gravity.CENTER_VERTICAL);
		textView.setGravity(align|Gravity.TOP);
	}
	
	public LinearLayout getContainerFrame() {
		return containerFrame;
	}
	
	public LinearLayout getTextFrame() {
		return textFrame;
	}
	public LinearLayout getButtonFrame() {
		return buttonFrame;
	}
	
	public ImageView getIconView() {
		return iconView;
	}
	
	public ReactorTextView getLabelView() {
		return labelView;
	}
	
	public ReactorTextView getLabel2View() {
		return label2View;
	}

	/**
	 * Clearing the button target is what makes isShowText return true, so the target and the
	 * column visibility change together.
	 */
	public void showText(){
		button.setButtonTarget(null);
		textFrame.setVisibility(View.VISIBLE);
		buttonFrame.setVisibility(View.GONE);
	}

	/**
	 * The target is what isShowText later checks; a non-null target marks button mode.
	 */
	public void showMenuButton(String target){
		button.setButtonTarget(target);
		textFrame.setVisibility(View.GONE);
		buttonFrame.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Derived from the button target, not from any view's visibility.
	 */
	public boolean isShowText() {
		return (button.getButtonTarget()==null);
	}
	
	public ReactorTextView getDetailsLabelView() {
		return textView;
	}
	/**
	 * Puts a recycled row back to its default state: no icons, text mode, left alignment.
	 * setIcon(null) also clears any animation background, and animationDrawable is dropped so a
	 * later setIcons call builds a new animation.
	 */
	public void resetItemView() {
		iconView.setImageBitmap(null);
		iconView.setVisibility(View.GONE);
		hideRightIcon();
		showText();
		setTextAlign(Gravity.LEFT);
		setIcon(null);
		animationDrawable=null;
		setRightIcon(null);
	}

	/**
	 * The same text goes to the label and the button, so both modes show the same caption. The
	 * text must be non-null because its length is read, and an empty string hides the label.
	 */
	public void setLabel(CharSequence text) {
		labelView.setText(text);
		button.setText(text);
		if (text.length()==0) {
			labelView.setVisibility(GONE);
		} else {
			labelView.setVisibility(VISIBLE);	
		}
	}
	/**
	 * Empty text hides label2View so its weighted column stops taking width; the text must be
	 * non-null.
	 */
	public void setLabel2(CharSequence text) {
		label2View.setText(text);
		if (text.length()==0) {
			label2View.setVisibility(GONE);
		} else {
			label2View.setVisibility(VISIBLE);	
		}
	}
	/**
	 * With details present, the label's weight drops to 0 and textView (weight 1) fills the column
	 * below it. With empty details, textView is removed and the label gets weight 1 to take the
	 * whole height. The weight is edited before setVisibility, whose change requests the layout
	 * pass that applies it, and the visibility checks skip the work when the state already
	 * matches.
	 */
	public void setText(CharSequence text) {
		textView.setText(text);
		if (text.length()>0) {
			if (textView.getVisibility()!=VISIBLE) {
				((LinearLayout.LayoutParams)labelView.getLayoutParams()).weight=0;
				textView.setVisibility(VISIBLE);
			}
		} else {
			if (textView.getVisibility()!=GONE) {
				((LinearLayout.LayoutParams)labelView.getLayoutParams()).weight=1;
				textView.setVisibility(GONE);	
			}
		}
	}
	
	/**
	 * Clearing the background first removes any animation set by setIcons, so a still bitmap and
	 * an animation never show together; the animationDrawable field itself is kept.
	 */
	public void setIcon(Bitmap icon) {
		iconView.setBackgroundDrawable(null);
		if (icon==null) {
			iconView.setImageBitmap(null);
			iconView.setVisibility(GONE);
		} else {
			iconView.setImageBitmap(icon);
			iconView.setVisibility(VISIBLE);
		}
	}
	
	/**
	 * Builds a looping animation with each bitmap as one frame lasting frameTime milliseconds,
	 * installs it as the icon's background and clears the foreground image so the frames show
	 * through. It runs only while animationDrawable is null, so repeat calls are ignored until
	 * resetItemView. It does not start the animation, which stays reachable through
	 * getAnimationDrawable, and an empty array yields an animation with no frames.
	 */
	public void setIcons(Bitmap[] icons, int frameTime) {
		if (animationDrawable==null){
			animationDrawable = new AnimationDrawable();
			for (int i=0;i<icons.length;i++) {
				BitmapDrawable bmDrawable=new BitmapDrawable(icons[i]);
				animationDrawable.addFrame(bmDrawable, frameTime);
			}
			animationDrawable.setOneShot(false); // loop
			iconView.setBackgroundDrawable(animationDrawable);
			iconView.setImageDrawable(null);
			iconView.setImageBitmap(null);
			iconView.setVisibility(VISIBLE);
		}
	}
	/**
	 * Null hides the right icon and clears isRightIconSet; a bitmap shows it and sets the flag.
	 */
	public void setRightIcon(Bitmap icon) {
		rightIconView.setBackgroundDrawable(null);
		if (icon==null) {
			isRightIconSet=false;
			rightIconView.setImageBitmap(null);
			rightIconView.setVisibility(GONE);
		} else {
			isRightIconSet=true;
			rightIconView.setImageBitmap(icon);
			rightIconView.setVisibility(VISIBLE);
		}
	}
	/**
	 * Same as setRightIcon but takes any Drawable; the null branch clears through setImageBitmap
	 * just as setRightIcon does.
	 */
	public void setRightIconDrawable(Drawable icon) {
		rightIconView.setBackgroundDrawable(null);
		if (icon==null) {
			isRightIconSet=false;
			rightIconView.setImageBitmap(null);
			rightIconView.setVisibility(GONE);
		} else {
			isRightIconSet=true;
			rightIconView.setImageDrawable(icon);
			rightIconView.setVisibility(VISIBLE);
		}
	}
	/**
	 * Visibility only: showing with no image set displays an empty ImageView, and isRightIconSet
	 * is untouched.
	 */
	public void showRightIcon() {
		rightIconView.setVisibility(View.VISIBLE);
	}
	public void hideRightIcon() {
		rightIconView.setVisibility(View.GONE);
	}
	
	/**
	 * Reports the last value assigned, independent of whether the icon is currently visible.
	 */
	public boolean isRightIconFound() {
		return isRightIconSet;
	}

	public FrameLayout getIconFrame() {
		return iconFrame;
	}
	public FrameLayout getRightIconFrame() {
		return rightIconFrame;
	}
	public AnimationDrawable getAnimationDrawable() {
		return animationDrawable;
	}

	public MenuButton getMenuButton() {
		return button;
	}

	public String getReuseId() {
		return reuseId;
	}

	public void setReuseId(String reuseId) {
		this.reuseId = reuseId;
	}
}
