package com.dorvovik.survey;

import com.drabevan.lclib.reminders.LocalNotificationManager;
import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.SurveyFileStore;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.UserInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the survey the respondent has open: shows its questions one screen at a time, moves on and
 * back, finishes it (the answers are stored and uploaded) and carries out the survey macros that
 * the condition actions of SurveyInstance invoke (goto, gotoprevious, endsurvey, setvar, setans,
 * appendans, resetans, getmenustate, setmenustate, setallmenustates, setdeviceidshared).
 *
 * Only one question screen of the survey is on the screen stack at a time: a new question replaces
 * the one it follows.
 */
public class SurveyHandler {

    /**
     * Set while a CAPI survey (one an interviewer gives to many anonymous respondents) runs: it is
     * never left by backing out of its first question.
     */
    public boolean isAnonymousSurvey = false;

    private ReactorController reactorController;

    private SurveyUploadHandler surveyUploadHandler;

    private RespondentState respondentState = new RespondentState();

    private SurveyInstance currentSurveyInstance;

    /**
     * The screen of the question shown last, replaced by the next one.
     */
    private UserInterface questionUI;

    public SurveyHandler(ReactorController reactorController, SurveyUploadHandler surveyUploadHandler) {
        this.reactorController = reactorController;
        this.surveyUploadHandler = surveyUploadHandler;
    }

    public SurveyInstance getCurrentSurveyInstance() {
        return currentSurveyInstance;
    }

    public SurveyUploadHandler getSurveyUploadHandler() {
        return surveyUploadHandler;
    }

    public RespondentState getRespondentState() {
        return respondentState;
    }

    public boolean isSurveyCompleted(String surveyId) {
        return respondentState.isSurveyCompleted(surveyId);
    }

    /**
     * Opens a survey in a section: from its checkpoint when one is stored, else from its first
     * question. Starting schedules the survey's reminders, and GPS tracking when the survey asks
     * for it.
     */
    public void startSurvey(ReactorSection section, CompassSurveyObject surveyObject) {
        SurveyInstance instance = SurveyInstance.resume(surveyObject, section, this);
        if (instance != null) {
            instance.addSurveyTimeStamp(SurveyInstance.JSON_ARRAY_RESUMED_TIMESTAMPS);
        } else {
            instance = new SurveyInstance(surveyObject, section, this);
        }
        Console.println("Starting survey " + surveyObject.getSurveyId());
        currentSurveyInstance = instance;
        questionUI = null;
        isAnonymousSurvey = surveyObject.isCAPI();

        if (surveyObject.isStartGPS()) {
            reactorController.getLocationManager().requestUpdates();
        }
        LocalNotificationManager notificationManager = LocalNotificationManager.getInstance();
        for (SurveyReminder reminder : surveyObject.getSurveyReminders()) {
            if (!notificationManager.isLocalNotificationScheduled(reminder.getNotificationId(surveyObject.getSurveyId()))) {
                notificationManager.scheduleLocalNotification(
                        reminder.createLocalNotification(surveyObject.getSurveyId(), section.getId()));
            }
        }

        showQuestion(instance, instance.startSurvey(), section, "next");
    }

    /**
     * Shows a question, invoked from the screen on top of the section, and checkpoints the survey.
     * With no question, the survey is finished if its end was reached; otherwise an action has
     * already navigated elsewhere.
     */
    private boolean showQuestion(SurveyInstance instance, SurveyInstance.QuestionInstance question,
            ReactorSection section, String direction) {
        if (question == null) {
            if (instance.surveyFinished && instance == currentSurveyInstance) {
                finishSurvey(instance, section);
            }
            return false;
        }
        instance.setCurrentlyShowingQuestion(question);
        instance.evaluateAutoCondition(question.getSurveyItem(), direction);

        UserInterface previousUI = questionUI;
        section.invokeTarget(instance.getInvokeTarget(question.getSurveyItem()), section.getCurrentUI());
        questionUI = section.getCurrentUI();
        if (previousUI != null && previousUI != questionUI) {
            section.closeUI(previousUI);
        }
        instance.checkpoint();
        return true;
    }

