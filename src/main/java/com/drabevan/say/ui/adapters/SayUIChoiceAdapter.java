/*
 * Adapter that turns a list of JSON item objects into list or grid cells for a choice or ranking
 * question. Each item's "type" selects one of four view types: an inline title header, a hidden
 * grid filler, or an input cell that is a plain choice or a ranking cell depending on the model.
 * Input cells are inflated once, keep their views and a click listener in a holder tag, and are
 * re-bound on reuse with label, image, and either a rank number or selection colours. A click asks
 * the model to select the item's id, then refreshes the list, validates and may auto-advance.
 */
package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIChoiceInputViewController;
import com.drabevan.say.ui.interfaces.SayUIChoiceInputInterface;

import java.util.List;

import org.json.JSONObject;

public class SayUIChoiceAdapter extends BaseAdapter {
	/**
	 * View type ids; Android requires getItemViewType to return values from 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int VIEW_TYPE_INLINE_TITLE = 0;
	private static final int VIEW_TYPE_CHOICE_INPUT = 1;
	private static final int VIEW_TYPE_RANKING_INPUT = 2;
	private static final int VIEW_TYPE_EMPTY_GRID = 3;
	/**
	 * Stays one past the highest id: 3 + 1 = 4 types.
	 */
	private static final int VIEW_TYPE_COUNT = VIEW_TYPE_EMPTY_GRID + 1;


	private final Context context;
	private final SayUIChoiceInputViewController viewController;

	/**
	 * -1 means no fixed cell height; it is set in the constructor for icon-only mode or lazily in
	 * getView for grids.
	 */
	private int maxCellHeight = -1;

	private final SayUIChoiceInputInterface choiceInputModel;
	/**
	 * Held as passed, not copied; removeInlineTitleView removes entries from this same list.
	 */
	private List<JSONObject> itemList;

	@Override
	public int getViewTypeCount() {

		return VIEW_TYPE_COUNT;

	}

	public SayUIChoiceAdapter(Context ctxt, List<JSONObject> itemList, SayUIChoiceInputInterface previewInputModel,
			SayUIChoiceInputViewController viewController) {
		this.context = ctxt;
		this.itemList = itemList;
		this.choiceInputModel = previewInputModel;
		this.viewController = viewController;
		// In icon-only mode every cell is fixed to the model's icon height converted from dp to
		// pixels.
		if (previewInputModel.displayChoiceIconsOnly()) {
			this.maxCellHeight = viewController.getDpInPx(context, previewInputModel.getIconDisplayHeight());
		}

		notifyDataSetChanged();
	}

	public void updateItemList(List<JSONObject> itemList) {
		this.itemList = itemList;
		notifyDataSetChanged();
	}

	public int getItemViewType(int position) {
		JSONObject itemDataObj = getItem(position);
		// optString returns an empty string for a missing "type", so such items fall to the
		// default case and become plain choice cells.
		String itemType = itemDataObj.optString("type");
		if (itemType != null) {
			switch (itemType) {
				case "inline":
					return VIEW_TYPE_INLINE_TITLE;
				case "empty_grid":
					return VIEW_TYPE_EMPTY_GRID;
				case "input":
					// Only "input" items become ranking cells; unknown types stay plain choice
					// cells even on a ranking question.
					if (choiceInputModel.isRankingQuestion()) {
						return VIEW_TYPE_RANKING_INPUT;
					} else {
						return VIEW_TYPE_CHOICE_INPUT;
					}
				default:
					return VIEW_TYPE_CHOICE_INPUT;
			}
		}
		return VIEW_TYPE_CHOICE_INPUT;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		// Clamps the position instead of throwing: an empty list yields a new empty JSONObject,
		// positions past the end give the last item and negative ones the first. With 3 items,
		// position 5 returns index 2.
		if(itemList.isEmpty()) {
			return new JSONObject();
		}
		if (position >= itemList.size()) {
			return itemList.get(itemList.size() - 1);
		}
		if (position < 0)
			return itemList.get(0);
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LinearLayout inlineTitleView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Computed once for grids: half the screen width per column, then three quarters of it.
		// For a 1080 px wide screen, 540 / 4 = 135, times 3 = 405 px.
		if ((maxCellHeight == -1) && (choiceInputModel.isGridView())) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay()
					.getMetrics(displayMetrics);
			int height = displayMetrics.widthPixels / 2;
			maxCellHeight = (height / 4) * 3;
		}
		View choiceItem =  getChoiceView(position, convertView, parent, false);

