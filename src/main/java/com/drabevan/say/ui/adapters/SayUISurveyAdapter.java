/*
 * Turns a list of survey JSON objects into ListView rows of three kinds: survey items, section
 * headers and a "no activities" placeholder, chosen per row from the object's "type" field.
 * getView inflates or recycles a row, caches its child views in a holder stored as the row's tag,
 * and then binds the current JSON fields, colors and icons. The survey's "survey_state" is applied
 * last, so the download, upload and pause visuals override the rest. Colors, fonts and style
 * strings come from the list model and the view controller. Each survey row's click listener sends
 * the tap back to the model as either a target string or the survey itself, and the update methods
 * change the list without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.drabevan.say.ui.items.SayUIProgressCircle;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SayUISurveyAdapter extends BaseAdapter {
	
	/**
	 * Values returned by getItemViewType; the normal types must stay between 0 and VIEW_TYPE_COUNT
	 * - 1 because the list keeps one recycle pool per type.
	 */
	private static final int VIEW_TYPE_SURVEY_ITEM = 0;
	private static final int VIEW_TYPE_PLACEHOLDER = 1;
	private static final int VIEW_TYPE_SECTION_HEADER = 2;
	/**
	 * Returned for a position with no item; -1 matches AdapterView.ITEM_VIEW_TYPE_IGNORE, so such
	 * rows are not put in a recycle pool.
	 */
	private static final int GET_ITEM_TYPE_ERROR = -1;
	private static final int VIEW_TYPE_COUNT = 3;

	private final Context context;
	/**
	 * The backing list; the constructor and updateSurveyList store the caller's reference, so
	 * edits made here and edits made by the caller reach the same list.
	 */
	private List<JSONObject> surveyList = Collections.emptyList();
	private final SayUISurveyListInterface surveyListModel;
	/**
	 * Pixel sizes converted once from 1 dp and 10 dp in the constructor and reused for every image
	 * container outline.
	 */
	private int borderWidth;
	private int cornerRadius;
	private SayUIViewController viewController;
	
	/**
	 * viewController must be non-null, since it is used straight away for the dp conversions.
	 */
	public SayUISurveyAdapter(Context context, List<JSONObject> surveyList, SayUISurveyListInterface surveyListModel, SayUIViewController viewController) {
		this.context = context;
		this.surveyList = surveyList;
		this.surveyListModel = surveyListModel;
		this.viewController = viewController;
		this.borderWidth = viewController.getDpInPx(context,1);
		this.cornerRadius = viewController.getDpInPx(context,10);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}
	/**
	 * Replaces a survey in place or appends it; contains and indexOf compare by equals, and
	 * removing then re-adding at the found index keeps the row's position, e.g. a match at index 2
	 * is reinserted at index 2. Neither this nor the other update methods notify the list.
	 */
	public void updateSurvey(JSONObject survey){
		if(surveyList.contains(survey)){
			int index = surveyList.indexOf(survey);
			surveyList.remove(survey);
			surveyList.add(index, survey);
		}
		else{
			surveyList.add(survey);
		}
	}
	/**
	 * Empties the previously held list in place before switching to the new one, so any other
	 * holder of the old list reference sees it cleared.
	 */
	public void updateSurveyList(List<JSONObject> surveys){
		surveyList.clear();
		surveyList=surveys;
	}
	/**
	 * Indexes at or past the end are ignored rather than appended; a negative index still reaches
	 * List.set, which throws.
	 */
	public void updateSurveyListIndex(int index, JSONObject survey){
		if(index >= surveyList.size()){
			return;
		}
		surveyList.set(index, survey);
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject surveyListItem = getItem(position);

		if (surveyListItem == null)
			return GET_ITEM_TYPE_ERROR;

		String itemType = surveyListItem.optString("type");

		if (itemType.equals("placeholder")){
			return VIEW_TYPE_PLACEHOLDER;
		}
		else if (itemType.equals("sectionheader")){
			return VIEW_TYPE_SECTION_HEADER;
		}
		else {
			return VIEW_TYPE_SURVEY_ITEM;
		}
	}


	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getCount() {
		return surveyList.size();
	}

	@Override
	public JSONObject getItem(int position) {
		if(surveyList.size() == 0){
			return null;
		}
		else if(surveyList.size() <= position){
			return null;
		}
		return surveyList.get(position);
	}

	public List<JSONObject> getSurveyList(){
		return surveyList;
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's "id" field and is 0 when that field is missing; callers
		// must pass a position below getCount, because getItem returns null otherwise.
		return getItem(position).optLong("id");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		SurveySectionViewHolder sectionViewHolder;
		View rowView = null;
		TextView name = null;
		TextView desc = null;
		ImageView status = null;
		ImageView image = null;
		ImageView progress = null;
		FrameLayout imageLayout = null;
		SurveyItemClickListener surveyItemClickListener = null;
		LinearLayout surveyMetaDataLayout = null;
		ImageView pointsImage = null;
		TextView pointsText = null;
		ImageView durationImage = null;
		TextView durationText = null;
		TextView sectionHeader = null;

		JSONObject listItem = getItem(position);

		// Rows with no item, or with the error type, hand back the recycled view unchanged, which
		// may be null.
		if(listItem == null) return convertView;

		int viewType = getItemViewType(position);

		if(viewType == GET_ITEM_TYPE_ERROR){
			return convertView;
		}

		// Inflate when there is nothing to recycle or the recycled view has no holder tag;
		// placeholders are always inflated fresh, since getPlaceholderView sets no tag and keeps
		// no holder.
		if (convertView == null || convertView.getTag() == null || viewType == VIEW_TYPE_PLACEHOLDER) {
			LayoutInflater inflater = LayoutInflater.from(context);

			switch (viewType) {
				case VIEW_TYPE_SURVEY_ITEM:
					// We are returning a survey item layout
					rowView = inflater.inflate(R.layout.say_ui_survey_item, parent, false);

					// Configure the text color
					name = (TextView) rowView.findViewById(R.id.surveyTitle);
					name.setTextColor(surveyListModel.getColorForIdentifier("C2"));

					desc = (TextView) rowView.findViewById(R.id.surveyDescription);
					desc.setTextColor(surveyListModel.getColorForIdentifier("C4"));

					viewController.setCustomFontForView(context, name);
					viewController.setCustomFontForView(context, desc);

					// Find all of the views we need for this item
					image = (ImageView) rowView.findViewById(R.id.surveyImageView);
					status = (ImageView) rowView.findViewById(R.id.surveyStatusView);
					progress = (ImageView) rowView.findViewById(R.id.surveyProgressView);
					// Each row gets its own SayUIProgressCircle; the downloading and uploading
					// branches later cast the drawable back to this type to set progress.
					progress.setImageDrawable(new SayUIProgressCircle(Color.WHITE, this.viewController.getDpInPx(context, 8)));
					imageLayout = (FrameLayout) rowView.findViewById(R.id.surveyImageContainer);

					surveyItemClickListener = new SurveyItemClickListener();
					// The listener is created once per inflated row and kept in the holder, so
					// rebinding only changes its survey and target fields.
					rowView.setOnClickListener(surveyItemClickListener);

					if(listItem.has("target")){
						surveyItemClickListener.target = listItem.optString("target");
					}

					surveyMetaDataLayout = (LinearLayout) rowView.findViewById(R.id.surveyMetaData);
					pointsImage = (ImageView) rowView.findViewById(R.id.surveyPointsImage);
					pointsImage.getDrawable().setColorFilter(surveyListModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);
					pointsText = (TextView) rowView.findViewById(R.id.surveyPoints);
					durationImage = (ImageView) rowView.findViewById(R.id.surveyDurationImage);
					durationImage.getDrawable().setColorFilter(surveyListModel.getColorForIdentifier("C3"), PorterDuff.Mode.MULTIPLY);
					durationText = (TextView) rowView.findViewById(R.id.surveyDuration);

					viewController.setCustomFontForView(context, pointsText);
					viewController.setCustomFontForView(context, durationText);

					viewHolder = new ViewHolder(name, desc, image, status, progress, imageLayout, surveyItemClickListener, pointsImage, pointsText, durationImage, durationText, surveyMetaDataLayout);
					// Storing the holder as the tag lets the recycle branch below read these views
					// back without calling findViewById.
					rowView.setTag(viewHolder);

					// Set the row background color
					rowView.setBackgroundColor(surveyListModel.getColorForIdentifier("C5"));

					break;

				case VIEW_TYPE_PLACEHOLDER:
					// We are returning the placeholder view
					rowView = getPlaceholderView(parent);

					break;

				case VIEW_TYPE_SECTION_HEADER:
					// We are returning the section list header view
					rowView = inflater.inflate(R.layout.say_ui_survey_section_header, parent, false);

					sectionHeader = (TextView) rowView.findViewById(R.id.survey_section_header_text);

					sectionHeader.setTextColor(surveyListModel.getColorForIdentifier("C1"));

					LinearLayout topDivider = (LinearLayout) rowView.findViewById(R.id.section_top_divider);
					LinearLayout bottomDivider = (LinearLayout) rowView.findViewById(R.id.section_bottom_divider);

					bottomDivider.setBackgroundColor(surveyListModel.getColorForIdentifier("C1"));
					topDivider.setBackgroundColor(surveyListModel.getColorForIdentifier("C1"));

					viewController.setCustomFontForView(context, sectionHeader);

					sectionViewHolder = new SurveySectionViewHolder(sectionHeader, topDivider, bottomDivider);

					rowView.setTag(sectionViewHolder);
					// Set the section header background color
					rowView.setBackgroundColor(surveyListModel.getColorForIdentifier("C11"));

					break;

				default:
					// Not reached, because the error type returns early and the three remaining
					// types each have a case.
					rowView = convertView;



			}

			} else {

				// The list passes back a recycled row of the same view type, and placeholders
				// never get here, so the tag can be cast to the holder that matches viewType.
				rowView = convertView;
				switch (viewType) {
					case VIEW_TYPE_SURVEY_ITEM:
						viewHolder = (ViewHolder) rowView.getTag();
						name = viewHolder.surveyTitle;
						desc = viewHolder.surveyDescription;
						image = viewHolder.surveyImageView;
						status = viewHolder.surveyStatusView;
						progress = viewHolder.surveyProgressView;
						imageLayout = viewHolder.surveyImageContainer;
						surveyItemClickListener = viewHolder.clickListener;
						surveyMetaDataLayout = viewHolder.surveyMetaDataView;
						pointsImage = viewHolder.surveyPointView;
						pointsText = viewHolder.surveyPoints;
						durationImage = viewHolder.surveyDurationView;
						durationText = viewHolder.surveyDuration;

						// Fonts are applied again on every rebind, as well as at inflation.
						viewController.setCustomFontForView(context, name);
						viewController.setCustomFontForView(context, desc);
						viewController.setCustomFontForView(context, pointsText);
						viewController.setCustomFontForView(context, durationText);

						break;

					case VIEW_TYPE_SECTION_HEADER:
						sectionViewHolder = (SurveySectionViewHolder)  rowView.getTag();
						sectionHeader = sectionViewHolder.sectionHeaderText;

						viewController.setCustomFontForView(context, sectionHeader);

						break;
			}
		}

		/*
		 * Take the current survey item and update this view.
		 */
		switch (viewType) {
			// Section headers show only the "text" field; the dividers keep the colors set at
			// inflation.
			case VIEW_TYPE_SECTION_HEADER : sectionHeader.setText(listItem.optString("text"));

		  	break;

			case VIEW_TYPE_SURVEY_ITEM :
				// Every field, including a cleared target, is rebound because a recycled row still
				// holds the previous survey's values.
				surveyItemClickListener.survey = listItem;
				if(listItem.has("target")){
					surveyItemClickListener.target = listItem.optString("target");
				}
				else{
					surveyItemClickListener.target = null;
				}
				pointsText.setText(listItem.optString("reward"));
				// A missing or empty "reward" hides the points icon, and "duration" controls the
				// duration icon in the same way.
				if(!listItem.optString("reward").equals("")){
					pointsImage.setVisibility(View.VISIBLE);
				}
				else{
					pointsImage.setVisibility(View.GONE);
				}
				durationText.setText(listItem.optString("duration"));
				if(!listItem.optString("duration").equals("")) {
					durationImage.setVisibility(View.VISIBLE);
				}
				else{
					durationImage.setVisibility(View.GONE);
				}
				// With neither icon shown, the metadata row is hidden and the title gets exactly
				// two lines in its place; otherwise the title is kept to one line above the
				// metadata. Example: reward "" and duration "" both give GONE, so the title
				// becomes two lines.
				if(durationImage.getVisibility() != View.VISIBLE && pointsImage.getVisibility() != View.VISIBLE) {
					surveyMetaDataLayout.setVisibility(View.GONE);
					name.setSingleLine(false);
					name.setMinLines(2);
					name.setMaxLines(2);
				}
				else{
					name.setSingleLine(true);
					surveyMetaDataLayout.setVisibility(View.VISIBLE);
				}

				name.setText(listItem.optString("name"));

				listItem.optString("description");
				desc.setText(listItem.optString("description"));

				// Clearing both drawables first stops a recycled row from showing the previous
				// survey's image or status icon when this survey sets none.
				image.setImageDrawable(null);
				status.setImageDrawable(null);

				status.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);

				int imageBackgroundColor = surveyListModel.getColorForIdentifier("C1");

				// If the image background color value exists within the survey json, use this value instead of the default.
				if(listItem.has("image_bkg_clr")){
					imageBackgroundColor = listItem.optInt("image_bkg_clr");
				}
				// Set the color of the background color (and the stroke color) thats behind
				// the survey image be the imageBackgroundColor value.
				viewController.setGradientColorsWithStroke(imageLayout,
						borderWidth,
						cornerRadius,
						imageBackgroundColor,
						imageBackgroundColor);

				// Color the image resources status and progress to match the surveys icon color.
				status.setColorFilter(surveyListModel.getColorForIdentifier("C5"), PorterDuff.Mode.MULTIPLY);
				progress.setColorFilter(surveyListModel.getColorForIdentifier("C5"), PorterDuff.Mode.MULTIPLY);


				// Get the current survey state. This indicates if the survey is currently
				// being uploaded or downloaded.
				String surveyState = listItem.optString("survey_state");

				// Get the image of the survey, either a loaded bitmap or a drawable resource id.
				Object imageAtPosition = listItem.opt("image");

				if(imageAtPosition != null) {
					if (imageAtPosition instanceof BitmapDrawable) {
						// Image has been loaded into a Drawable.

						// Check if the survey is currently uploading or downloading
						if(surveyState.equals("downloading")
								|| surveyState.equals("uploading")){

							// If survey is in a state of uploading of downloading then the image should
							// still be wrapped in a background and stroke.
							viewController.setGradientColorsWithStroke(imageLayout,
									borderWidth,
									cornerRadius,
									imageBackgroundColor,
									imageBackgroundColor);

						} else {
							// The survey is not in a state of uploading or downloading, so we
							// do not need to worry about the stroke of the background color, so
							// make the whole background transparent.
							imageLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
						}

						// Round the corners of the bitmap
						RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(),
								((BitmapDrawable) imageAtPosition).getBitmap());
						roundDrawable.setAlpha(255);
						// The bitmap's corner radius is three times the container's, e.g. a 30 px
						// container radius gives 90 px on the image.
						roundDrawable.setCornerRadius(cornerRadius * 3);

						// Set the icon as the image drawable for the survey
						image.setImageDrawable(roundDrawable);
						status.setVisibility(View.GONE);
						image.setVisibility(View.VISIBLE);

					} else {
						if (imageAtPosition instanceof Integer) {
							status.setVisibility(View.VISIBLE);
							// Set the status icon to be the drawable resource given as image.
							status.setImageDrawable(context.getResources().getDrawable((Integer) imageAtPosition));
						} else {
							// No usable image, show the default survey icon
							status.setVisibility(View.VISIBLE);
							status.setImageDrawable(context.getResources().getDrawable(R.drawable.survey));
						}
					}
				} else {
					// No image, show the default survey icon
					status.setVisibility(View.VISIBLE);
					status.setImageDrawable(context.getResources().getDrawable(R.drawable.survey));
				}

				// Items with a non-empty "lsrid" take their name from "label" and replace the
				// icons chosen above; a "pc_only" target shows the desktop-only icon and keeps the
				// target already set.
				String target = listItem.optString("target");
				if(!listItem.optString("lsrid").equals("")) {

					name.setText(listItem.optString("label"));
					if(target.equals("pc_only")){
						status.setVisibility(View.VISIBLE);
						status.setImageDrawable(context.getResources().getDrawable(R.drawable.desktoponly));
					}
					else {
						status.setVisibility(View.VISIBLE);
						// An lsrid beginning with "metaskope" puts the checklist image in the
						// image slot and hides the status icon.
						if (listItem.optString("lsrid").startsWith("metaskope")) {
							image.setImageDrawable(context.getResources().getDrawable(R.drawable.checklist));
							image.setVisibility(View.VISIBLE);
							status.setVisibility(View.GONE);
						} else {
							status.setImageDrawable(context.getResources().getDrawable(R.drawable.websurvey));
						}
						String lsrID = listItem.optString("lsrid");
						// The click target is rebuilt from "study_number" and the lsrid, so taps
						// on these rows go to invokeTarget rather than invokeSurvey.
						surveyItemClickListener.target = "__ct(__msg(__usermetric(web_survey_click,"+listItem.optString("study_number")+")),__lc_lsr_web_survey("+lsrID+"))";
					}
				}

				// Runs after the lsrid step, so "image_alpha" applies to whichever drawable ended
				// up in the image view; without that field the alpha is reset to fully opaque 255.
				if(image.getDrawable() != null){
					if(listItem.has("image_alpha")){
						image.getDrawable().setAlpha(listItem.optInt("image_alpha"));
					}
					else{
						image.getDrawable().setAlpha(255);
					}
				}

				// Only items whose "type_geo" is exactly "GEO" apply the same alpha rule to the
				// status icon.
				if(listItem.has("type_geo"))
				{
					String type_geo = listItem.optString("type_geo");

					if("GEO".equals(type_geo)){
						if(status.getDrawable() != null){
							if(listItem.has("image_alpha")){
								status.getDrawable().setAlpha(listItem.optInt("image_alpha"));
							}
							else{
								status.getDrawable().setAlpha(255);
							}
						}
					}
				}


				// Applied last so that its icons and visibility override everything above; a
				// missing state is an empty string, which hits the default case and leaves the row
				// as built.
				switch(surveyState){

					case "paused" :

						// Set the status icon to the paused icon
						status.setImageDrawable(context.getResources().getDrawable(R.drawable.paus));
						status.setVisibility(View.VISIBLE);

						// Dim the image if one is loaded
						Drawable d = image.getDrawable();
						// Pausing sets the image alpha to 127 of 255, about half, overriding any
						// "image_alpha" set above.
						if(d != null)
							d.setAlpha(127);

						break;

					case "downloading" :

						// Do not show the image or status icons
						image.setVisibility(View.GONE);
						status.setVisibility(View.GONE);

						// Show the progress spinner
						progress.setVisibility(View.VISIBLE);

						// Get the progress for this particular survey being downloaded
						String progressValue = listItem.optString("download_progress");

						// optString does not return null here, so the empty check is the one that
						// decides; a non-numeric value makes Float.parseFloat throw
						// NumberFormatException out of getView, and with no value the description
						// keeps the survey's own text.
						if(null != progressValue && !"".equals(progressValue)){
							float progressFloatValue = Float.parseFloat(progressValue);

							((SayUIProgressCircle)progress.getDrawable()).setProgress(progressFloatValue);

							desc.setText(surveyListModel
									.getStyleString("sayui-surveylist-downloading", "Downloading"));
						}


						break;

					case "uploading" :

						// Do not show the image or status icons
						image.setVisibility(View.GONE);
						status.setVisibility(View.GONE);

						// Show the progress spinner
						progress.setVisibility(View.VISIBLE);

						// Get the progress for this particular survey being uploaded
						String uploadProgressValue = listItem.optString("upload_progress");

						// A positive progress means uploading, otherwise the upload is still pending.
						if(null != uploadProgressValue && !"".equals(uploadProgressValue)){

							float progressFloatValue = Float.parseFloat(uploadProgressValue);
							((SayUIProgressCircle)progress.getDrawable()).setProgress(progressFloatValue);

							// A progress above zero shows the uploading text, while "0" or a
							// negative value shows the pending text, e.g. "0" gives "Upload
							// pending...".
							if(progressFloatValue > 0){
								desc.setText(surveyListModel
										.getStyleString("sayui-surveylist-uploading", "Uploading"));
							}
							else {
								desc.setText(surveyListModel.getStyleString("sayui-surveylist-upload-pending", "Upload pending..."));
							}
						}

						break;
						default:
			}

		}

		return rowView;
	}


	/**
	 * Builds a new placeholder row on each call; getView never recycles it because it carries no
	 * tag.
	 */
	private View getPlaceholderView(ViewGroup parent){
		LinearLayout placeholderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.say_ui_no_activities,parent,false);
		placeholderView.setBackgroundColor(surveyListModel.getColorForIdentifier("C5"));

		// The default message is used when the model has no "sayui-no-activities-txt" style string
		// and is split onto two lines with the platform line separator; whichever text is chosen
		// then goes through the reactor section's getCompiledText.
		String noActivitiesText = "No activities available" +System.getProperty("line.separator")+ "Pull down to refresh";

		String fmt = surveyListModel.getStyleString("sayui-no-activities-txt", noActivitiesText);
		String txt = surveyListModel.getReactorSection().getCompiledText(fmt).toString();

		TextView noActivitiesTextView = (TextView) placeholderView.findViewById(R.id.no_activity_text);
		noActivitiesTextView.setText(txt);
		noActivitiesTextView.setTextColor(surveyListModel.getColorForIdentifier("C2"));
		viewController.setCustomFontForView(context, noActivitiesTextView);

		ImageView noActivitiesArrow = (ImageView) placeholderView.findViewById(R.id.no_activity_arrow);
		noActivitiesArrow.getDrawable().setColorFilter(surveyListModel.getColorForIdentifier("C2"), PorterDuff.Mode.MULTIPLY);


		// Rows inside a list need AbsListView.LayoutParams; this one fills the list's width and
		// wraps its height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, // width
				AbsListView.LayoutParams.WRAP_CONTENT); // height
		placeholderView.setLayoutParams(params);
		LayerDrawable borderedBackground = (LayerDrawable) context.getResources().getDrawable(R.drawable.say_ui_top_border_shape);
		GradientDrawable backgroundTopShape = (GradientDrawable)borderedBackground.findDrawableByLayerId(R.id.top_border_shape);
		// mutate gives this GradientDrawable its own state before its fill and stroke are changed,
		// so the changes stay off the state shared with other drawables loaded from the same
		// resource.
		backgroundTopShape.mutate();
		backgroundTopShape.setColor(surveyListModel.getColorForIdentifier("C5"));
		// The stroke width here is 1 raw pixel, unlike borderWidth, which was converted from dp.
		backgroundTopShape.setStroke(1, surveyListModel.getColorForIdentifier("C6"));
		noActivitiesTextView.setBackground(borderedBackground);
		return placeholderView;
	}

	/**
	 * Caches a survey row's child views and its click listener; it is stored as the row's tag at
	 * inflation and read back when the row is recycled.
	 */
	private static class ViewHolder {
		final ImageView surveyImageView;
		final ImageView surveyStatusView;
		final TextView surveyTitle;
		final TextView surveyDescription;
		final ImageView surveyProgressView;
		FrameLayout surveyImageContainer;
		SurveyItemClickListener clickListener;
		final LinearLayout surveyMetaDataView;
		final ImageView surveyPointView;
		final TextView surveyPoints;
		final ImageView surveyDurationView;
		final TextView surveyDuration;
		ViewHolder(TextView name, TextView desc, ImageView image, ImageView status, ImageView progress, FrameLayout imageLayout, SurveyItemClickListener surveyItemClickListener, ImageView pointsImage, TextView pointsText, ImageView durationImage, TextView durationText, LinearLayout surveyMetaDataLayout) {
			this.surveyImageView = image;
			this.surveyStatusView = status;
			this.surveyTitle = name;
			this.surveyDescription = desc;
			this.surveyProgressView = progress;
			this.surveyImageContainer = imageLayout;
			this.clickListener = surveyItemClickListener;
			this.surveyMetaDataView = surveyMetaDataLayout;
			this.surveyPointView = pointsImage;
			this.surveyPoints = pointsText;
			this.surveyDurationView = durationImage;
			this.surveyDuration = durationText;
		}
	}
	/**
	 * Caches a section header row's views; in this adapter only the text view is read back on
	 * reuse.
	 */
	private static class SurveySectionViewHolder {
		final TextView sectionHeaderText;
		final LinearLayout sectionTopDivider;
		final LinearLayout sectionBottomDivider;

		SurveySectionViewHolder(TextView sectionHeader, LinearLayout topDivider, LinearLayout bottomDivider) {
			this.sectionHeaderText = sectionHeader;
			this.sectionTopDivider = topDivider;
			this.sectionBottomDivider = bottomDivider;
		}
	}

	/*
	 * Click listener for each survey item view
	 */
	private class SurveyItemClickListener implements View.OnClickListener {


		/**
		 * Both fields are set on each bind of the row; a non-empty target takes precedence over
		 * survey.
		 */
		public JSONObject survey;
		public String target;

		@Override
		public void onClick(View v) {
			// Invoke the target if there is one, otherwise open the survey itself
			if(null == target || "".equals(target))
			{
				surveyListModel.invokeSurvey(survey);
			} else {
				surveyListModel.invokeTarget(target);
			}
		}
	}

}
