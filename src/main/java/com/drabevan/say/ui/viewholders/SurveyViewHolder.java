/*
 * Holds one survey tile of a survey list and the listener that acts when the tile is tapped. The
 * constructor looks up every view once, sets a white progress-circle drawable and applies the
 * controller's custom font to the four text views. The getters then expose these views for
 * binding. The inner listener keeps the tile's survey JSON. On a click it turns that JSON into a
 * target string for the model, or falls back to opening the survey itself.
 */
package com.drabevan.say.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.helpers.WebItemHelper;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.drabevan.say.ui.items.SayUIProgressCircle;

import org.json.JSONObject;

public class SurveyViewHolder extends RecyclerView.ViewHolder{

    //View holder for images
    private final MaterialCardView surveyCard;
    /**
     * Two container variants exist, a frame and a one-column linear layout. Both are exposed, and
     * this class does not choose between them.
     */
    private final FrameLayout surveyCardItem;
    private final LinearLayout linearSurveyCardItem;
    private final FrameLayout surveyCardIconHolder;
    private final ImageView surveyCardImage;
    private final ImageView surveyCardProgress;

    //Holder for survey title
    private final TextView surveyTitle;

    //Holder for survey description

    private final TextView surveyDescription;

    //Ui elements for survey status

    private final ImageView surveyStatusView;
    private final ImageView surveyHighlightView;

    private final LinearLayout surveyMetaDataView;
    private final ImageView surveyPointView;
    private final TextView surveyPoints;
    private final ImageView surveyDurationView;
    private final TextView surveyDuration;


    //Click listener
    private final SurveyItemClickListener clickListener;

    /**
     * Kept for the click listener, which reads the reactor section through it and invokes targets
     * or surveys on it.
     */
    private final SayUISurveyListInterface landingPageModel;

    public SurveyViewHolder(View itemView, SayUIViewController sayUIViewController,SayUISurveyListInterface landingPageModel, Context context) {
        super(itemView);

        // One listener per holder, reused across binds. It is not attached to any view here, so it
        // takes effect only after it is fetched through getClickListener and set on a view.
        clickListener = new SurveyItemClickListener();

        this.landingPageModel = landingPageModel;
        this.surveyCard = itemView.findViewById(R.id.survey_card);

        this.surveyCardItem = itemView.findViewById(R.id.say_ui_survey_item_container);
        this.linearSurveyCardItem = itemView.findViewById(R.id.say_ui_survey_item_one_column_container);

        this.surveyCardIconHolder = itemView.findViewById(R.id.survey_card_icon_holder);
        this.surveyCardImage = itemView.findViewById(R.id.survey_card_image);
        this.surveyCardProgress = itemView.findViewById(R.id.survey_card_progress);
        // The progress drawable gets opaque white and a size of 6 dp converted to pixels for this
        // context.
        this.surveyCardProgress.setImageDrawable(new SayUIProgressCircle(0xFFFFFFFF, sayUIViewController.getDpInPx(context, 6)));

        this.surveyTitle =  itemView.findViewById(R.id.surveyTitle);
        this.surveyDescription = itemView.findViewById(R.id.surveyDescription);

        //set the props to textViews
        sayUIViewController.setCustomFontForView(context,surveyTitle);
        sayUIViewController.setCustomFontForView(context,surveyDescription);

        this.surveyStatusView = itemView.findViewById(R.id.surveyStatusView);
        this.surveyHighlightView = itemView.findViewById(R.id.surveyHighlightIcon);

        this.surveyMetaDataView = itemView.findViewById(R.id.surveyMetaData);

        //initialize survey meta data
        this.surveyPointView= itemView.findViewById(R.id.surveyPointsImage);
        this.surveyPoints = itemView.findViewById(R.id.surveyPoints);

        this.surveyDurationView = itemView.findViewById(R.id.surveyDurationImage);
        this.surveyDuration = itemView.findViewById(R.id.surveyDuration);

        //set the fonts of the meta data text views
        sayUIViewController.setCustomFontForView(context,surveyPoints);
        sayUIViewController.setCustomFontForView(context,surveyDuration);
    }

    public MaterialCardView getSurveyCard() {
        return surveyCard;
    }

    public FrameLayout getSurveyCardItem() {
        return surveyCardItem;
    }

    public LinearLayout getLinearSurveyCardItem() {
        return linearSurveyCardItem;
    }

    public FrameLayout getSurveyCardIconHolder() {
        return surveyCardIconHolder;
    }

    public ImageView getSurveyCardImage() {
        return surveyCardImage;
    }

    public ImageView getSurveyCardProgress() {
        return surveyCardProgress;
    }

    public ImageView getSurveyStatusView() {
        return surveyStatusView;
    }

    public ImageView getSurveyHighlightView() {
        return surveyHighlightView;
    }

    public TextView getSurveyTitle() {
        return surveyTitle;
    }

    public TextView getSurveyDescription() {
        return surveyDescription;
    }

    public LinearLayout getSurveyMetaDataView() {
        return surveyMetaDataView;
    }

    public ImageView getSurveyPointView() {
        return surveyPointView;
    }

    public TextView getSurveyPoints() {
        return surveyPoints;
    }

    public ImageView getSurveyDurationView() {
        return surveyDurationView;
    }

    public TextView getSurveyDuration() {
        return surveyDuration;
    }

    public SurveyItemClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Non-static, so it can reach the holder's landingPageModel. setSurvey must be called before
     * any click, because onClick reads the survey directly.
     */
    public class SurveyItemClickListener implements View.OnClickListener{
        private JSONObject survey;
        private String target;

        public SurveyItemClickListener(){
            //Do nothing
        }

        @Override
        public void onClick(View view) {
            // The checks run in order, so a web item URL wins over the type field. A folder with
            // id 12 becomes "__openfolder(12)", and a tile item uses its item_target text as is.
            if(survey.has("web_item_url")){
                //Get the web item target
                target = WebItemHelper.getWebItemTarget(landingPageModel.getReactorSection(),survey);
            }else if(survey.optString("type").equals("folder")){
                //Open a folder
                target = getFolderTarget();
            }else if(survey.optString("type").equals("tileitem")){
                //Invoke a target
                target = getTileItemTarget();
            }
            // A null or empty target, including a tile item without item_target, opens the survey
            // itself instead.
            if(target != null && !"".equals(target)){
                landingPageModel.invokeTarget(target);
            }else{
                landingPageModel.invokeSurvey(survey);
            }
        }

        /**
         * optInt yields 0 when folderid is missing or cannot be read as a number, which gives
         * "__openfolder(0)".
         */
        private String getFolderTarget(){
            return "__openfolder(" + survey.optInt("folderid")+ ")";
        }

        private String getTileItemTarget(){
            return survey.optString("item_target");
        }

        public JSONObject getSurvey() {
            return survey;
        }

        public void setSurvey(JSONObject survey) {
            this.survey = survey;
        }

        /**
         * Holds the value from the latest click, or whatever setTarget stored.
         */
        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }
    }
}