		return choiceItem;
	}

	public View imageView;

	private View getChoiceView(int position, View convertView, ViewGroup parent,boolean forceRanking) {
		View choiceItem = null;
		TextView itemText = null;
		TextView rankingNumber = null;
		ImageView itemImage = null;
		String itemId;
		ChoiceItemClickListener clickListener = null;
		int pixelStrokeWidth;
		int pixelCornerRadius;

		int viewType = getItemViewType(position);
		JSONObject objAtPosition = getItem(position);

		// 1 dp stroke and 10 dp corner radius for the rounded grid-cell backgrounds.
		pixelStrokeWidth = viewController.getDpInPx(context, 1);
		pixelCornerRadius = viewController.getDpInPx(context, 10);

		if (forceRanking)
			viewType = VIEW_TYPE_RANKING_INPUT;


		// Title and filler rows are rebuilt on every call and never recycled; input cells are
		// inflated only when there is no view to reuse.
		if (convertView == null || viewType == VIEW_TYPE_INLINE_TITLE || viewType == VIEW_TYPE_EMPTY_GRID) {
			switch (viewType) {
				case VIEW_TYPE_INLINE_TITLE:
					// While the search bar is in use, title and filler rows are replaced by blank
					// Views.
					if(viewController.isUsingSearchBar) {
						return new View(context);
					} else {
						choiceItem = getInlineTitleView(objAtPosition);
						choiceItem.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					}
					break;
				case VIEW_TYPE_EMPTY_GRID:
					if(viewController.isUsingSearchBar) {
						return new View(context);
					} else {
						choiceItem = getEmptyGridView(objAtPosition);
					}
					break;
				case VIEW_TYPE_CHOICE_INPUT:
					if (choiceInputModel.isGridView()) {
						choiceItem = LayoutInflater.from(context).inflate(R.layout.say_ui_choice_grid_item,
								parent, false);
					} else {
						choiceItem = LayoutInflater.from(context).inflate(R.layout.say_ui_choice_item, parent,
								false);

					}

					if (maxCellHeight != -1)
						choiceItem.getLayoutParams().height = maxCellHeight;

					itemText = (TextView) choiceItem.findViewById(R.id.choiceItemLabel);
					itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
					viewController.setCustomFontForView(context, itemText);
					itemImage = (ImageView) choiceItem.findViewById(R.id.choiceItemImage);
					itemImage.setVisibility(View.GONE);
					itemText.setText((CharSequence) objAtPosition.opt("itemLabelCompiled"));

					clickListener = new ChoiceItemClickListener();
					// Add an OnClickListener
					itemId = objAtPosition.optString("id");
					choiceItem.setOnClickListener(clickListener);
					// Store the view references and answer id in the tag.
					ViewHolder choiceItemHolder = new ViewHolder(itemText, itemImage, itemId, clickListener);
					choiceItem.setTag(choiceItemHolder);

					if (choiceInputModel.isGridView()) {

						viewController.setGradientColorsWithStroke(choiceItem, pixelStrokeWidth,
								pixelCornerRadius, choiceInputModel.getColorForIdentifier("C7"),
								choiceInputModel.getColorForIdentifier("C5"));
					} else {
						choiceItem.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					}
					break;
				case VIEW_TYPE_RANKING_INPUT:
					if (choiceInputModel.displayChoiceIconsOnly()) {
						choiceItem = LayoutInflater.from(context).inflate(R.layout.say_ui_ranking_icon_only_choice_item, parent,
								false);
					} else {
						if (choiceInputModel.isGridView()) {
							choiceItem = LayoutInflater.from(context).inflate(R.layout.say_ui_ranking_choice_grid_item, parent,
									false);
						} else {
							choiceItem = LayoutInflater.from(context).inflate(R.layout.say_ui_ranking_choice_item, parent,
									false);
						}
					}

					if (maxCellHeight != -1)
						choiceItem.getLayoutParams().height = maxCellHeight;

					itemText = (TextView) choiceItem.findViewById(R.id.choiceItemLabel);
					itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
					viewController.setCustomFontForView(context, itemText);
					itemImage = (ImageView) choiceItem.findViewById(R.id.choiceItemImage);
					itemImage.setVisibility(View.GONE);
					itemText.setText((CharSequence) objAtPosition.opt("itemLabelCompiled"));

					// The rank badge inverts the cell colours: C5 text on a C7 background.
					rankingNumber = (TextView) choiceItem.findViewById(R.id.ranking_number);
					rankingNumber.setTextColor(choiceInputModel.getColorForIdentifier("C5"));

					if (choiceInputModel.isGridView()) {
						viewController.setGradientColorsWithStroke(rankingNumber, pixelStrokeWidth,
								pixelCornerRadius, choiceInputModel.getColorForIdentifier("C7"),
								viewController.adjustAlpha(choiceInputModel.getColorForIdentifier("C7"), 0.8f));
					} else {
						rankingNumber.setBackgroundColor(choiceInputModel.getColorForIdentifier("C7"));
					}

					viewController.setCustomFontForView(context, rankingNumber);


					clickListener = new ChoiceItemClickListener();

					// Add an OnClickListener
					itemId = objAtPosition.optString("id");
					choiceItem.setOnClickListener(clickListener);
					// Store the view references and answer id in the tag.
					RankingViewHolder choiceItemRankingHolder = new RankingViewHolder(itemText, itemImage,
							rankingNumber, itemId, clickListener);
					choiceItem.setTag(choiceItemRankingHolder);

					if (choiceInputModel.isGridView()) {

						viewController.setGradientColorsWithStroke(choiceItem, pixelStrokeWidth,
								pixelCornerRadius, choiceInputModel.getColorForIdentifier("C7"),
								choiceInputModel.getColorForIdentifier("C5"));
					} else {
						choiceItem.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					}
					break;
			}

		} else {

			// The holder cast works for both input types because RankingViewHolder extends
			// ViewHolder; the ranking holder also supplies the rank number view.
			switch (viewType) {
				case VIEW_TYPE_CHOICE_INPUT:
				case VIEW_TYPE_RANKING_INPUT:
					choiceItem = convertView;
					ViewHolder choiceItemHolder = (ViewHolder) convertView.getTag();
					itemText = choiceItemHolder.itemText;
					viewController.setCustomFontForView(context, itemText);

					itemImage = choiceItemHolder.itemImage;
					itemId = choiceItemHolder.itemId;
					clickListener = choiceItemHolder.clickListener;
					if (choiceItemHolder instanceof RankingViewHolder) {
						RankingViewHolder rankingViewHolder = (RankingViewHolder) choiceItemHolder;
						rankingNumber = rankingViewHolder.rankingNumber;
						viewController.setCustomFontForView(context, rankingNumber);
					}

					break;
			}

		}

		// Common binding for fresh and recycled input cells, so every value that differs per item
		// must be set here.
		if (viewType == VIEW_TYPE_CHOICE_INPUT || viewType == VIEW_TYPE_RANKING_INPUT) {

			if (maxCellHeight != -1)
				choiceItem.getLayoutParams().height = maxCellHeight;

			itemText.setText((CharSequence) objAtPosition.opt("itemLabelCompiled"));
			if (choiceInputModel.isGridView()) {
				// In a grid, an empty label is hidden so the cell shows only its image.
				if (itemText.getText().length() == 0) {
					itemText.setVisibility(View.GONE);
				} else {
					itemText.setVisibility(View.VISIBLE);
				}
			}

			Object drawable = objAtPosition.opt("itemImage");

			// Only a BitmapDrawable under "itemImage" is shown. Otherwise, when the question has
			// icons, the image slot stays visible but blank; without icons it is hidden and the
			// label gets a 20 dp left inset.
			if (drawable instanceof BitmapDrawable) {
				itemImage.setImageDrawable((Drawable) drawable);
				itemImage.setVisibility(View.VISIBLE);
			} else {
				if (choiceInputModel.hasChoiceIcons()) {
					itemImage.setVisibility(View.VISIBLE);
					itemImage.setImageDrawable(null);
				} else {
					itemImage.setVisibility(View.GONE);
					itemText.setPadding(viewController.getDpInPx(context, 20),
							itemText.getPaddingTop(), itemText.getPaddingRight(),
							itemText.getPaddingBottom());
				}
				// Cleared so the icon-only sizing below only touches cells that have a real
				// bitmap.
				itemImage = null;
			}
			// Re-read from the item because a recycled holder's itemId is final and may belong to
			// the item shown earlier; the listener's id is updated so clicks select the item now
			// displayed.
			itemId = objAtPosition.optString("id");

			if (clickListener != null) {
				clickListener.itemId = itemId;
			}
			if (rankingNumber != null) {
				// A rank of 0 or less means the item is unranked, so the badge is hidden; a rank
				// of 2 shows "2".
				int rankNum = this.choiceInputModel.getOrderNumber(itemId);

				if (rankNum <= 0 && !forceRanking)
					rankingNumber.setVisibility(View.GONE);
				else {
					rankingNumber.setText(Integer.toString(rankNum));
					rankingNumber.setVisibility(View.VISIBLE);
				}

			} else {
				// A selected choice swaps to a C7 fill with C5 text; an unselected one uses a C5
				// fill with C9 text. Grid cells keep the C7 stroke in both states.
				boolean selected = this.choiceInputModel.getCheckedState(itemId);
				if (selected) {
					if (choiceInputModel.isGridView()) {
						viewController.setGradientColorsWithStroke(choiceItem, pixelStrokeWidth,
								pixelCornerRadius, choiceInputModel.getColorForIdentifier("C7"),
								choiceInputModel.getColorForIdentifier("C7"));
					} else {
						choiceItem.setBackgroundColor(choiceInputModel.getColorForIdentifier("C7"));
					}

					itemText.setTextColor(choiceInputModel.getColorForIdentifier("C5"));
				} else {
					if (choiceInputModel.isGridView()) {

						viewController.setGradientColorsWithStroke(choiceItem, pixelStrokeWidth,
								pixelCornerRadius, choiceInputModel.getColorForIdentifier("C7"),
								choiceInputModel.getColorForIdentifier("C5"));
					} else {
						choiceItem.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
					}
					itemText.setTextColor(choiceInputModel.getColorForIdentifier("C9"));
				}
			}
		}

		// Icon-only mode hides the label and stretches the image and its parent to fill the cell.
		// Non-ranking parents get 10 px margins (raw pixels, not dp), which assumes the parent
		// uses margin layout params.
		if (choiceInputModel.displayChoiceIconsOnly()) {
			if (itemText != null) {
				itemText.setVisibility(View.GONE);
			}

			if (itemImage != null) {
				View imageParent = (View) itemImage.getParent();
				if (imageParent != null) {
					ViewGroup.LayoutParams layoutParams = imageParent.getLayoutParams();
					layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
					layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
					// Add margins to all items except ranking items
					if (viewType != VIEW_TYPE_RANKING_INPUT) {
						((ViewGroup.MarginLayoutParams) layoutParams).setMargins(10, 10, 10, 10);
					}

					imageParent.setLayoutParams(layoutParams);
					imageParent.setBackgroundColor(choiceInputModel.getColorForIdentifier("C5"));
				}

				ViewGroup.LayoutParams layoutParams = itemImage.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				itemImage.setLayoutParams(layoutParams);
				itemImage.setPadding(0, 0, 0, 0);
			}
		}

		return choiceItem;

	}


	/**
	 * Builds the header from the question text, the subtitle or validation error, and optionally
	 * the question image and the hide-on-lookup note. The result is stored in inlineTitleView,
	 * which getEmptyGridView later reads for its height.
	 */
	private View getInlineTitleView(JSONObject objAtPosition) {

		TextView title = null;
		TextView subtitle = null;

		int _20DpInPx = viewController.getDpInPx(context, 20);

		inlineTitleView = new LinearLayout(context);
		inlineTitleView.setOrientation(LinearLayout.VERTICAL);
		inlineTitleView.setPadding(0, 0, 0, _20DpInPx);

		title = viewController.getQuestionTextView(context, choiceInputModel.getHtmlQuestionText(), choiceInputModel.getColorForIdentifier("C2"));
		title.setPadding(_20DpInPx, _20DpInPx, _20DpInPx, _20DpInPx);
		inlineTitleView.addView(title);
		viewController.setCustomFontForView(context, title);

		String promptText = choiceInputModel.getSubtitle().toString();
		// A non-empty validation error replaces the subtitle text.
		if (!choiceInputModel.getValidationErrorString().isEmpty()) {
			promptText = choiceInputModel.getValidationErrorString();
		}

		subtitle = viewController.getSubtitleTextView(context, promptText, choiceInputModel.getColorForIdentifier("C9"));
		subtitle.setPadding(_20DpInPx, 0, _20DpInPx, 0);
		inlineTitleView.addView(subtitle);
		viewController.setCustomFontForView(context, subtitle);


		if (objAtPosition.optBoolean("hasQuestionImage", false)) {
			imageView = viewController.getImageView(context);
			// The subtitle gets bottom padding only when an image follows it.
			subtitle.setPadding(_20DpInPx, 0, _20DpInPx, _20DpInPx);
			inlineTitleView.addView(imageView);
		}

		if (objAtPosition.optBoolean("showHideOnLookupInfo", false)) {

			TextView hideOnLookupInfo = viewController.getHideOnLookupTextView(context, choiceInputModel.getHideOnLookupInfoText(), choiceInputModel.getColorForIdentifier("C9"));
			hideOnLookupInfo.setPadding(_20DpInPx, _20DpInPx, _20DpInPx, _20DpInPx);
			inlineTitleView.addView(hideOnLookupInfo);
			viewController.setCustomFontForView(context, hideOnLookupInfo);
		}

		// In a grid the header is given the full screen width, so it spans the row instead of one
		// column.
		if (choiceInputModel.isGridView()) {

			DisplayMetrics displayMetrics = new DisplayMetrics();
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay()
					.getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			inlineTitleView.setLayoutParams(new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		}

		return inlineTitleView;
	}

	private View getEmptyGridView(JSONObject objAtPosition) {

		View emptyGridView = new View(context);
		emptyGridView.setVisibility(View.GONE);
		// The filler is gone, has zero width and copies the title view's current height, which is
		// 0 before that view has been laid out. It needs inlineTitleView to have been built first.
		emptyGridView.setLayoutParams(new AbsListView.LayoutParams(0, inlineTitleView.getHeight()));

		return emptyGridView;

	}

	/**
	 * Drops the header rows: in a grid, index 1 (the filler) is removed before index 0, because
	 * removing 0 first would shift the filler down. For example [title, filler, a, b] becomes
	 * [title, a, b] and then [a, b]. The list view is not notified here.
	 */
	public void removeInlineTitleView() {
		if (choiceInputModel.isGridView()) {

			itemList.remove(1);

		}
		itemList.remove(0);
	}

	/**
	 * Holder stored as the tag of a choice cell, so a recycled cell can be re-bound without
	 * looking up its views again.
	 */
	private static class ViewHolder {
		public final String itemId;
		public final ImageView itemImage;
		public final TextView itemText;
		public ChoiceItemClickListener clickListener;


		public ViewHolder(TextView itemText, ImageView itemImage, String itemId, ChoiceItemClickListener clickListener) {
			this.itemImage = itemImage;
			this.itemText = itemText;
			this.itemId = itemId;
			this.clickListener = clickListener;


		}
	}

	private static class RankingViewHolder extends ViewHolder {

		public TextView rankingNumber;

		public RankingViewHolder(TextView itemText, ImageView itemImage, TextView rankingNumber, String itemId,
				ChoiceItemClickListener clickListener) {
			super(itemText, itemImage, itemId, clickListener);

			this.rankingNumber = rankingNumber;
		}
	}


	/**
	 * Click handler shared by an input cell and its holder; itemId is reassigned on every bind.
	 */
	private class ChoiceItemClickListener implements View.OnClickListener {
		public String itemId;

		public void onClick(View v) {
			// Only a successful selection refreshes. With a search bar and hide-on-lookup enabled,
			// the item list is rebuilt from the model first.
			if (choiceInputModel.selectChoice(itemId)) {
				if (choiceInputModel.hasSearchBar() && choiceInputModel.isHideOnLookupEnabled()) {
					updateItemList(choiceInputModel.getItemList(true));
				}
				// Notify the model/data is changed.
				notifyDataSetChanged();
				// Validate the input answer.
				viewController.validateAnswer();
				if (choiceInputModel.validateAnswer() && choiceInputModel.isAutoAdvance() && choiceInputModel.getCheckedCount() != 0){ //Don't auto-advance when nothing is checked
					// The controller's current answer is handed to the model's next-button action.
					choiceInputModel.invokeNextButton(viewController.getAnswer(), null);
				}
			}
		}
	}

}
