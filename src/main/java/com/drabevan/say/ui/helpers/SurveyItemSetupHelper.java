/*
 * Fills one survey list entry from a JSON item and a list interface that supplies colors, styled
 * strings and compiled text. setupCommonParts runs its steps in a fixed order, and several steps
 * overwrite what an earlier one set in the same holder. Web panel items replace the title, status
 * icon and click target. A bitmap image hides the status icon. The survey state step runs last and
 * can show a progress circle, re-show the status icon or replace the description. Each step resets
 * its views before filling them, so nothing from an item bound earlier to the same holder carries
 * over.
 */
package com.drabevan.say.ui.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.drabevan.say.ui.items.SayUIProgressCircle;
import com.drabevan.say.ui.viewholders.SurveyViewHolder;

import org.json.JSONObject;

public class SurveyItemSetupHelper {
    /**
     * Keep this order. For example, an item with a non-empty "lsrid" first gets its type icon and
     * its own "target", and setupPanelSurvey then replaces both. A "paused" item whose image hid
     * the status icon gets it shown again with the pause icon.
     */
    public static void setupCommonParts(final SurveyViewHolder holder, JSONObject currentItem, SayUISurveyListInterface suisli, Context context) {
        // Setup click listener
        setupClickListener(holder, currentItem);

        // Setup rewards number.
        setupRewardsView(holder, currentItem, suisli);

        // Setup survey duration
        setupSurveyDurationView(holder, currentItem, suisli);

        // Setup survey card progress view.
        setupSurveyCardProgress(holder, suisli);

        // Setup survey status view
        setupSurveyStatusView(holder, currentItem, suisli, context);

        // Setup title view
        setupTitleView(holder, currentItem, suisli);

        // Setup description
        setupSurveyDescription(holder, currentItem, suisli);

        // Setup title, status icon and target, unique for web panel surveys.
        setupPanelSurvey(holder, currentItem, context);

        // Setup image, if no image is available, the image is cleared.
        setupSurveyImage(holder, currentItem, context);

        // Setup the rest of the view depending on the surveys state
        setSurveyStateForViews(holder, currentItem, suisli, context);
    }

    private static void setupSurveyCardProgress(SurveyViewHolder holder, SayUISurveyListInterface suisli) {
        // Hidden by default. Only the "downloading" and "uploading" states make it visible again.
        holder.getSurveyCardProgress().setVisibility(View.GONE);
        holder.getSurveyCardProgress().setColorFilter(suisli.getColorForIdentifier("C5"), android.graphics.PorterDuff.Mode.MULTIPLY);
    }
    /**
     * optString returns "" for a missing "survey_state", so items without a state, or with any
     * other value, fall through with no change.
     */
    private static void setSurveyStateForViews(SurveyViewHolder holder, JSONObject currentItem, SayUISurveyListInterface suisli, Context context) {
        switch (currentItem.optString("survey_state")) {
            case "downloading":
                holder.getSurveyCardProgress().setVisibility(View.VISIBLE);
                // The image may have been cleared by setupSurveyImage, hence the null check. Alpha
                // 127 of 255 shows the image at about half opacity while a transfer runs.
                if (holder.getSurveyCardImage().getDrawable() != null) {
                    holder.getSurveyCardImage().getDrawable().setAlpha(127);
                }

                // The description is replaced only when a progress value is present.
                // Float.parseFloat throws NumberFormatException on non-numeric text.
                String downloadProgress = currentItem.optString("download_progress");
                if (!"".equals(downloadProgress)) {
                    // The cast requires the progress view's drawable to be a SayUIProgressCircle.
                    float progress = Float.parseFloat(downloadProgress);
                    ((SayUIProgressCircle) holder.getSurveyCardProgress().getDrawable()).setProgress(progress);

                    holder.getSurveyDescription().setText(suisli.getStyleString("sayui-surveylist-downloading", "Downloading"));
                }
                break;
            case "uploading":
                holder.getSurveyCardProgress().setVisibility(View.VISIBLE);
                if (holder.getSurveyCardImage().getDrawable() != null) {
                    holder.getSurveyCardImage().getDrawable().setAlpha(127);
                }

                String uploadProgress = currentItem.optString("upload_progress");
                if (!"".equals(uploadProgress)) {
                    float progress = Float.parseFloat(uploadProgress);
                    ((SayUIProgressCircle) holder.getSurveyCardProgress().getDrawable()).setProgress(progress);

                    // Exactly zero counts as not started: "0" shows "Upload pending...", while
                    // "0.4" shows "Uploading".
                    if (progress > 0f) {
                        holder.getSurveyDescription().setText(suisli.getStyleString("sayui-surveylist-uploading", "Uploading"));
                    } else {
                        holder.getSurveyDescription().setText(suisli.getStyleString("sayui-surveylist-upload-pending", "Upload pending..."));
                    }
                }
                break;
            case "paused":
                // Sets the icon visible even if setupSurveyImage hid it for a bitmap.
                holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.pause));
                holder.getSurveyStatusView().setVisibility(View.VISIBLE);

