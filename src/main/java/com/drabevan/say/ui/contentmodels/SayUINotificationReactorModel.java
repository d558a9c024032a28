/*
 * Turns a notification Form into the data the notification view shows. The constructor reads the
 * title, description and survey id from the form's "notification" property JSON. It also takes the
 * survey list controller from the registered LumiCompassLibPlugin. isSurveyAvailable and
 * invokeSurvey both look the survey up in that controller by the string form of the id.
 * invokeSurvey opens the survey through a reactor target, and asks first whether to continue or
 * restart when the survey is paused. openUrl sends mailto and tel links to the platform's send and
 * dial activities, and every other link to the reactor's link command.
 */
package com.drabevan.say.ui.contentmodels;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUINotificationInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;
import com.dorvovik.survey.SurveyListController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SayUINotificationReactorModel extends SayUIReactorModel implements SayUINotificationInterface, SayUIReactorInterface {
    private final String title;
    private final String body;
    private final Form form;
    private final SurveyListController surveyListController;
    private final Long surveyId;

    public SayUINotificationReactorModel(Form contentObject, ReactorSection reactorSection) {
        this.form = contentObject;
        this.reactorSection = reactorSection;
        this.contentObject = contentObject;

        // Both survey methods query this controller, so it is resolved once here rather than on
        // each call.
        LumiCompassLibPlugin lcPlugin = (LumiCompassLibPlugin) reactorSection.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);
        this.surveyListController = lcPlugin.getSurveyListController();

        JSONObject itemJson = contentObject.getPropertyJSON("notification", null);
        this.title = itemJson.optString("itemTitle");
        this.body = itemJson.optString("itemDescription");
        // Kept as a Long and later joined with an empty string to make the dictionary key, so id
        // 42 is looked up as "42".
        this.surveyId = itemJson.optLong("survey_id");
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public String getTitleText(Context context) {
        return title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public boolean isSurveyAvailable() {
        // Both parts must hold: the id is not -1 and the controller has a dictionary for it.
        // Short-circuiting skips the lookup when the id is -1.
        return (surveyId != -1 && surveyListController.getSurveyDictionary(surveyId + "") != null);
    }

    @Override
    public void invokeSurvey() {
        JSONObject surveyDictionary = surveyListController.getSurveyDictionary(surveyId + "");
        // A survey that is listed but not loaded goes to the survey_not_loaded target instead of
        // opening.
        if (!surveyListController.isSurveyLoaded(surveyDictionary)) {
            reactorSection.invokeTarget("survey_not_loaded");
            return;
        }

        // The open target uses the id read from the dictionary, not the notification's id. For
        // example, id 42 gives "__lc_open_survey(42)".
        long loadedSurveyId = surveyDictionary.optLong("id");
        final String target = "__lc_open_survey(" + loadedSurveyId + ")";

        String surveyState = surveyDictionary.optString("survey_state", "");
        // Only a paused state prompts, and the check ignores case. Any other state opens directly,
        // including a missing one, which defaults to empty.
        if (surveyState.equalsIgnoreCase("paused")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getRootActivity());

            List<CharSequence> items = new ArrayList<>();
            items.add(getStyleString("sayui-survey-startover-continue-txt", "Continue"));
            items.add(getStyleString("sayui-survey-startover-restart-txt", "Restart"));

            // Index i follows the order items were added above. 0 sends the plain open target. 1
            // sends the restart target built from the same loaded id.
            alertDialog.setItems(items.toArray(new CharSequence[0]), (dialogInterface, i) -> {
                if (i == 0) {
                    reactorSection.invokeTarget(target);
                } else if (i == 1) {
                    // restart, delete data
                    final String restartTarget = "__lc_is_anonymous(anonymous_data_clear_onfinish,__userstop(" + loadedSurveyId + "))";
                    reactorSection.invokeTarget(restartTarget);
                }
            });
            alertDialog.setTitle(getStyleString("sayui-survey-startover-txt", "Continue or restart?"));

            // Create and show the AlertDialog
            alertDialog.create().show();
        } else {
            reactorSection.invokeTarget(target);
        }
    }

    @Override
    public void openUrl(String url) {
        // The prefix checks are case-sensitive, so "MAILTO:..." falls through to the reactor link
        // branch.
        if (url.startsWith("mailto:")) {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(url));
            getRootActivity().startActivity(emailIntent);
        } else if (url.startsWith("tel:")) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse(url));
            getRootActivity().startActivity(callIntent);
        } else {
            // The URL is put into the command text as it stands, between the command name and its
            // fixed trailing arguments.
            String command = "__gotolink(" + url + ",1,,__back)";
            reactorSection.invokeTarget(command);
        }
    }
}
