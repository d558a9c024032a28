/*
 * Runs one pass through a compass survey: gotoItem walks the tree of folders and questions,
 * handling item conditions, loops and random order, and pushes a QuestionInstance onto
 * questionStack for each shown question, while activeQuestionStackIndex marks the one on screen so
 * gotoNext and gotoPrevious can replay the stack. Condition actions may be overridden by hooks,
 * answered here, or forwarded to the UI as "__" targets. Answers and variables are searched from
 * the active stack position downward, then in the survey property answers. Checkpoints write the
 * whole instance to a versioned file named from survey and respondent ids, which resume reads
 * back.
 */
package com.dorvovik.survey;

import android.net.Uri;
import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.evbevia.reactor.clientloglib.ClientLog;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorLocationManager;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.Storable;
import com.dorvovik.SurveyFileStore;
import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DateInput;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.GridQuestion;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.MediaAnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.plugin.SectionListener;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.MenuViewController;
import com.dorvovik.ui.controller.MultiLineTextInputController;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the runtime functionality of a single running instance
 * of a CompassSurvey object.
 * 
 */
public class SurveyInstance implements Storable, SurveyController {
    /**
     * Shared by every instance in the process, so setting it changes whose checkpoint file
     * makeFilename, resume and invalidateCheckpoint address. getSurveyAnswerPacket fills it from
     * LumiCompassLibPlugin.getUserId while it is still null, and checkCompatibility rejects a
     * checkpoint stored under another id.
     */
    private static String respondentId;

    /**
     * Element names looked up with getSubElements on each item's XML; evaluateConditions also
     * compares an element's name with these to tell a precondition from a postcondition, which
     * decides the default action and which resume index applies.
     */
    public static final String XML_ELEMENT_PRECONDITION = "precondition";

    public static final String XML_ELEMENT_POSTCONDITION = "postcondition";

    public static final String XML_ELEMENT_AUTOCONDITION = "autocondition";

    /**
     * Returned by an action to mean "go on with the next action or condition"; evaluateConditions
     * stops only at a result that is not this value.
     */
    public static final String CONDITION_ACTION_CONTINUE = "continue";

    public static final String CONDITION_ACTION_SHOW = "show";

    /**
     * runConditionAction matches actions with startsWith, so the checks for gotoprevious, gotolink
     * and gotonext must stay ahead of the plain goto check, and invoke_and_continue ahead of
     * invoke, or the longer words would be taken by the shorter prefix.
     */
    public static final String CONDITION_ACTION_GOTONEXT = "gotonext";

    public static final String CONDITION_ACTION_GOTOPREVIOUS = "gotoprevious";

    public static final String CONDITION_ACTION_SKIP = "skip";

    public static final String CONDITION_ACTION_GOTO = "goto";

    public static final String CONDITION_ACTION_GOTO_LINK = "gotolink";

    public static final String CONDITION_ACTION_ENDSURVEY = "endsurvey";

    public static final String CONDITION_ACTION_SETVAR = "setvar";

    public static final String CONDITION_ACTION_PLAYANSWERS = "playanswers";

    public static final String CONDITION_ACTION_RECORDANSWERS = "recordanswers";

    public static final String CONDITION_ACTION_DELETEANSWERS = "deleteanswers";

    public static final String CONDITION_ACTION_APPENDANS = "appendans";

    public static final String CONDITION_ACTION_SETANS = "setans";

    public static final String CONDITION_ACTION_RESETANS = "resetans";

    /**
     * A hook that sets this word as its return value makes evaluateConditions or
     * runConditionAction return null instead of an action, which gotoItem takes as "stop here,
     * navigation is handled elsewhere".
     */
    public static final String CONDITION_ACTION_NULL = "null";

    public static final String CONDITION_ACTION_INVOKE = "invoke";

    public static final String CONDITION_ACTION_INVOKE_AND_CONTINUE = "invoke_and_continue";

    public static final String CONDITION_ACTION_HARD_DISPLAY = "harddisplay";

    public static final String CONDITION_ACTION_BARCODE_INFO = "barcode_info";

    public static final String CONDITION_ACTION_SET_DEVICE_ID_SHARED = "setdeviceidshared";

    public static final String CONDITION_ACTION_EXTRACT_BARCODE = "extractbarcode";

    public static final String CONDITION_ACTION_EXTRACT_GS1_ID = "extractgs1id";

    public static final String CONDITION_ACTION_GET_MENUSTATE = "getmenustate";

    public static final String CONDITION_ACTION_SET_MENUSTATE = "setmenustate";

    public static final String CONDITION_ACTION_SET_ALL_MENUSTATES = "setallmenustates";

    public static final String CONDITION_ACTION_ASSIGN_TO_GROUP = "assigntogroup";

    public static final String CONDITION_ACTION_GOTO_PREVIOUS_MENU = "gotopreviousmenu";

    public static final String CONDITION_ACTION_REMOVE_FROM_GROUP = "removefromgroup";

    /**
     * Compared with a folder's getOrder(); gotoItem shuffles such folders with randomizeItemOrder
     * on entry and at every new loop iteration.
     */
    public static final String ORDER_RANDOMIZED = "randomized";

    /**
     * An answer whose inputAnswer is exactly this text counts as not answered: getAnswer and
     * getAnswerIgnoringLoop return null as soon as they meet it, which also hides any older answer
     * below it, and getSurveyAnswerPacket drops it from the upload.
     */
    public static final String ANSWER_PACKET_RESET_VALUE = "[__resetAnswer:1]";

    /**
     * Property answer id holding one JSON object with the paused and resumed arrays and the latest
     * checkpoint time, kept by addSurveyTimeStamp and resetSurveyPauseResumeTimeStamps.
     */
    public static final String PROPERTY_ANSWER_SURVEY_TIMESTAMPS = "ls_survey_timestamps";

    public static final String JSON_ARRAY_PAUSED_TIMESTAMPS = "paused_timestamps";

    public static final String JSON_ARRAY_RESUMED_TIMESTAMPS = "resumed_timestamps";

    public static final String JSON_OBJECT_LATEST_CHECKPOINT_TIMESTAMP = "checkpoint_timestamp";

    public static final String VAR_HAS_VIEWED_IMAGE = "var-has-viewed-image-";

    /**
     * Set by evaluateAutoCondition when the first auto condition is a goto;
     * removeAutoConditionBean hands it out once and clears it.
     */
    private AutoConditionBean autoConditionBean;

    private SurveyHandler surveyHandler;

    /**
     * The CompassSurveyObject that this SurveyInstance attributed too.
     */
    CompassSurveyObject surveyObject;

    /**
     * The ReactorSection that this SurveyInstance belongs to
     */
    public ReactorSection reactorSection;

    /**
     * All properties answers that was recorded during this run of the survey.
     */
    AnswerList surveyPropertyAnswers = new AnswerList();

    /**
     * Written to and read from the checkpoint; set when gotoItem reaches the end of the root
     * folder.
     */
    public boolean surveyFinished = false;

    /**
     * Not part of the checkpoint: resume sets it to true after loading, and the start, end and
     * going-back paths switch it.
     */
    public boolean surveyRunning = false;

    /**
     * Time the survey was started.
     */
    public long surveyStartTime = -1;

    /**
     * Duration of the survey
     */
    public int surveyDuration = -1;

    /**
     * A stack of all the questions that have been shown to the respondent.
     */
    public ArrayList<QuestionInstance> questionStack = new ArrayList<QuestionInstance>();

    /**
     * The current question in the question stack
     */
    private int activeQuestionStackIndex = -1;

    /**
     * Class resolving variables and other expressions used when running the
     * survey.
     */
    public SurveyExpressionEvaluator expressionEvaluator = new SurveyExpressionEvaluator(
            this);

    /**
     * Only gives fetchObject a place for the string slot of the checkpoint format; storeObject
     * writes an empty string there.
     */
    @Deprecated
    private String surveyState = "";

    /**
     * Computed once by checkpoint from the respondent and survey ids of that moment, so a later
     * setRespondentId does not move this instance's checkpoint file, while resume and
     * invalidateCheckpoint rebuild the name each time.
     */
    private String cachedFilename = null;

    /**
     * Stored in the checkpoint and reported as the EntryType answer; gotoItem switches it to
     * "complete" while saving a finished dynamic folder and then puts the old value back.
     */
    private String entryType = "";

    /**
     * Set from outside through the setter; the navigation code in this class does not change it.
     */
    private QuestionInstance currentlyShowingQuestion = null;

    /**
     * Resume positions for evaluateConditions; -1 means start from the first condition.
     * evaluateConditions reads each value once and resets the field, so a stored position affects
     * only the next evaluation.
     */
    public int preConditionIndex = -1;

    // To match a condition which contains multiple actions we need
    // an index to remember which action we were processing.
    // The multi-index works like the preConditionIndex.
    public int preConditionMultiIndex = -1;

    /**
     * Set by evaluateConditions when a postcondition gotolink fires at once, so that running the
     * postconditions again starts after that action instead of firing the link a second time.
     */
    public int postConditionIndex = -1;

    public int postConditionMultiIndex = -1;

    /**
     * When a caller sets this before gotoItem, gotoItem reuses the instance instead of pushing a
     * new one and handles it even if the index points past the folder's end or at a folder;
     * gotoItem clears it once used.
     */
    public QuestionInstance pausedQuestionInstance = null;

    /**
     * gotoItem stores here the folder, index and loop state of every question it is about to show,
     * so callers can later re-enter gotoItem at the same place.
     */
    public CompassSurveyItem pausedCurrentFolder = null;

    public int pausedItemIndex = -1;

    public LoopState pausedLoopState = null;

    /**
     * Written by storeCompatibility and checked by checkCompatibility; resume deletes a file with
     * another version. A change to the field order of storeObject or fetchObject needs a new
     * value, as this header is the only format check.
     */
    public static final int CHECKPOINT_FORMAT_VERSION = 2;
    
    /**
     * Every checkpoint file name starts with this; clearCheckpoints deletes all files with it and
     * listCheckpoints parses the survey id after it.
     */
    public static final String CHEKCPOINT_PREFIX = "cpoint-";
    
    private static final String TAG = "SurveyInstance";
    
    /**
     * Static directory for all checkpoint files; while it is null, checkpoint, resume,
     * invalidateCheckpoint, clearCheckpoints and listCheckpoints do nothing or return null or an
     * empty list.
     */
    private static File dataDirectory;

    /**
     * Creates a new SurveyInstance from a CompassSurveyObject.
     * 
     * @param obj
     *        CompassSurveyObject that this SurveyInstance should run
     * @param sec
     *        ReactorSection that this SurveyInstance belongs to
     */
    public SurveyInstance(CompassSurveyObject obj, ReactorSection sec, SurveyHandler surveyHandler) {
        // Include processing runs once per CompassSurveyObject: the flag is checked and set while
        // holding the object's lock, so two instances built at the same time for one survey do not
        // both expand the includes. A null survey object skips this step.
        setSurveyHandler(surveyHandler);
        surveyObject = obj;
        reactorSection = sec;
        if (surveyObject != null) {
            synchronized (surveyObject) {
                if (!surveyObject.includeProcessed) {
                    IncludeProcessor processor = new IncludeProcessor(this);
                    processor.recurseIncludes();
                }
                surveyObject.includeProcessed = true;
            }
        }
    }

    /**
     * Leaves reactorSection null and runs no include processing.
     */
    public SurveyInstance(CompassSurveyObject loadSurvey, SurveyHandler surveyHandler) {
    	surveyObject = loadSurvey;
		setSurveyHandler(surveyHandler);
	}

	/**
     * Sets the id of the respondent currently running this survey. The
     * respondent id is used to store and retrieve read survey information.
     * 
     * @param id
     *        The unique respondent id
     */
    public static void setRespondentId(String id) {
        // Static: changes the respondent for every SurveyInstance, including which checkpoint
        // files resume and invalidateCheckpoint use.
        SurveyInstance.respondentId = id;
    }

    /**
     * Gets the id of the current respondent.
     * 
     * @return The unique respondent id
     */
    public static String getRespondentId() {
        return SurveyInstance.respondentId;
    }

    /**
     * Gets the section of this SurveyInstance.
     */
    public ReactorSection getSection() {
        return reactorSection;
    }

    @Override
    public QuestionInstance getCurrentlyShowingQuestion() {
        return currentlyShowingQuestion;
    }

    public void setCurrentlyShowingQuestion(
            QuestionInstance currentlyShowingQuestion) {
        this.currentlyShowingQuestion = currentlyShowingQuestion;
    }

    /**
     * Gets all survey property answers that where answered during this run of
     * the survey.
     * 
     * @return The survey answers
     */
    public AnswerList getSurveyPropertyAnswers() {
        return surveyPropertyAnswers;
    }

    /**
     * Resets everything in this run of the survey.
     * 
     * @param sec
     *        ReactorSection whose checkpoint for this survey is invalidated.
     */
    public void resetSurvey(ReactorSection sec) {
        Console.println("Resetting survey " + surveyObject.getObjectId());
        // Clears the run state and the question stack but keeps surveyPropertyAnswers, entryType
        // and activeQuestionStackIndex; the checkpoint file is then loaded to release its media
        // answers and deleted.
        surveyStartTime = -1;
        surveyFinished = false;
        surveyRunning = false;
        questionStack.clear();
        SurveyInstance.invalidateCheckpoint(surveyObject, sec, surveyHandler);
    }

    /**
     * Gets the expression evaluator used by this survey.
     * 
     * @return SurveyExpressionEvaluator used by this survey
     */
    public SurveyExpressionEvaluator getExpressionEvaluator() {
        return expressionEvaluator;
    }

    public void setActiveQuestionStackIndex(int activeQuestionStackIndex) {
        this.activeQuestionStackIndex = activeQuestionStackIndex;
    }

    /**
     * Runs this survey, starting with the first question in the survey.
     * 
     * @return The first question in the survey
     */
    public QuestionInstance startSurvey() {
        // Returns null when the survey has no root or an empty root. A stack left from a resumed
        // checkpoint is not rebuilt: its last entry becomes active and is returned as is.
        if (!((surveyObject.surveyItemsRoot == null) || (surveyObject.surveyItemsRoot
                .getSubItemCount() == 0))) {
            surveyRunning = true;
            if (questionStack.size() == 0) {
                // Only a start with no recorded time sets it; later calls with an empty stack keep
                // the old time unless resetSurvey put it back to -1.
                if (surveyStartTime == -1)
                    surveyStartTime = System.currentTimeMillis();
                // -1 before gotoItem so nothing counts as answered until gotoItem pushes the first
                // question and makes it active.
                activeQuestionStackIndex = -1;

                return gotoItem(surveyObject.surveyItemsRoot, 0,
                        new LoopState());
            }
            activeQuestionStackIndex = (questionStack.size() - 1);
            return getActiveQuestion();
        }
        return null;
    }

    /**
     * Gets the question currently running in this survey.
     * 
     * @return Current QuestionInstance
     */
    public QuestionInstance getActiveQuestion() {
        // Null when nothing is active, for example before the first question or after gotoPrevious
        // stepped below the bottom of the stack.
        if ((activeQuestionStackIndex < 0)
                || (activeQuestionStackIndex >= questionStack.size())) {
            Console.println("getCurrentItem(): Question index out of range "
                    + activeQuestionStackIndex);
            return null;
        }

        return questionStack.get(activeQuestionStackIndex);
    }

    /**
     * Throws IndexOutOfBoundsException on an empty stack, as ArrayList.get does.
     */
    public QuestionInstance getFirstQuestion() {
        return questionStack.get(0);
    }
    
    /**
     * Gets the last appearance of a question.
     * 
     * @param itemId
     *        The survey item id of the question
     * @return The last QuestionInstance of the question or null if none exists.
     */
    public QuestionInstance getLastQuestionInstance(String itemId) {
        // Searches only from the active position down: entries above it belong to questions the
        // respondent went back from and are treated as not yet answered. Example: five entries
        // with active index 2 are searched at 2, 1 and 0.
        int searchPos = questionStack.size() - 1;
        if (activeQuestionStackIndex < searchPos)
            searchPos = activeQuestionStackIndex; // Ensure we already have
                                                  // answered the question.
        for (; searchPos >= 0; searchPos--) {
            if (questionStack.get(searchPos).itemId.equals(itemId)) {
                return questionStack.get(searchPos);
            }
        }
        return null;
    }

    /**
     * Switches to display the next question in the survey.
     * 
     * @return The next QuestionInstance to show
     */
    public QuestionInstance gotoNext() {
        // After going back, the stack still holds later questions; this steps forward through them
        // without re-evaluating conditions. Entries whose preconditions sent the walk on with
        // gotonext were never validated and are passed over by the recursive call.
        if (activeQuestionStackIndex < (questionStack.size() - 1)) {
            Console.println("Going to next question in stack");
            QuestionInstance qi = questionStack
                    .get(++activeQuestionStackIndex);
            if (!qi.isValidated()) {
                return gotoNext();
            }
            return qi;
        }

        // At the top of the stack: the tree walk continues after the active question, in its
        // parent folder and under its loop state. Example: a question at index 3 of its folder
        // restarts gotoItem at index 4.
        QuestionInstance currentqi = getActiveQuestion();

        int indexInParent;

        if ((currentqi == null) || (currentqi.getSurveyItem() == null))
            return null;

        indexInParent = currentqi.getSurveyItem().parentFolder
                .indexOf(currentqi.getSurveyItem()) + 1;

        return gotoItem(currentqi.getSurveyItem().parentFolder, indexInParent,
                getActiveLoopState());
    }