                break;
        }
    }

    private static void setupSurveyImage(SurveyViewHolder holder, JSONObject currentItem, Context context) {
        // Cleared first so an item without an image does not keep the previous item's picture.
        holder.getSurveyCardImage().setImageDrawable(null);
        Object image = currentItem.opt("image");
        // Only a BitmapDrawable is used. Any other value, including null, leaves the image empty
        // and the status icon as it was.
        if (image != null && image instanceof BitmapDrawable) {
            RoundedBitmapDrawable roundedBitmapDrawable;
            roundedBitmapDrawable =
                    RoundedBitmapDrawableFactory.create(context.getResources(), ((BitmapDrawable) image).getBitmap());
            // The new drawable starts fully opaque. The state step may dim it to 127 afterwards.
            roundedBitmapDrawable.setAlpha(255);
            holder.getSurveyCardImage().setImageDrawable(roundedBitmapDrawable);

            // A shown image takes the place of the status icon.
            holder.getSurveyStatusView().setVisibility(View.GONE);
        }
    }

    private static void setupPanelSurvey(SurveyViewHolder holder, JSONObject currentItem, Context context) {
        // A non-empty "lsrid" marks a web panel item. Its "label" replaces the title set by
        // setupTitleView.
        if (!(currentItem.optString("lsrid").equals(""))) {

            holder.getSurveyTitle().setText(currentItem.optString("label"));

            // "pc_only" is checked before the "metaskope" prefix, so a pc_only item always gets
            // the desktop icon.
            if (currentItem.optString("target").equals("pc_only")) {
                holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.desktoponly));
            } else if (currentItem.optString("lsrid").startsWith("metaskope")) {
                holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.checklist));
            } else {
                holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.websurvey));
            }

            String lsrID = currentItem.optString("lsrid");
            String studyNr = currentItem.optString("study_number");
            // Replaces the target from setupClickListener. With study_number "12" and lsrid "abc"
            // it becomes
            // "__ct(__msg(__usermetric(web_survey_click,12)),__lc_lsr_web_survey(abc))".
            holder.getClickListener().setTarget("__ct(__msg(__usermetric(web_survey_click," + studyNr + ")),__lc_lsr_web_survey(" + lsrID + "))");
        }
    }

    private static void setupSurveyDescription(SurveyViewHolder holder, JSONObject currentItem, SayUISurveyListInterface suisli) {
        // The state step may overwrite this text for downloading or uploading items.
        holder.getSurveyDescription().setText(suisli.getCompiledText(currentItem.optString("description")));
        holder.getSurveyDescription().setTextColor(suisli.getColorForIdentifier("C4"));
    }

    private static void setupTitleView(SurveyViewHolder holder, JSONObject currentItem, SayUISurveyListInterface suisli) {
        // Folder items take their title from "foldername" and all others from "name".
        if (currentItem.optString("type").equals("folder")) {
            holder.getSurveyTitle().setText(suisli.getCompiledText(currentItem.optString("foldername")));
        } else {
            holder.getSurveyTitle().setText(suisli.getCompiledText(currentItem.optString("name")));
        }
    }

    private static void setupSurveyStatusView(final SurveyViewHolder holder, final JSONObject currentItem, SayUISurveyListInterface suisli, final Context context) {
        // Reset and made visible on every bind. Later steps may change the icon or hide the view.
        holder.getSurveyStatusView().setImageDrawable(null);
        holder.getSurveyStatusView().setColorFilter(suisli.getColorForIdentifier("C5"), android.graphics.PorterDuff.Mode.MULTIPLY);

        holder.getSurveyStatusView().setVisibility(View.VISIBLE);
        // "type" is tested first, so the "gps-triggered-survey" flag is looked at only for items
        // of other types.
        if (currentItem.optString("type").equals("folder")) {
            holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sharp_folder_24));
        } else if (currentItem.optString("type").equals("webitem")) {
            holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.sharp_web_white_24));
        } else if (currentItem.optString("type").equals("tileitem")) {
            holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.reward));
        } else if (currentItem.has("gps-triggered-survey") && currentItem.optBoolean("gps-triggered-survey")) {
            holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.survey));
        } else {
            holder.getSurveyStatusView().setImageDrawable(context.getResources().getDrawable(R.drawable.survey));
        }
    }

    private static void setupSurveyDurationView(SurveyViewHolder holder, JSONObject currentItem, SayUISurveyListInterface suisli) {
        // Setup survey duration
        String duration = currentItem.optString("duration");
        // The text is set even when empty. Only the icon view is shown or hidden.
        holder.getSurveyDuration().setText(duration);
        holder.getSurveyDurationView().getDrawable().setColorFilter(suisli.getColorForIdentifier("C3"), android.graphics.PorterDuff.Mode.MULTIPLY);
        if (!currentItem.optString("duration").equals("")) {
            holder.getSurveyDurationView().setVisibility(View.VISIBLE);
        } else {
            holder.getSurveyDurationView().setVisibility(View.GONE);
        }
    }

    private static void setupRewardsView(SurveyViewHolder holder, JSONObject currentItem, SayUISurveyListInterface suisli) {
        // Setup reward points
        String points = currentItem.optString("reward");
        // The points text is always set. An empty "reward" only hides the icon view.
        holder.getSurveyPoints().setText(points);
        holder.getSurveyPointView().getDrawable().setColorFilter(suisli.getColorForIdentifier("C3"), android.graphics.PorterDuff.Mode.MULTIPLY);
        if (!currentItem.optString("reward").equals("")) {
            holder.getSurveyPointView().setVisibility(View.VISIBLE);
        } else {
            holder.getSurveyPointView().setVisibility(View.GONE);
        }
    }

    private static void setupClickListener(SurveyViewHolder holder, JSONObject currentItem) {
        holder.getClickListener().setSurvey(currentItem);
        // Setting null when the key is absent clears a target left by the previous item.
        if (currentItem.has("target")) {
            holder.getClickListener().setTarget(currentItem.optString("target"));
        } else {
            holder.getClickListener().setTarget(null);
        }
    }
}
