package com.drabevan.say.ui;

import android.content.Context;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.contentmodels.SayUIBarcodeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIChoiceInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIFeedbackReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIForgotPasswordReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIImageInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIIncentivesReactorModel;
import com.drabevan.say.ui.contentmodels.SayUILandingPageModel;
import com.drabevan.say.ui.contentmodels.SayUILanguageReactorModel;
import com.drabevan.say.ui.contentmodels.SayUILoginReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultipleNumericReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultipleTextReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeBarcodeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIMultitypeInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUINotificationCenterReactorModel;
import com.drabevan.say.ui.contentmodels.SayUINotificationReactorModel;
import com.drabevan.say.ui.contentmodels.SayUINumericInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIProfileMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISetPasswordReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISettingsMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISliderMessageReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISurveyMenuReactorModel;
import com.drabevan.say.ui.contentmodels.SayUITermsAndConditionsReactorModel;
import com.drabevan.say.ui.contentmodels.SayUITextBoxReactorModel;
import com.drabevan.say.ui.contentmodels.SayUITextInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIVideoInputReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIVideoPlayerReactorModel;
import com.drabevan.say.ui.contentmodels.SayUIWebViewReactorModel;
import com.drabevan.say.ui.controllers.SayUIAboutViewController;
import com.drabevan.say.ui.controllers.SayUIBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUIChoiceInputViewController;
import com.drabevan.say.ui.controllers.SayUIFeedbackViewController;
import com.drabevan.say.ui.controllers.SayUIForgotPasswordViewController;
import com.drabevan.say.ui.controllers.SayUIImageInputViewController;
import com.drabevan.say.ui.controllers.SayUIIncentivesViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUILanguageViewController;
import com.drabevan.say.ui.controllers.SayUILoginViewController;
import com.drabevan.say.ui.controllers.SayUIMultipleTextViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeInputViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.controllers.SayUINotificationViewController;
import com.drabevan.say.ui.controllers.SayUIProfileMenuViewController;
import com.drabevan.say.ui.controllers.SayUISetPasswordViewController;
import com.drabevan.say.ui.controllers.SayUISettingsMenuViewController;
import com.drabevan.say.ui.controllers.SayUISliderMessageViewController;
import com.drabevan.say.ui.controllers.SayUISurveyMenuViewController;
import com.drabevan.say.ui.controllers.SayUITermsAndConditionsViewController;
import com.drabevan.say.ui.controllers.SayUITextBoxViewController;
import com.drabevan.say.ui.controllers.SayUITextInputViewController;
import com.drabevan.say.ui.controllers.SayUIVideoInputViewController;
import com.drabevan.say.ui.controllers.SayUIVideoPlayerViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.controllers.SayUIWebViewController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.BarcodeInput;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.ImageInput;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.TextBox;
import com.dorvovik.content.TextInput;
import com.dorvovik.content.VideoInput;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.ui.UIFactory;
import com.dorvovik.ui.UserInterface;

/**
 * The SayUI screens for the engine's content. Screens of the account flow and the home screen are
 * chosen by the object ids the engine and the models invoke ("login", "forgot_password",
 * "notification_center", ...), question screens by the content type while a survey runs in the
 * section; anything else is left to the next factory.
 */
public class SayUILibUIFactory implements UIFactory {

    public static final String LOGIN_ID = "login";
    public static final String FORGOT_PASSWORD_ID = "forgot_password";
    public static final String SET_PASSWORD_ID = "set_password";
    public static final String TERMS_AND_CONDITIONS_ID = "terms_and_conditions";
    public static final String LANGUAGE_ID = "language";
    public static final String NOTIFICATION_ID = "notification";
    public static final String NOTIFICATION_CENTER_ID = "notification_center";
    public static final String PROFILE_ID = "profile";
    public static final String SETTINGS_ID = "settings";
    public static final String INCENTIVES_ID = "incentives";
    public static final String ABOUT_ID = "about";

    /**
     * Property that holds the web page of a web view object.
     */
    private static final String PROPERTY_WEB_URL = "content-web-url";
    /**
     * Form property that names a question type by the name its answer carries.
     */
    private static final String PROPERTY_QUESTION_TYPE = "type";