    /**
     * Finds the next question in the survey and pushes it onto the question
     * stack.
     * 
     * @param currentFolder
     *        The survey item representing the folder to start looking
     *        recursively for more questions.
     * @param pausedItemIndex
     *        The index of the item inside the current folder to start looking
     *        from.
     * @param loopState
     *        The loop state to start from.
     * @return The next QuestionInstance to show
     */
    public QuestionInstance gotoItem(CompassSurveyItem currentFolder,
            int pausedItemIndex, LoopState loopState) {
        // One loop drives the whole walk with three moving parts: currentFolder, pausedItemIndex
        // and forcedLoopState. Each turn either leaves a finished folder, enters a sub folder or
        // handles a question; it returns when a question is to be shown, the survey ends, or a
        // condition hands control elsewhere.
        Console.println("gotoItem(" + currentFolder.itemId + ","
                + pausedItemIndex + ")");
        // True only while a paused instance set by a caller waits to be resumed; for that one item
        // it bypasses the end-of-folder test and the folder test.
        boolean needToResume = (pausedQuestionInstance != null);
        LoopState forcedLoopState = loopState;

        while (true) {
            // The end of a folder first checks whether it was reached as the target of a dynamic
            // menu item, which completes and uploads that folder as its own survey entry instead
            // of climbing to the parent.
            if (pausedItemIndex >= currentFolder.getSubItemCount()
                    && !needToResume) {
                // Reached the end of the current folder, done with it. Backup
                // and
                // finish or continue in the parent folder.
                boolean useSilentUpload = false;
                boolean foundMenu = false;
                boolean isDynamic = false;
                QuestionInstance dynamicItem = null;
                List<QuestionInstance> dynamicQuestions = new ArrayList<QuestionInstance>();
                // Scans the stack from the top down until it meets a question whose content object
                // is a Menu; the questions passed on the way are collected in dynamicQuestions,
                // newest first, and are the ones a dynamic completion removes.
                for (int i = this.questionStack.size() - 1; i >= 0; i--) {
                    QuestionInstance qi = this.questionStack.get(i);
                    String invokeTarget = this.getInvokeTarget(qi
                            .getSurveyItem());
                    ContentObject obj = this.reactorSection
                            .getObject(invokeTarget);
                    AnswerPacket ap = qi.getAnswer(qi.mainAnswerId);

                    // No support of dynamic targets other than menu yet.
                    // The search stops at the latest menu on the stack.
                    if (obj instanceof Menu) {
                        // Menu items are matched against the menu question's main answer as
                        // "menuId.itemId.state", compared without case. Example: ls-menu-id "m1",
                        // ls-item-id "3" and no ls-state-id give "m1.3.1".
                        Menu m = (Menu) obj;
                        useSilentUpload = m.getBooleanProperty("use_silent_upload",
                                false);
                        TargetedMenuItem[] mItems = m.menuItems;

                        // Each targeted item's MenuItem object is fetched through the section by
                        // its item id to read its ls- properties.
                        for (int tmiCounter = 0; tmiCounter < mItems.length; tmiCounter++) {

                            TargetedMenuItem item = mItems[tmiCounter];
                            MenuItem mItem = (MenuItem) this.reactorSection
                                    .getObject(item.itemId);

                            String menuId = m.getProperty("ls-menu-id");

                            String menuItemId = mItem.getProperty("ls-item-id");

                            String menuItemState;
                            if ((menuItemState = mItem
                                    .getProperty("ls-state-id")) == null) {
                                menuItemState = "1";
                            }

                            String result = menuId + "." + menuItemId + "."
                                    + menuItemState;

                            // ap is the menu question's main answer.
                            // A menu on the stack without an answer matches no item.
                            if (ap != null && result.equalsIgnoreCase(ap.inputAnswer)) {
                                // A matching item counts as dynamic only when its target folder,
                                // after expression resolution and alias lookup, is the folder just
                                // finished; an unknown alias resolves to an empty string.
                                String targetFolderRaw = mItem
                                        .getProperty("ls-target-folder");

                                String targetFolder = this.expressionEvaluator
                                        .resolveFunction(targetFolderRaw, false, null).valueStr;

                                targetFolder = this
                                        .resolveItemReference(targetFolder);

                                boolean comparison = currentFolder.itemId
                                        .equalsIgnoreCase(targetFolder);
                                if (comparison) {
                                    isDynamic = true;
                                    break;
                                }
                            }

                        }
                        // Set for the first menu found whether or not an item matched; foundMenu
                        // then ends the scan, so only the newest menu on the stack is considered.
                        dynamicItem = qi;
                        foundMenu = true;
                    }
                    if (foundMenu) {
                        break;
                    }
                    dynamicQuestions.add(qi);
                }
                // If the current folder is dynamic we break it here
                if (foundMenu && isDynamic) {
                    // While the answer packet is built the entry type reads "complete"; the
                    // previous value is restored after the handler has been told the survey
                    // finished.
                    String oldEntryType = this.entryType;
                    this.entryType = "complete";
                    // Built before the folder's questions are removed, so it holds every answer on
                    // the stack; true also clears the stored GPS location.
                    AnswerPacket answers = this.getSurveyAnswerPacket(true);

                    // Oldest first, so when several removed questions set the same GLOBAL: answer
                    // the newest one is written last onto the menu question. Section "cvar"
                    // becomes "var" because getVariable hides cvar answers of the starting entry
                    // outside postconditions, and the menu question becomes that entry.
                    Collections.reverse(dynamicQuestions);
                    for (QuestionInstance qi_iter : dynamicQuestions) {
                        for (AnswerPacket ans : qi_iter.answerList.answerPackets) {
                            if (ans.answerId.startsWith("GLOBAL:")) {
                                AnswerPacket newAns = new AnswerPacket(ans);
                                if (newAns.answerSection.equals("cvar"))
                                    newAns.answerSection = "var";
                                dynamicItem.setAnswer(newAns);
                            }
                        }

                    }

                    // Stored locally under the survey start time and object id before an upload
                    // target is invoked.
                    SurveyFileStore
                            .saveSurvey(answers, this.surveyStartTime,
                                    this.surveyObject.getObjectId());

                    // The menu's use_silent_upload property chooses between the silent and the
                    // normal upload target.
                    if (useSilentUpload) {
                        this.reactorSection
                                .invokeTarget("try_upload_survey_survey_menu_silent");
                    } else {
                        this.reactorSection
                                .invokeTarget("try_upload_survey_survey_menu");
                    }

                    this.surveyHandler.surveyFinished(this.reactorSection, this);
                    this.entryType = oldEntryType;
                    // Paused and resumed timestamps belong to the folder run just saved; the next
                    // run starts with empty arrays.
                    this.resetSurveyPauseResumeTimeStamps();

                    // Remove all items of dynamicQuestions from questionStack
                    for (int i = 0; i < dynamicQuestions.size(); i++) {
                        // Removes the collected entries by equality, leaving the menu question and
                        // everything below it; the menu question becomes active and is returned
                        // for display, and the start time restarts for the next folder run.
                        this.questionStack.remove(dynamicQuestions.get(i));
                    }
                    this.activeQuestionStackIndex = this.questionStack.size() - 1;
                    // Chose a new item and start the survey
                    QuestionInstance qi = this.questionStack
                            .get(this.questionStack.size() - 1);

                    this.surveyStartTime = System.currentTimeMillis();

                    return qi;
                } else {
                    // Only the end of the root folder finishes the survey; the checkpoint is
                    // deleted because there is nothing left to resume.
                    if (currentFolder == surveyObject.surveyItemsRoot) {
                        Console.println("Reached end of survey");
                        surveyFinished = true;
                        surveyRunning = false;
                        // end the survey
                        invalidateCheckpoint(surveyObject, getSection(),
                                surveyHandler);
                        return null;
                    }

                    Console.println("Exiting folder " + currentFolder.alias);

                    // endLoopIteration returns the loop state for what follows; if it still
                    // contains this folder, another iteration runs from index 0, reshuffled first
                    // when the folder is randomized.
                    if (currentFolder.isLoopingFolder(this)) {
                        Console.println("Reached end of looping folder "
                                + currentFolder.alias);
                        forcedLoopState = forcedLoopState
                                .endLoopIteration(this, currentFolder);
                        // A state without this folder means the loop has ended, and the walk
                        // climbs to the parent like any other folder.
                        if (forcedLoopState.loopExists(currentFolder)) {
                            Console.println("New loop iteration started for "
                                    + currentFolder.alias);
                            // We started another loop instance, start processing
                            // it
                            if (currentFolder.getOrder().equals(ORDER_RANDOMIZED)) {
                                currentFolder = randomizeItemOrder(
                                        currentFolder, forcedLoopState);
                            }
                            pausedItemIndex = 0;
                            Console.println("restarting gotoItem("
                                    + currentFolder.itemId + ",0)");
                            continue;
                        } else {
                            Console.println("Ended loop " + currentFolder.alias);
                        }
                    }

                    // Leaves the folder and continues with the item after it in the parent. A
                    // folder not found in its parent's list stops the walk with null.
                    int indexInParent = currentFolder.parentFolder
                            .indexOf(currentFolder);
                    if (indexInParent != -1) {
                        currentFolder = currentFolder.parentFolder;
                        pausedItemIndex = indexInParent + 1;
                        continue;
                    }
                    Console.println("ERROR: Could not find index in parent");
                    return null; // Error using the runtime conditions.
                }
            }

            CompassSurveyItem nextItem = currentFolder
                    .getSubItem(pausedItemIndex);
            // A question, or the paused item being resumed, is shown only if its item condition
            // holds and its preconditions do not skip it.
            if (!nextItem.isFolder() || needToResume) {
                // Current item is a question item. Handle pre-condition and
                // display the item if the result from the precondition was "show
                // it".
                boolean conditionValid = ExpressionEvaluator
                        .validateItemCondition(this, nextItem);
                Console.println("Validating " + nextItem.getCondition() + " = "
                        + conditionValid);

                if (conditionValid) {
                    // A new instance is pushed and made active before the preconditions run, so
                    // actions such as setvar write into this question's answer list; its main
                    // answer id carries the loop prefix.
                    QuestionInstance qi = pausedQuestionInstance;
                    if (!needToResume) {
                        String answerId = forcedLoopState
                                .getPrefixedAnswerId(nextItem.itemId);
                        qi = new QuestionInstance(nextItem.itemId, answerId,
                                forcedLoopState);
                        questionStack.add(qi);
                        activeQuestionStackIndex = questionStack.size() - 1;
                    }

                    // Records where the walk stands so a later resume can enter gotoItem at this
                    // folder, index and loop state.
                    pausedQuestionInstance = null;
                    needToResume = false;
                    pausedCurrentFolder = currentFolder;
                    this.pausedItemIndex = pausedItemIndex;
                    pausedLoopState = forcedLoopState;

                    String preConditionResult = evaluatePreConditions(nextItem);

                    // Null means a precondition action passed control elsewhere, for example goto
                    // or endsurvey through the UI; the instance stays on the stack unvalidated.
                    if (preConditionResult == null) {
                        return null;
                    }
                    // A skipped question keeps its stack entry, unvalidated; gotoNext and
                    // gotoPrevious pass over such entries.
                    if (preConditionResult.equals(CONDITION_ACTION_GOTONEXT)) {
                        pausedItemIndex++;
                        continue;
                    }

                    if (!preConditionResult.equals(CONDITION_ACTION_SHOW)) {
                        Console.println("Warning: Action unknown "
                                + preConditionResult
                                + ", showing question anyway");
                    }
                    // Any other result, including "show", displays the question; this flag is what
                    // lets stack replays stop on it.
                    qi.setValidated(true);
                    return qi;
                }
                // Condition not ok, continue with next item.
                pausedQuestionInstance = null;
                // A false item condition pushes nothing, unlike a precondition skip.
                needToResume = false;
                pausedItemIndex++;
                continue;
            }

            // Current item is a folder. Handle loops and randomization and
            // recurse

            if (nextItem.isLoopingFolder(this)) {
                Console.println("Entering looping folder " + nextItem.alias);
                LoopState oldLoopState = forcedLoopState;
                // startLoop hands back the same object when the loop should not run (again); the
                // whole folder is then skipped.
                forcedLoopState = forcedLoopState
                        .startLoop(this, nextItem);
                if (forcedLoopState == oldLoopState) {
                    // This loop should not run again
                    pausedItemIndex++;
                    continue;
                }
            } else {
                Console.println("Entering folder " + nextItem.alias);
            }

            if (nextItem.getOrder().equals(ORDER_RANDOMIZED)) {
                nextItem = randomizeItemOrder(nextItem, forcedLoopState);
            }
            // Enters the folder: the next turn starts at its first item under the possibly new
            // loop state.
            pausedItemIndex = 0;
            currentFolder = nextItem;
            Console.println("restarting gotoItem(" + currentFolder.itemId + ",0)");
        }
    }

    /**
     * Randomizes the order of subitems in a folder
     * 
     * @param folder
     *        The folder with items to be randomized.
     * @return The randomized folder
     */
    public CompassSurveyItem randomizeItemOrder(CompassSurveyItem folder,
            LoopState loopState) {
        // Shuffles folder.subItems in place, so the new order stays on the shared survey item and
        // applies to later walks until changed again; a non-folder is returned untouched.
        Random rand = new Random();
        CompassSurveyItem[] items = folder.subItems;

        if (folder.isFolder()) {
            for (int i = 0; i < folder.getSubItemCount(); i++) {
                // Each position is swapped with a random index from 0 to count-1, got by rounding
                // a float scaled by count-1.
                int idx = Math.round(rand.nextFloat()
                        * (folder.getSubItemCount() - 1));
                if (idx != i) {
                    CompassSurveyItem item = items[i];
                    items[i] = items[idx];
                    items[idx] = item;
                }
            }
            String order = "";
            for (int i = 0; i < folder.getSubItemCount(); i++) {
                if (i == folder.getSubItemCount() - 1) {
                    order += items[i].itemId;
                } else {
                    order += items[i].itemId + ",";
                }
            }
            // The order is recorded as comma-joined item ids in property answer "randorder." plus
            // the loop-prefixed folder id, which restoreRandomization reads after a resume.
            // Example: items reordered to c, a, b give "c,a,b".
            String answerSection = surveyObject.getAnswerSectionId();
            AnswerPacket answerPacket = new AnswerPacket(answerSection,
                    "randorder." + loopState.getPrefixedAnswerId(folder.itemId),
                    order);
            surveyPropertyAnswers.setAnswerPacket(answerPacket);
        }
        return folder;
    }

    /**
     * Ends all pending loops that where exited
     * 
     * @param item
     *        the survey item we're looking for
     * @return Latest known loop state
     */
    public LoopState checkAndEndLoop(CompassSurveyItem item) {
        // Used before a direct jump: iterations of looping folders between the active question and
        // the target are ended first, so the target does not run inside loops the jump leaves.
        LoopState loopState = getActiveLoopState();
        if (item == null) {
            return loopState;
        }

        // Requires an active question. Walks up from its folder until reaching the target's parent
        // folder or the root; the root itself is never ended.
        CompassSurveyItem parentFolder = getActiveQuestion().getSurveyItem().parentFolder;

        while (parentFolder.parentFolder != null && !parentFolder.equals(item.parentFolder)) {
            if (parentFolder.isLoopingFolder(this)) {
                loopState = loopState.endLoopIteration(this, parentFolder, true);
                Console.println("Ended loop " + parentFolder.alias);
            }
            parentFolder = parentFolder.parentFolder;
        }

        return loopState;
    }

    /**
     * Changes the active question to the previous question on the questionStack
     * 
     * @return Previous question or null if there is none
     */
    public QuestionInstance gotoPrevious() {
        // Keeps the stack entries, so gotoNext can later step forward through them.
        return gotoPrevious(false);
    }

    public QuestionInstance gotoPrevious(boolean popQuestionStack) {
        // Popping removes the top entry and releases its media answers; without popping only the
        // index moves, and the entries above stay for replay until an answer truncates them.
        if (popQuestionStack) {
            if (questionStack.size() == 0) {
                Console
                        .println("gotoPrevious(): Already at the beginning, cannot go back");
                return null;
            }
            QuestionInstance qi = questionStack.remove(questionStack.size() - 1);
            if (qi != null) {
                qi.releaseAnswerPackets();
            }
            int oldActive = activeQuestionStackIndex;
            activeQuestionStackIndex = questionStack.size() - 1;
            // Going below the bottom ends the run and deletes the checkpoint, except for anonymous
            // surveys, where the index is put back and null is returned with the survey still
            // running.
            if (activeQuestionStackIndex == -1) {
                Console.println("gotoPrevious(): Reached beginning of survey");
                if(getSurveyHandler().isAnonymousSurvey){
                    activeQuestionStackIndex = oldActive;
                    return null;
                }
                surveyRunning = false;
                SurveyInstance.invalidateCheckpoint(surveyObject,
                        getSection(), surveyHandler);
                return null;
            }
            Console
                    .println("gotoPrevious(): Popping stack to previous question");
        } else {
            if (--activeQuestionStackIndex < 0) {
                Console.println("gotoPrevious(): Reached beginning of survey");
                if(getSurveyHandler().isAnonymousSurvey){
                    activeQuestionStackIndex += 1;
                    return null;
                }
                surveyRunning = false;
                SurveyInstance.invalidateCheckpoint(surveyObject,
                        getSection(), surveyHandler);
                activeQuestionStackIndex = -1;
                return null;
            }
            Console.println("gotoPrevious(): Going back to stack position "
                    + activeQuestionStackIndex);
        }
        QuestionInstance qi = questionStack.get(activeQuestionStackIndex);
        // Unvalidated entries, pushed for questions whose preconditions skipped them, are passed
        // by recursion in the same popping mode.
        if (!qi.isValidated()) {
            return gotoPrevious(popQuestionStack);
        }
        return qi;
    }

    public LoopState getActiveLoopState() {
        // Get the loop state of the current question on the stack
        if ((activeQuestionStackIndex < 0)
                || (activeQuestionStackIndex > questionStack.size() - 1)) {
            // A fresh LoopState stands for "outside any loop" when no question is active;
            // otherwise the question's own state object is returned.
            return new LoopState();
        }

        QuestionInstance currentItem = questionStack
                .get(activeQuestionStackIndex);

        return currentItem.loopState;
    }

    public LoopState getLastLoopState(String survey_item_id) {
        int index = activeQuestionStackIndex;

        // Finds the most recent state whose innermost loop is the given item, searching from the
        // active entry downward; null when there is none.
        while ((index >= 0)) {
            final QuestionInstance instance = questionStack.get(index);
            // getInnermostLoopId can be null outside loops, and such entries never match.
            if (instance.loopState.getInnermostLoopId() != null
                    && instance.loopState.getInnermostLoopId().equals(survey_item_id)) {
                return instance.loopState;
            } else {
                index--;
                continue;
            }
        }

        return null;
    }

    /**
     * Jumps directly to a specific item in the survey.
     * 
     * @param itemId
     *        The item id to jump to
     * @return QuestionInstance set for pending display
     */
    public QuestionInstance gotoItem(String itemId) {
        // The lookup is by item id, not alias; an unknown id reaches the null check below.
        return gotoItem(surveyObject.surveyItemsRoot.findQuestion(itemId));
    }

    /**
     * Jumps directly to a specific item in the survey.
     * 
     * @param itemInSurvey
     *        The item to jump to
     * @return QuestionInstance set for pending display
     */
    public QuestionInstance gotoItem(CompassSurveyItem itemInSurvey) {
        if (itemInSurvey == null) {
            Console.println("Goto error, could not find item.");
            return null;
        }

        // Restarts the ordinary walk at the item's own position, so its condition and
        // preconditions still apply, under the loop state left after ending the loops the jump
        // leaves.
        return gotoItem(itemInSurvey.parentFolder,
                itemInSurvey.parentFolder.indexOf(itemInSurvey),
                checkAndEndLoop(itemInSurvey));
    }

