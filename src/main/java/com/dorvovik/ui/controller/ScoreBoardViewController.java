/*
 * Builds a vertically scrolling table in which each form item becomes one row. A StringItem whose
 * scoreboard_user_score property is 1 becomes a score row: an image followed by up to three text
 * cells on a rounded, coloured background. Every other item becomes one text cell that spans all
 * columns. Rows are kept in scoreBoardRows in form-item order, and revalidate and resourceLoaded
 * look them up by that same index. So createContentView must run before either of them, and the
 * form's item list must not change in between.
 */
package com.dorvovik.ui.controller;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvovik.MidpResource;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.TextBox;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.view.ReactorTextView;

import java.util.ArrayList;
import java.util.Vector;

public class ScoreBoardViewController extends Re4ctorViewController {
	

	/**
	 * Column count that a single-text row spans, so it covers the image column plus the three text
	 * columns of a score row.
	 */
	private static final int N_COLS = 4;
	private static final int HEADER_PADDING_BOTTOM = 2;
	private static final int HEADER_PADDING = 10;
	private static final int ITEM_HORIZONTAL_PADDING = 2;
	private static final int BKG_RAD = 12;
	private static final int ITEM_EDGE_PADDING = 10;
	private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	/**
	 * Holds the most recently created score text cell; each new cell overwrites it.
	 */
	private View itemView = null;
	
	/**
	 * One entry per form item, in formItems order, including rows left empty; index j here matches
	 * formItems[j].
	 */
	private ArrayList<TableRow> scoreBoardRows = new ArrayList<TableRow>();

	@Override
	public View createContentView() {
		FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		
		FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		
		ContentObject itemObject;
		ContentObject object = getObject();

		ScrollView scroll = new ScrollView(getContext());
		scroll.setLayoutParams(scrollParams);
		
		TableLayout scoreTable = new TableLayout(getContext());
		scoreTable.setLayoutParams(tableParams);
		// In a score row, column 0 is the image and columns 1 to 3 are the text parts, so the
		// middle text part stretches and the image may shrink.
		scoreTable.setColumnStretchable(2, true);
		scoreTable.setColumnShrinkable(0, true);
		scoreTable.setScrollContainer(true);
		scoreTable.setVerticalScrollBarEnabled(true);

		// The content object is cast to Form, so any other type fails here with a
		// ClassCastException.
		Form input = (Form) object;
		for (int j = 0; j < input.formItems.length; j++) {
			TableRow scoreBoardRow = new TableRow(getContext());
			FormItem item = input.formItems[j];
			itemObject = getSection().getObject(item.getItemObjectId());
			// Items that are neither TextBox nor StringItem still get an empty row added below,
			// which keeps the row index aligned with the form-item index.
			if (itemObject instanceof TextBox
					|| itemObject instanceof StringItem)
				setupTableRow(scoreBoardRow, itemObject);
			scoreTable.addView(scoreBoardRow);
			scoreBoardRows.add(scoreBoardRow);
		}				

		scroll.addView(scoreTable);
		
		return scroll;
	}
	
	/**
	 * Fills the given row from the item and returns that same row. StringItems supply text, an
	 * image resource and a layout format. Any other item keeps empty text and format 0, so it ends
	 * up as a single empty text cell.
	 */
	public TableRow setupTableRow(TableRow scoreBoardRow, ContentObject itemObject) {
		// Combined style class of the item and this controller, used for every style lookup in the
		// row.
		String cl = getItemStyleClass(itemObject);
		

		TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.FILL_PARENT);
		tableRowParams.weight = 1;
		tableRowParams.setMargins(ITEM_HORIZONTAL_PADDING, ITEM_HORIZONTAL_PADDING, ITEM_HORIZONTAL_PADDING, ITEM_HORIZONTAL_PADDING);