    private enum Screen {
        LOGIN, FORGOT_PASSWORD, SET_PASSWORD, TERMS_AND_CONDITIONS, LANGUAGE, NOTIFICATION,
        NOTIFICATION_CENTER, PROFILE, SETTINGS, INCENTIVES, ABOUT, WEB_VIEW, LANDING_PAGE,
        CHOICE, MULTI_CHOICE, TEXT_INPUT, NUMERIC_INPUT, BARCODE_INPUT, IMAGE_INPUT, VIDEO_INPUT,
        VIDEO_PLAYER, SURVEY_MENU, TEXT_BOX, FEEDBACK, SLIDER, MULTIPLE_TEXT, MULTIPLE_NUMERIC,
        MULTITYPE, MULTITYPE_BARCODE
    }

    /**
     * The plugin's logo and top bar images; the factory is static towards the controllers that
     * rebuild their screens, so the plugin that registered it is kept here.
     */
    private static SayUILibPlugin sayUILibPlugin;

    public SayUILibUIFactory(SayUILibPlugin plugin) {
        sayUILibPlugin = plugin;
    }

    /**
     * Only decides whether SayUI shows the object; the views are built later on the UI thread,
     * when the engine asks the returned controller for its content view.
     */
    @Override
    public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
        SurveyController surveyController = getSurveyController(section);
        if (getScreen(object, section, surveyController) == null) {
            return null;
        }
        SayUIRe4ctorViewController viewController = new SayUIRe4ctorViewController(surveyController);
        viewController.contentObject = object;
        viewController.reactorSection = section;
        return viewController;
    }

    /**
     * The survey running in this section, which question screens answer to; null when none runs
     * there.
     */
    private static SurveyController getSurveyController(ReactorSection section) {
        LumiCompassLibPlugin plugin = (LumiCompassLibPlugin) section.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);
        if (plugin == null) {
            return null;
        }
        SurveyInstance surveyInstance = plugin.getSurveyHandler().getCurrentSurveyInstance();
        if (surveyInstance != null && surveyInstance.getSection() == section) {
            return surveyInstance;
        }
        return null;
    }

    private static Screen getScreen(ContentObject contentObject, ReactorSection reactorSection, SurveyController surveyController) {
        String objectId = contentObject.objectId;

        if (contentObject instanceof Form) {
            switch (objectId) {
                case LOGIN_ID:
                    return Screen.LOGIN;
                case FORGOT_PASSWORD_ID:
                    return Screen.FORGOT_PASSWORD;
                case SET_PASSWORD_ID:
                    return Screen.SET_PASSWORD;
                case TERMS_AND_CONDITIONS_ID:
                    return Screen.TERMS_AND_CONDITIONS;
                case LANGUAGE_ID:
                    return Screen.LANGUAGE;
                case NOTIFICATION_ID:
                    return Screen.NOTIFICATION;
            }
        }
        switch (objectId) {
            case NOTIFICATION_CENTER_ID:
                return Screen.NOTIFICATION_CENTER;
            case INCENTIVES_ID:
                return Screen.INCENTIVES;
        }
        if (contentObject instanceof Menu) {
            switch (objectId) {
                case PROFILE_ID:
                    return Screen.PROFILE;
                case SETTINGS_ID:
                    return Screen.SETTINGS;
            }
        }
        if (contentObject instanceof TextBox && objectId.equals(ABOUT_ID)) {
            return Screen.ABOUT;
        }
        if (contentObject.hasProperty(PROPERTY_WEB_URL)) {
            return Screen.WEB_VIEW;
        }

        if (surveyController == null) {
            // Outside a survey a menu is the home screen: the survey list with the menu's items
            // in its side menu.
            return contentObject instanceof Menu ? Screen.LANDING_PAGE : null;
        }
        return getQuestionScreen(contentObject, reactorSection);
    }

    private static Screen getQuestionScreen(ContentObject contentObject, ReactorSection reactorSection) {
        if (contentObject instanceof MultiChoiceInput) {
            return Screen.MULTI_CHOICE;
        } else if (contentObject instanceof ChoiceInput) {
            return Screen.CHOICE;
        } else if (contentObject instanceof TextInput) {
            return isNumericInput((TextInput) contentObject) ? Screen.NUMERIC_INPUT : Screen.TEXT_INPUT;
        } else if (contentObject instanceof BarcodeInput) {
            return Screen.BARCODE_INPUT;
        } else if (contentObject instanceof ImageInput) {
            return Screen.IMAGE_INPUT;
        } else if (contentObject instanceof VideoInput) {
            return Screen.VIDEO_INPUT;
        } else if (contentObject instanceof VideoPlayer) {
            return Screen.VIDEO_PLAYER;
        } else if (contentObject instanceof Menu) {
            return Screen.SURVEY_MENU;
        } else if (contentObject instanceof TextBox) {
            return Screen.TEXT_BOX;
        } else if (contentObject instanceof Form) {
            return getFormScreen((Form) contentObject, reactorSection);
        }
        return null;
    }

    /**
     * A number input (object type 7) carries no constraints; acceptNumbersOnly counts it by its type.
     */
    private static boolean isNumericInput(TextInput textInput) {
        return textInput.acceptNumbersOnly() || textInput.isDecimalField();
    }

    private static Screen getFormScreen(Form form, ReactorSection reactorSection) {
        if (form.hasProperty("multitype")) {
            return Screen.MULTITYPE;
        } else if (form.hasProperty("multitype_barcode")) {
            return Screen.MULTITYPE_BARCODE;
        }
        switch (form.getPropertyString(PROPERTY_QUESTION_TYPE, "")) {
            case "feedback":
                return Screen.FEEDBACK;
            case "slider":
                return Screen.SLIDER;
            case "multiple_text":
                return Screen.MULTIPLE_TEXT;
            case "multiple_numeric":
                return Screen.MULTIPLE_NUMERIC;
        }
        // A form around one numeric input is a numeric question.
        for (FormItem item : form.formItems) {
            ContentObject itemObject = reactorSection.getObject(item.getItemObjectId());
            if (itemObject instanceof TextInput && isNumericInput((TextInput) itemObject)) {
                return Screen.NUMERIC_INPUT;
            }
        }
        return null;
    }

    /**
     * Builds the model and the view controller of the SayUI screen for a content object; null
     * when SayUI does not show it. Models without a constructor get their fields set here.
     */
    public static SayUIViewController CreateSayUIViewController(ContentObject contentObject, ReactorSection reactorSection, Context context, SurveyController surveyController) {
        Screen screen = getScreen(contentObject, reactorSection, surveyController);
        if (screen == null) {
            return null;
        }

        switch (screen) {
            case LOGIN: {
                SayUILoginReactorModel model = new SayUILoginReactorModel();
                setModelFields(model, contentObject, reactorSection, surveyController);
                return new SayUILoginViewController(context, model, sayUILibPlugin.logoImage);
            }
            case FORGOT_PASSWORD: {
                SayUIForgotPasswordReactorModel model = new SayUIForgotPasswordReactorModel();
                setModelFields(model, contentObject, reactorSection, surveyController);
                return new SayUIForgotPasswordViewController(context, model, sayUILibPlugin.logoImage);
            }
            case SET_PASSWORD: {
                SayUISetPasswordReactorModel model = new SayUISetPasswordReactorModel();
                setModelFields(model, contentObject, reactorSection, surveyController);
                return new SayUISetPasswordViewController(context, model, sayUILibPlugin.logoImage, LumiCompassLibPlugin.getUserId());
            }
            case TERMS_AND_CONDITIONS:
                return new SayUITermsAndConditionsViewController(context, new SayUITermsAndConditionsReactorModel((Form) contentObject, reactorSection));
            case LANGUAGE: {
                SayUILanguageReactorModel model = new SayUILanguageReactorModel((Form) contentObject, reactorSection);
                model.contentObject = contentObject;
                return new SayUILanguageViewController(context, model);
            }
            case NOTIFICATION:
                return new SayUINotificationViewController(context, new SayUINotificationReactorModel((Form) contentObject, reactorSection));
            case NOTIFICATION_CENTER:
                return new SayUINotificationCenterViewController(context, new SayUINotificationCenterReactorModel(contentObject, reactorSection));
            case PROFILE:
                return new SayUIProfileMenuViewController(context, new SayUIProfileMenuReactorModel((Menu) contentObject, reactorSection));
            case SETTINGS:
                return new SayUISettingsMenuViewController(context, new SayUISettingsMenuReactorModel(reactorSection, (Menu) contentObject));
            case INCENTIVES:
                return new SayUIIncentivesViewController(context, new SayUIIncentivesReactorModel(contentObject, reactorSection));
            case ABOUT:
                return new SayUIAboutViewController(context, new SayUITextBoxReactorModel(contentObject, reactorSection), sayUILibPlugin.logoImage);
            case WEB_VIEW:
                return new SayUIWebViewController(context, new SayUIWebViewReactorModel(contentObject, reactorSection));
            case LANDING_PAGE: {
                Menu menu = (Menu) contentObject;
                return new SayUILandingPageViewController(context, new SayUILandingPageModel(reactorSection, menu),
                        new SayUIMenuReactorModel(reactorSection, menu), sayUILibPlugin.topBarImage);
            }
            case CHOICE:
                return new SayUIChoiceInputViewController(context, new SayUIChoiceInputReactorModel(contentObject, reactorSection, surveyController, false));
            case MULTI_CHOICE:
                return new SayUIChoiceInputViewController(context, new SayUIChoiceInputReactorModel(contentObject, reactorSection, surveyController, true));
            case TEXT_INPUT: {
                SayUITextInputReactorModel model = new SayUITextInputReactorModel();
                setModelFields(model, contentObject, reactorSection, surveyController);
                return new SayUITextInputViewController(context, model);
            }
            case NUMERIC_INPUT:
                return new SayUITextInputViewController(context, new SayUINumericInputReactorModel(contentObject, reactorSection, surveyController));
            case BARCODE_INPUT:
                return new SayUIBarcodeInputViewController(context, new SayUIBarcodeInputReactorModel(contentObject, reactorSection, surveyController));
            case IMAGE_INPUT:
                return new SayUIImageInputViewController(context, new SayUIImageInputReactorModel(contentObject, reactorSection, surveyController));
            case VIDEO_INPUT:
                return new SayUIVideoInputViewController(context, new SayUIVideoInputReactorModel(contentObject, reactorSection, surveyController));
            case VIDEO_PLAYER:
                return new SayUIVideoPlayerViewController(context, new SayUIVideoPlayerReactorModel(contentObject, reactorSection, surveyController));
            case SURVEY_MENU: {
                Menu menu = (Menu) contentObject;
                // A menu with a title shows it as the first row of its list.
                boolean addInlineTitle = !menu.getTitle().isEmpty();
                return new SayUISurveyMenuViewController(context, new SayUISurveyMenuReactorModel(contentObject, reactorSection, menu, surveyController, addInlineTitle));
            }
            case TEXT_BOX:
                return new SayUITextBoxViewController(context, new SayUITextBoxReactorModel(contentObject, reactorSection));
            case FEEDBACK:
                return new SayUIFeedbackViewController(context, new SayUIFeedbackReactorModel(contentObject, reactorSection, surveyController));
            case SLIDER:
                return new SayUISliderMessageViewController(context, new SayUISliderMessageReactorModel(contentObject, reactorSection, surveyController));
            case MULTIPLE_TEXT: {
                SayUIMultipleTextReactorModel model = new SayUIMultipleTextReactorModel();
                setModelFields(model, contentObject, reactorSection, surveyController);
                return new SayUIMultipleTextViewController(context, model);
            }
            case MULTIPLE_NUMERIC:
                return new SayUIMultipleTextViewController(context, new SayUIMultipleNumericReactorModel(contentObject, reactorSection, surveyController));
            case MULTITYPE:
                return new SayUIMultitypeInputViewController(context, new SayUIMultitypeInputReactorModel(contentObject, reactorSection, surveyController));
            case MULTITYPE_BARCODE:
                return new SayUIMultitypeBarcodeInputViewController(context, new SayUIMultitypeBarcodeInputReactorModel(contentObject, reactorSection, surveyController));
        }
        return null;
    }

    private static void setModelFields(SayUIReactorModel model, ContentObject contentObject, ReactorSection reactorSection, SurveyController surveyController) {
        model.contentObject = contentObject;
        model.reactorSection = reactorSection;
        model.srvController = surveyController;
    }
}