    /**
     * Sets the survey answer from the reactor answer packet for the current
     * active question
     * 
     * @param answer
     *        The answer to apply
     */
    public void setActiveQuestionMainAnswer(AnswerPacket answer) {
        // Answering after going back throws away everything above the active question, since the
        // path after it may change; their media answers are released.
        truncateQuestionStack(activeQuestionStackIndex);

        if (getActiveQuestion() == null) {
            Console.println("Cannot set answer, no active question");
        }

        // Post-condition variables set for an earlier answer to this question are removed before
        // the new answer is stored.
        clearPostAnswerVariables();

        if (answer != null) {
            AnswerPacket ansPacket = getActiveQuestion().setMainAnswer(answer);
            // When the packet returned by setMainAnswer is a different media packet, its file is
            // released in answer storage; for a type 37 packet each media sub packet is released
            // the same way.
            if (ansPacket instanceof MediaAnswerPacket && ansPacket != answer) {
                MediaAnswerPacket m = (MediaAnswerPacket) ansPacket;
                getSection().getReactorController().getAnswerStorage().releaseAnswer(m.getFilePath());
            } else if (ansPacket != null
                    && ansPacket.getType() == 37
                    && ansPacket != answer) {
                AnswerPacket subpacket;
                for (int i = 0; i < ansPacket.ansPackets.length; i++) {
                    subpacket = (AnswerPacket)ansPacket.ansPackets[i];
                    if (subpacket instanceof MediaAnswerPacket) {
                        MediaAnswerPacket m = (MediaAnswerPacket) subpacket;
                        getSection().getReactorController().
                            getAnswerStorage().releaseAnswer(m.getFilePath());
                    }
                }
            }
        }
    }

    /**
     * Sets the survey answer from the reactor answer packet for the current
     * active question. Should be used for sub answers, answers that are prefixed
     * by the main question answer id.
     * 
     * @param answer
     *        The answer to apply
     */
    public void setActiveQuestionSubAnswer(AnswerPacket answer) {
        // Same truncation as for main answers, so setting a variable on an earlier question also
        // discards the later path.
        truncateQuestionStack(activeQuestionStackIndex);

        if (getActiveQuestion() == null) {
            Console.println("Cannot set answer, no active question");
        }

        getActiveQuestion().setAnswer(answer);
    }

    private void clearPostAnswerVariables() {
        QuestionInstance qi = getActiveQuestion();
        if (qi == null) {
            return;
        }

        qi.answerList.clearCVars();
    }

    /**
     * postConditionVar picks section "cvar", which getVariable shows for the starting entry only
     * while it runs postconditions, or "var", which is always visible. The value goes through
     * setActiveQuestionSubAnswer and so truncates the stack above the active question.
     */
    public void setVariable(String var, String content, boolean postConditionVar) {
        Console.println("Setting variable " + var + "=" + content);
        AnswerPacket ap = new AnswerPacket(postConditionVar ? "cvar" : "var",
                var, content);
        setActiveQuestionSubAnswer(ap);
    }

    /**
     * Removes from the top down every entry above toIndex, releasing their media answers; -1
     * empties the stack.
     */
    public void truncateQuestionStack(int toIndex) {
        for (int i = questionStack.size() - 1; i > toIndex; i--) {
            Console.println("Truncating stack, removing index " + i);
            QuestionInstance qi = questionStack.remove(i);
            if (qi != null) {
                qi.releaseAnswerPackets();
            }
        }
    }

    public AnswerPacket getAnswerIgnoringLoop(String suffix) {
        // A leading dot makes the match end at a full id segment, so "q1" finds "x.q1" but not
        // "xq1", whatever prefix stands before the dot.
        if (!suffix.startsWith(".")) {
            suffix = "." + suffix;
        }

        int searchPos = questionStack.size() - 1;
        if (activeQuestionStackIndex < searchPos)
            searchPos = activeQuestionStackIndex; // Ensure we already have
                                                  // answered the question.
        for (int i = searchPos; i >= 0; i--) {
            // Searched from the active position downward; the newest matching answer wins, and a
            // reset packet stops the search with null.
            AnswerPacket ans = questionStack.get(i).getAnswerEndingWith(suffix);

            if (isResetAnswerPacket(ans)) {
                // The answer should act like has not been answered yet.
                return null;
            }
            if (ans != null) {
                return ans;
            }
        }
        // Falls back to the full lookup with the dotted suffix, which also checks the survey
        // property answers.
        AnswerPacket ans = getAnswer(suffix);
        if (ans != null) {
            return ans;
        }
        return null;
    }

    /**
     * Check if the answers denotes that the user has clicked a reset item
     * in a menu and the menu item should be marked as unanswered.
     * 
     * @param ans Answer to check for the reset command.
     * @return    true if the answer should be ingnored, otherwise false
     *            
     */
    public static boolean isResetAnswerPacket(final AnswerPacket ans) {
        return ans != null &&
               ans.inputAnswer != null &&
               ans.inputAnswer.equals(ANSWER_PACKET_RESET_VALUE);
    }
    
    public AnswerPacket getAnswer(String answerId) {
        // Three stages in order: exact id on the stack from the active position down, then the
        // survey property answers, then the main answer of the newest instance whose item id
        // equals answerId. A reset packet at any stage returns null at once.
        int searchPos = getQuestionStackStartSearchPos();
        for (; searchPos >= 0; searchPos--) {
            AnswerPacket ans = questionStack.get(searchPos).getAnswer(answerId);
            if (isResetAnswerPacket(ans)) {
                // The answer should act like has not been answered yet.
                return null;
            }
            if (ans != null) {
                return ans;
            }
        }

        AnswerPacket ans = surveyPropertyAnswers.getAnswer(answerId);
        if (isResetAnswerPacket(ans)) {
            // The answer should act like has not been answered yet.
            return null;
        }
        if (ans != null) {
            return ans;
        }

        QuestionInstance lastInstance = getLastQuestionInstance(answerId);
        if (lastInstance != null) {
            ans = lastInstance.getMainAnswer();
            if (isResetAnswerPacket(ans)) {
                // The answer should act like has not been answered yet.
                return null;
            }
            if (ans != null) {
                return ans;
            }            
        }

        Console.println("Answer " + answerId + " not found");
        return null;
    }

    /**
     *  Get the index where the search of the question stack answers should start.
     *  This method may be needed to avoid finding 'unanswered' values.
     *
     * @return The position in the questionStack to start the search of variables and
     *         other answers.
     */
    public int getQuestionStackStartSearchPos() {
        // The smaller of the top index and the active index, so answers of entries above the
        // active question are ignored. Example: four entries with active index 1 give 1; before
        // any question is active it is -1 and loops over the stack do not run.
        int searchPos = questionStack.size() - 1;
        if (activeQuestionStackIndex < searchPos) {
            // Ensure we already have answered the question.
            return activeQuestionStackIndex;
        }
        else {
            return searchPos;
        }
    }
    
    public AnswerPacket getSurveyAnswerPacket(boolean deleteBias) {
        String answerSection = surveyObject.getAnswerSectionId();
        AnswerList ans = new AnswerList();

        // Metadata answers go first, all in the survey's answer section: start and end time in
        // milliseconds, respondent, time zone and its offset, revision, wave and entry type.
        ans.setAnswerPacket(new AnswerPacket(answerSection, "ClientStartTime",
                Long.toString(surveyStartTime)));
        ans.setAnswerPacket(new AnswerPacket(answerSection, "ClientEndTime",
                Long.toString(System.currentTimeMillis())));
        // Fills the static respondent id the first time, so later instances and checkpoint file
        // names use it too.
        if (respondentId == null) {
            String id = LumiCompassLibPlugin.getUserId();
            if (id != null) {
                respondentId = id;
            }
        }
        if (respondentId != null) {
            ans.setAnswerPacket(new AnswerPacket(answerSection, "RespondentId",
                    respondentId));
        }
        ans.setAnswerPacket(new AnswerPacket(answerSection, "ClientTz",
                TimeZone.getDefault().getID()));
        // TimeZone.getOffset gives the current offset from UTC in milliseconds, daylight time
        // included.
        ans.setAnswerPacket(new AnswerPacket(answerSection, "ClientTzOfs",
                Integer.toString(TimeZone.getDefault().getOffset(
                        System.currentTimeMillis()))));
        ans.setAnswerPacket(new AnswerPacket(answerSection, "SurveyRevision", String.valueOf(surveyObject.getRevision())));
        ans.setAnswerPacket(new AnswerPacket(answerSection, "SurveyWave", String.valueOf(surveyObject.getWave())));
        ans.setAnswerPacket(new AnswerPacket(answerSection, "EntryType", getEntryType()));

        // Add additional-answers
        String entry = surveyObject.getProperty("additional-answers");
        // additional-answers is a comma-separated list of key=value pairs, read from the survey
        // properties or else its XML element. Entries without "=" are skipped; a value starting
        // with "$" is asked from each section listener in turn and, if none answers, read as the
        // section property named after the "$". Example: "site=$region" with no listener answer
        // takes section property "region".
        if (entry == null) {
            entry = surveyObject.xmlElement
                    .getPropertyValue("additional-answers");
        }
        if (entry != null) {

            String[] entries = ReactorController.splitString(entry, ",");
            for (int i = 0; i < entries.length; i++) {
                int eqPos = entries[i].indexOf('=');
                if (eqPos == -1) {
                    continue;
                }

                String keyString = entries[i].substring(0,eqPos);
                String valueString = entries[i].substring(eqPos+1);

                if (valueString.startsWith("$")) {
                    String expressionValue = null;
                    for (SectionListener listener : this.reactorSection.getReactorController().sectionListeners){
                        expressionValue = listener.getTextVariable(valueString, this.reactorSection);
                        if (expressionValue!=null) {
                            valueString = expressionValue;
                            break;
                        }
                    }

                    if (expressionValue == null) {
                        valueString = reactorSection
                            .getPropertyValue(valueString.substring(1));
                    }
                }

                // A "$" value with no listener answer and no section property is null and adds no
                // answer.
                if (valueString != null) {
                    ans
                            .setAnswerPacket(new AnswerPacket(answerSection,
                                    keyString, valueString));                    
                }
            }
        }

        // Property answers first, then every question's answers from the bottom of the stack up,
        // including entries above the active one.
        ans.setAnswers(surveyPropertyAnswers);

        for (QuestionInstance qi : questionStack) {
            ans.setAnswers(qi.answerList);
        }
        // A hook may add to or change the list before reset packets are removed, so reset values
        // set by hooks are dropped too.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("survey_instance", this);
        params.put("answers", ans);
        reactorSection.getReactorController().getHookManager()
        .throwHook("compassGetSurveyAnswerPacket", params);
        ListIterator<AnswerPacket> iter = ans.answerPackets.listIterator();
        while (iter.hasNext()) {
            AnswerPacket nextElem = iter.next();
            if (isResetAnswerPacket(nextElem)) {
                iter.remove();
            }
        }
        // Clear the stored GPS location so it isn't used multiple times by
        // subsequent surveys
        if (deleteBias) {
            // Only with deleteBias, so the same location is not reused by a later survey.
            Re4ctorLocationManager.deleteGPSLocation();
        }
        // All answers are wrapped in one packet whose id is the survey id.
        return new AnswerPacket(answerSection, surveyObject.getSurveyId(), ans
                .getAnswerArray());
    }

    /**
     * Gets a variable value used by this survey, variables are stored as
     * cvar:varname or var:varname in the question stack.
     * 
     * @param varname
     *        Variable name
     * @param def
     *        Default value to return if the variable is not defined
     * @return Variable value
     */
    public String getVariable(String varname, String def) {
        // Newest first from the active position. A cvar answer on the starting entry is passed
        // over unless that question is running its postconditions, so the search may go on and
        // return an older value. Example: starting entry has cvar x=2, an older entry var x=1;
        // outside postconditions the result is "1".
        int startPos = getQuestionStackStartSearchPos();
        for (int searchPos = startPos; searchPos >= 0; searchPos--) {
            QuestionInstance qi = questionStack.get(searchPos);
            AnswerPacket ans = qi.getAnswer(varname);
            if (ans != null) {
                if ((searchPos != startPos) || (!ans.answerSection
                        .equals("cvar")) || qi.isDoingPostconditions) {
                    // POST_CONDITION variables only within postconditions.
                    return ans.asString();
                }
            }
        }

        return def;
    }

    /**
     * Unlike getVariable, a cvar on the starting entry is returned at once.
     */
    public String getVariableLatestValue(String varname, String def) {
        int searchPos = getQuestionStackStartSearchPos();
        for (; searchPos >= 0; searchPos--) {
            QuestionInstance qi = questionStack.get(searchPos);
            AnswerPacket ans = qi.getAnswer(varname);
            if (ans != null) {
                return ans.asString();
            }
        }

        return def;
    }

    /**
     * Same visibility rule for cvar answers as getVariable. With stripPrefix the prefix is cut
     * from the key. Example: prefix "GLOBAL:" and id "GLOBAL:city" give key "city".
     */
    public Map<String, String> getVariablesWithPrefix(String prefix, boolean stripPrefix) {
        Map<String, String> ans = new HashMap<String, String>();
        int startPos = getQuestionStackStartSearchPos();
        for (int searchPos = startPos; searchPos >= 0; searchPos--) {
            QuestionInstance qi = questionStack.get(searchPos);
            AnswerPacket[] packets = qi.getAnswerArray();
            for (AnswerPacket ap : packets) {
                if (searchPos == startPos) {
                    // Don't use the POST_CONDITION variables of the start
                    // position outside postconditions.
                    if ((ap.answerSection.equals("cvar")) && (!qi.isDoingPostconditions)) {
                        continue;
                    }
                }
                if (ap.answerId.startsWith(prefix)) {
                    String key = ap.answerId;
                    if(stripPrefix)
                        key = key.substring(prefix.length());
                    ans.put(key, ap.asString());
                }
            }
        }        
        return ans;
    }

    /**
     * Gets the amount of options selected by the user for a menu, multi-choice
     * or form.
     * 
     * @param itemId
     *        The id of the survey item to query
     * @return Number of answered options, or "0" for no option
     */
    public String getAnswerCount(String itemId) {
        // A dotted id is split at its first dot into the question reference and an option part.
        // Example: "q5.row2" looks up q5 and counts for row2. The count is returned as text, "0"
        // when the question has no answer.
        String optionSuffix = null;
        int questionEnd = itemId.indexOf(".");
        String rowRef;
        if (questionEnd != -1) {
            optionSuffix = itemId.substring(questionEnd + 1);
            rowRef = itemId.substring(0, questionEnd);
        } else {
            rowRef = itemId;
        }

        String id = resolveItemReference(rowRef);

        // The resolved item id carries no loop prefix; the last stage of getAnswer then finds the
        // newest instance of the question and returns its main answer.
        AnswerPacket ans = getAnswer(id);
        if (ans == null) {
            return "0";
        }
        

        // For a grid answer the row part may be an alias, which the grid resolves; the count is
        // the number of comma-separated values in that row's packet. Example: "3,5,7" gives "3".
        if (optionSuffix != null && GridQuestion.isGridAnswerPacket(ans)) {
            // This is a grid question. Let the grid question evaluate the
            // suffix for possible row name aliases and count the selections
            // of that row.
            String invokeTargetId = getInvokeTarget(id);
            ContentObject target = reactorSection.getObject(invokeTargetId);
            if (target != null && target instanceof GridQuestion) {
                GridQuestion gridQuestion = (GridQuestion) target;
                optionSuffix = gridQuestion.resolveRowReference(optionSuffix);
            }
            AnswerPacket rowAns = ans.getAnswerPacketWithObjectId(id + "." + optionSuffix);
            if (rowAns != null && rowAns.inputAnswer != null) {
                return String.valueOf(rowAns.inputAnswer.split(",").length);
            }
            return "0";
        }
        
        // Search for an answer packet of a specific type of question.
        // (.type indicates more child packets depending on question type)
        if (optionSuffix != null && ans.getType() == 37) {
            // With an option part, these question types count the characters of that sub answer.
            // Example: "hello" gives "5".
            AnswerPacket packet = ans.getAnswerPacketWithObjectId("type");
            if (packet != null) {
                String questionType = packet.asString();
                final String MULTIPLE_TEXT_TYPE = "multiple_text";
                final String MULTIPLE_NUMERIC_TYPE = "multiple_numeric";
                final String MULTITYPE_TYPE = "multitype";
                final String FEEDBACK_TYPE = "feedback";

                // multiple_text and multiple_numeric share one branch; multitype and feedback
                // apply the same character count in their own branches.
                if (questionType.equals(MULTIPLE_TEXT_TYPE) ||
                    questionType.equals(MULTIPLE_NUMERIC_TYPE)) {
                    AnswerPacket charAns = ans.getAnswerPacketWithObjectId(id 
                            + "." + optionSuffix);

                    if (charAns != null && charAns.inputAnswer != null) {
                        return String.valueOf(charAns.inputAnswer.length());
                    }
                    return "0";

                } else if (questionType.equals(MULTITYPE_TYPE)) {

                	AnswerPacket charAns = ans.getAnswerPacketWithObjectId(id + "." + optionSuffix);

                	if(charAns!=null && charAns.inputAnswer!= null)
                		return String.valueOf(charAns.inputAnswer.length());

                	return "0";

                } else if (questionType.equals(FEEDBACK_TYPE)) {

                	AnswerPacket charAns = ans.getAnswerPacketWithObjectId(id + "." + optionSuffix);

                	if(charAns!=null && charAns.inputAnswer!= null)
                		return String.valueOf(charAns.inputAnswer.length());

                	return "0";
                }
            }
        }

        // For type 45 the packet itself reports how many selections are answered.
        if (ans.getType() == 45) {
            return String.valueOf(ans.getAmountOfAnsweredSelections());
        }

        if (ans.getType() == 37) { // Fractional answers
            AnswerPacket packet = ans.getAnswerPacketWithObjectId("type");
            // A type 37 packet without a "type" sub packet counts all its sub packets.
            if (packet == null) {
                int len = 0;
                
                if (ans.ansPackets != null) {
                    len = ans.ansPackets.length;
                }
                
                return String.valueOf(len);
            
            } else {
                String questionType = packet.asString();
                final String MULTIPLE_TEXT_TYPE = "multiple_text";
                final String MULTIPLE_NUMERIC_TYPE = "multiple_numeric";
                final String MULTITYPE_BARCODE_TYPE = "multitype_barcode";
                final String MULTITYPE_TYPE = "multitype";
                final String FEEDBACK_TYPE = "feedback";
                if (questionType.equals(MULTIPLE_TEXT_TYPE)
                        || questionType.equals(MULTIPLE_NUMERIC_TYPE)
                        || questionType.equals(MULTITYPE_BARCODE_TYPE)
                        || questionType.equals(MULTITYPE_TYPE)
                        || questionType.equals(FEEDBACK_TYPE)) {
                    // Counts filled sub answers only: the type marker, sumtotarget entries, empty
                    // values and the marker values listed below are left out.
                    ReactorPacket[] fractions = ans.ansPackets;
                    int items = 0;
                    for (ReactorPacket reactorPacket : fractions) {
                        if (!(reactorPacket instanceof AnswerPacket)) {
                            continue;
                        }
                        AnswerPacket fraction = (AnswerPacket) reactorPacket;
                        if (fraction.answerId.equals("type")) {
                            continue;
                        }
                        if (fraction.answerId.endsWith("sumtotarget")) {
                            continue; // don't count this here
                        }
                        if (fraction.inputAnswer == null || fraction.inputAnswer.length() <= 0) {
                            continue;
                        }
                        if (fraction.inputAnswer.equals("nobarcode") || fraction.inputAnswer.equals("camera")) {
                            continue;
                        }
                        if (fraction.inputAnswer.equals("clicker") || fraction.inputAnswer.equals("manual")) {
                            continue;
                        }
                        items++;
                    }

                    return String.valueOf(items);
                }
            }
        }

        // A type 9 answer counts comma-separated values only when its content object is a
        // MultiChoiceInput; empty text counts 0, other non-empty text falls through to "1".
        if (ans.getType() == 9) {
            if (ans.inputAnswer.length() > 0) {
                String target = getInvokeTarget(id);
                ContentObject mo = reactorSection.getObject(target);
                if (mo != null && mo instanceof MultiChoiceInput) {
                    if (ans.inputAnswer != null) {
                        return String.valueOf(ans.inputAnswer.split(",").length);
                    }
                }
            } else {
                return "0";
            }
        }

        // answerNumber -1 marks an unanswered type 10 answer; any other answered packet counts as
        // one.
        if (ans.getType() == 10) {
            if (ans.answerNumber == -1) {
                return "0";
            }
        }

        return "1";
    }