		TableRow.LayoutParams normalLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, 
				TableRow.LayoutParams.FILL_PARENT);
		
		TableRow.LayoutParams textLayoutParams = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT, 
				TableRow.LayoutParams.FILL_PARENT);
		textLayoutParams.weight = 1;
		
		String itemText = "";
		String imgResource = "";
		int scoreboardFormat = 0;
		Vector<String> userDataArr = new Vector<String>();

		scoreBoardRow.setLayoutParams(tableRowParams);
		
		if (itemObject instanceof StringItem) {
			StringItem dispObject = (StringItem) itemObject;
			itemText = getCompiledText(dispObject.itemText).toString();
			imgResource = dispObject.getProperty("scoreboard_user_img");
			// A missing scoreboard_user_score property gives 0, which selects the single-cell
			// layout.
			scoreboardFormat = dispObject.getPropertyInt("scoreboard_user_score",0);
		}

		if (scoreboardFormat == 1) {			
			TableRow.LayoutParams imageLayoutParams = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT, 
					TableRow.LayoutParams.FILL_PARENT);
			
			// Splits the text at the first and last space. For "1 Ann Lee 120" the spaces fall at
			// 1 and 9, giving "1", "Ann Lee" and "120". For "Ann 5" both positions are 3, so the
			// second substring throws and only "Ann" is kept. Text with no space throws on the
			// first substring, and the whole text becomes the single cell.
			int firstSpacePos = itemText.indexOf(' ');
			int lastSpacePos = itemText.lastIndexOf(' ');
			
			try {
				userDataArr.add(itemText.substring(0, firstSpacePos));
				userDataArr.add(itemText.substring(firstSpacePos+1, lastSpacePos));
				userDataArr.add(itemText.substring(lastSpacePos+1));
			} catch(StringIndexOutOfBoundsException e) {
				if (userDataArr.size() == 0) userDataArr.add(itemText);
			}
			
			ImageView assetLayout = new ImageView(getContext());
			// The drawable may not be available yet; a null result leaves the image empty until
			// resourceLoaded supplies it.
			Drawable candidate = getSection().getDrawable(imgResource);
			if (candidate != null) {
				assetLayout.setImageDrawable(candidate);				
			}
			assetLayout.setAdjustViewBounds(true);
			assetLayout.setPadding(ITEM_EDGE_PADDING, 0, ITEM_HORIZONTAL_PADDING, 0);
			assetLayout.setLayoutParams(imageLayoutParams);

			scoreBoardRow.addView(assetLayout);
			
			// Eight values give an x and a y radius for each of the four corners, all set to
			// BKG_RAD.
			float[] outerR = new float[] {BKG_RAD, BKG_RAD, BKG_RAD, BKG_RAD, BKG_RAD, BKG_RAD, BKG_RAD, BKG_RAD};
			RoundRectShape rr = new RoundRectShape(outerR, null, null);
			ShapeDrawable sd = new ShapeDrawable(rr);
			int backgroundColor = reactorSection.getStyleColor("bkg-clr", cl, Color.WHITE);
			sd.getPaint().setColor(backgroundColor);
			scoreBoardRow.setBackgroundDrawable(sd);
			
			for (int i = 0; i < userDataArr.size(); i++) {

				TextView text = new ReactorTextView(getContext());
				TextProperties txtProps = reactorSection
				.getStyleFont("txt-font", cl, new TextProperties());
				int textColor = reactorSection.getStyleColor("txt-clr", cl,
						DEFAULT_TEXT_COLOR);
				txtProps.setTextColor(textColor);
				txtProps.setOnTextView(text);
				text.setText(userDataArr.get(i));
				text.setEllipsize(TextUtils.TruncateAt.END);
				text.setHorizontallyScrolling(true);							
				text.setSingleLine();
				text.setGravity(Gravity.CENTER_VERTICAL);
				// The third part gets edge padding on its right, matching the image's edge padding
				// on the left of the row.
				if (i == 2) text.setPadding(ITEM_HORIZONTAL_PADDING, 0, ITEM_EDGE_PADDING, 0);
				else text.setPadding(ITEM_HORIZONTAL_PADDING, 0, ITEM_HORIZONTAL_PADDING, 0);
				// Only the middle part fills the remaining width with weight 1; the outer parts
				// wrap their text.
				if (i != 1) text.setLayoutParams(normalLayoutParams);
				else text.setLayoutParams(textLayoutParams);
				itemView = text;
				scoreBoardRow.addView(text);
			
			}
			
		} else {
			TableRow.LayoutParams textLayoutParamsSingle = new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT, 
					TableRow.LayoutParams.WRAP_CONTENT);
			textLayoutParamsSingle.weight = 1;
			// Spanning N_COLS lets single-text rows sit in the same table as four-cell score rows.
			textLayoutParamsSingle.span = N_COLS;

			TextView text = new ReactorTextView(getContext());
			TextProperties txtProps = reactorSection
			.getStyleFont("txt-font", cl, new TextProperties());
			int textColor = reactorSection.getStyleColor("txt-clr", cl,
					DEFAULT_TEXT_COLOR);
			txtProps.setTextColor(textColor);
			txtProps.setOnTextView(text);
			text.setText(itemText);
			text.setPadding(ITEM_EDGE_PADDING, HEADER_PADDING, HEADER_PADDING, HEADER_PADDING_BOTTOM);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setHorizontallyScrolling(true);							
			text.setSingleLine();
			scoreBoardRow.addView(text, textLayoutParamsSingle);
		}			

		return scoreBoardRow;
	}

	@Override
	/**
	 * When revalidating, we need to reapply the style parameters
	 */
	public void revalidate() {
		// Recomputes each item's style class and applies font and colour to every text cell. It
		// also asks the section again for each image. scoreBoardRows.get(j) requires
		// createContentView to have filled the list first.
		super.revalidate();
		int i;
		View newView;
		ContentObject itemObject;
		ContentObject object = getObject();
		for (int j = 0; j < ((Form) object).formItems.length; j++) {
			FormItem item = ((Form) object).formItems[j];				
			itemObject = getSection().getObject(item.getItemObjectId());
			String cl= getItemStyleClass(itemObject);
			TableRow row = scoreBoardRows.get(j);
			for (i = 0; i < row.getChildCount(); i++) {
				newView = row.getChildAt(i);
				if (newView instanceof ReactorTextView) {
					TextProperties txtProps = reactorSection
					.getStyleFont("txt-font", cl, new TextProperties());
					int textColor = reactorSection.getStyleColor("txt-clr", cl,
							DEFAULT_TEXT_COLOR);
					txtProps.setTextColor(textColor);
					txtProps.setOnTextView((ReactorTextView)newView);
				} else if (newView instanceof ImageView) {
					String itemText = null;
					// Items that are not StringItems fail the cast; the exception is swallowed and
					// itemText stays null, so the image is left unchanged.
					try {
						itemText = ((StringItem) itemObject).getProperty("scoreboard_user_img");
					} catch (ClassCastException e) {}
					if (itemText != null) {						
						Drawable candidate = getSection().getDrawable(itemText);
						if (candidate != null) {
							((ImageView)newView).setImageDrawable(candidate);
						}
					}
				}
			}				
		}
	}
	
	@Override
	public void resourceLoaded(MidpResource res) {
		// After the superclass handles the resource, updates only the image views whose item names
		// this resource as its scoreboard_user_img. This fills images that had no drawable when
		// the row was built.
		super.resourceLoaded(res);
		int i;
		View newView;
		ContentObject itemObject;
		ContentObject object = getObject();
		for (int j = 0; j < ((Form) object).formItems.length; j++) {
			FormItem item = ((Form) object).formItems[j];				
			itemObject = getSection().getObject(item.getItemObjectId());
			TableRow row = scoreBoardRows.get(j);
			for (i = 0; i < row.getChildCount(); i++) {
				newView = row.getChildAt(i);
				if (newView instanceof ImageView) {
					String itemText = null;
					try {
						itemText = ((StringItem) itemObject).getProperty("scoreboard_user_img");
					} catch (ClassCastException e) {}
					// Matching on the resource id keeps a load from touching rows that use other
					// images.
					if (itemText != null && itemText.equals(res.getResourceId())) {
						Drawable candidate = getSection().getDrawable(itemText);
						if (candidate != null) {
							((ImageView)newView).setImageDrawable(candidate);
						}
					}
				}
			}				
		}
	}
	
	/**
	 * Joins the item's own style with the controller's style class, separated by a space. The
	 * DisplayableObject test runs first, so the StringItem branch applies only to items that fail
	 * it. Items matching neither test get just the controller's class.
	 */
	public String getItemStyleClass(ContentObject itemObject) {
		if (itemObject instanceof DisplayableObject) {
			return ((DisplayableObject) itemObject).getStyle() + " "
					+ getStyleClass();
		} else if (itemObject instanceof StringItem) {
			return ((StringItem) itemObject).itemStyle + " "
					+ getStyleClass();
		} else {
			return getStyleClass();
		}
	}

}
