package com.drabevan.say.ui.contentmodels;

import android.content.Intent;

import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.drabevan.say.ui.items.SayUIActionButton;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.util.HtmlHelper;

import org.json.JSONObject;

/**
 * Base of the SayUI models: it holds the content object, its section and, inside a survey, the
 * survey controller, and answers the theme and navigation questions of the view controllers.
 * The UI factory sets the public fields of models that have no constructor.
 */
public class SayUIReactorModel implements SayUIInterface {

    /**
     * Property holding the action buttons of a question as JSON:
     * {"label": "...", "buttons": [{"id": 1, "label": "..."}, ...]}.
     */
    private static final String PROPERTY_ACTION_BUTTONS = "action-buttons";
    /**
     * Property with the seconds after which the next button fades in (-1: hidden while a required
     * auto-advancing choice is unanswered, 0: shown at once).
     */
    private static final String PROPERTY_NEXT_BUTTON_OPTIONS = "next-button-options";
    /**
     * The section object that the survey's pause button opens; the options menu is the same one.
     */
    private static final String SURVEY_OPTIONS_MENU_TARGET = "compass_pause_msg_txt";

    public ContentObject contentObject;
    public ReactorSection reactorSection;
    public SurveyController srvController;

    public SayUIReactorModel() {
    }

    /**
     * The style class of the content object; the side menu's model has no content object and so
     * reads the section style.
     */
    private String getStyleClass() {
        if (contentObject instanceof DisplayableObject) {
            return ((DisplayableObject) contentObject).getStyle();
        }
        return null;
    }

    /**
     * The theme sets each colour as the style value "sayui-color-" plus the identifier, for
     * example "sayui-color-C5"; without one the SayUI default of that identifier is used, the same
     * palette the login screens fall back to.
     */
    @Override
    public int getColorForIdentifier(String identifier) {
        return reactorSection.getStyleColor("sayui-color-" + identifier, getStyleClass(), getDefaultColor(identifier));
    }

    private static int getDefaultColor(String identifier) {
        switch (identifier) {
            case "C1":
            case "C7":
                return 0xFF92D400; // green
            case "C12":
                return 0xFFFFC701; // yellow
            case "C4":
                return 0xFFED773D; // orange
            case "C2":
            case "C3":
            case "C8":
            case "C9":
                return 0xFF455051; // dark grey
            case "C5":
                return 0xFFFFFFFF; // white
            case "C6":
            case "C10":
            case "C11":
                return 0xFFDDE5ED; // light
            default:
                return 0;
        }
    }

    @Override
    public String getStyleString(String property, String defaultValue) {
        return reactorSection.getStyleString(property, getStyleClass(), defaultValue);
    }

    public boolean getStyleFlag(String property, boolean defaultValue) {
        return reactorSection.getStyleFlag(property, getStyleClass(), defaultValue);
    }

    public String getStyleValue(String property) {
        return reactorSection.getStyleValue(property, getStyleClass());
    }

    @Override
    public CharSequence getCompiledText(String text) {
        return reactorSection.getCompiledText(text);
    }

    @Override
    public CharSequence getHtmlText(String text) {
        String compiled = reactorSection.getCompiledText(HtmlHelper.removeAllHtmlExceptDefaults(text)).toString();
        return HtmlHelper.fromHtml(compiled, true);
    }

    @Override
    public String getTextForIdentifier(String identifier) {
        return SayUIThemeReactorModel.getTextFromId(identifier, contentObject, reactorSection);
    }

    @Override
    public Re4ctorActivity getRootActivity() {
        return reactorSection.getReactorController().getRootActivity();
    }

    @Override
    public Re4ctorApplication getCurrentApplication() {
        return Re4ctorApplication.currentApp;
    }

    @Override
    public ContentObject getContentObject() {
        return contentObject;
    }

    @Override
    public ReactorSection getReactorSection() {
        return reactorSection;
    }

    @Override
    public SurveyInstance getSurveyInstance() {
        if (srvController instanceof SurveyInstance) {
            return (SurveyInstance) srvController;
        }
        return null;
    }

    /**
     * Screens outside a survey never disable back; in a survey the survey decides.
     */
    @Override
    public boolean isBackButtonDisabled() {
        return srvController != null && srvController.isBackButtonDisabled();
    }

    @Override
    public boolean isAutoAdvance() {
        return srvController != null && srvController.isAutoAdvance();
    }

    @Override
    public int getNextButtonOptions() {
        return contentObject.getPropertyInt(PROPERTY_NEXT_BUTTON_OPTIONS, Integer.MIN_VALUE);
    }

    @Override
    public SayUIActionButton getActionButton() {
        JSONObject actionButtons = contentObject.getPropertyJSON(PROPERTY_ACTION_BUTTONS, null);
        if (actionButtons == null) {
            return null;
        }
        return new SayUIActionButton(actionButtons);
    }

    @Override
    public void openUrl(String url) {
        reactorSection.getReactorController().openURL(url);
    }

    /**
     * Only models that start activities of their own take results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void resetActivityToInitialRequestedOrientation() {
        getRootActivity().resetToInitialRequestedOrientation();
    }

    /**
     * The survey's options menu is the section's pause message, as behind the pause button.
     */
    public void openSurveyOptionsMenu() {
        if (!isOptionButtonDisabled()) {
            reactorSection.invokeTarget(SURVEY_OPTIONS_MENU_TARGET, reactorSection.getCurrentUI());
        }
    }

    public boolean isOptionButtonDisabled() {
        return false;
    }

    /**
     * The target of a form item, such as a link of the login form: the default command of the item
     * with that object id, or null when the form has no such item.
     */
    public String findTargetFromId(String objectId) {
        if (contentObject instanceof Form) {
            for (FormItem item : ((Form) contentObject).formItems) {
                if (item.objectId.equals(objectId)) {
                    return item.getDefaultCommandTarget();
                }
            }
        }
        return null;
    }

    /**
     * Whether a target, which may list several space-separated targets, holds the given one, with
     * or without parameters; "__answer(2) __next" holds "__answer". With checkComposites, targets
     * that name a composite target object of the section are searched too.
     */
    public boolean doesTargetContainTarget(String target, String containedTarget, boolean checkComposites) {
        for (String part : Script.splitWithQuotesAndParentheses(target, ' ')) {
            if (part.equals(containedTarget) || part.startsWith(containedTarget + "(")) {
                return true;
            }
            if (checkComposites) {
                ContentObject object = reactorSection.getObject(part);
                if (object instanceof CompositeTarget) {
                    for (String compositeTarget : ((CompositeTarget) object).getTargets()) {
                        if (doesTargetContainTarget(compositeTarget, containedTarget, true)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
}