    public void dumpSurveyStatus() {
        Console.println("Survey instance " + surveyObject.getObjectId()
                + " status:");
        for (QuestionInstance qi : questionStack) {
            Console.println(qi.getSurveyItem().alias + " (id: " + qi.itemId
                    + ") Answer: " + qi.answerList.getAnswerInfoString());
        }
    }

    /**
     * "#" marks an item id that needs no lookup; otherwise the alias is searched in the survey
     * tree, and an unknown alias gives an empty string rather than null.
     */
    public String resolveItemReference(String ref) {
        if (ref.startsWith("#")) {
            // Already resolved reference
            return ref.substring(1);
        }
        CompassSurveyItem item = surveyObject.surveyItemsRoot.findByAlias(ref);
        if (item != null) {
            return item.itemId;
        }
        return "";
    }

    /**
     * Like resolveItemReference but returns the item itself, or null when nothing matches.
     */
    public CompassSurveyItem getItemByReference(String ref) {
        if (ref.startsWith("#")) {
            return surveyObject.surveyItemsRoot.findQuestion(ref.substring(1));
        } else {
            return surveyObject.surveyItemsRoot.findByAlias(ref);
        }
    }
    
    /**
     * Resolves a choice reference in the questionId context.
     * 
     * @param questionId question to resolve the alias for
     *                   (may be the empty string when resolving
     *                    a fully qualified reference)
     * 
     * @param ref reference to resolve (e.g. "alias" or "screener:alias")
     * 
     * @return A string using the same format, but where aliases have been
     *         replaced by option id:s
     */
    public String resolveChoiceReference(String questionId, String ref) {
        return resolveChoiceReference(questionId, ref, true);
    }

    public String resolveChoiceReference(String questionId, String ref, boolean doResolve) {
        // "question:option" names the question; it is looked up by reference, then by id, and if
        // neither matches the whole string is returned unchanged. Example: "screener:male" for
        // another question becomes that question's id, a colon, and the object id of its choice
        // with alias "male".
        if (ref.contains(":")) {
            // Fully qualified reference.
            // Let's break it down to question + option.
            // This can be the same as questionId (=> lookup)
            String[] fqr = ref.split(":", 2);
            CompassSurveyItem question = surveyObject.surveyItemsRoot.findQuestionByReference(fqr[0]);
            if (question == null) {
                // Try lookup by id instead
                question = surveyObject.surveyItemsRoot.findQuestion(fqr[0]);
                if (question == null) {
                    // OK, it's not fully qualified then...
                    return ref;
                }
            }
            // A reference to another question is resolved in that question's context and prefixed
            // with its id; a reference to the same question continues with just the option part.
            if (!questionId.equals(question.itemId)) {
                // New questionId, lookup the option in that context.
                if (doResolve) {
                    String qualifiedOption = resolveChoiceReference(question.itemId, fqr[1]);
                    return question.itemId + ":" + qualifiedOption;   
                }
                return question.itemId + ":" + fqr[1];
            } else {
                // This option is in the same questionId context.
                ref = fqr[1];
            }
        }
        else if (ref.startsWith("#")) {
            // Already resolved
            return ref.substring(1);
        }
        
        // Alias resolution from forms is not handled.
        if (doResolve) {
            // Aliases are looked up among the choice items of the question's ChoiceInput or
            // MultiChoiceInput; other objects, such as forms, leave the reference as it is.
            ContentObject obj = reactorSection.getObject(getInvokeTarget(questionId));

            if (obj != null) {
                MenuItem[] items = null;
                if (obj instanceof ChoiceInput) {
                    items = ((ChoiceInput) obj).choiceItems;
                } else if (obj instanceof MultiChoiceInput) {
                    items = ((MultiChoiceInput) obj).choiceItems;
                }
                if (items != null) {
                    for (MenuItem menuItem : items) {
                        String alias = menuItem.getProperty("alias");
                        if (alias != null && alias.equals(ref)) {
                            return menuItem.getObjectId();
                        }
                    }
                }
            }
        }
        return ref;
    }

    /**
     * Gets the alias of a choice item based on its numeric ID.
     * 
     * @param items The menu items to search
     * @param id The numeric ID
     * @return The alias or null if none exists
     */
    public String getChoiceItemAlias(MenuItem[] items, int id) {
        // Returns the first match's alias; null when no item has the id or its alias property is
        // unset.
        for (int i = 0; i < items.length; i++) {
            if (items[i].getNumericId() == id)
                return items[i].getProperty("alias");
        }
        return null;
    }