    /**
     * Runs the active question's postconditions and shows the next question. False when an action
     * keeps the respondent where they are (for example an invoked error text) or the survey ended.
     */
    public boolean gotoNext(UserInterface ui, ReactorSection section) {
        SurveyInstance instance = currentSurveyInstance;
        String action = instance.evaluatePostConditions();
        if (action == null) {
            return false;
        }
        return showQuestion(instance, instance.gotoNext(), section, "next");
    }

    /**
     * Shows the previous question; before the first one the respondent leaves the survey, whose
     * checkpoint is then gone. popQuestionStack drops the question being left from the stack.
     */
    public void gotoPrevious(UserInterface ui, ReactorSection section, boolean popQuestionStack) {
        SurveyInstance instance = currentSurveyInstance;
        SurveyInstance.QuestionInstance question = instance.gotoPrevious(popQuestionStack);
        if (question != null) {
            showQuestion(instance, question, section, "previous");
        } else if (!instance.surveyRunning) {
            leaveSurvey(section);
        }
    }

    private void leaveSurvey(ReactorSection section) {
        currentSurveyInstance = null;
        isAnonymousSurvey = false;
        if (questionUI != null) {
            section.closeUI(questionUI);
            questionUI = null;
        }
    }

    /**
     * Stores the answers, records the entry, leaves the survey, starts the upload and invokes the
     * survey's end target.
     */
    private void finishSurvey(SurveyInstance instance, ReactorSection section) {
        CompassSurveyObject surveyObject = instance.getSurveyObject();
        Console.println("Survey " + surveyObject.getSurveyId() + " finished");
        instance.setEntryType("complete");
        AnswerPacket answers = instance.getSurveyAnswerPacket(true);
        SurveyFileStore.saveSurvey(answers, instance.surveyStartTime, surveyObject.getObjectId());
        surveyFinished(section, instance);
        leaveSurvey(section);
        surveyUploadHandler.uploadSavedSurveys(null, section, null, null, null, null);
        section.invokeTarget(surveyObject.getEndTarget());
    }