    public String getChoiceItemAlias(MenuItem[] items, String id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].getObjectId().equals(id))
                return items[i].getProperty("alias");
        }
        return null;
    }

    /**
     * Gets the id of the object representing the survey item
     * 
     * @param si The survey item to resolve
     * @return The object id of the representing object, within this section.
     */
    public String getInvokeTarget(CompassSurveyItem si) {
        if (si == null) {
            return null;
        }
        // An explicit invoke target attribute wins; otherwise the content object id is the survey
        // object id, a dot, and the item id.
        String target = si.getInvokeTargetAttribute();
        if (target != null) {
            return target;
        }
        return surveyObject.objectId + "." + si.itemId;
    }

    public String getInvokeTarget(String itemId) {
        CompassSurveyItem si = surveyObject.surveyItemsRoot
                .findQuestion(itemId);
        return getInvokeTarget(si);
    }

    // Will return the count for the specified loopId if supplied
    public int getLoopCount(String loopId, int diff) {

        // Without a loop id the innermost loop of the active question is used, and -1 means not in
        // a loop. diff is added to the count. Example: count 2, diff 1 gives 3.
        LoopState loopState = getActiveLoopState();
        String resolvedLoopId = null;
        if (loopId != null) {
            resolvedLoopId = resolveItemReference(loopId);
        } else {
            resolvedLoopId = loopState.getInnermostLoopId();

            if (resolvedLoopId == null)
                return -1;
        }

        int count = loopState.getLoopCount(resolvedLoopId);

        return count + diff;
    }

    /**
     * Evaluates the precondition for a survey item.
     * 
     * @param item
     *        The survey item having the precondition.
     * @return Action to perform, e.g. CONDITION_ACTION_GOTONEXT or
     *         CONDITION_ACTION_SHOW
     */
    public String evaluatePreConditions(CompassSurveyItem item) {
        Console.println("Evaluating pre-conditions for " + item.alias);
        return evaluateConditions(item.xmlElement
                .getSubElements(XML_ELEMENT_PRECONDITION));
    }

    /**
     * Evaluates the auto condition to see if any auto navigation should be set
     * up for the survey item.
     * 
     * @param item
     *        The survey item having the condition.
     * 
     * @param direction
     *        "previous" if we are on the question coming from a back
     *        navigation
     */
    public void evaluateAutoCondition(CompassSurveyItem item, String direction) {
        Console.println("Evaluating audo-conditions for " + item.alias);
        evaluateAutoCondition(item.xmlElement
                .getSubElements(XML_ELEMENT_AUTOCONDITION), direction);
    }

    /**
     * Evaluates all post-conditions pending for the currently running survey
     * item.
     * 
     * @return Action to perform, e.g. CONDITION_ACTION_GOTONEXT.
     */
    public String evaluatePostConditions() {
        QuestionInstance qi = getActiveQuestion();
        if (qi == null) {
            return CONDITION_ACTION_GOTONEXT;
        }

        Console.println("Evaluating post-conditions for "
                + qi.getSurveyItem().alias);

        // The flag lets getVariable and getVariablesWithPrefix see this question's cvar answers
        // while its postconditions run; it is cleared afterwards. With no active question the walk
        // just moves on.
        qi.isDoingPostconditions = true; // For proper variable scoping
        String action = evaluateConditions(qi.getSurveyItem().xmlElement
                .getSubElements(XML_ELEMENT_POSTCONDITION));
        qi.isDoingPostconditions = false;
        return action;
    }

    /**
     * Evaluates an expression in the context of the survey.
     * 
     * @param exp
     *        Expression to evaluate
     * @return The truth value of the expression.
     */
    public boolean evaluateCondition(String exp) {
        return expressionEvaluator.expressionResolver.evaluateExpression(exp,
                null);
    }

    /**
     * Evaluates the first auto condition and sets up the auto navigation
     * for it when its action is a goto.
     * 
     * @param conditions
     *        Array with auto conditions to evaluate.
     * @param direction
     *        "previous" if we are on the question coming from a back
     *        navigation.
     */
    public void evaluateAutoCondition(BinaryXmlElement[] conditions,
            String direction) {
        // Only the first autocondition element is used, and only when its then attribute starts
        // with "goto("; otherwise a bean from an earlier item stays as it was.
        if (conditions == null || conditions.length < 1) {
            // No conditions at all
            return;
        }

        BinaryXmlElement autoConditionEntry = conditions[0];
        String ifAttribute = autoConditionEntry.getAttribute("if", null);
        String thenAttribute = autoConditionEntry.getAttribute("then", null);

        if (thenAttribute != null && thenAttribute.startsWith("goto(")) {

            // After a back navigation the auto action becomes gotoprevious, so the respondent
            // keeps moving back instead of being sent forward again.
            if ("previous".equals(direction)) {

                // We are on the survey item coming from a back navigation
                thenAttribute = "gotoprevious";
            }

            // In milliseconds
            int delayAttribute = autoConditionEntry.getIntAttribute("delay", 50);

            // Delay in milliseconds, 50 when not given; the bean only holds the values and the
            // section's timer for the UI, which takes it with removeAutoConditionBean.
            Timer timer = reactorSection.getReactorController().getTimer();

            autoConditionBean = new AutoConditionBean(ifAttribute,
                    thenAttribute, delayAttribute, timer, this.reactorSection);

        }

    }

    @Override
    public AutoConditionBean getAutoConditionBean() {
        return autoConditionBean;
    }

    @Override
    public AutoConditionBean removeAutoConditionBean() {
        AutoConditionBean ac = autoConditionBean;
        autoConditionBean = null;
        return ac;
    }

    /**
     * Runs the conditions in order; the first action whose result is not "continue" is returned,
     * and "show" if none stops. Stored resume positions make it skip conditions and actions
     * already handled.
     */
    public String evaluateConditions(BinaryXmlElement[] conditions) {
        // The stored resume positions are used once: the fields are reset and
        // the saved values decide which conditions and actions are skipped.
        int resumePreConditionIndex = preConditionIndex;
        // Each stored position is used for this call only: the field goes back to -1 and the local
        // copy decides what is skipped.
        if (resumePreConditionIndex != -1) {
            preConditionIndex = -1;
        }

        int resumePreConditionMultiIndex = preConditionMultiIndex;
        if (resumePreConditionMultiIndex != -1) {
            preConditionMultiIndex = -1;
        }

        int resumePostConditionIndex = postConditionIndex;
        if (resumePostConditionIndex != -1) {
            postConditionIndex = -1;
        }

        int resumePostConditionMultiIndex = postConditionMultiIndex;
        if (resumePostConditionMultiIndex != -1) {
            postConditionMultiIndex = -1;
        }

        // The counters number the precondition and postcondition elements seen so far, starting at
        // 1, and are compared with the resume indexes. Example: a resume index of 2 skips the
        // first two conditions of that kind.
        int postConditionCounter = 0;

        int preConditionCounter = 0;

        for (int i = 0; i < conditions.length; i++) {
            BinaryXmlElement e = conditions[i];
            String ifAttrib = e.getAttribute("if");
            boolean isExpressionTrue = true;

            String actionString = CONDITION_ACTION_SHOW;

            boolean postcondition = false;
            boolean precondition = false;

            if (e.getName().equals(XML_ELEMENT_POSTCONDITION)) {
                postcondition = true;
            }

            if (e.getName().equals(XML_ELEMENT_PRECONDITION)) {
                precondition = true;
            }

            if (precondition)
                preConditionCounter++;

            if ((resumePreConditionIndex != -1)
                    && (resumePreConditionIndex >= preConditionCounter))
                continue;

            if (postcondition)
                postConditionCounter++;

            if ((resumePostConditionIndex != -1)
                    && (resumePostConditionIndex >= postConditionCounter))
                continue;

            // Default when the condition holds and has no then attribute: a precondition shows the
            // question, a postcondition goes to the next one, any other element continues.
            if (!e.getName().equals(XML_ELEMENT_PRECONDITION)) {
                if (postcondition) {
                    actionString = CONDITION_ACTION_GOTONEXT;
                } else {
                    actionString = CONDITION_ACTION_CONTINUE;
                }
            }

            // A condition with an if attribute first goes to the compassEvaluateConditions hook,
            // which may end the whole evaluation with null by returning "null"; otherwise the
            // expression decides.
            if ((ifAttrib != null) && (ifAttrib.length() != 0)) {

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("survey_instance", this);
                params.put("if_attrib", ifAttrib);
                params.put("postcondition", postcondition);
                params.put("precondition", precondition);
                params.put("condition_index", i);
                reactorSection.getReactorController().getHookManager()
                        .throwHook("compassEvaluateConditions", params);

                String returnKey = (String) params.get("return_value");
                if (returnKey != null) {
                    if (CONDITION_ACTION_NULL.equals(returnKey)) {
                        return null;
                    }
                }

                isExpressionTrue = evaluateCondition(ifAttrib);
            }

            Console.println("Evaluated " + ifAttrib + ": " + isExpressionTrue);

            // Default action of the condition, passed on to the actions
            String defaultAction;
            // True runs then or the default; false runs else, and nothing when there is none,
            // moving on to the next condition.
            if (isExpressionTrue) {
                defaultAction = actionString;
                String thenAttribute = e.getAttribute("then", null);
                if (thenAttribute != null) {
                    actionString = thenAttribute;
                }
            } else {
                defaultAction = null;
                actionString = e.getAttribute("else", null);
            }

            // Actions are separated by ";" outside quotes and parentheses and run in order.
            if (actionString != null) {
                String[] actions = Script.splitWithQuotesAndParentheses(
                        actionString, ';');
                for (int j = 0; j < actions.length; j++) {
                    // After a resume, actions up to the stored multi index are skipped in the
                    // first condition reached; both multi indexes are cleared once an action
                    // returns "continue".
                    if ((resumePreConditionMultiIndex != -1)
                            && (resumePreConditionMultiIndex >= j))
                        continue;
                    if ((resumePostConditionMultiIndex != -1)
                            && (resumePostConditionMultiIndex >= j)) {
                        resumePreConditionMultiIndex = -1;
                        continue;
                    }
                    String runAction = runConditionAction(actions[j],
                            defaultAction, postcondition, precondition, i);
                    // A postcondition gotolink that fires at once returns null; the position is
                    // saved so the next run resumes after it. With several actions the same
                    // condition is re-entered and actions up to j are skipped; with one action the
                    // condition itself is skipped. Example: third postcondition
                    // "setvar(a,1);gotolink(x,1);gotonext" saves index 2, multi 1, and the next
                    // run starts with gotonext.
                    if (postcondition && actions[j].startsWith("gotolink")) {
                        if (runAction == null) {
                            if (actions.length > 1) {
                                this.postConditionIndex = postConditionCounter - 1;
                                this.postConditionMultiIndex = j;
                            } else {
                                this.postConditionIndex = postConditionCounter;
                            }                        
                        }
                    }                    
                    if (runAction == null || !runAction.equals(CONDITION_ACTION_CONTINUE)) {
                        return runAction;
                    }
                    resumePreConditionMultiIndex = -1;
                    resumePostConditionMultiIndex = -1;
                }
            }

        }

        // No action stopped evaluation, which includes an empty array of conditions.
        return CONDITION_ACTION_SHOW;
    }

    /**
     * Executes a condition action single action.
     * 
     * @param action
     *        Action code string to evaluate
     * @param then_action
     *        Default action of the condition, or null when the condition was false
     * @param post_condition
     *        true when run from a postcondition
     * @param pre_condition
     *        true when run from a precondition
     * @param conditionIndex
     *        Index of the condition element
     */
    public String runConditionAction(String action, String then_action,
            boolean post_condition, boolean pre_condition, int conditionIndex) {
        // Return contract: "show" or "gotonext" end evaluation with that result, null means the
        // action started navigation itself through the UI or section, and "continue" lets the next
        // action run.
        Console.println("Now performing action " + action);

        // The compassRunConditionAction hook runs before the built-in actions; a return_action it
        // sets replaces the action entirely, with "null" mapped to null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action", action);
        params.put("survey_instance", this);
        params.put("is_postcondition", post_condition);
        params.put("condition_index", conditionIndex);
        reactorSection.getReactorController().getHookManager().throwHook(
                "compassRunConditionAction", params);

        String returnKey = (String) params.get("return_action");
        if (returnKey != null) {
            if (CONDITION_ACTION_NULL.equals(returnKey)) {
                return null;
            }
            return returnKey;
        }

        // Every word is matched as a prefix, so parameters after it are allowed; branch order
        // matters where one word starts another.
        if (action.startsWith(CONDITION_ACTION_SHOW)) {
            return CONDITION_ACTION_SHOW;
        }
        if ((action.startsWith(CONDITION_ACTION_SKIP))
                || (action.startsWith(CONDITION_ACTION_GOTONEXT))) {
            return CONDITION_ACTION_GOTONEXT;
        }
        if (action.startsWith(CONDITION_ACTION_GOTOPREVIOUS)) {
            // The UI does the stepping back; the trailing 1 or 0 tells it whether this came from a
            // precondition.
            reactorSection.getCurrentUI().invokeTarget(
                    "__" + action + "(" + (pre_condition ? 1 : 0) + ")");
            return null; // gotoPrevious takes care of itself
        }
        if (action.startsWith(CONDITION_ACTION_GOTO_LINK)) {

            // Prevent gotolink() to be run in preconditions.
            if (!pre_condition) {

                // Outside preconditions the UI target is always invoked; a second parameter of "1"
                // also stops evaluation, any other value lets the remaining actions run. Example:
                // "gotolink(x,1)" returns null, "gotolink(x)" returns continue.
                reactorSection.getCurrentUI().invokeTarget("__" + action);
                String secondParameter = Script.getSecondParameter(action);

                // Fire gotolink() immediately.
                // If second parameter is equal to 1
                if ((secondParameter != null) && secondParameter.equals("1")) {
                    return null;
                }

                // Postpone gotolink() when the second parameter is missing
                // or differs from 1.
                return CONDITION_ACTION_CONTINUE;
            } else {

                // Continue if gotolink() is placed in a precondition.
                return CONDITION_ACTION_CONTINUE;
            }
        }

        if (action.startsWith(CONDITION_ACTION_GOTO)) {
            // The target is resolved as an expression and then as a "#id" or alias; an unknown
            // target is ignored and the next action runs.
            String targetRef = expressionEvaluator.resolveFunctionString(Script
                    .getFirstParameter(action), false);
            CompassSurveyItem targetItem = getItemByReference(targetRef);
            if (targetItem == null) {
                return CONDITION_ACTION_CONTINUE;
            } else {
                reactorSection.getCurrentUI().invokeTarget("__" + action);
                return null;
            }
        }

        if (action.startsWith(CONDITION_ACTION_ENDSURVEY)) {
            reactorSection.getCurrentUI().invokeTarget("__" + action);
            return null;
        }

        if (action.startsWith(CONDITION_ACTION_SETVAR)) {
            String parm1 = Script.getFirstParameter(action);
            String parm2 = Script.getSecondParameter(action);
            // Runs through the section rather than the UI; the last argument passes whether this
            // is a postcondition as 1 or 0.
            reactorSection.invokeTarget("__setvar(" + parm1 + "," + parm2
                    + "," + (post_condition ? 1 : 0) + ")", null);

            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_SETANS)) {
            reactorSection.getCurrentUI().invokeTarget("__" + action);
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_APPENDANS)) {
            reactorSection.getCurrentUI().invokeTarget("__" + action);
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_RESETANS)) {
            reactorSection.getCurrentUI().invokeTarget("__" + action);
            return CONDITION_ACTION_CONTINUE;
        }

        // Checked before invoke, which it starts with; the first parameter is invoked as a target
        // and evaluation goes on, whereas invoke stops it with null.
        if (action.startsWith(CONDITION_ACTION_INVOKE_AND_CONTINUE)) {
            String parm1 = Script.getFirstParameter(action);
            reactorSection.getCurrentUI().invokeTarget(parm1);
            return CONDITION_ACTION_CONTINUE;
        }
        
        if (action.startsWith(CONDITION_ACTION_INVOKE)) {
            String parm1 = Script.getFirstParameter(action);
            reactorSection.getCurrentUI().invokeTarget(parm1);
            return null;
        }

        // recordAnswers, playAnswers and deleteAnswers work on a global variable named by the
        // first parameter and never stop evaluation.
        if (action.startsWith(CONDITION_ACTION_RECORDANSWERS)) {
            recordAnswers(action);
            return CONDITION_ACTION_CONTINUE;
        }
        
        if (action.startsWith(CONDITION_ACTION_PLAYANSWERS)) {
            playAnswers(action);        
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_DELETEANSWERS)) {
            deleteAnswers(action);
            return CONDITION_ACTION_CONTINUE;
        }

        // The menu state actions are forwarded to the UI with a precondition flag appended;
        // setallmenustates defaults its state to "1".
        if (action.startsWith(CONDITION_ACTION_GET_MENUSTATE)) {
            String globalVarSubject = Script.getFirstParameter(action);
            String dmiItemId = Script.getSecondParameter(action);

            reactorSection.getCurrentUI().invokeTarget(
                    "__" + action + "(" + globalVarSubject + "," + dmiItemId
                            + "," + (pre_condition ? 1 : 0) + ")");
            return CONDITION_ACTION_CONTINUE;
        }   
        
        if (action.startsWith(CONDITION_ACTION_SET_MENUSTATE)) {
            String globalVarSubject = Script.getFirstParameter(action);
            String dmiItemId = Script.getSecondParameter(action);
            String menuState = Script.getThirdParameter(action);

            reactorSection.getCurrentUI().invokeTarget(
                    "__" + action + "(" + globalVarSubject + "," + dmiItemId
                            + "," + menuState + "," + (pre_condition ? 1 : 0)
                            + ")");
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_SET_ALL_MENUSTATES)) {
            String globalVarSubject = Script.getFirstParameter(action);
            String menuState = Script.getSecondParameter(action);

            if (menuState == null) {
                menuState = "1";
            }

            reactorSection.getCurrentUI().invokeTarget(
                    "__" + action + "(" + globalVarSubject
                            + "," + menuState + "," + (pre_condition ? 1 : 0)
                            + ")");
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_BARCODE_INFO)) {
            setBarcodeInfoVariables(action);
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_HARD_DISPLAY)) {
            // The current UI is cast to Re4ctorViewController, so this action needs that kind of
            // UI on screen.
            Re4ctorViewController viewController = (Re4ctorViewController) this.reactorSection
                    .getCurrentUI();
            viewController.checkInputMethod();
            return CONDITION_ACTION_CONTINUE;
        }
        
        if (action.startsWith(CONDITION_ACTION_SET_DEVICE_ID_SHARED)) {
            String globalVarSubject = Script.getFirstParameter(action);
            reactorSection.getCurrentUI().invokeTarget(
                    "__" + action + "(" + globalVarSubject + ")");
            return CONDITION_ACTION_CONTINUE;
        }
        
        if (action.startsWith(CONDITION_ACTION_EXTRACT_BARCODE)) {
            extractBarcodeFromAnswer(action);
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_EXTRACT_GS1_ID)) {
            extractGs1Id(action);
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_ASSIGN_TO_GROUP)) {
            String groupName = Script.getFirstParameter(action);
            // Group membership is a setvar on "GROUP:<resolved name>:" with value ADD or REMOVE.
            // Example: a group name resolving to "vip" in a precondition gives
            // "__setvar(GROUP:vip:,ADD,0)".
            String commandString = "__" + "setvar(" + "GROUP:" + expressionEvaluator.resolveVariable(groupName) + ":" + "," + "ADD" + "," + (post_condition ? 1 : 0) + ")";
            reactorSection.invokeTarget(commandString, null);
            return CONDITION_ACTION_CONTINUE;
        }

        if (action.startsWith(CONDITION_ACTION_REMOVE_FROM_GROUP)) {
            String groupName = Script.getFirstParameter(action);
            String commandString = "__" + "setvar(" + "GROUP:" + expressionEvaluator.resolveVariable(groupName) + ":" + "," + "REMOVE" + "," + (post_condition ? 1 : 0) + ")";
            reactorSection.invokeTarget(commandString, null);
            return CONDITION_ACTION_CONTINUE;
        }

        // Unknown actions are logged and passed over rather than stopping evaluation.
        Console.println("Action unknown: " + action);
        return CONDITION_ACTION_CONTINUE;

    }

    /**
     * Parameters: question reference, JSON array of numeric prefixes, optional length. A bad array
     * or a non-integer length sets extracted_barcode to "-1"; when no answer is found or its
     * object is not of type 39, the variable keeps its earlier value.
     */
    private void extractBarcodeFromAnswer(String action) {
        String question = Script.getFirstParameter(action);
        String stringMatchArray = Script.getSecondParameter(action);
        String stringBarcodeLength = Script.getThirdParameter(action);

        JSONArray matchArray;
        try {
            matchArray = new JSONArray(stringMatchArray);
        } catch (JSONException e) {
            // This should happen only if the parameter was not set correctly
            // in the condition.
            Console.println("Could not parse match array. Cannot extract barcode.");
            setVariable("extracted_barcode", "-1", false);
            return;
        }
        
        if (stringBarcodeLength != null) {
            try {
                Integer.parseInt(stringBarcodeLength);
            } catch (NumberFormatException e) {
                setVariable("extracted_barcode", "-1", false);
                return;
            }
        }

        // An empty reference means the active question.
        if (question == null || question.length() == 0) {
            question = "#" + getActiveQuestion().itemId;
        }

        String id = resolveItemReference(question);
        QuestionInstance qi = this.getLastQuestionInstance(id);
        // The answer is looked up under the newest instance's main answer id, which carries any
        // loop prefix; without an instance the plain item id is tried.
        String targetId = (qi == null) ? id : qi.mainAnswerId;
        ContentObject target = this.reactorSection.getObject(getInvokeTarget(id));

        AnswerPacket a = getAnswer(targetId);
        
        // 39 is the barcode object type
        if (a != null && target.getObjectType() == 39) {
            
            // A type 37 packet holds the barcode as the sub packet named with the item id; any
            // type other than 9 or 37 gives no value.
            if (a.getType() == 37) {
                a = a.getAnswerPacketWithObjectId(id);

            } else if (a.getType() != 9) {
                // Type 9 has no child packet, it's the answerpacket itself.
                a = null;
            }

            if (a != null && a.inputAnswer != null && !a.inputAnswer.trim().equals("")) {
                extractBarcode(a.inputAnswer, matchArray, stringBarcodeLength);
            }
        }
    }

    private void extractBarcode(String answer, JSONArray matchArray, String barcodeLength) {
        // Starts from "-1" so every path that finds nothing leaves that value.
        setVariable("extracted_barcode", "-1", false);

        // Android's Uri.decode turns %-escapes back into characters before prefixes are searched.
        final String barcode = Uri.decode(answer);

        // Prefixes are tried in array order; only the first occurrence of each in the decoded
        // answer is used.
        for (int i = 0; i < matchArray.length(); i++) {
            String prefix = matchArray.optString(i);

            // Prefixes that do not parse as a long are passed over.
            try {
                Long.parseLong(prefix);
            } catch (NumberFormatException e) {
                setVariable("extracted_barcode", "-1", false);
                continue;
            }

            if (prefix != null && barcode.contains(prefix)) {
                int startIndex = barcode.indexOf(prefix);
                
                // A digit just before the prefix means it sits inside a longer number; the search
                // stops with "-1" instead of trying later prefixes.
                if (startIndex > 0 && Character.isDigit(barcode.charAt(startIndex - 1))) {
                    setVariable("extracted_barcode", "-1", false);
                    return;
                }
                String extracted;

                // Takes 13 characters from the prefix, or the given length; if too few characters
                // remain the next prefix is tried. Example: "X4001234567890" with prefix "400"
                // starts at 1 and yields "4001234567890".
                if (barcodeLength == null) {
                    // Without a given length 13 characters are extracted
                    int extractedBarcodeLength = startIndex + 13;
                    if (extractedBarcodeLength > barcode.length()) {
                        setVariable("extracted_barcode", "-1", false);
                        continue;
                    } else {
                        extracted = barcode.substring(startIndex, extractedBarcodeLength);
                    }
                } else {
                    int extractedBarcodeLength = Integer.parseInt(barcodeLength) + startIndex;
                    if (extractedBarcodeLength > barcode.length()) {
                        setVariable("extracted_barcode", "-1", false);
                        continue;
                    } else {
                        extracted = barcode.substring(startIndex, extractedBarcodeLength);
                    }
                }
                setVariable("extracted_barcode", extracted, false);
                return;
            }
        }
    }
    
    /**
     * Parameters: a link, a key and a flag. The value after the key is written to extracted_id, or
     * "-1" when either is empty, nothing matches, or the link cannot be parsed.
     */
    private void extractGs1Id(String action) {
        final String EXTRACTED_ID_ERROR = "-1";
        final String questionId = "extracted_id";
        
        String handle = Script.getFirstParameter(action);
        String gtin = Script.getSecondParameter(action);
        // When true, only the link path is searched
        boolean isLinkFragmentEnabled = Script.parseBoolean(Script.getThirdParameter(action));

        // Both parameters are resolved as variables before use.
        String resolvedHandle = expressionEvaluator.resolveVariable(handle);
        String resolvedKey = expressionEvaluator.resolveVariable(gtin);
        
        if (resolvedHandle == null 
                || resolvedHandle.isEmpty() 
                || resolvedKey == null 
                || resolvedKey.isEmpty()) {
            setVariable(questionId, EXTRACTED_ID_ERROR, false);
            return;
        }
        
        // Any case of the gtin keyword is accepted (gtin, GTIN, Gtin);
        // it is matched as its gs1 code 01
        final String FILTERED_GS1_CODE = "01";
        resolvedKey = resolvedKey.replaceAll("(?i)" + Pattern.quote("gtin"), FILTERED_GS1_CODE);

        // The key is matched first against path segments; a keyword needs a segment after it, so
        // the last segment is never a keyword. Example: path "/01/12345/10/ABC" with key "gtin",
        // turned into "01", gives "12345".
        try {
            URI link = new URI(resolvedHandle);
            String linkPath = link.getPath();
            
            if (linkPath != null && !linkPath.isEmpty()) {

                // link.getPath() returns the path decoded
                // so there is no need to do Uri.decode first
                String [] paths = linkPath.split("/");

                // Paths are from a form '.../keyword/value/...'
                // we are searching for keyword - therefore last path should be skipped. 
                int searchUntil = paths.length - 1; 

                for (int position = 0; position < searchUntil; position++) {
                    // Segments get the same gtin-to-01 replacement as the key and are compared
                    // without case.
                    if (paths[position].replaceAll("(?i)" + Pattern.quote("gtin"), FILTERED_GS1_CODE)
                            .equalsIgnoreCase(resolvedKey)) {
                        setVariable(questionId, paths[position + 1], false);
                        return;
                    }
                }
                
            }
            
            String linkQuery = link.getQuery();
            // The query is searched only when the third parameter is false; each pair must split
            // into exactly two parts on "=". Example: "a=1&gtin=555" with key "01" gives "555".
            if (!isLinkFragmentEnabled && linkQuery != null && !linkQuery.isEmpty()) {

                String [] params = linkQuery.split("&");

                for (String param: params) {

                    String [] keyValuePair = param.split("=");
                    
                    if (keyValuePair.length == 2 
                            && keyValuePair[0].replaceAll("(?i)" + Pattern.quote("gtin"), FILTERED_GS1_CODE)
                                    .equalsIgnoreCase(resolvedKey)) {
                        setVariable(questionId, keyValuePair[1], false);
                        return;
                    }
                }

            }

        } catch (URISyntaxException e) {
            // A parse failure is logged and the method still ends by writing "-1".
            Log.w(TAG, "Couldn't parse the link provided.", e);
        }

        setVariable(questionId, EXTRACTED_ID_ERROR, false);
    }

    /**
     * The first parameter names the question; the further parameters name the variables to fill.
     * Nothing is set unless an answer exists and the question's object has type 39.
     */
    public void setBarcodeInfoVariables(String action) {
        String question = Script.getFirstParameter(action);

        List<String> vars = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        // Store the variable names in List "vars"
        // Parameter 1 is the questionItemId reference
        int index = 1;
        String varName;
        while ((varName = Script.getParameter(action, index++)) != null) {
            vars.add(varName.trim());
        }

        if (question == null || question.length() == 0) {
            question = "#" + getActiveQuestion().itemId;
        }

        String id = resolveItemReference(question);

        QuestionInstance qi = this.getLastQuestionInstance(id);
        String targetId = (qi == null) ? id : qi.mainAnswerId;
        ContentObject target = this.reactorSection
                .getObject(getInvokeTarget(id));

        AnswerPacket a = getAnswer(targetId);
        // 39 is the barcode object type
        if (a != null && target.getObjectType() == 39) {
            // Find the embedded packet
            if (a.getType() == 37) {
                a = a.getAnswerPacketWithObjectId(id);

            } else if (a.getType() != 9) {
                // Type 9 has no child packet, it's the answerpacket itself.
                a = null;
            }

            // values holds, in order: content type or "0", barcode length, first two characters,
            // first character; "-1" is used where a part does not exist. Example: "4001234567890"
            // with no content type gives "0", "13", "40", "4".
            if (a != null) {
                // add contentType
                if ((a.getContentType() != null)
                        && (!a.getContentType().trim().equals(""))) {
                    values.add(a.getContentType());
                } else {
                    values.add(String.valueOf(0));
                }

                if ((a.inputAnswer != null)
                        && (!a.inputAnswer.trim().equals(""))) {
                    String barcode = a.inputAnswer;
                    int barcodeLength = barcode.length();

                    // Barcode length (13, 8, etc)
                    values.add(String.valueOf(barcodeLength));

                    // Add the first two characters and the first character
                    if (barcodeLength >= 2) {
                        values.add(barcode.substring(0, 2));
                        values.add(barcode.substring(0, 1));

                    } else if (barcodeLength == 1) {
                        values.add(String.valueOf(-1));
                        values.add(barcode.substring(0, 1));

                    } else {
                        values.add(String.valueOf(-1));
                        values
                                .add(String.valueOf(-1));
                    }

                } else {
                    // If return value is empty or null, set "0" for barcode
                    // length and set "-1" for first two characters
                    values.add(String.valueOf(0));
                    values
                            .add(String.valueOf(-1));
                    values
                            .add(String.valueOf(-1));
                }

            } else {
                // if return value is empty or null, set "0" for barcode type,
                // set "0" for barcode length and set "-1" for first two
                // characters.
                values.add(String.valueOf(0));
                // No barcode packet: type and length "0", both character parts "-1".
                values.add(String.valueOf(0));
                values.add(String.valueOf(-1));
                values.add(String.valueOf(-1));
            }

            // assign in order found in action, from the end to the first, with the
            // specific order found in values
            if (vars.size() > 0) {
                // Variables are matched to values by position and assigned from the last to the
                // first; a variable beyond the fourth gets "-1" because values.get throws and the
                // catch sets it.
                for (int i = vars.size(); i > 0; i--) {
                    // more vars than values get "-1"
                    try {
                        setVariable(vars.get(i - 1), values.get(i - 1), false);
                    } catch (Exception e) {
                        setVariable(vars.get(i - 1), "-1", false);
                    }
                }
            }
        }
    }

    /**
     * Parameters: key of the global variable, optional first question, optional last question. The
     * stored JSON is {"answers": [...]} with one object per answer holding questionid, sectionid,
     * type and value; a new answer replaces the entry with the same questionid in place, others
     * are appended.
     */
    private void recordAnswers(String action) {
        final String RECORD_KEY = Script.getFirstParameter(action);
        final String QUESTION_START_PARAMETER = Script.getSecondParameter(action);
        final String QUESTION_ID_START = QUESTION_START_PARAMETER != null ? resolveItemReference(QUESTION_START_PARAMETER) : null; // get question item id

        final String QUESTION_END_PARAMETER = Script.getThirdParameter(action);
        final String QUESTION_ID_END = QUESTION_END_PARAMETER != null ? resolveItemReference(QUESTION_END_PARAMETER) : null;

        GlobalVariables globalVariablesPlugin = (GlobalVariables) this.getSection()
        .getReactorController()
        .getRegisteredPlugin(GlobalVariables.class);
        
        // Item ids of every entry recorded so far, used to recognize later loop iterations of the
        // same range.
        Vector<String> questionItemIdsOfAnswerList = new Vector<String>();
        try {
            String answerObjectString = globalVariablesPlugin.getGlobalVar(RECORD_KEY, this);
            
            JSONObject answerObject;
            JSONArray answersArray;
            if (answerObjectString != null) {
                answerObject = new JSONObject(answerObjectString);
                answersArray = answerObject.optJSONArray("answers");
            } else {
                answerObject = new JSONObject();
                answersArray = new JSONArray();
            }
            
            // Which entries are recorded: with no start and no end, the whole stack; with a start
            // only, the start question, and in a loop every later instance of it; with an end,
            // everything from the start or the bottom up to the end question, and in a loop
            // afterwards only items already recorded once.
            boolean isStarted = QUESTION_START_PARAMETER == null ? true : false;
            Iterator<QuestionInstance> iterator = questionStack.iterator();
            boolean isFirstPassDone = false;

            while (iterator.hasNext()) {
                QuestionInstance qi = iterator.next(); 
                
                if (QUESTION_START_PARAMETER != null && QUESTION_ID_START.equals(qi.itemId)) {
                    isStarted = true;
                } else if (QUESTION_END_PARAMETER == null && isFirstPassDone) {
                    isStarted = false;
                }
                // After the first pass through a looping end question, only items seen in that
                // pass are taken, so later iterations of the same range are recorded.
                if (QUESTION_END_PARAMETER != null && isFirstPassDone) {
                    isStarted = false;
                    for (int i = 0; i < questionItemIdsOfAnswerList.size(); i++) {
                        if (qi.itemId.equals(questionItemIdsOfAnswerList.get(i))) {
                            isStarted = true;
                            break;
                        }
                    }
                }
                
                if (isStarted) {
                    
                    // GLOBAL: answers are never recorded.
                    for (AnswerPacket apacket : qi.answerList.answerPackets) {
                        if (apacket.answerId.contains("GLOBAL:")) {
                            continue;
                        }
                        
                        int type = apacket.getType();
                        
                        String valueType = null;
                        String sectionid = apacket.answerSection;
                        String questionid = apacket.answerId;

                        JSONObject answer = new JSONObject();
                        answer.put("questionid", questionid);
                        answer.put("sectionid", sectionid);
                        
                        // Type 9 is recorded as text, 11 as numeric, 10 as choice, 45 as a
                        // multichoice array of selected ids, 38 as a date string, and type 37 of
                        // the listed question types as an array of sub answers; any other type
                        // gets no valueType and is not stored.
                        if (type == 9) {
                            valueType = "text";
                            String value = apacket.inputAnswer;

                            answer.put("value", value);
                        } else if (type == 11) {
                            
                            valueType = "numeric";
                            int value = apacket.answerNumber;
                            answer.put("value", value);
                            
                        } else if (type == 10) {
                            
                            valueType = "choice";
                            int value = apacket.answerNumber;
                            answer.put("value", value);
                            
                        } else if (type == 45) {
                            
                            // Only selected ids are kept, in the packet's order.
                            JSONArray arrayValue = new JSONArray();
                            valueType = "multichoice";
                            
                            int[] answerIds = apacket.answerIds;
                            boolean[] isSelectedArray = apacket.answerSelects;
                            for (int i = 0; i < answerIds.length; i++) {
                                if (isSelectedArray[i]) {
                                    arrayValue.put(answerIds[i]);
                                }
                            }
                            answer.put("value", arrayValue);
                            
                        } else if (type == 38) {
                            
                            Date value = apacket.dateAnswer;
                            // Dates are written as "yyyy-MM-dd HH:mm:ss" in the default time zone.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String stringValue = df.format(value);
                            
                            valueType = "date";
                            
                            answer.put("value", stringValue);
                            
                        } else if (type == 37) {
                            
                            // the id of this list in this case either of form or multitype
                            AnswerPacket aPacket = apacket.getAnswerPacketWithObjectId("type");
                            if (aPacket != null) {
                                
                                String questionType = aPacket.asString();
                                
                                final String MULTIPLE_TEXT_TYPE = "multiple_text";
                                final String MULTIPLE_NUMERIC_TYPE = "multiple_numeric";
                                final String MULTITYPE_TYPE = "multitype";
                                final String FEEDBACK_TYPE = "feedback";
                                
                                if (questionType.equals(MULTIPLE_TEXT_TYPE) || questionType.equals(MULTIPLE_NUMERIC_TYPE)) {
                                    
                                    valueType = questionType;
                                    JSONArray arrayValue = new JSONArray();
                                    
                                    ReactorPacket[] subpackets = apacket.ansPackets;
                                    for (ReactorPacket reactorPacket : subpackets) {
                                        if (!(reactorPacket instanceof AnswerPacket)) {
                                            continue;
                                        }
                                        AnswerPacket subpacket = (AnswerPacket) reactorPacket;
                                        // Sub answers without text are left out.
                                        if (subpacket.inputAnswer != null) {
                                            JSONObject subAnswer = new JSONObject();
                                            String subvalue = subpacket.inputAnswer;
                                            String subquestionid = subpacket.answerId;
                                            String subsectionid = subpacket.answerSection;

                                            subAnswer.put("value", subvalue);
                                            subAnswer.put("questionid", subquestionid);
                                            subAnswer.put("sectionid", subsectionid);

                                            arrayValue.put(subAnswer);
                                        }
                                    }
                                    answer.put("value", arrayValue);
                                } else if (questionType.equals(MULTITYPE_TYPE)) {
                                    
                                    valueType = questionType;
                                    JSONArray arrayValue = new JSONArray();
                                    
                                    ReactorPacket[] subpackets = apacket.ansPackets;
                                    
                                    for (ReactorPacket reactorPacket : subpackets) {
                                        if (!(reactorPacket instanceof AnswerPacket)) {
                                            continue;
                                        }
                                        AnswerPacket subpacket = (AnswerPacket) reactorPacket;
                                        if (subpacket.inputAnswer != null) {
                                            JSONObject subAnswer = new JSONObject();
                                            String subvalue = subpacket.inputAnswer;
                                            String subquestionid = subpacket.answerId;
                                            String subsectionid = subpacket.answerSection;

                                            subAnswer.put("value", subvalue);
                                            subAnswer.put("questionid", subquestionid);
                                            subAnswer.put("sectionid", subsectionid);

                                            arrayValue.put(subAnswer);
                                        }
                                    }
                                    answer.put("value", arrayValue);
                                    
                                } else if (questionType.equals(FEEDBACK_TYPE)) {
                                    
                                    valueType = questionType;
                                    JSONArray arrayValue = new JSONArray();
                                    
                                    ReactorPacket[] subpackets = apacket.ansPackets;
                                    
                                    for (ReactorPacket reactorPacket : subpackets) {
                                        if (!(reactorPacket instanceof AnswerPacket)) {
                                            continue;
                                        }
                                        AnswerPacket subpacket = (AnswerPacket) reactorPacket;
                                        if (subpacket.inputAnswer != null) {
                                            JSONObject subAnswer = new JSONObject();
                                            String subvalue = subpacket.inputAnswer;
                                            String subquestionid = subpacket.answerId;
                                            String subsectionid = subpacket.answerSection;

                                            subAnswer.put("value", subvalue);
                                            subAnswer.put("questionid", subquestionid);
                                            subAnswer.put("sectionid", subsectionid);

                                            arrayValue.put(subAnswer);
                                        }
                                    }
                                    answer.put("value", arrayValue);

                                }
                                
                            }
                            
                        }
                        
                        if (valueType!=null) {
                            
                            answer.put("type", valueType);
                            
                            // search for existing entries with questionid
                            int foundIndex = -1;
                            // Entries are matched by questionid; the different defaults keep an
                            // entry without one from matching an answer without one.
                            for (int i = 0; i < answersArray.length(); i++) {
                                JSONObject arrayItem = answersArray.optJSONObject(i);
                                if (arrayItem != null) { 
                                    String id1 = arrayItem.optString("questionid", "-1"); 
                                    String id2 = answer.optString("questionid", "-2");
                                    if (id1.equals(id2)) {
                                        foundIndex = i; 
                                        break;
                                    }
                                }
                            }
                            
                            // if exist replace otherwise insert a new element
                            if (foundIndex == -1) {
                                answersArray.put(answer);
                            } else {
                                answersArray.put(foundIndex, answer);
                            }
                            
                        }

                    }
                    
                    questionItemIdsOfAnswerList.add(qi.itemId);
                    
                    // With a start and no end, a question outside loops ends the walk once
                    // recorded; inside a loop the walk goes on to catch later iterations.
                    if (QUESTION_START_PARAMETER!=null && QUESTION_END_PARAMETER==null) {
                        if (qi.getSurveyItem().isPartOfLoop(this)) {
                            isFirstPassDone = true; 
                        } else {
                            break;
                        }
                    }
                    
                }
                
                // Checked after recording, so the end question itself is included.
                if (QUESTION_END_PARAMETER!=null && QUESTION_ID_END.equals(qi.itemId)) {
                    if (qi.getSurveyItem().isPartOfLoop(this)) {
                        isFirstPassDone = true;
                    } else {
                        break;
                    }
                }
                
            }
            
            answerObject.put("answers", answersArray);
            
            // A JSONException anywhere before this leaves the stored variable unchanged.
            globalVariablesPlugin.setGlobalVar(RECORD_KEY, answerObject.toString(), this, false);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Reads the entries written by recordAnswers and hands each to the survey handler as text plus
     * its type: numbers as decimal strings, arrays as JSON text.
     */
    private void playAnswers(String action) {
        String globalVarSubject = Script.getFirstParameter(action);
        GlobalVariables globalVariablesPlugin = (GlobalVariables) this.getSection()
        .getReactorController()
        .getRegisteredPlugin(GlobalVariables.class);
           
        String answerObjectString = null; 
        try {
            answerObjectString = globalVariablesPlugin.getGlobalVar(globalVarSubject, this);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (answerObjectString!=null) {
            JSONObject answersObject = null;
            try {
                answersObject = new JSONObject(answerObjectString);
                JSONArray answersArray = answersObject.optJSONArray("answers");
                if (answersArray != null) {
                    // A checkpoint is written once after all entries are applied, only when the
                    // stored object has an answers array.
                    for (int i = 0; i < answersArray.length(); i++) {
                        JSONObject answerObject = answersArray.optJSONObject(i);
                        if (answerObject == null)
                            continue;
                        String questionid = answerObject.optString("questionid");
                        String sectionid = answerObject.optString("sectionid");
                        
                        String valueString = null;
                        // optString gives "" for an entry without a type, which matches no branch,
                        // so the entry is passed over.
                        String type = answerObject.optString("type");
                        
                        if (type.equals("text")) {
                            String value = answerObject.optString("value");
                            valueString = value;
                        } else if (type.equals("numeric")) {
                            int value = answerObject.optInt("value");
                            valueString = String.valueOf(value);
                        } else if (type.equals("choice")) {
                            int value = answerObject.optInt("value");
                            valueString = String.valueOf(value);
                        } else if (type.equals("multichoice")) {
                            JSONArray valueArray = answerObject.optJSONArray("value");
                            if (valueArray != null) {
                                valueString = valueArray.toString();
                            }
                        } else if (type.equals("date")) {
                            String dateString = answerObject.optString("value");
                            valueString = dateString;
                        } else if (type.equals("multiple_text") || type.equals("multiple_numeric")) {
                            JSONArray valueArray = answerObject.optJSONArray("value");
                            if (valueArray != null) {
                                valueString = valueArray.toString();
                            }
                        } else if (type.equals("multitype")) {
                            JSONArray valueArray = answerObject.optJSONArray("value");
                            if (valueArray != null) {
                                valueString = valueArray.toString();
                            }
                        } else if (type.equals("feedback")) {
                            JSONArray valueArray = answerObject.optJSONArray("value");
                            if (valueArray != null) {
                                valueString = valueArray.toString();
                            }
                        }
                        
                        // skip values of unknown types
                        if (valueString != null) {
                            // The handler decides where the answer goes; this method only converts
                            // the value.
                            this.getSurveyHandler().setAnswer(questionid, sectionid, valueString, type, this);
                        }
                        
                    }

                    // prepare checkpoint
                    this.checkpoint();
                    
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteAnswers(String action) {
        // Parse action String
        String globalVarSubject = Script.getFirstParameter(action);
        
        // Without a question the whole variable is cleared first; with one, only its entries are
        // dropped below.
        String question_id = Script.getSecondParameter(action);
        if (question_id != null) { 
            question_id = resolveItemReference(question_id);
        }
        
        GlobalVariables globalVariablesPlugin = (GlobalVariables) this.getSection()
        .getReactorController()
        .getRegisteredPlugin(GlobalVariables.class);
        
        if (question_id == null) {
            String answerObjectString = null; 
            try {
                answerObjectString = globalVariablesPlugin.getGlobalVar(globalVarSubject, this);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (answerObjectString!=null) {
                try {
                    globalVariablesPlugin.setGlobalVar(globalVarSubject, null, this, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        
        String answerObjectString = null; 
        try {
            answerObjectString = globalVariablesPlugin.getGlobalVar(globalVarSubject, this);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The variable is read again; when it still exists it is rewritten as a new object holding
        // only the entries whose questionid differs from the resolved question id.
        if (answerObjectString!=null) {
            JSONObject oldAnswersObject = null;
            try {
                oldAnswersObject = new JSONObject(answerObjectString);
                JSONArray answersArray = oldAnswersObject.optJSONArray("answers");
                JSONArray newAnswersArray = new JSONArray();
                for (int i = 0; i < answersArray.length(); i++) {
                    JSONObject answerObject = answersArray.optJSONObject(i);
                    if (answerObject == null)
                        continue;
                    String questionid = answerObject.optString("questionid");
                    if (questionid!=null && !questionid.equals(question_id)) {
                        newAnswersArray.put(answerObject);
                    }
                }
                
                // The rewritten object contains only the answers array; other keys of the stored
                // object are not carried over.
                JSONObject newAnswersObject = new JSONObject();
                newAnswersObject.put("answers", newAnswersArray);
                
                globalVariablesPlugin.setGlobalVar(globalVarSubject, newAnswersObject.toString(), this, false);
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    }
    
    /**
     * Field order must match fetchObject exactly: property answers, finished flag, start time,
     * stack size and entries, active index, an empty legacy string, entry type.
     */
    @Override
    public void storeObject(DataOutputStream os) throws IOException {
        surveyPropertyAnswers.storeObject(os);
        os.writeBoolean(surveyFinished);
        os.writeLong(surveyStartTime);
        // Entries follow the count from the bottom of the stack up, and fetchObject rebuilds them
        // in the same order.
        os.writeInt(questionStack.size());
        for (QuestionInstance qi : questionStack) {
            qi.storeObject(os);
        }
        os.writeInt(activeQuestionStackIndex);
        os.writeUTF(""); // surveyState not used anymore
        os.writeUTF(entryType);
    }

    @Override
    public void fetchObject(DataInputStream is) throws IOException {
        // Replaces the property answers and the stack rather than merging; surveyRunning and the
        // paused walk position are not in the stream.
        surveyPropertyAnswers = new AnswerList();
        surveyPropertyAnswers.fetchObject(is);
        surveyFinished = is.readBoolean();
        surveyStartTime = is.readLong();
        int size = is.readInt();
        questionStack.clear();
        for (int i = 0; i < size; i++) {
            QuestionInstance qi = new QuestionInstance();
            qi.fetchObject(is);
            questionStack.add(qi);
        }
        activeQuestionStackIndex = is.readInt();
        // The legacy slot is read so the entry type that follows lines up.
        surveyState = is.readUTF();
        entryType = is.readUTF();
    }

    /**
     * The header written before storeObject in every checkpoint: a flag and the respondent id when
     * present, the marker text, the format version, survey id and revision.
     */
    public void storeCompatibility(DataOutputStream os) throws IOException {
        os.writeBoolean(SurveyInstance.respondentId != null);
        if (SurveyInstance.respondentId != null)
            os.writeUTF(SurveyInstance.respondentId);
        os.writeUTF("CheckPointFormatVersion");
        os.writeInt(CHECKPOINT_FORMAT_VERSION);
        os.writeUTF(surveyObject.getSurveyId());
        os.writeInt(surveyObject.getRevision());
    }

    static public boolean checkCompatibility(DataInputStream is,
    		CompassSurveyObject surveyObject) throws IOException {
        // Reads the header in the order storeCompatibility writes it. Any mismatch returns false:
        // marker, version, respondent (two nulls count as equal), survey id or revision.
        String storedRespondentId = null;
        if (is.readBoolean()) 
        	storedRespondentId = is.readUTF();
        if (!is.readUTF().equals("CheckPointFormatVersion"))
            return false;
        if (is.readInt() != CHECKPOINT_FORMAT_VERSION)
            return false;
        String id = is.readUTF();
        int rev = is.readInt();
        if (storedRespondentId != respondentId 
            && (respondentId == null || storedRespondentId == null || !respondentId.equals(storedRespondentId)))
            return false;
        if (!surveyObject.getSurveyId().equals(id)) {
            return false;
        }
        if (surveyObject.getRevision() == rev) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Checkpoints are allowed unless the displayed object's style sets disable-checkpoints-flag;
     * no UI or no object means allowed.
     */
    public boolean isCheckpointsEnabled() {
        if (reactorSection.getCurrentUI() == null) {
            return true;
        }
        DisplayableObject obj = (DisplayableObject)reactorSection.getCurrentUI().getObject();
        if (obj == null) {
            return true; 
        }
        
        boolean ans = !reactorSection.getStyleFlag("disable-checkpoints-flag", obj.getStyle(), false);
        
        return ans;
    }
    
    
    
    /**
     * Covers media packets on every stack entry and one level of sub packets inside type 37
     * packets, and logs the released paths.
     */
    public void releaseMediaAnswers() {
        StringBuilder b = new StringBuilder();
        for (QuestionInstance qi : questionStack) {
            for (AnswerPacket p : qi.answerList.answerPackets) {
                if (p instanceof MediaAnswerPacket) {
                    MediaAnswerPacket m = (MediaAnswerPacket) p;
                    releaseMediaAnswerPacket(b, m);
                } else if (p.getType() == 37) {
                    AnswerPacket subpacket;
                    for (int i = 0; i < p.ansPackets.length; i++) {
                        subpacket = (AnswerPacket)p.ansPackets[i];
                        if (subpacket instanceof MediaAnswerPacket) {
                            MediaAnswerPacket m = (MediaAnswerPacket) subpacket;
                            releaseMediaAnswerPacket(b, m);
                        }
                    }
                }
            }
        }
        ClientLog.details(TAG, "releaseMediaAnswers: " + b.toString());
    }

    private void releaseMediaAnswerPacket(StringBuilder b, MediaAnswerPacket m) {
        b.append(m.getFilePath());
        b.append(' ');
        getSection().getReactorController()
            .getAnswerStorage().releaseAnswer(m.getFilePath());
    }
    
    /**
     * Mirror of releaseMediaAnswers with retainAnswer; checkpoint calls it after writing the file.
     */
    public void retainMediaAnswers() {
        StringBuilder b = new StringBuilder();
        for (QuestionInstance qi : questionStack) {
            for (AnswerPacket p : qi.answerList.answerPackets) {
                if (p instanceof MediaAnswerPacket) {
                    MediaAnswerPacket m = (MediaAnswerPacket) p;
                    retainMediaAnswerPacket(b, m);
                } else if (p.getType() == 37) {
                    AnswerPacket subpacket;
                    for (int i = 0; i < p.ansPackets.length; i++) {
                        subpacket = (AnswerPacket)p.ansPackets[i];
                        if (subpacket instanceof MediaAnswerPacket) {
                            MediaAnswerPacket m = (MediaAnswerPacket) subpacket;
                            retainMediaAnswerPacket(b, m);
                        }
                    }
                }
            }
        }
        ClientLog.details(TAG, "retainMediaAnswers: " + b.toString());
    }

    private void retainMediaAnswerPacket(StringBuilder b, MediaAnswerPacket m) {
        b.append(m.getFilePath());
        b.append(' ');
        getSection().getReactorController()
            .getAnswerStorage().retainAnswer(m.getFilePath());
    }

    public void checkpoint() {
        // Order matters: the old file is loaded only to release its media, the checkpoint time is
        // recorded so it is saved in the new file, the old file is deleted and rewritten, and the
        // current media are retained.
        if (!isCheckpointsEnabled()) {
            return;
        }
        if (dataDirectory == null) {
        	return;
        }
        // Computed once per instance, under its lock.
        synchronized(this) {
	        if (cachedFilename == null) {
	            cachedFilename = makeFilename(respondentId, surveyObject.getSurveyId());
	        }
        }
        // Loaded without restoring randomization, so the folder orders in memory are not replaced
        // by the old file's orders.
        SurveyInstance oldInstance =
        	resume(surveyObject, getSection(), surveyHandler, false);
        if (oldInstance != null) {
            ClientLog.details(TAG, "checkpoint: survey: " + surveyObject.getSurveyId()
                + " releasing previous checkpoint media answers");
            oldInstance.releaseMediaAnswers();
        }
        // Record the time of this checkpoint
        addSurveyTimeStamp(JSON_OBJECT_LATEST_CHECKPOINT_TIMESTAMP);
        boolean deleted = false;
        File f = new File(dataDirectory, cachedFilename);
        // A failed write deletes the partial file, so resume finds no file instead of a broken
        // one; retainMediaAnswers runs after the try block either way.
        if (f.exists()) deleted = f.delete();
        ClientLog
            .details(TAG, "checkpoint: checkpointing survey: "
            + surveyObject.getSurveyId()
            + " into file: " + f.getAbsolutePath()
            + (deleted ? " ,deleted old file" : ""));
        // The compatibility header and the instance go into one stream, in the order resume reads
        // them.
        try {
            DataOutputStream os = new DataOutputStream(new FileOutputStream(f));
            storeCompatibility(os);
            storeObject(os);
            os.close();
        } catch (IOException e) {
            ClientLog.warn(TAG, "checkpoint: failed for survey: "
            + surveyObject.getSurveyId()
            + " file: " + f.getAbsolutePath()
            + " exception: " + e.getMessage());
            Console.println("checkpointing failed: "+f.getName(), e);
            if (f.exists()) { 
            	f.delete();
            }
        }
        retainMediaAnswers();
    }
    
    public static void setDataDirectory(File appDir) {
    	dataDirectory = appDir;
    }
    
    public static File getDataDirectory() {
    	return dataDirectory;
    }
    
    /**
     * This form restores stored random folder orders.
     */
    public static SurveyInstance resume(CompassSurveyObject def,
    		ReactorSection sec, SurveyHandler surveyHandler) {
    	return resume(def, sec, surveyHandler, true);
    }
    
    public static SurveyInstance resume(CompassSurveyObject surveyObject,
    		ReactorSection sec, SurveyHandler surveyHandler,boolean randomization) {
    	// Null when there is no directory, no file, an incompatible header or an IO error; the
    	// last two also delete the file.
    	if (dataDirectory == null) {
    		return null;
    	}
        File f = new File(dataDirectory, 
        		makeFilename(respondentId, surveyObject.getSurveyId()));
        // The instance is built before the file check, which also runs include processing for the
        // survey object if not done yet.
        SurveyInstance instance = new SurveyInstance(surveyObject, sec, surveyHandler);
        try {
            if (! f.exists()) {
                Console.println("No checkpoint file exists for survey "
                        + f.getName());
                return null;
            }
            ClientLog.details(TAG, "resume: resuming survey: "
            		+ surveyObject.getSurveyId() + " from file: " + f.getAbsolutePath());
            DataInputStream is = new DataInputStream(new FileInputStream(f));
            try {
                if (!checkCompatibility(is, surveyObject)) {
                    ClientLog.warn(TAG, "resume: incompatible checkpoint,"
                        + " survey: " + surveyObject.getSurveyId() + " from file: " + f.getAbsolutePath());
                    Console.println("incompatible checkpoint: "+f.getName());
                    if (f.exists())  {
                    	f.delete();
                    }
                    return null;
                }
                instance.fetchObject(is);
            } finally {
                is.close();
            }
            // Random orders are restored onto the survey object's shared folders from the
            // randorder property answers.
            if (randomization) {
            	instance.restoreRandomization(instance.getSurveyObject().surveyItemsRoot.subItems);
            }
        } catch (IOException e) {
            ClientLog.warn(TAG, "resume: failed, survey: " 
                + surveyObject.getSurveyId()
                + " from file: " + f.getAbsolutePath()
                + " exception: " + e.getMessage());
            Console.println("resuming failed: "+f.getName(), e);
            if (f.exists()) f.delete();
            return null;
        }
        // Only a loaded instance is marked running.
        instance.surveyRunning = true;
        return instance;
    }
    
    /**
     * Restores the random order of answers
     * @param subItems
     */
    private void restoreRandomization(CompassSurveyItem[] subItems) {
    	// Property answers are walked from newest to oldest, and the set of handled folder ids
    	// lets only the newest order of each folder apply. The folder id is the part after the
    	// last dot of the answer id. Example: "randorder.f7" restores folder f7.
    	if (this.surveyPropertyAnswers == null
    			|| this.surveyPropertyAnswers.answerPackets == null) {
    		return;
    	}
    	HashSet<String> hs = new HashSet<String>();
    	for (int i = this.surveyPropertyAnswers.answerPackets.size() - 1;
    		i >= 0; i--) {
    		AnswerPacket ap 
    			= this.surveyPropertyAnswers.answerPackets.get(i);
    		if (ap == null) {
    			continue;
    		}
    		String answerId = ap.answerId;
    		if (answerId.startsWith("randorder.")) {
    	    	restoreRandomization(subItems, 
    	    			answerId.substring(answerId.lastIndexOf(".")+1), hs, ap);
    		}
    	}
	}

    /**
     * Search for folders to restore the answer order from
     * @param subItems
     * @param folderItemId
     * @param hs
     * @param ap
     */
    private void restoreRandomization(CompassSurveyItem[] subItems,
    		String folderItemId, HashSet<String> hs, AnswerPacket ap) {
    	// Depth-first search of the tree for a folder with that id; the first one found is
    	// reordered and the search stops.
    	if (hs.contains(folderItemId)) {
    		return;
    	}
    	for (int i = 0; i < subItems.length; i++) {
    		if (subItems[i].isFolder() && subItems[i].itemId.equals(folderItemId)) {
    			hs.add(folderItemId);
    			// The stored order applies to that folder's own sub items.
    			setRandomizedOrderFromAnswer(subItems[i].subItems, ap.inputAnswer.split(","));
    			return;
    		}
    		if (subItems[i].getSubItemCount() > 0) {
    			restoreRandomization(subItems[i].subItems, folderItemId, hs, ap);
    		}
    	}
    }
    
    /**
     * Restores the answer order in array, taking the order from the recovered
     * answer
     * @param subItems
     * @param answer
     */
    private void setRandomizedOrderFromAnswer(CompassSurveyItem[] subItems,
    		String[] answer) {
    	
    	// Works from a copy of the original order; position i takes the item whose id is the i-th
    	// entry. Example: items a, b, c with "c,a,b" become c, a, b. Empty entries, unknown ids
    	// and positions past the list keep their old item.
    	CompassSurveyItem[] si = new CompassSurveyItem[subItems.length];
    	System.arraycopy(subItems, 0, si, 0, subItems.length);
    	for (int i = 0; i < answer.length; i++) {
    		if (!answer[i].equals("")) {
    			for (int j = 0; j < si.length; j++) {
    				if (answer[i].equals(si[j].itemId)) {
    					subItems[i] = si[j];
    					break;
    				}
    			}
    		}
    	}	
    }

    public static String makeFilename(final String respondentId,
            final String surveyId) {
        // Example: survey "s1" and respondent "r9" give "cpoint-s1-r9"; a null part is left empty,
        // as in "cpoint-s1-".
        StringBuilder b = new StringBuilder(CHEKCPOINT_PREFIX);
        if (surveyId != null) {
            b.append(surveyId);
        }
        b.append("-");
        if (respondentId != null) {
            b.append(respondentId);
        }
        return b.toString();
    }
    
    /**
     * Loads the checkpoint only to release its media answers before deleting the file. Without a
     * respondent id this is the file whose name ends in "-".
     */
    public static void invalidateCheckpoint(CompassSurveyObject surveyObject,
            ReactorSection sec, SurveyHandler surveyHandler) {
        // Uses resume with randomization, so a stored random order is also applied to the given
        // survey object's folders before the file is deleted.
        if (dataDirectory == null)
        	return;
        File f = new File(dataDirectory,
             makeFilename(respondentId, surveyObject.getSurveyId()));
        ClientLog.details(TAG, "invalidateCheckpoint: survey: "
                + surveyObject.getSurveyId()
                + " file: " + f.getAbsolutePath());
        SurveyInstance instance =
        	resume(surveyObject, sec, surveyHandler);
        if (instance != null) {
        	instance.releaseMediaAnswers();
        }
        if (f.exists()) {
        	f.delete();
        }
    }
    
    public static void invalidateCheckpoint(String surveyId,
            ReactorSection sec, SurveyHandler surveyHandler) {
        if (dataDirectory == null) 
        	return;
        File f = new File(dataDirectory,
             makeFilename(respondentId, surveyId));
        ClientLog.details(TAG, "invalidateCheckpoint: survey: " + surveyId
                + " file: " + f.getAbsolutePath());
        // A survey object made from the id alone is used to read the header and load the stored
        // answers.
        SurveyInstance instance =
        	resume(new CompassSurveyObject(surveyId), sec, surveyHandler);
        if (instance != null) {
        	instance.releaseMediaAnswers();
        }
        if (f.exists()) {
        	f.delete();
        }
    }
    
    /**
     * Same as the static form for this instance's survey and section.
     */
    public void invalidateCheckpoint() {
    	invalidateCheckpoint(surveyObject, getSection(), surveyHandler);
    }
    
    /**
     * Deletes every checkpoint file in the directory, for all respondents and surveys.
     */
    public static void clearCheckpoints() {
		if (dataDirectory == null) {
			return;
		}
        FilenameFilter checkpointFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(CHEKCPOINT_PREFIX);
            }
        };
        // The filter checks only the name prefix.
        File[] files = dataDirectory.listFiles(checkpointFilter);
        StringBuilder b = new StringBuilder();
        for (File f : files) {
            if (f.exists()) {
                b.append(f.getAbsolutePath());
                b.append(' ');
                f.delete();
            }
        }
        ClientLog.details(TAG, "clearCheckpoints: deleted: " + b.toString());
    }
    
    public static List<String> listCheckpoints() {
        final List<String> surveyIds = new ArrayList<String>();
    	if (dataDirectory == null) return surveyIds;
    	// Only the current respondent's files are listed; none without a respondent id.
    	if (respondentId == null) return surveyIds;
        FilenameFilter checkpointFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The filter gathers ids as a side effect and accepts nothing, so the list is the
                // result, not listFiles. Example: "cpoint-s1-r9" splits into "cpoint", "s1", "r9"
                // and adds "s1".
                if (filename.startsWith(CHEKCPOINT_PREFIX)
                        && filename.endsWith("-" + respondentId)) {
                    String[] fields = filename.split("-", 3);
                    if (fields.length > 2) {
                        String surveyId = fields[1];
                        if (surveyId != null) {
                            surveyIds.add(surveyId);
                        }
                    }
                }
                return false;
            }
        };
        dataDirectory.listFiles(checkpointFilter);
        return surveyIds;
    }
    /**
     * Sets the entry type
     * @param entryName name of the entry
     */
    public void setEntryType(String entryName) {
        entryType = entryName;
    }
    /**
     * Returns the entry type
     * @return returns the name of the entry type
     */
    public String getEntryType() {
        return entryType;
    }
    
    public SurveyHandler getSurveyHandler() {
        return surveyHandler;
    }

    public void setSurveyHandler(SurveyHandler surveyHandler) {
        this.surveyHandler = surveyHandler;
    }

    /**
     * Returns "1" when the quota for the condition is full and "0" otherwise, including when no
     * condition, quota, questions or limits are set or the JSON lacks a required key.
     */
    public String isOverQuota(String condition) {
        // First check if condition is not provided.
        // Return 0 means the survey does not stop.
        if (condition == null || condition.length() == 0)
            return "0";

        try {
            // Let's see if we have any quota set, if we do not, return 0.
            JSONObject quota = this.surveyObject.getQuota();
            // Quota JSON: "quotas" maps a condition to "questions" and "limits"; each limit has
            // "choices" and a "limit" string.
            if (quota == null) return "0";

            // Find the quota setup for this condition.
            // If we can't find it, return 0.
            JSONObject cond = quota.getJSONObject("quotas").optJSONObject(condition);
            if (cond == null)
                return "0";

            // Get all questions needed to be checked.
            // If no questions to be checked, return 0.
            JSONArray questions = cond.optJSONArray("questions");
            if (questions == null) return "0";

            AnswerPacket[] answers = new AnswerPacket[questions.length()];

            // See all current answers to these questions, if they exist.
            for (int i=0; i<questions.length(); i++) {
                answers[i] = this.getAnswer(questions.getString(i));
            }

            JSONArray limits = cond.optJSONArray("limits");
            // If there's no limits, return 0.            
            if (limits == null) return "0";

            // Only the answer to the first question is compared.
            String answerId[] = answers[0].getSelectedStringAnswerIds();

            // Only the first question's answer counts. For each selected choice id, the first
            // limit whose first choice equals it decides, and a limit of "0" returns "1". Example:
            // selection "4" with limit {"choices":["4"],"limit":"0"} gives "1".
            for (int i=0; i<answerId.length; i++) {
                // Loop through the limits until the one of this choice is found.
                for (int j=0; j<limits.length(); j++) {
                    // Each limit must have a choices array; a missing key throws and the method
                    // answers "0".
                    JSONObject limit = limits.getJSONObject(j);

                    if (answerId[i].equals(limit.getJSONArray("choices").getString(0))) {
                        // A limit of 0 means the quota is full.
                        if ("0".equals(limit.getString("limit")))
                            return "1";
                        break;
                    }
                }
            }

            return "0";
        } catch (JSONException e) {
            e.printStackTrace();
            return "0";
        }
    }

    public CompassSurveyObject getSurveyObject() {
        return this.surveyObject;
    }

    /**
     * A TextInput is returned directly; for a Form, the first TextInput among its items; null
     * otherwise. The date and choice variants below follow the same pattern.
     */
    public TextInput getTextInputForContentObject(ContentObject obj) {
        TextInput textInput = null;
        if (obj instanceof TextInput) {
            textInput = (TextInput)obj;
        } else if (obj instanceof Form) {
            Form form = (Form)obj;
            for (int i = 0; i < form.formItems.length;
                i++) {
                // Form items are resolved through the section by their object id.
                ContentObject formItemObj = this.reactorSection.getObject(form.formItems[i].objectId);
                if (formItemObj instanceof TextInput) {
                    textInput = (TextInput)formItemObj;
                    break;
                }
            }
        }
        return textInput;
    }

    public DateInput getDateInputForContentObject(ContentObject obj) {
        DateInput dateInput = null;
        if (obj instanceof DateInput) {
            dateInput = (DateInput)obj;
        } else if (obj instanceof Form) {
            Form form = (Form)obj;
            for (int i = 0; i < form.formItems.length;
                i++) {
                ContentObject formItemObj = this.reactorSection.getObject(form.formItems[i].objectId);
                if (formItemObj instanceof DateInput) {
                    dateInput = (DateInput)formItemObj;
                    break;
                }
            }
        }
        return dateInput;
    }

    public ChoiceInput getChoiceInputForContentObject(ContentObject obj) {
        ChoiceInput ti = null;
        if (obj instanceof ChoiceInput) {
            ti = (ChoiceInput)obj;
        } else if (obj instanceof Form) {
            Form form = (Form)obj;
            for (int i = 0; i < form.formItems.length;
                i++) {
                ContentObject formItemObj = this.reactorSection.getObject(form.formItems[i].objectId);
                if (formItemObj instanceof ChoiceInput) {
                    ti = (ChoiceInput)formItemObj;
                    break;
                }
            }
        }
        return ti;
    }

    public DateInput getDateInputForItemId(String id) {
        ContentObject obj = this.reactorSection.getObject(getInvokeTarget(id));
        return getDateInputForContentObject(obj);
    }
    
    public int getActiveQuestionStackIndex() {
    	return activeQuestionStackIndex;
    }

    /**
     * Get the global var stored in answers plugin, based on the menuId and the itemId
     *
     * @param menuId
     * @param itemId
     *
     * @return String
     */
    public String getMenuStateFromAnswer(String menuId, String itemId, boolean isUniversalState) {        
        
        // Without a menu id the newest Menu on the whole stack is used. The item key
        // "menustate:<menu>.<item>" is read first and the menu-wide key "menustate:<menu>" when
        // that is empty. Returns "" when no menu is found.
        GlobalVariables globalVariablesPlugin = (GlobalVariables) this.getSection()
        .getReactorController()
        .getRegisteredPlugin(GlobalVariables.class);
        
        String result = "";
       
        if (menuId == null || menuId.isEmpty()) {
            Menu menu = findPreviousMenuOnQuestionstack();
            if (menu == null) {
                return result;
            }
            menuId = menu.getProperty("ls-menu-id");
        }
       
        // The same key format as setMenuState, so a state set there is read here.
        String globalVarSubject = "menustate:" + menuId + "." + itemId;
        
        try {
            result = globalVariablesPlugin.getGlobalVar(globalVarSubject, this);
            if (result == null || result.equals("")) {
                globalVarSubject = "menustate:" + menuId;
                result = globalVariablesPlugin.getGlobalVar(globalVarSubject, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;        
    }
    

    /**
     * Sets the state of the itemId belonging to the menuId.
     * If no menuId is given and no menu is found, nothing will happen
     * @param menuId
     * @param itemId
     * @param stateId
     * @param isUniversalState
     */
    public void setMenuState(String menuId, String itemId,
            String stateId, boolean isUniversalState) {
        
        GlobalVariables globalVariablesPlugin = (GlobalVariables) this.getSection()
            .getReactorController()
            .getRegisteredPlugin(GlobalVariables.class);
        
        if (menuId == null || menuId.isEmpty()) {
            Menu menu = findPreviousMenuOnQuestionstack();
            if (menu == null) {
                return;
            }
            menuId = menu.getProperty("ls-menu-id");
        }

        // The state is stored as {"value": state} under the survey id, and a menu on screen
        // reloads its items to show it.
        String globalVarSubject = "menustate:" + menuId + "." + itemId;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", stateId);

            globalVariablesPlugin.applyGlobalVarToRespondentState(
                    this.getSurveyObject().getSurveyId(), globalVarSubject, jsonObject);
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        ReactorSection section = reactorSection;
        Re4ctorViewController ui = (Re4ctorViewController) section.getCurrentUI();
        if (ui instanceof MenuViewController) {
            ((MenuViewController) ui).reloadItems(); 
        }
        
    }

    /**
     * Sets the state of all the items belonging to the menuId.
     * If no menuId is given and no menu is found, nothing will happen
     * @param menuId
     * @param stateId
     * @param isUniversalState
     */
    public void setAllMenuStates(String menuId,
            String stateId, boolean isUniversalState) {
        
        GlobalVariables globalVariablesPlugin = (GlobalVariables) this.getSection()
            .getReactorController()
            .getRegisteredPlugin(GlobalVariables.class);
        

        // A missing or empty state means "1".
        if (stateId == null || stateId.equalsIgnoreCase("")) {
            stateId = "1";
        }
        
        if (menuId == null || menuId.isEmpty()) {
            Menu menu = findPreviousMenuOnQuestionstack();
            if (menu == null) {
                return;
            }
            menuId = menu.getProperty("ls-menu-id");
        }        
        
        
        // Only existing keys for the menu's items, those starting with "menustate:<menu>.", are
        // changed; the menu-wide key and items never set before are not.
        String globalVarSubject = "menustate:" + menuId + ".";

        try {
            
            JSONObject globalVarsForSurveyWithId = globalVariablesPlugin.globalVarsForSurveyWithId(this.getSurveyObject().getSurveyId());

            Iterator<String> iterator = globalVarsForSurveyWithId.keys();
            
            while (iterator.hasNext()) {
                String key = iterator.next();
                
                if (key.startsWith(globalVarSubject)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("value", stateId);

                    globalVariablesPlugin.applyGlobalVarToRespondentState(
                            this.getSurveyObject().getSurveyId(), key, jsonObject);
                }
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        ReactorSection section = reactorSection;
        Re4ctorViewController ui = (Re4ctorViewController) section.getCurrentUI();
        if (ui instanceof MenuViewController) {
            ((MenuViewController) ui).reloadItems(); 
        }
        
    }

    public Menu findPreviousMenuOnQuestionstack() {
        // Searches from the top of the stack, not from the active index.
        int searchPos = questionStack.size() - 1;
        
        for (; searchPos >= 0; searchPos--) {
            CompassSurveyItem currentqi = questionStack.get(searchPos)
                    .getSurveyItem();

            String invokeTarget = getInvokeTarget(currentqi);

            ContentObject obj = this.reactorSection.getObject(invokeTarget);
            // Menu questions are recognized by the type of their content object.
            if (obj instanceof Menu) {
                return (Menu) obj;
            }
        }
        
        return null;
    }

    /**
     * Writes into the bottom entry; throws when the stack is empty.
     */
    public void setFirstQuestionSubAnswer(AnswerPacket answer) {
        QuestionInstance qi = getFirstQuestion();
        qi.setAnswer(answer);
    }

    /**
     * Inner class, so it reads the survey tree and section of its enclosing SurveyInstance. One
     * entry of the question stack: the item, its loop-prefixed main answer id, the loop state when
     * pushed, and every answer and variable set while it was active.
     */
    public class QuestionInstance implements Storable {
        String itemId;

        String mainAnswerId;

        LoopState loopState;

        /**
         * Holds the main answer, sub answers and variables of this entry.
         */
        AnswerList answerList = new AnswerList();

        /**
         * True only after gotoItem decides to show the question; stack replays skip false entries.
         * Stored in the checkpoint.
         */
        boolean preconditionValidated = false;

        /**
         * Not stored; set around postcondition evaluation so cvar answers of this entry are
         * visible.
         */
        boolean isDoingPostconditions = false;

        /**
         * Used by fetchObject, which fills every stored field.
         */
        public QuestionInstance() {
            super();
        }

        public QuestionInstance(String itemId, String mainAnswerId,
                LoopState loopState) {
            super();
            this.itemId = itemId;
            this.mainAnswerId = mainAnswerId;
            this.loopState = loopState;
        }

        /**
         * Releases only top-level media packets, not media inside type 37 packets.
         */
        public void releaseAnswerPackets() {
            for (AnswerPacket p : answerList.answerPackets) {
                if (p instanceof MediaAnswerPacket) {
                    MediaAnswerPacket m = (MediaAnswerPacket) p;
                    getSection().getReactorController()
                            .getAnswerStorage().releaseAnswer(m.getFilePath());
                }
            }
            
        }
        
        /**
         * Looked up by id on each call; null if the tree has no such item.
         */
        public CompassSurveyItem getSurveyItem() {
            return surveyObject.surveyItemsRoot.findQuestion(itemId);
        }

        public AnswerPacket getMainAnswer() {
            return answerList.getAnswer(mainAnswerId);
        }

        public AnswerPacket setMainAnswer(AnswerPacket ans) {
            // Changes the given packet's section and id to the survey's answer section and this
            // question's main answer id before storing it.
            ans.answerSection = surveyObject.getAnswerSectionId();
            ans.answerId = mainAnswerId;
            return answerList.setAnswerPacket(ans);
        }

        public AnswerPacket getAnswer(String answerId) {
            return answerList.getAnswer(answerId);
        }

        public AnswerPacket[] getAnswerArray() {
            return answerList.getAnswerArray();
        }

        public AnswerPacket getAnswerEndingWith(String suffix) {
            return answerList.getAnswerEndingWith(suffix);
        }

        public AnswerPacket getAnswerStartsWith(String suffix) {
            return answerList.getAnswerStartsWith(suffix);
        }

        public void setAnswer(AnswerPacket ans) {
            answerList.setAnswerPacket(ans);
        }

        public void setValidated(boolean isOk) {
            preconditionValidated = isOk;
        }

        public boolean isValidated() {
            return preconditionValidated;
        }

        @Override
        public void storeObject(DataOutputStream os) throws IOException {
            // Order must match fetchObject: item id, main answer id, answers, loop state,
            // validated flag.
            os.writeUTF(itemId);
            os.writeUTF(mainAnswerId);
            answerList.storeObject(os);
            loopState.storeObject(os);
            os.writeBoolean(preconditionValidated);
        }

        @Override
        public void fetchObject(DataInputStream is) throws IOException {
            itemId = is.readUTF();
            mainAnswerId = is.readUTF();
            answerList.fetchObject(is);
            // A fresh LoopState is read in, replacing any earlier object.
            loopState = new LoopState();
            loopState.fetchObject(is);
            preconditionValidated = is.readBoolean();
        }

        public String getMainAnswerId() {
            return mainAnswerId;
        }
    }

    @Override
    public AnswerPacket getAnswerPacket() {
            AnswerPacket ansPacket = null;
            // Uses the full getAnswer lookup for the active question's main answer id; requires an
            // active question.
            AnswerPacket surveyPacket = this.getAnswer(this.getActiveQuestion().getMainAnswerId());
            if (null != surveyPacket) {
                ansPacket = surveyPacket;
            }
        return ansPacket;
    }
    
    @Override
    public boolean isBackButtonDisabled() {
        return surveyObject.isBackButtonDisabled();
    }

    @Override
    public boolean isAutoAdvance() {
        return surveyObject.isAutoAdvance();
    }

	public void resetSurveyPauseResumeTimeStamps() {
		// Drops the paused and resumed arrays but keeps the checkpoint time; the packet is
		// rewritten only when something was removed, with the section id as answer section.
		try {
			AnswerList surveyPropertyAnswers = this.surveyPropertyAnswers;
			AnswerPacket surveyTimeStampsAnswerPacket = surveyPropertyAnswers
					.getAnswer(PROPERTY_ANSWER_SURVEY_TIMESTAMPS);
			if (surveyTimeStampsAnswerPacket != null) {
				JSONObject timeStampsObjects = new JSONObject(
						surveyTimeStampsAnswerPacket.inputAnswer);
				boolean arrayRemoved = false;
				if (timeStampsObjects
						.has(JSON_ARRAY_PAUSED_TIMESTAMPS)) {
					timeStampsObjects.remove(JSON_ARRAY_PAUSED_TIMESTAMPS);
					arrayRemoved = true;
				}
				if (timeStampsObjects
						.has(JSON_ARRAY_RESUMED_TIMESTAMPS)) {
					timeStampsObjects.remove(JSON_ARRAY_RESUMED_TIMESTAMPS);
					arrayRemoved = true;
				}

				if (arrayRemoved) {
					surveyTimeStampsAnswerPacket = new AnswerPacket(this
							.getSection().getId(),
							PROPERTY_ANSWER_SURVEY_TIMESTAMPS,
							timeStampsObjects.toString());
					surveyPropertyAnswers
							.setAnswerPacket(surveyTimeStampsAnswerPacket);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a timestamp with System.currentTimeMillis() to the JSONArray of
	 * paused or resumed timestamps, or sets the checkpoint timestamp.
	 *
	 * @param   outerKey the key
	 */
	public void addSurveyTimeStamp(String outerKey) {
		// Timestamps are milliseconds from System.currentTimeMillis. The checkpoint key stores a
		// single latest time; any other key appends to an array of that name.
		try {
			AnswerList surveyPropertyAnswers = this.surveyPropertyAnswers;
			AnswerPacket surveyTimeStampsAnswerPacket = surveyPropertyAnswers
					.getAnswer(PROPERTY_ANSWER_SURVEY_TIMESTAMPS);

			JSONObject timeStampsObject = new JSONObject();

			if (surveyTimeStampsAnswerPacket != null) {
				timeStampsObject = new JSONObject(
						surveyTimeStampsAnswerPacket.inputAnswer);

			}
			if(outerKey.equals(JSON_OBJECT_LATEST_CHECKPOINT_TIMESTAMP)){

				timeStampsObject.put(outerKey, System.currentTimeMillis());

			}else {

				boolean addPaused = false;
				// On resume, when pauses and resumes are equally many and a checkpoint exists, the
				// latest checkpoint time is taken as the unrecorded pause. If it is already the
				// last pause, the last resume is overwritten instead. Example: paused [100],
				// resumed [150], checkpoint 200 give paused [100,200] and resumed [150,now].
				if (outerKey.equals(JSON_ARRAY_RESUMED_TIMESTAMPS)) {
					JSONArray pausedArray = timeStampsObject
							.optJSONArray(JSON_ARRAY_PAUSED_TIMESTAMPS);
					JSONArray resumedArray = timeStampsObject
							.optJSONArray(JSON_ARRAY_RESUMED_TIMESTAMPS);
					long checkpointTimestamp = timeStampsObject
							.optLong(JSON_OBJECT_LATEST_CHECKPOINT_TIMESTAMP);

					int pausedLength = pausedArray == null ? 0 : pausedArray
							.length();
					int resumedLength = resumedArray == null ? 0 : resumedArray
							.length();

					// When the counts differ the arrays are left alone and the current time is
					// simply appended.
					if (pausedLength == resumedLength
							&& checkpointTimestamp != 0) {
						if (pausedArray == null) {
							pausedArray = new JSONArray();
						}
						long lastPausedTimeStamp = pausedLength == 0 ? 0
								: pausedArray.optLong(pausedArray.length() - 1);
						if (lastPausedTimeStamp == checkpointTimestamp) {
							// The last checkpoint is already recorded as paused:
							// replace the last resumed timestamp instead.
							addPaused = true;
						} else {
							pausedArray.put(checkpointTimestamp);
							timeStampsObject.put(
									JSON_ARRAY_PAUSED_TIMESTAMPS, pausedArray);
						}
					}
				}
				JSONArray automatedCheckpointArray = timeStampsObject
						.optJSONArray(outerKey);
				if (automatedCheckpointArray == null) {
					automatedCheckpointArray = new JSONArray();
				}
				long currentTimeMillis = System.currentTimeMillis();
				// Even with addPaused set, an empty array gets the time appended.
				if(!addPaused || automatedCheckpointArray.length() == 0) {
					automatedCheckpointArray.put(currentTimeMillis);
				} else {
					// Overwrite the last entry
					automatedCheckpointArray
							.put(automatedCheckpointArray.length() - 1,
									currentTimeMillis);
				}

				timeStampsObject.put(outerKey, automatedCheckpointArray);

			}

			// Stored with the section id as answer section.
			surveyTimeStampsAnswerPacket = new AnswerPacket(this.getSection()
					.getId(), PROPERTY_ANSWER_SURVEY_TIMESTAMPS, timeStampsObject
					.toString());
			surveyPropertyAnswers.setAnswerPacket(surveyTimeStampsAnswerPacket);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain holder for one auto navigation: condition, action, delay in milliseconds, the timer to
	 * run it on and the section.
	 */
	public class AutoConditionBean {

        private String ifAttribute;

        private String thenAttribute;

        private int delayAttribute;

        private Timer timer;

        private ReactorSection reactorSection;

        public AutoConditionBean(String ifAttribute, String thenAttribute,
                int delayAttribute, Timer timer, ReactorSection reactorSection) {

            this.ifAttribute = ifAttribute;

            this.thenAttribute = thenAttribute;

            this.delayAttribute = delayAttribute;

            this.timer = timer;

            this.reactorSection = reactorSection;

        }

        public String getIfAttribute() {
            return ifAttribute;
        }

        public String getThenAttribute() {
            return thenAttribute;
        }

        public Timer getTimer() {
            return timer;
        }

        public int getDelayAttribute() {
            return delayAttribute;
        }

        public ReactorSection getReactorSection() {
            return reactorSection;
        }

    }

    @Override
    public boolean next(ContentObject activeContentObject) {
        UserInterface ui = null;
        // For a text input a new MultiLineTextInputController is passed as the UI; otherwise none.
        if(activeContentObject instanceof TextInput){
            ui = new MultiLineTextInputController();
        }
        return this.surveyHandler.gotoNext(ui,
                this.reactorSection);
    }
    
    @Override
    public void saveAnswer(AnswerPacket ansPacket) {
        // Works on the handler's current instance, which need not be this one, and logs its stack
        // afterwards.
        this.surveyHandler.getCurrentSurveyInstance().setActiveQuestionMainAnswer(ansPacket);
        this.surveyHandler.getCurrentSurveyInstance().dumpSurveyStatus();
    }
    
    @Override
    public void previous(ContentObject activeContentObject, boolean invoke) {
        // The current UI is used unless the active object is a text input.
        UserInterface ui = this.reactorSection.getCurrentUI();
        if(activeContentObject instanceof TextInput){
            ui = new MultiLineTextInputController();
        }
        this.surveyHandler.gotoPrevious(ui, this.reactorSection, invoke);
    }
    
    @Override
    public String setInitialValueFromAnswerPacket() {
        String initialValue = null;
        // The main answer's text, or null when unanswered; requires an active question.
        AnswerPacket ap = this.getAnswer(this.getActiveQuestion().getMainAnswerId());
        if(ap!=null){
            initialValue = ap.inputAnswer;
        }
        return initialValue;
    }
    
    @Override
    public void invokeTarget(String target, ContentObject activeContentObject) {
        // The target gets the same "__" prefix the condition actions use before it is invoked on
        // the section.
        String fireGotoLink = "__" + target;
        UserInterface ui = null;
        if(activeContentObject instanceof TextInput){
            ui = new MultiLineTextInputController();
        }
        this.reactorSection.invokeTarget(fireGotoLink, ui);
    }

    @Override
    public String getSurveyMenuItemStateFromAnswer(String menuId, String menuItemId, boolean universalState) {
        return getMenuStateFromAnswer(menuId, menuItemId, universalState);
    }
}