    /**
     * Records an entry whose answers were just stored: its time, the completion of a one-time
     * survey (whose reminders are then cancelled) and the run's global variables.
     */
    public void surveyFinished(ReactorSection section, SurveyInstance instance) {
        CompassSurveyObject surveyObject = instance.getSurveyObject();
        String surveyId = surveyObject.getSurveyId();
        respondentState.addEntry(surveyId, surveyObject.isOneTimeSurvey());
        try {
            // as the run ends after its last answer, whose postconditions' variables count
            Map<String, String> globals = instance.getExpressionEvaluator()
                    .afterLastAnswer(() -> instance.getVariablesWithPrefix(GlobalVariables.GLOBAL_PREFIX, true));
            for (Map.Entry<String, String> global : globals.entrySet()) {
                JSONObject value = null;
                if (global.getValue() != null && global.getValue().length() > 0) {
                    value = new JSONObject();
                    value.put("value", global.getValue());
                }
                respondentState.setGlobalVar(surveyId, global.getKey(), value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (surveyObject.isOneTimeSurvey()) {
            LocalNotificationManager.getInstance().cancelLocalNotifications(surveyId, section.getId());
        }
        reactorController.getHookManager().throwHook("compassSurveysUpdated", new HashMap<String, Object>());
    }

    /**
     * Drops the respondent's progress in a survey (__userstop): its checkpoint goes, and the survey
     * is left if it is the one running.
     */
    public void stopSurvey(ReactorSection section, String surveyId, CompassSurveyObject surveyObject) {
        if (currentSurveyInstance != null && currentSurveyInstance.getSurveyObject().getSurveyId().equals(surveyId)) {
            leaveSurvey(section);
        }
        if (surveyObject != null) {
            SurveyInstance.invalidateCheckpoint(surveyObject, section, this);
        } else {
            SurveyInstance.invalidateCheckpoint(surveyId, section, this);
        }
        reactorController.getHookManager().throwHook("compassSurveysUpdated", new HashMap<String, Object>());
    }

    /**
     * Sets an answer from its text form, as recorded answers are played back: "text", "numeric",
     * "choice", "multichoice" (selected ids, with or without JSON brackets), "date"
     * ("yyyy-MM-dd HH:mm:ss"), or a JSON array of {questionid, sectionid, value} for "multiple_text",
     * "multiple_numeric", "multitype" and "feedback". The answer goes to the active question, where
     * it overrides older answers with the same id.
     */
    public void setAnswer(String questionId, String sectionId, String value, String type, SurveyInstance instance) {
        AnswerPacket answer;
        try {
            if (type.equals("numeric")) {
                answer = new AnswerPacket(11, sectionId, questionId, Integer.parseInt(value.trim()));
            } else if (type.equals("choice")) {
                answer = new AnswerPacket(10, sectionId, questionId, Integer.parseInt(value.trim()));
            } else if (type.equals("multichoice")) {
                String[] ids = ReactorController.splitString(value.replace("[", "").replace("]", ""), ",");
                List<Integer> selected = new ArrayList<Integer>();
                for (String id : ids) {
                    if (id.trim().length() > 0) {
                        selected.add(Integer.valueOf(id.trim()));
                    }
                }
                int[] answerIds = new int[selected.size()];
                boolean[] answerSelects = new boolean[selected.size()];
                for (int i = 0; i < answerIds.length; i++) {
                    answerIds[i] = selected.get(i);
                    answerSelects[i] = true;
                }
                answer = new AnswerPacket(sectionId, questionId, answerIds, answerSelects);
            } else if (type.equals("date")) {
                answer = new AnswerPacket(sectionId, questionId, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value));
            } else if (type.equals("multiple_text") || type.equals("multiple_numeric")
                    || type.equals("multitype") || type.equals("feedback")) {
                JSONArray parts = new JSONArray(value);
                ReactorPacket[] subPackets = new ReactorPacket[parts.length() + 1];
                subPackets[0] = new AnswerPacket(sectionId, "type", type);
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject part = parts.getJSONObject(i);
                    subPackets[i + 1] = new AnswerPacket(part.optString("sectionid", sectionId),
                            part.getString("questionid"), part.optString("value"));
                }
                answer = new AnswerPacket(sectionId, questionId, subPackets);
            } else {
                answer = new AnswerPacket(sectionId, questionId, value);
            }
        } catch (JSONException | ParseException | NumberFormatException e) {
            Console.println("Could not set answer " + questionId + " of type " + type + " to " + value, e);
            return;
        }
        instance.setActiveQuestionSubAnswer(answer);
    }

    /**
     * The answer id, answer type and current answer that setans, appendans and resetans work on.
     */
    private String getAnswerIdForItem(SurveyInstance instance, String itemId) {
        SurveyInstance.QuestionInstance question = instance.getLastQuestionInstance(itemId);
        if (question != null) {
            return question.getMainAnswerId();
        }
        return instance.getActiveLoopState().getPrefixedAnswerId(itemId);
    }

    private String getAnswerType(SurveyInstance instance, String itemId) {
        ContentObject target = instance.getSection().getObject(instance.getInvokeTarget(itemId));
        if (target instanceof MultiChoiceInput) {
            return "multichoice";
        }
        if (target instanceof ChoiceInput) {
            return "choice";
        }
        return "text";
    }

    /**
     * The value of the flag that SurveyInstance adds as the last argument of a second argument
     * list, e.g. the 1 of "__getmenustate(m,i)(m,i,1)".
     */
    private static boolean isPreconditionFlagSet(String target) {
        String lastGroup = target.substring(target.lastIndexOf('(') + 1, target.lastIndexOf(')'));
        return lastGroup.substring(lastGroup.lastIndexOf(',') + 1).trim().equals("1");
    }

    /**
     * Carries out the survey macros while a survey runs in the section; true when the target was
     * one of them.
     */
    public boolean invokeTarget(ReactorSection section, UserInterface ui, String target) {
        SurveyInstance instance = currentSurveyInstance;
        if (instance == null || instance.getSection() != section) {
            return false;
        }
        SurveyExpressionEvaluator evaluator = instance.getExpressionEvaluator();

        if (Script.isMacro(target, "goto")) {
            String reference = evaluator.resolveFunctionString(Script.getFirstParameter(target), false);
            showQuestion(instance, instance.gotoItem(instance.getItemByReference(reference)), section, "next");
            return true;
        }
        if (Script.isMacro(target, "gotoprevious")) {
            gotoPrevious(ui, section, isPreconditionFlagSet(target));
            return true;
        }
        if (Script.isMacro(target, "endsurvey")) {
            instance.surveyFinished = true;
            instance.surveyRunning = false;
            instance.invalidateCheckpoint();
            finishSurvey(instance, section);
            return true;
        }
        if (Script.isMacro(target, "setvar")) {
            String value = Script.unquoteString(evaluator.expressionResolver.resolveValue(Script.getSecondParameter(target)));
            instance.setVariable(Script.getFirstParameter(target).trim(), value, "1".equals(Script.getThirdParameter(target)));
            return true;
        }
        if (Script.isMacro(target, "setans") || Script.isMacro(target, "appendans") || Script.isMacro(target, "resetans")) {
            String itemId = instance.resolveItemReference(Script.getFirstParameter(target).trim());
            String answerId = getAnswerIdForItem(instance, itemId);
            String answerSection = instance.getSurveyObject().getAnswerSectionId();
            if (Script.isMacro(target, "resetans")) {
                setAnswer(answerId, answerSection, SurveyInstance.ANSWER_PACKET_RESET_VALUE, "text", instance);
                return true;
            }
            String type = getAnswerType(instance, itemId);
            String value = evaluator.resolveVariable(Script.getSecondParameter(target));
            AnswerPacket current = instance.getAnswer(answerId);
            if (Script.isMacro(target, "appendans") && current != null) {
                String currentValue = current.asString();
                if (type.equals("multichoice") && currentValue.length() > 0) {
                    value = currentValue + "," + value;
                } else if (!type.equals("multichoice")) {
                    value = currentValue + value;
                }
            }
            setAnswer(answerId, answerSection, value, type, instance);
            return true;
        }
        if (Script.isMacro(target, "getmenustate")) {
            String state = instance.getMenuStateFromAnswer(Script.getFirstParameter(target), Script.getSecondParameter(target), false);
            instance.setVariable("menustate", state == null ? "" : state, !isPreconditionFlagSet(target));
            return true;
        }
        if (Script.isMacro(target, "setmenustate")) {
            instance.setMenuState(Script.getFirstParameter(target), Script.getSecondParameter(target),
                    Script.getThirdParameter(target), false);
            return true;
        }
        if (Script.isMacro(target, "setallmenustates")) {
            instance.setAllMenuStates(Script.getFirstParameter(target), Script.getSecondParameter(target), false);
            return true;
        }
        if (Script.isMacro(target, "setdeviceidshared")) {
            GlobalVariables globalVariables = (GlobalVariables) reactorController.getRegisteredPlugin(GlobalVariables.class);
            String deviceId = CompassUniqueIDHandler.getSharedUniqueID(reactorController.getRootActivity());
            try {
                globalVariables.setGlobalVar(Script.getFirstParameter(target).trim(), deviceId, instance, !isPreconditionFlagSet(target));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Resolves "$function(...)" and "$variable" in texts of the running survey's section through
     * the survey's expressions and variables; null for other sections and unknown variables.
     */
    public String getTextVariable(String variable, ReactorSection section) {
        SurveyInstance instance = currentSurveyInstance;
        if (instance == null || instance.getSection() != section) {
            return null;
        }
        String name = variable.substring(1);
        if (name.indexOf('(') != -1) {
            return instance.getExpressionEvaluator().resolveFunctionString(name, false);
        }
        return instance.getVariable(name, null);
    }

    /**
     * Forgets the respondent's survey data when the application is reset or the user logs out.
     */
    public void clear() {
        currentSurveyInstance = null;
        questionUI = null;
        respondentState.clear();
        SurveyInstance.clearCheckpoints();
    }
}
