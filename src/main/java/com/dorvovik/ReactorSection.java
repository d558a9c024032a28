/*
 * Holds one section's content objects, dispatches string targets and resolves the styles and text
 * shown by its screens. Section packets fill a sorted object array: a full load replaces every
 * object and an update merges them in and marks any screen that shows a changed object for
 * refresh. invokeTarget offers each target first to the section listeners, then treats it as an
 * object id, and otherwise matches it against the macro names in invokeInternal. Many macros drive
 * a survey (quiz) flow on the shared SurveyObject, storing, uploading and acknowledging answers
 * through the file stores and the controller. Style lookups walk the object's classes, the section
 * style and the themes, and cache each result until a theme or style class changes.
 */
package com.dorvovik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovik.content.AudioInput;
import com.dorvovik.content.BarcodeInput;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DateInput;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.ImageInput;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.PlatformRequest;
import com.dorvovik.content.ResourceObject;
import com.dorvovik.content.SMS;
import com.dorvovik.content.SectionLink;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.StyleClass;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.content.TextBox;
import com.dorvovik.content.TextInput;
import com.dorvovik.content.VideoInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ContentObjectPacket;
import com.dorvovik.net.EventPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.StringPacket;
import com.dorvovik.plugin.SectionListener;
import com.dorvovik.ui.Insets;
import com.dorvovik.ui.ReactorButton;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.ChoiceInputViewController;
import com.dorvovik.ui.controller.FormViewController;
import com.dorvovik.ui.controller.InputViewController;
import com.dorvovik.ui.controller.MultipleTextViewController;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.dorvovik.ui.controller.grid.GridChoiceInputViewController;
import com.dorvovik.ui.controller.grid.GridNumericInputViewController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a section.
 */
public class ReactorSection {
	/**
	 * getCompiledText counts the replacements that themselves contain "$" and stops resolving once
	 * the counter reaches this value, leaving the remaining tokens in the text as written, so
	 * variables whose values refer back to each other cannot expand forever.
	 */
	public static final int SECTION_RESOLVE_COUNT_LIMIT = 20;

	/**
	 * A plain "$name" token ends at the nearest of these strings after the "$"; for "(" the token
	 * is extended to the matching closing parenthesis, so in "Hi $quizans(s,q1) ok" the whole
	 * "$quizans(s,q1)" is one token, while in "Hi $user, ok" the token is "$user".
	 */
	public static final String[] VARIABLE_DELIMITERS = new String[] {
		" ", "\t", "\n", "\r", ":", ";", ",", "?", "!", "("
	};

	/**
	 * Macro names compared through isMacro in invokeInternal and invokeTarget; targets built in
	 * this class put "__" before the name, as in "__back" or "__runtarget(...)". Some macros in
	 * invokeInternal are matched by literal strings rather than by these constants.
	 */
	public static final String MACRO_TARGET_NAME_EXIT = "exit";
	public static final String MACRO_TARGET_NAME_NULL = "null";
	public static final String MACRO_TARGET_NAME_DYNAMIC_SERVER_LOGOUT = "dynamicserverlogout";
	public static final String MACRO_TARGET_NAME_CLOSE = "close";
	public static final String MACRO_TARGET_NAME_CLOSE_TO = "closeto";
	public static final String MACRO_TARGET_NAME_BACK = "back";
	public static final String MACRO_TARGET_NAME_BACK_TO = "backto";
	public static final String MACRO_TARGET_NAME_MESSAGE = "msg";
	public static final String MACRO_TARGET_NAME_CONSOLE = "console";
	public static final String MACRO_TARGET_NAME_GARBAGE_COLLECT = "gc";
	public static final String MACRO_TARGET_NAME_RESET_RMS = "resetrms";
	public static final String MACRO_TARGET_NAME_SEND_RESOURCE_LIST = "sendreslist";
	public static final String MACRO_TARGET_NAME_CLEAN_RESOURCES = "cleanres";
	public static final String MACRO_TARGET_NAME_CLEAR_RESOURCES = "clrres";
	public static final String MACRO_TARGET_NAME_CLEAR_CACHE = "clrcache";
	public static final String MACRO_TARGET_NAME_FREE_RESOURCE = "freeres";
	public static final String MACRO_TARGET_NAME_DELETE_OBJECT = "delobj";
	public static final String MACRO_TARGET_NAME_SET_CACHE_SIZE = "setcachesize";
	public static final String MACRO_TARGET_NAME_HIDE = "hide";
	public static final String MACRO_TARGET_NAME_HIDE_BACKGROUND = "hidebkg";
	public static final String MACRO_TARGET_NAME_HIDE_BACKGROUND_ALL = "hideall";
	public static final String MACRO_TARGET_NAME_INSERT_BEFORE = "insertbefore";
	public static final String MACRO_TARGET_NAME_INSERT_AFTER = "insertafter";
	public static final String MACRO_TARGET_NAME_CONNECT = "connect";
	public static final String MACRO_TARGET_NAME_TRY_CONNECT = "tryconnect";
	public static final String MACRO_TARGET_NAME_DISCONNECT = "disconnect";
	public static final String MACRO_TARGET_NAME_DISCONNECT_WAIT = "disconnectwait";
	public static final String MACRO_TARGET_NAME_RECONNECT = "reconnect";
	public static final String MACRO_TARGET_NAME_CHECK_CONNECTION = "checkconnection";
	public static final String MACRO_TARGET_NAME_ON_DISCONNECT = "ondisconnect";
	public static final String MACRO_TARGET_NAME_ALERT_CONFIRMATION = "alertconfirmation";
	public static final String MACRO_TARGET_NAME_ALERT_INFO = "alertinfo";
	public static final String MACRO_TARGET_NAME_ALERT_WARNING = "alertwarning";
	public static final String MACRO_TARGET_NAME_ALERT_ERROR = "alerterror";
	public static final String MACRO_TARGET_NAME_ALERT_ALARM = "alertalarm";
	public static final String MACRO_TARGET_NAME_ADJUST_AUDIO_VOLUME = "adjustaudiovol";
	public static final String MACRO_TARGET_NAME_SET_AUDIO_VOLUME = "setaudiovol";
	public static final String MACRO_TARGET_NAME_RMS_CLEAR = "rmsclear";
	public static final String MACRO_TARGET_NAME_RMS_SET = "rmsset";
	public static final String MACRO_TARGET_NAME_SET_OBJECT_STYLE = "setobjstyle";
	public static final String MACRO_TARGET_NAME_IF = "if";
	public static final String MACRO_TARGET_NAME_INVOKE = "invoke";
	public static final String MACRO_TARGET_NAME_POLL_INTERVAL = "pollinterval";
	public static final String MACRO_TARGET_NAME_POLL_MAX = "pollmax";
	public static final String MACRO_TARGET_NAME_OBJECT_TARGET = "objtarget";
	public static final String MACRO_TARGET_NAME_OBJECT_SET = "objset";
	public static final String MACRO_TARGET_NAME_START_TIMEOUT = "starttimeout";
	public static final String MACRO_TARGET_NAME_START_NETWORK_TIMEOUT = "startnetworktimeout";
	public static final String MACRO_TARGET_NAME_STOP_TIMEOUT = "stoptimeout";
	public static final String MACRO_TARGET_NAME_IS_TIMEOUT_ACTIVE = "istimeoutactive";
	public static final String MACRO_TARGET_NAME_VIBRATE = "vibrate";
	public static final String MACRO_TARGET_NAME_BACKLIGHT = "setbacklight";
	public static final String MACRO_TARGET_NAME_FLASH_BACKLIGHT = "backlight";
	public static final String MACRO_TARGET_NAME_STOP_AUDIO = "stopaudio";
	public static final String MACRO_TARGET_NAME_PAUSERESUME_AUDIO = "pauseresumeaudio";
	public static final String MACRO_TARGET_NAME_PAUSE_AUDIO = "pauseaudio";
	public static final String MACRO_TARGET_NAME_RESUME_AUDIO = "resumeaudio";
	public static final String MACRO_TARGET_NAME_SET_TRY_CONNECT_ATTEMPTS = "settryconnectattempts";
	public static final String MACRO_TARGET_NAME_IS_SELECTED = "isselected";
	public static final String MACRO_TARGET_TRANSITION = "transition";
	public static final String MACRO_TARGET_NAME_REVALIDATE = "revalidate";
	public static final String MACRO_TARGET_NAME_VALIDATE_FORM = "validateform";
	public static final String MACRO_TARGET_NAME_ADD_PARENT = "addparent";
	public static final String MACRO_TARGET_RUN_TARGET = "runtarget";
	public static final String MACRO_TARGET_RUN_TARGET_SELF = "runtargetself";
	public static final String MACRO_TARGET_RUN_WITH_TARGET_ID = "runwithtargetid";
	public static final String MACRO_TARGET_SET_WIFI_FAILED_TARGET = "setwififailedtarget";
	public static final String MACRO_TARGET_SET_IDLE_DISCONNECT = "setidledisconnect";
	public static final String MACRO_TARGET_ORDER_ITEMS = "orderitems";
	public static final String MACRO_TARGET_START_GPS = "startgps";
	public static final String MACRO_TARGET_STOP_GPS = "stopgps";
	public static final String MACRO_TARGET_GET_LOCATION_OFFLINE = "getlocationoffline";
	public static final String MACRO_TARGET_FLUSH_ANSWER_STORAGE = "flushanswerstorage";

	/**
	 * Second group of macro names, used in the same way as the group above.
	 */
	public static final String MACRO_TARGET_REFRESH_TEXTS = "refreshtexts";
	public static final String MACRO_TARGET_CHECK_MODIFICATION = "checkmod";
	public static final String MACRO_TARGET_CHECK_RES_CACHE = "checkcache";
	public static final String MACRO_TARGET_RESOURCE_REQUEST = "resreq";
	public static final String MACRO_TARGET_WAIT_FOR_RESOURCE = "waitforres";
	public static final String MACRO_TARGET_SET_WAIT_FOR_RESOURCE_TARGET = "setwaitforrestarget";
	public static final String MACRO_TARGET_CHECK_VERSION = "checkversion";
	public static final String MACRO_TARGET_CLEAR_PACKET_QUEUE = "clearpacketqueue";
	public static final String MACRO_TARGET_SET_PACKET_QUEUE_MODE = "setpacketqueuemode";
	public static final String MACRO_TARGET_START_TIMED_PROGRESS = "starttimedprogress";
	public static final String MACRO_TARGET_TRUNCATE = "truncate";
	public static final String MACRO_TARGET_SET_WAKEUP_IN = "wakeupin";
	public static final String MACRO_TARGET_SET_WAKEUP_AT = "wakeupat";
	public static final String MACRO_TARGET_SET_SMS_CONNECTION = "setwakeupconnection";
	public static final String MACRO_TARGET_ANSWER_RECEIPT = "answerreceipt";
	public static final String MACRO_TARGET_COMPOSITE_TARGET = "ct";
	public static final String MACRO_TARGET_DYNAMIC_SECTION_LOAD = "dynsectionload";
	public static final String MACRO_TARGET_NAME_SET_UPDATE_RESOURCES_TARGET = "setupdateresourcetarget";
	public static final String MACRO_TARGET_NAME_UPDATE_RESOURCES = "updateresources";
	public static final String MACRO_TARGET_DELETE_RESOURCE = "delres";

	public static final String PROPERTY_WIFI_ONLY = "wifi-only";

	public static final String CURRENT_SURVEY_OBJECT = "@surveyobj";

	/**
	 * Static, so it is shared by every section: scheduleQuizNext cancels whatever task is stored
	 * here before scheduling a new one, and the task clears the field when it has run.
	 */
	public static QuizNextTask currentQuizNextTask = null;

	/**
	 * A deferred target together with the UI it came from; entries wait in targetsToRun and are
	 * run by the loop at the end of invokeTarget.
	 */
	public class TargetInvoke {
		public String target;
		public UserInterface source;
		
		public TargetInvoke(String aTarget, UserInterface aSource) {
			target = aTarget;
			source = aSource;
		}
	}

	/**
	 * Set from string packets during packetArrived; show() falls back to it when no startObjectId
	 * has been given.
	 */
	public String mainObjectId;
	public String startObjectId;

	// internal target ID for target invocation matching
	// used to optionally cancel the invocation if an expected command has occured
	public String targetId;
	/**
	 * Space-separated class list consulted after the object's own classes in
	 * getStyleValueInternal; the packet constructor sets it to "" while the plain constructor
	 * leaves it null, which getMultipleStyleValue treats as no classes.
	 */
	private String sectionStyle; //The default style applied on the section
	/**
	 * Lock for contentObjects and objectCount only; it is separate from the section's own monitor
	 * that the synchronized methods use, so object lookups do not wait on a long invokeInternal
	 * call.
	 */
	private Object syncObject = new Object();
	private String sectionId;
	private ReactorController reactorController;
	/**
	 * Kept sorted by object id over the first objectCount slots, since objectSearch does a binary
	 * search over that range; the capacity starts at 64 and addReplaceObject doubles it when it is
	 * full.
	 */
	private ContentObject contentObjects[] = new ContentObject[64];
	private int objectCount = 0;
	/**
	 * Incremented by every objectSearch call; nothing else in this class reads it.
	 */
	public int searchCount = 0;
	/**
	 * Theme resource loaded by the "theme" section property; style lookups consult it, and
	 * resourceLoaded clears the style caches when this resource finishes loading.
	 */
	private MidpResource themeStore = null;

	public boolean persistentSection = false;

	/**
	 * Set by the "connlosttarget" section property and invoked by connectionLost when it is
	 * non-empty.
	 */
	private String connLostTarget = null;
	/**
	 * Name of a section whose objects and properties are used when this section lacks them; ""
	 * means no parent, and addParentSection maps null to "".
	 */
	private String parentSection = "";
	/**
	 * Dialog button handlers set this around their target so that a "back" macro run by that
	 * target is swallowed once: the back branch clears the flag and returns without popping a
	 * screen.
	 */
	public boolean disableNextBack = false;
	/**
	 * True only while displaySurveyItem pushes a survey screen, and set back to false right after
	 * displayUI returns.
	 */
	public boolean invertNextTransition = false;
	/**
	 * Target run once every uploaded stored answer has been acknowledged; quizuploadsaved sets it
	 * and the answerreceipt branch runs it.
	 */
	public String onAllReceiptsReceived = null;
	/**
	 * Stored answer files sent by quizuploadsaved that still await a receipt; accesses that add or
	 * remove files synchronize on the list itself.
	 */
	public List<File> receiptWaitFiles = new ArrayList<File>();
	/**
	 * Fallback target for the receipt timeout started by quizuploadsaved; while it is set, a
	 * completed upload runs its success target through runwithtargetid so the pending fallback is
	 * cancelled.
	 */
	public String onReceiptsNotReceived = null;

	/**
	 * While false, invokeTarget drops every target starting with "__quiz"; scheduleQuizNext clears
	 * it and QuizNextTask sets it again once the delayed step has run.
	 */
	public boolean quizMacrosEnabled = true;

	private SurveyObject currentSurveyObject = null;

	/**
	 * Lookup caches keyed first by class string ("" for a null class) and then by property; null
	 * results are stored too, so misses are not recomputed. clearStyleCache empties all three on a
	 * theme change, when a StyleClass object is added and on the clearstylecache macro.
	 */
	private HashMap<String, HashMap<String, String>> style_cache = new HashMap<String, HashMap<String, String>>();
	private HashMap<String, HashMap<String, TextProperties>> style_font_cache = new HashMap<String, HashMap<String, TextProperties>>();
	private HashMap<String, HashMap<String, Integer>> style_color_cache = new HashMap<String, HashMap<String, Integer>>();

	/**
	 * Targets deferred by macros such as checkconnection and checkversion, run after the current
	 * dispatch completes.
	 */
	private List<TargetInvoke> targetsToRun = new ArrayList<TargetInvoke>();
	/**
	 * Entrance URL that was current when the last full section load arrived.
	 */
	private String sectionURL = "";

	/**
	 * PropertyPacket entries for the properties that setProperty does not handle itself, searched
	 * linearly by name.
	 */
	private Vector sectionProperties = new Vector();

	public ReactorSection(ReactorController aReactorController, String aSectionId) {
		reactorController = aReactorController;
		sectionId = aSectionId;
	}

	/**
	 * Performs the initial full load by handing the packet to packetArrived after the section id
	 * has been taken from it.
	 */
	public ReactorSection(ReactorController aReactorController, SectionPacket sectionData) {
		this(aReactorController, sectionData.getSectionId());

		sectionStyle = "";	
		packetArrived(sectionData);
	}

	/**
	 * Binary search over the sorted prefix of contentObjects; it returns the index of a match or
	 * -(insertion point + 1). With ids [a, c, e] a search for "d" ends with low = 2 and returns
	 * -3, which addReplaceObject turns back into 2 with -1 - (-3). Every caller in this class
	 * holds syncObject.
	 */
	private int objectSearch(String aObjectId) {
		searchCount++;
		int low = 0;
		int high = objectCount - 1;

		while (low <= high) {
			// The unsigned shift halves the sum without letting a large low + high turn negative.
			int mid = (low + high) >>> 1;
			int comp = contentObjects[mid].getObjectId().compareTo(aObjectId);

			if (comp < 0) {
				low = mid + 1;
			} else if (comp > 0) {
				high = mid - 1;
			} else {
				return mid; // key found
			}
		}

		return -(low + 1); // key not found.
	}

	public ReactorController getReactorController() {
		return reactorController;
	}

	public void invokeTarget(String aTarget) {
		invokeTarget(aTarget, null);
	}

	/**
	 * Queued targets are run by the loop at the end of the next invokeTarget call, after that
	 * call's own target has been dispatched.
	 */
	public void addTargetsToRun(String aTarget, UserInterface aSource) {
		targetsToRun.add(new TargetInvoke(aTarget, aSource));
	}

	/**
	 * Resolution order: a null target is ignored, quiz targets are dropped while a delayed
	 * quiznext is pending, space-separated lists are split, listeners may claim the target,
	 * composite objects and the "ct" macro fan out, and everything else goes to invokeInternal.
	 * Afterwards any deferred targets are drained.
	 */
	public void invokeTarget(String aTarget, UserInterface aSource) {
		if (aTarget == null) {
			return;
		}
		
		if (quizMacrosEnabled == false && aTarget.startsWith("__quiz")) {
			return;
		}
		
		if (aTarget.indexOf(' ') != -1) {
			// may have multiple targets separated by space
			// split and invoke one by one
			String[] targets = Script.splitWithQuotesAndParentheses(aTarget, ' ');
			// When the split yields more than one piece, each piece goes back through the source
			// UI when there is one, so that the UI's own handling applies; a single piece falls
			// through and the target is handled whole.
			if (targets.length > 1) {
				for (int i = 0; i < targets.length; i++) {
					if (aSource == null) {
						invokeTarget(targets[i], aSource);
					} else {
						aSource.invokeTarget(targets[i]);
					}
				}
				
				return;
			}
		}

		// Listeners get the first chance at every target; a listener that returns true ends the
		// call at once, so any queued targets are left for a later invokeTarget.
		Iterator<SectionListener> it = reactorController.sectionListeners.iterator();

		while (it.hasNext()) {
			SectionListener sectionListener = it.next();
			if (sectionListener.invokeTarget(this, aSource, aTarget)) {
				// listener handled target
				return;
			}
		}

		ContentObject targetObject = getObject(aTarget);
		if (targetObject != null) {
			// Objects with type code 21 are cast to CompositeTarget and each of their targets is
			// dispatched in order, recursively, so a nested composite expands as well.
			if (targetObject.getObjectType() == 21) {
				CompositeTarget compositeTarget = (CompositeTarget)targetObject;
				
				String[] targets = compositeTarget.getTargets();
				for (int i = 0; i < targets.length; i++) {
					if (aSource == null) {
						invokeTarget(targets[i]);
					} else {
						aSource.invokeTarget(targets[i]);
					}
				}
			} else {
				invokeInternal(aTarget, aSource);
			}
		} else {
			// check if macro type composite target
			if (isMacro(aTarget, MACRO_TARGET_COMPOSITE_TARGET)) {
				// handle as composite target
				int index = 0;
				// Parameters are read from index 0 upward until getParameter returns null, so a
				// "ct" macro with the parameters a and b runs a and then b.
				while (true) {
					String target = getParameter(aTarget, index);
					
					if (target == null) {
						// done
						break;
					}
					
					if (aSource == null) {
						invokeTarget(target);
					} else {
						aSource.invokeTarget(target);
					}
					
					index++;
				}
			} else {
				invokeInternal(aTarget, aSource);
			}
		}
		
		// Each stored entry is removed before it is invoked, so a nested invokeTarget that drains
		// the same list does not run it a second time.
		for (int i = 0; i < targetsToRun.size(); i++) {
			Console.println("running stored target: " + targetsToRun.get(i).target);
			
			String toRun = targetsToRun.get(i).target;
			UserInterface source = targetsToRun.get(i).source;
			
			targetsToRun.remove(i);
			
			invokeTarget(toRun, source);
		}
	}

	/**
	 * One long else-if chain: an object with this id wins over every macro, then the first macro
	 * name that matches is handled, and an unmatched target is only logged. The method is
	 * synchronized on the section, so targets that arrive from timer threads are handled one at a
	 * time.
	 */
	public synchronized void invokeInternal(String aTarget, UserInterface aSource) {
		Console.println("invoking " + aTarget);
		ContentObject targetObject = getObject(aTarget);

		// Captured before dispatch; several branches act on the screen that was on top when the
		// target arrived.
		UserInterface ui = getCurrentUI();

		if (targetObject != null) {
			invokeObject(targetObject, aSource);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_STOP_AUDIO)) {
			reactorController.getAudioManager().stopAudioPlayer();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_PAUSE_AUDIO)) {
			reactorController.getAudioManager().pauseAudioPlayer();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_RESUME_AUDIO)) {
			reactorController.getAudioManager().resumeAudioPlayer();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_PAUSERESUME_AUDIO)) { 
			if (reactorController.getAudioManager().isPaused()) reactorController.getAudioManager().resumeAudioPlayer();
			else reactorController.getAudioManager().pauseAudioPlayer();
		} else if (isMacro(aTarget, "load")) {
			// With no parameter the loading state is turned on with the default display; a first
			// parameter of "false", "no" or "0" (any case) passes show = false together with the
			// current UI.
			String firstParam = ReactorSection.getFirstParameter(aTarget);
			if (firstParam == null) {
				reactorController.uiController.setLoading(true);
			} else {
				boolean show = !(firstParam.equalsIgnoreCase("false") || firstParam.equalsIgnoreCase("no") || firstParam.equalsIgnoreCase("0"));
				reactorController.uiController.setLoading(true, ui, show);
			}
		} else if (isMacro(aTarget, "customload")) {
			// Same as "load", but tied to the id given as the first parameter; the optional second
			// parameter decides the show flag in the same way.
			String loadId = ReactorSection.getFirstParameter(aTarget);
			String showString = ReactorSection.getSecondParameter(aTarget);
			
			if (showString == null) {
				reactorController.uiController.setLoading(loadId, true);
			} else {
				boolean show = !(showString.equalsIgnoreCase("false") || showString.equalsIgnoreCase("no") || showString.equalsIgnoreCase("0"));
				reactorController.uiController.setLoading(loadId, true, ui, show);
			}
		} else if (isMacro(aTarget, "unload")) {
			reactorController.uiController.setLoading(false);
		} else if (isMacro(aTarget, "closecurrentalertdialog")) {
			if (reactorController.uiController.getCurrentViewController() != null) {
				reactorController.uiController.getCurrentViewController().hideCurrentDialog();
			}
		} else if (isMacro(aTarget, "abort")) {
			// Only acts while the UI controller reports loading, so an abort with nothing in
			// progress changes nothing.
			if (reactorController.uiController.isLoading()) {
				abortAction();
				reactorController.uiController.setLoading(false);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_REFRESH_TEXTS)) {
		} else if (isMacro(aTarget, "setquizanswer")) {
			// Parameters are question id, answer text and an optional type ("choice",
			// "multichoice", "numeric", "date", "text"); without a type the branch is picked by
			// the class of the question object.
			String anId = ReactorSection.getParameter(aTarget, 0);
			String anAnswer = ReactorSection.getParameter(aTarget, 1);
			String aType = ReactorSection.getParameter(aTarget, 2);

			// Turns an alias such as "@surveyobj.q1" into the real id, so the text before the
			// first dot is the survey id and the text after the first dot of the object id is the
			// question id.
			anId = resolveSurveyObjectId(anId);

			ContentObject questionObject = getObject(anId);
			if (questionObject == null) {
				Console.println("Cannot set quiz answer, ContentObject not found: " + anId);
			} else {
				String surveyId = anId.split("\\.")[0];
				String objId = questionObject.getObjectId();
				String[] split = questionObject.getObjectId().split("\\.");
				if (split.length > 1) {
					objId = split[1];
				}
				
				AnswerPacket answerPacket = null;
				
				// A choice answer must parse as a base-10 integer; for example an answer "2" on a
				// ChoiceInput builds AnswerPacket(10, sectionId, "q1", 2). A parse failure leaves
				// the packet null and nothing is recorded.
				if ((aType == null && (questionObject instanceof ChoiceInput) || "choice".equals(aType))) {
					try {
						int answerNumber = Integer.parseInt(anAnswer, 10);
						
						answerPacket = new AnswerPacket(10, sectionId, objId, answerNumber);
					} catch (NumberFormatException nfe) {
					}
				} else if ((aType == null && (questionObject instanceof MultiChoiceInput) || "multichoice".equals(aType))) {
					try {
						// Optional surrounding parentheses are stripped before splitting on
						// commas, so "(1,3)" becomes the ids [1, 3], each marked as selected; any
						// non-number discards the whole answer.
						int startIndex = anAnswer.charAt(0) == '(' ? 1 : 0;
						int endIndex = anAnswer.length() - (anAnswer.charAt(anAnswer.length() - 1) == ')' ? 1 : 0);
						
						String[] answerNumbers = anAnswer.substring(startIndex, endIndex).split(",");
						int numberCount = answerNumbers.length;
						
						int[] ansIds = new int[numberCount];
						boolean[] ansSet = new boolean[numberCount];
						for (int i = 0; i < numberCount; i++) {
							ansIds[i] = Integer.parseInt(answerNumbers[i], 10);
							ansSet[i] = true;
						}
						
						answerPacket = new AnswerPacket(sectionId, objId, ansIds, ansSet);
					} catch (NumberFormatException nfe) {
					}
				} else if ((aType == null && (questionObject instanceof TextInput) && ((TextInput)questionObject).getObjectType() == 7) || "numeric".equals(aType)) {
					try {
						int answerNumber = Integer.parseInt(anAnswer, 10);

						answerPacket = new AnswerPacket(11, sectionId, objId, answerNumber);
					} catch (NumberFormatException nfe) {
					}
				} else if ((aType == null && (questionObject instanceof DateInput)) || "date".equals(aType)) {
					Date date = DateInput.stringToDate(anAnswer);
					
					answerPacket = new AnswerPacket(sectionId, objId, date);
				} else if ((aType == null && (questionObject instanceof TextInput) && (((TextInput)questionObject).getObjectType() == 5)) || "text".equals(aType)) {
					answerPacket = new AnswerPacket(sectionId, objId, anAnswer);
				}
				
				// The answer is recorded on the survey object named by the part of the id before
				// the first dot; nothing is sent to the server here.
				if (answerPacket != null) {
					SurveyObject so = (SurveyObject) getObject(surveyId);
					
					if (so == null) {
						Console.println("setquizanswer: no SurveyObject " + surveyId);
					} else {
						so.questionAnswered(anId, objId, answerPacket);
					}
				}
			}
		} else if (isMacro(aTarget, "quiznext")) {
			// A grid choice screen must validate first (validateAnswer with true); a choice screen
			// with a positive quiz-next delay is advanced later by a timer, and every other source
			// advances at once.
			if (aSource instanceof GridChoiceInputViewController &&
				((GridChoiceInputViewController) aSource).validateAnswer(true) == false) {

				return;
			} else if (aSource instanceof ChoiceInputViewController &&
					((ChoiceInputViewController) aSource).getQuizNextDelay() > 0) {

				scheduleQuizNext(aTarget, aSource, ((ChoiceInputViewController) aSource).getQuizNextDelay());
			} else {
				quizNext(aTarget, aSource);
			}
		} else if (isMacro(aTarget, "quizprevious")) {
			// Steps back one survey item. The answer_qid property of the current screen replaces
			// the current item id, the quiz-previous-reset style flag (default false) clears that
			// item's answer, and a current sub-survey item always has its answer reset.
			String surveyObjectId = getFirstParameter(aTarget);
			SurveyObject so = ((SurveyObject) getObject(surveyObjectId));
			
			if (so == null) {
				Console.println("Cannot start previous survey item, SurveyObject not found: " + surveyObjectId);
			} else {
				String currentItemId = so.getCurrentObjectId();
				
				UserInterface currentUi = null;
				if (currentItemId != null) {
					currentUi = getUserInterface(currentItemId);
				}
	
				if (currentUi != null) {
					String answer_qid = currentUi.getObject().getProperty("answer_qid");
					if (answer_qid != null) {
						currentItemId = answer_qid;
					}
				}

				// the quiz-previous-reset style flag resets the answer of the current screen
				if (currentUi != null && currentUi instanceof Re4ctorViewController) {
					if (getStyleFlag("quiz-previous-reset", ((Re4ctorViewController) currentUi).getStyleClass(), false)) {
						so.resetAnswer(currentItemId);
					}
				}

				String prevItemId = so.getPreviousObjectId();
				ContentObject co = getObject(currentItemId);
				if (co instanceof SurveyObject) {
					so.resetAnswer(currentItemId);
				}

				// When the survey history gives no previous item, the survey's previous-target
				// property is used; if the previous item is a sub-survey that has never been
				// entered, its own previous-target is used instead.
				if (prevItemId == null) {
					prevItemId = so.getProperty("previous-target");
				}
				if (prevItemId != null) {
					ContentObject new_item_co = getObject(prevItemId);
					
					if (new_item_co instanceof SurveyObject) {
						SurveyObject new_so = (SurveyObject)new_item_co;
						Console.println("new_item_co instanceof SurveyObject new_so.invocationHistory.size(): " + new_so.invocationHistory.size());
						if (new_so.invocationHistory.size() == 0) {
							prevItemId = new_so.getProperty("previous-target");
						}
					}
					
					displaySurveyItem(so, prevItemId, so.getCurrentItemId(), "quizprevious");
				}
	
				// The old screen is closed only after the previous item has been pushed, so the
				// stack is not left empty between the two steps.
				if (currentUi != null) {
					closeUI(currentUi);
				}
			}
		} else if (isMacro(aTarget, "quizjump")) {
			String surveyObjectId = getFirstParameter(aTarget);
			SurveyObject so = ((SurveyObject) getObject(surveyObjectId));
			
			if (so == null) {
				Console.println("Cannot start jump survey item, SurveyObject not found: " + surveyObjectId);
			} else {
				// validate input fields
				if (aSource instanceof GridChoiceInputViewController &&
					((GridChoiceInputViewController) aSource).validateAnswer(true) == false) {

					return;
				}
				if (aSource instanceof InputViewController &&
					((InputViewController) aSource).validateAnswer(false) == false) {

					return;
				}

				String currentItemId = so.getCurrentObjectId();
				
				UserInterface currentUi = null;
				if (currentItemId != null) {
					currentUi = getUserInterface(currentItemId);
				}
	
				boolean jumpReset = false;
				if (currentUi != null) {
					if (currentUi instanceof Re4ctorViewController) {
						// quiz-jump-reset defaults to true, so a jump clears answers unless the
						// current screen's style sets the flag to something other than "1".
						jumpReset = getStyleFlag("quiz-jump-reset", ((Re4ctorViewController) currentUi).getStyleClass(), true);
					}
				}

				String jumpTarget = getSecondParameter(aTarget);
				jumpTarget = resolveSurveyObjectId(jumpTarget);

				// jumpToItemId returns the id to display; when it returns null nothing is shown
				// and the current screen stays open.
				String prevItemId = so.jumpToItemId(jumpTarget, jumpReset);
				if (prevItemId != null) {
					displaySurveyItem(so, prevItemId, so.getCurrentItemId(), "quizjump");
	
					if (currentUi != null) {
						closeUI(currentUi);
					}
				}
			}
		} else if (isMacro(aTarget, "quizanswer")) {
			// validate input fields
			if (aSource instanceof GridChoiceInputViewController &&
				((GridChoiceInputViewController) aSource).validateAnswer(false) == false) {

				return;
			}
			if (aSource instanceof InputViewController &&
				((InputViewController) aSource).validateAnswer(true) == false) {

				return;
			}
			String surveyId = ReactorSection.getFirstParameter(aTarget);
			String qId = ReactorSection.getSecondParameter(aTarget);
			String sourceId = ReactorSection.getParameter(aTarget, 2);
			
			if (qId == null && aSource != null) {
				qId = aSource.getObject().getProperty("answer_qid");
			}
			
			SurveyObject so = (SurveyObject) getObject(surveyId);
			
			if (so == null) {
				Console.println("Could not answer, survey object not found: " + surveyId);
			} else {
				if (qId == null) {
					qId = so.getCurrentItemId();
				}
				
				// When the current item is itself a sub-survey, the whole sub-survey's answer
				// packet is stored under that item instead of reading the screen.
				SurveyObject currentItemSurvey = so.getCurrentItemSubSurvey();
				if (currentItemSurvey != null) {
					AnswerPacket answer = currentItemSurvey.getSurveyAnswerPacket();
					
					so.questionAnswered(so.getCurrentItemId(), qId, answer);
				} else {
					ContentObject source = aSource.getObject();
					if (sourceId != null) {
						source = getObject(sourceId);
					}
					
					Console.println("source: " + aSource.getClass().getName());
					String objId = source.objectId;
					
					// Current item ids beginning with "__" are used as the answer's object id in
					// place of the source object's id.
					if (so.getCurrentItemId().startsWith("__")) {
						objId = so.getCurrentItemId();
					}
					if (aSource instanceof InputViewController) {
						AnswerPacket answer = null;
						
						if (aSource instanceof ChoiceInputViewController) {
							answer = ((ChoiceInputViewController) aSource).getAnswerPacket(so.sectionId);
						} else if (aSource instanceof FormViewController) {
							answer = ((FormViewController) aSource).getAnswerPacket(so.sectionId);

							if (sourceId != null) {
								// For a form, the answer can be narrowed to the single packet
								// whose object id matches the third parameter; when no such packet
								// is found, the whole form answer is kept.
								AnswerPacket specificAnswer = answer.getAnswerPacketWithObjectId(sourceId);
								if (specificAnswer != null) {
									answer = specificAnswer;
								}
							}
						} else if (aSource instanceof GridNumericInputViewController) {
							answer = ((GridNumericInputViewController) aSource).getAnswerPacket(so.sectionId);
						} else {
							answer = ((InputViewController) aSource).getAnswerPacket();
						}
						
						so.questionAnswered(objId, qId, answer);
					} else {
						Console.w("Survey quiz answering is not implemented for object type " + aSource.getClass().getName());
					}
				}
			}
		} else if (isMacro(aTarget, "quizsave")) {
			// Persists the survey's complete answer packet to the survey file store, keyed by the
			// survey's start time and object id, so that quizuploadsaved can send it later.
			String surveyObjectId = getFirstParameter(aTarget);

			ContentObject co = getObject(surveyObjectId);
			
			if (co instanceof SurveyObject) {
				SurveyObject so = (SurveyObject)co;

				AnswerPacket answer = so.getSurveyAnswerPacket();
				SurveyFileStore.saveSurvey(answer, so.surveyStartTime, so.getObjectId());
				
				answer.printRecursive();
			} else {
				Console.println("Could not save answers, survey object not found: " + surveyObjectId);
			}
		} else if (isMacro(aTarget, "quizhassaved")) {
			// Runs the second parameter when at least one stored answer file exists for the
			// resolved survey id, otherwise the third; a missing branch target does nothing.
			String surveyObjectId = ReactorSection.getFirstParameter(aTarget);
			
			surveyObjectId = resolveSurveyObjectId(surveyObjectId);
			
			File[] files = SurveyFileStore.listSurveyFiles(surveyObjectId);
			if (files != null && files.length > 0) {
				if (ReactorSection.getSecondParameter(aTarget) != null) {
					invokeTarget(ReactorSection.getSecondParameter(aTarget), aSource);
				}
			} else {
				if (Script.getThirdParameter(aTarget) != null) {
					invokeTarget(Script.getThirdParameter(aTarget), aSource);
				}
			}
		} else if (isMacro(aTarget, "quizuploadsaved")) {
			// Parameters are the survey id (empty or missing means every stored survey folder),
			// the all-acknowledged target, a timeout in milliseconds and a not-acknowledged
			// target. A timeout that is not numeric makes Long.parseLong throw out of this method.
			String surveyObjectId = ReactorSection.getFirstParameter(aTarget);
			
			File[] folders = null;
			
			surveyObjectId = resolveSurveyObjectId(surveyObjectId);
			
			onAllReceiptsReceived = ReactorSection.getSecondParameter(aTarget);
			
			String onReceiptsNotReceivedString = Script.getThirdParameter(aTarget);
			
			onReceiptsNotReceived = null;
			
			long onReceiptsNotReceivedTimeout = 0;
			
			if (onReceiptsNotReceivedString != null) {
				onReceiptsNotReceivedTimeout = Long.parseLong(onReceiptsNotReceivedString);
				onReceiptsNotReceived = ReactorSection.getParameter(aTarget, 3);
			}
			
			if (surveyObjectId != null && surveyObjectId.length() > 0) {
				folders = new File[] { SurveyFileStore.getSurveyStoreFolder(surveyObjectId) }; 
			} else {
				folders = SurveyFileStore.listSurveyObjectFolders();
			}
			Console.println("STORED SURVEY FILES");
			
			// Sending and registering happen under the list's lock, so a receipt handled by
			// removeReceiptWaitFile cannot remove an entry while the list is still being filled.
			synchronized (receiptWaitFiles) {
				for (int i = 0; i < folders.length; i++) {
					File[] files = folders[i].listFiles();
					
					for (int j = 0; j < files.length; j++) {
						Console.println(files[j].getAbsolutePath());
						// Files that do not load as an answer packet are skipped: they are neither
						// sent nor waited for.
						AnswerPacket answer = SurveyFileStore.loadSurvey(files[j]);
						
						if (answer != null) {
							answer.printRecursive();
							
							receiptWaitFiles.add(files[j]);
							
							reactorController.sendPacket(answer);
						}
					}
				}
				
				// If nothing was queued, the success target runs at once. Otherwise, with a
				// fallback given, a fresh random targetId is stored and the fallback is scheduled
				// through runtarget wrapping runwithtargetid, for example
				// "__runtarget(__runwithtargetid(fail,123),5000)"; it fires only if targetId still
				// holds that value.
				if (onAllReceiptsReceived != null && receiptWaitFiles.size() == 0) {
					Console.println("invoking " + onAllReceiptsReceived + " from target quizuploadsaved");
					invokeTarget(onAllReceiptsReceived);
				} else if (onReceiptsNotReceived != null) {
					targetId = Integer.toString(new Random().nextInt());
					
					invokeTarget("__" + ReactorSection.MACRO_TARGET_RUN_TARGET + "(__" + ReactorSection.MACRO_TARGET_RUN_WITH_TARGET_ID + "(" + onReceiptsNotReceived + "," + targetId + ")," + onReceiptsNotReceivedTimeout + ")");
				}
			}
			
			
		} else if (isMacro(aTarget, "quizclearsaved")) {
			// Deletes each stored answer file and then its parent folder; the folder delete
			// succeeds only once the folder is empty.
			String surveyObjectId = ReactorSection.getFirstParameter(aTarget);
			File[] files = SurveyFileStore.listSurveyFiles(resolveSurveyObjectId(surveyObjectId));
			
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
				files[i].getParentFile().delete();
			}
		} else if (isMacro(aTarget, "uploadsavedform")) {
			// Sends every stored form answer and then runs the first parameter without waiting for
			// receipts; with no stored forms it returns and the target is not run.
			File[] files = FormFileStore.listFormFiles();
			
			if (files == null || files.length == 0) {
				return;
			}
			
			
			for (int i = 0; i < files.length; i++) {
				AnswerPacket answer = FormFileStore.loadForm(files[i]);
				
				if (answer != null) {
					reactorController.sendPacket(answer);
				}
			}
			
			if (ReactorSection.getFirstParameter(aTarget) != null) {
				invokeTarget(ReactorSection.getFirstParameter(aTarget), aSource);
			}
			
		} else if (isMacro(aTarget, "initformid")) {
			// Sets a shared save id from the current time in milliseconds; clearformid sets it
			// back to 0.
			FormViewController.formSaveId = System.currentTimeMillis();
		} else if (isMacro(aTarget, "clearformid")) {
			FormViewController.formSaveId = 0;
		} else if (isMacro(aTarget, "clearsavedform")) {
			FormFileStore.clearFormStore();
		} else if (isMacro(aTarget, "hassavedform")) {
			// Runs the first parameter when saved forms exist, otherwise the second.
			File[] files = FormFileStore.listFormFiles();
			if (files != null && files.length > 0) {
				Console.println("There are " + files.length + " forms saved");
				if (ReactorSection.getFirstParameter(aTarget) != null) {
					invokeTarget(ReactorSection.getFirstParameter(aTarget), aSource);
				}
			} else {
				Console.println("There are 0 surveys saved");
				if (ReactorSection.getSecondParameter(aTarget) != null) {
					invokeTarget(ReactorSection.getSecondParameter(aTarget), aSource);
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_ANSWER_RECEIPT)) {
			// Parameters are packet id, section name, numeric packet id and result. Only the
			// result "OK" deletes the stored survey file, or the stored form with that numeric id
			// when no survey file is found, and removes the matching wait entries.
			String packetId = getFirstParameter(aTarget);
			String receiptSectionName = getSecondParameter(aTarget);
			
			String packetIdLong = Script.getThirdParameter(aTarget);
			
			long packetIdLongValue = Long.parseLong(packetIdLong);
			
			String result = getParameter(aTarget, 3);
				
			Console.println("Receipt received for " + packetId + "," + receiptSectionName + "," + packetIdLongValue + " result=" + result);

			if (result.equals("OK")) {
				File surveyFile = SurveyFileStore.getSurveyFile(packetId, receiptSectionName, packetIdLongValue, false);
				
				if (surveyFile != null) {
					Console.println("Survey file " + surveyFile.getAbsolutePath() + " exists=" + surveyFile.exists() + ", deleting");
					surveyFile.delete();
					surveyFile.getParentFile().delete();
				} else {
					FormFileStore.deleteForm(packetIdLongValue);
				}
				
				if (receiptWaitFiles.size() > 0) {
					removeReceiptWaitFile(packetIdLong);
					
					// When the last awaited receipt arrives and a fallback is pending, the success
					// target is wrapped in runwithtargetid without an id; that clears targetId, so
					// the scheduled fallback no longer fires. If the fallback has already fired,
					// targetId is null and the success target is not run.
					if (receiptWaitFiles.size() == 0 && onAllReceiptsReceived != null) {
						Console.println("invoking " + onAllReceiptsReceived + " from target " + MACRO_TARGET_ANSWER_RECEIPT);
						
						if (onReceiptsNotReceived != null) {
							invokeTarget("__" + ReactorSection.MACRO_TARGET_RUN_WITH_TARGET_ID + "(" + onAllReceiptsReceived + ")");
						} else {
							invokeTarget(onAllReceiptsReceived);
						}
					}
				}
				
			}
			
			// The hook and the reactor event are sent for every receipt, including results other
			// than "OK".
			HashMap<String, Object> arguments = new HashMap<String, Object>();
			arguments.put("receipt", aTarget);
			reactorController.getHookManager().throwHook("answerReceipt", arguments);

			reactorController.sendReactorEvent(new ReactorEventObject(this, MACRO_TARGET_ANSWER_RECEIPT, result));
		} else if (isMacro(aTarget, "quizupload")) {
			// Sends the survey's current answer packet straight to the server without storing it
			// in the survey file store.
			String surveyObjectId = getFirstParameter(aTarget);

			ContentObject co = getObject(surveyObjectId);
			
			if (co instanceof SurveyObject) {
				SurveyObject so = (SurveyObject)co;

				AnswerPacket answer = so.getSurveyAnswerPacket();
				
				reactorController.sendPacket(answer);
			} else {
				Console.println("Could not upload answers, survey object not found: " + surveyObjectId);
			}
		} else if (isMacro(aTarget, "quizreset")) {
			String surveyObjectId = getFirstParameter(aTarget);

			ContentObject co = getObject(surveyObjectId);
			
			if (co instanceof SurveyObject) {
				SurveyObject so = (SurveyObject)co;

				so.resetSurvey(this);
			}

		} else if (isMacro(aTarget, MACRO_TARGET_NAME_EXIT)) {
			reactorController.exitRequest();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_DYNAMIC_SERVER_LOGOUT)) {
			reactorController.dynamicServerLogout();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CLOSE)) {
			closeSection();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CLOSE_TO)) {
			// With a section name the controller closes back to that section; without one,
			// closeTo(0) is called.
			String section = getFirstParameter(aTarget);
			if (section != null) {
				reactorController.closeTo(section);
			} else {
				reactorController.closeTo(0);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_BACK)) {
			// Swallows exactly one back request after a dialog button set disableNextBack, and
			// resets the flag.
			if (disableNextBack) {
				disableNextBack = false;
				return;
			}
			
			reactorController.uiController.popScreen();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_BACK_TO)) {
			// Only acts when the current screen is a Re4ctorViewController. Parameters are
			// section, tag and id; with no section, popScreenTo(0) is called.
			if (ui instanceof Re4ctorViewController) {
				String backToSection = getFirstParameter(aTarget);
				String tag = getSecondParameter(aTarget);
				String backToId = Script.getThirdParameter(aTarget);
	
				if (backToSection != null) {
					reactorController.uiController.popScreenTo(sectionId, backToSection, tag, backToId);
				} else {
					//just backto()
					reactorController.uiController.popScreenTo(0);
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CONSOLE)) {
			// The current screen gets uiAction(1) before the console form is pushed, the same call
			// hideSection makes.
			if (ui != null) {
				ui.uiAction(1);
			}

			showConsole();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_MESSAGE)) {
			// The whole target string, macro name included, is sent as the value of the "message"
			// property.
			reactorController.sendPacket(new PropertyPacket("message", aTarget));
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_GARBAGE_COLLECT)) {
			System.gc();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_SEND_RESOURCE_LIST)) {
			String sendTarget = getFirstParameter(aTarget);
			
			String resourceList = MidpResource.getResourceList();

			if (sendTarget != null && !sendTarget.equals("")) {
				// With a target parameter, the list is prefixed with "{endtarget:<target>}" before
				// it is sent.
				resourceList = "{endtarget:" + sendTarget + "}" + resourceList;
			}

			reactorController.sendPacket(new PropertyPacket("resourcelist", resourceList));
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_START_NETWORK_TIMEOUT) || isMacro(aTarget, MACRO_TARGET_NAME_START_TIMEOUT)) {
			// Parameters are name, target and time in milliseconds. The time defaults to 60000 and
			// keeps that value when it does not parse, so a start with time "abc" still starts
			// with 60 seconds.
			String name = getFirstParameter(aTarget);
			String timeoutTarget = getSecondParameter(aTarget);
			String timeString = getParameter(aTarget, 2);
			long time = 60 * 1000;
			if (timeString != null) {
				try {
					time = Long.parseLong(timeString.trim());
				} catch (Exception e) {
				}
			}

			if (timeoutTarget != null && timeString != null && name != null) {
				// SET/REPLACE THE TIMEOUT
				if (isMacro(aTarget, MACRO_TARGET_NAME_START_NETWORK_TIMEOUT)) {
					// The network variant starts after 10 ms and repeats every 2000 ms, receiving
					// the total time itself; the general variant fires once after the time.
					NetworkTimeout timeout = new NetworkTimeout(timeoutTarget, time, name, this);
					reactorController.addTimeoutTimer(name, timeout);
					reactorController.getTimer().schedule(timeout, 10, 2000);
				} else {
					GeneralTimeout timeout = new GeneralTimeout(timeoutTarget, time, name, this);
					reactorController.addTimeoutTimer(name, timeout);
					reactorController.getTimer().schedule(timeout, time);
				}
			} else {
				// STOP THE TIMEOUT
				GeneralTimeout timeout = reactorController.clearTimeoutTimer(name);
				if (timeout != null) {
					timeout.cancel();
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_STOP_TIMEOUT)) {
			String name = getFirstParameter(aTarget);

			if (name != null) {
				GeneralTimeout timeout = reactorController.clearTimeoutTimer(name);
				if (timeout != null) {
					timeout.cancel();
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_IS_TIMEOUT_ACTIVE)) {
			String name = getFirstParameter(aTarget);
			String firstBranchTarget = getSecondParameter(aTarget);
			String secondBranchTarget = getParameter(aTarget, 2);

			if (name != null) {
				// With a timeout of that name registered, the second parameter runs, otherwise the
				// third; without a name nothing runs.
				if (reactorController.getTimeoutTimer(name) == null) {
					invokeTarget(secondBranchTarget);
				} else {
					invokeTarget(firstBranchTarget);
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_UPDATE_RESOURCES)) {
			// Registers the end target for the section (this one when no section parameter is
			// given), replacing an existing registration, then asks the server to check that
			// section's resources. When the section has no resource list, the end target is
			// invoked at once.
			String endTarget = getFirstParameter(aTarget);
			
			String updateSectionId = getSecondParameter(aTarget);
			if (updateSectionId == null || "".equals(updateSectionId)) {
				updateSectionId = getId();
			}
			
			if (endTarget != null) {
				if (reactorController.updateResourcesTargets.get(updateSectionId) != null) {
					Console.println("updateresources for section " + updateSectionId + " already active!");
					reactorController.updateResourcesTargets.remove(updateSectionId);
				}
				
				reactorController.updateResourcesTargets.put(updateSectionId, endTarget); 
				
				String resource_list = this.getSectionResources(updateSectionId);

				if (resource_list != null) {
					reactorController.sendPacket(new PropertyPacket("check_section_resources", resource_list));				
				} else {
					Console.println("updateresources: resource_list is null!");
					reactorController.invokeUpdateResourcesTarget(updateSectionId);
				}
			} else {
				Console.println("No end_target specified for updateresources!");
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_SET_UPDATE_RESOURCES_TARGET)) {
			// Only registers the end target, replacing any earlier one, without sending a request.
			String endTarget = getFirstParameter(aTarget);
			
			String updateSectionId = getSecondParameter(aTarget);
			if (updateSectionId == null || "".equals(updateSectionId)) {
				updateSectionId = getId();
			}
			
			reactorController.updateResourcesTargets.remove(updateSectionId);
			reactorController.updateResourcesTargets.put(updateSectionId, endTarget); 
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CLEAR_RESOURCES)) {
			reactorController.clearResources();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CLEAR_CACHE)) {
			reactorController.clearCache();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_RESET_RMS)) {
			Console.w("RMS resetting not implemented");
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_FREE_RESOURCE)) {
			String resourceId = getFirstParameter(aTarget);
			// Without a resource id the least used resource is freed; with one, that resource is
			// unloaded.
			if (resourceId == null || resourceId.length() == 0) {
				// Free least used resource
				reactorController.getResourceList().freeLeastUsedResource();
			} else {
				MidpResource res = reactorController.getResourceList().unloadResource(resourceId, true);
				if (res != null) {
					Console.println("Resource " + res.getResourceId() + " freed");
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_DELETE_RESOURCE)) {
			//Remove resource from memory and file store
			String resourceId = getFirstParameter(aTarget);
			
			reactorController.getResourceList().unloadResource(resourceId, true);
			
			ResourceFileStore.deleteFileResource(resourceId);
			
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CLEAN_RESOURCES)) {
			reactorController.cleanResources();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_SET_CACHE_SIZE)) {
			// Only the first parameter is read; a negative or unparsable value leaves the cache
			// size unchanged.
			int limit = getIntParameter(aTarget, -1);
			if (limit >= 0) {
				reactorController.setCacheSize(limit);
			} else {
				Console.println("Could not set cache size");
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_HIDE)) {
			// With no screen on top the whole section is closed; otherwise the source screen is
			// closed, or the top screen when there is no source.
			if (ui == null) {
				closeSection();
			} else {
				if (aSource != null) {
					closeUI(aSource);
				} else {
					closeUI(ui);
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_HIDE_BACKGROUND)) {
			reactorController.uiController.closeBackgroundUI();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_HIDE_BACKGROUND_ALL)) {
			// Closes background screens until fewer than two remain on the stack.
			while (reactorController.uiController.getStackSize() >= 2) {
				reactorController.uiController.closeBackgroundUI();
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_INSERT_BEFORE) || isMacro(aTarget, MACRO_TARGET_NAME_INSERT_AFTER)) {
			// The object must be displayable. Its new UI goes before or after the screen with the
			// given tag; without a tag it is inserted at stackSize - 1, for example at position 1
			// on a two-screen stack.
			String objectId = getFirstParameter(aTarget);
			String insertTag = getSecondParameter(aTarget);
			ContentObject insert = getObject(objectId);
			if (insert != null && insert instanceof DisplayableObject) {
				UserInterface insertUI = createUI((DisplayableObject) insert);

				if (insertTag != null && insertTag.length() > 0) {
					if (isMacro(aTarget, MACRO_TARGET_NAME_INSERT_AFTER)) {
						reactorController.uiController.insertUIAfter((Re4ctorViewController)insertUI, insertTag);
					} else {						
						reactorController.uiController.insertUIBefore((Re4ctorViewController)insertUI, insertTag);
					}
				} else {
					reactorController.uiController.insertUI((Re4ctorViewController)insertUI, reactorController.uiController.getStackSize() - 1);
				}
			} else {
				Console.w("Object " + objectId + " not a displayable object");
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CONNECT)) {
			reactorController.connectServer(false);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_DISCONNECT)) {
			reactorController.disconnectServer();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_DISCONNECT_WAIT)) {
			reactorController.disconnectServerWait();
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_SET_TRY_CONNECT_ATTEMPTS)) {
			String attemptCount = getFirstParameter(aTarget);
			// The count must parse as an integer, otherwise Integer.parseInt throws out of this
			// method.
			int count = Integer.parseInt(attemptCount);
			
			reactorController.setRetryConnectAttempts(count);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_TRY_CONNECT)) {
			// Parameters are the success target, fail target and retry interval string, all handed
			// to the controller together with this section.
			String target = getFirstParameter(aTarget);
			String failTarget = getSecondParameter(aTarget);
			String intervalString = Script.getThirdParameter(aTarget);
			
			reactorController.tryConnectWithSuccessTarget(this, target, failTarget, intervalString);		
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_CHECK_CONNECTION)) {
			// A third parameter of "connected" tests isConnected and "connecting" tests
			// isConnectedOrConnecting; any other non-empty value queues nothing. The chosen branch
			// is queued in targetsToRun, so it runs after this method returns, in the drain loop
			// of invokeTarget.
			String connected = Script.getThirdParameter(aTarget);
			
			if (connected != null && !connected.equals("")) {
				if (connected.equals("connected")) {
					if (reactorController.isConnected()){
						Console.println("connected");
						targetsToRun.add(new TargetInvoke(getFirstParameter(aTarget), aSource));
					} else {
						Console.println("not connected");
						targetsToRun.add(new TargetInvoke(getSecondParameter(aTarget), aSource));
					}
				} else if (connected.equals("connecting")) {
					if (reactorController.isConnectedOrConnecting()){
						Console.println("connected or connecting");
						targetsToRun.add(new TargetInvoke(getFirstParameter(aTarget), aSource));
					} else {
						Console.println("not connected");
						targetsToRun.add(new TargetInvoke(getSecondParameter(aTarget), aSource));
					}
				}
			}
			else {
				// Without a third parameter, a connection that is still being set up counts as
				// connected.
				if (reactorController.isConnectedOrConnecting()) {
					Console.println("connected or connecting");
					targetsToRun.add(new TargetInvoke(getFirstParameter(aTarget), aSource));
				} else {
					Console.println("not connected");
					targetsToRun.add(new TargetInvoke(getSecondParameter(aTarget), aSource));
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_ON_DISCONNECT)) {
			String target = getFirstParameter(aTarget);
			// The same target is passed for both the disconnect and the connection-lost slots.
			reactorController.setNetworkingTargets(this, null, target, target);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_RECONNECT)) {
			reactorController.connectServer(true);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_IS_SELECTED)) {
			// Parameters are a UI id, optionally "uiId.answerSuffix", a target for selected, a
			// target for not selected, and from index 3 a list of numbers. With
			// "form1.f2,yes,no,1,3", "yes" runs when the answer to "form1.f2" is 1 or 3.
			String obj_id_1 = getFirstParameter(aTarget);
			String first_target = getSecondParameter(aTarget);
			String second_target = getParameter(aTarget, 2);
			
			//If missing parameters don't do anything
			if (obj_id_1 != null && first_target != null && second_target != null){
				Console.println("Found isselected");
				Console.println("Parameter 1 " + obj_id_1);
				
				//If the given object id has a ".cycle_ans_id" behind it then get the cycle ans id from the object id
				String obj_id_2 = null;
				String ans_pack_id = null;
				int answer_id = -1;
				int value;
				int i = 4;
				
				if (obj_id_1.indexOf(".") > 0){
					obj_id_2 = obj_id_1.substring(obj_id_1.indexOf(".") + 1);
					obj_id_1 = obj_id_1.substring(0, obj_id_1.indexOf("."));
				}
				
				Console.println("obj_id  = " + obj_id_1);
				Console.println("obj_id2 = " + obj_id_2);
				
				UserInterface obj = getUserInterface(obj_id_1);
				if (obj != null){
					//Check if we are dealing with a choice input view controller or a form input view controller
					if (obj instanceof ChoiceInputViewController ){
						// A choice screen gives its single selected answer; for a form the answer
						// packet whose answerId equals "uiId.suffix" gives the number.
						answer_id = ((ChoiceInputViewController)obj).getSingleChoiceAnswer();
					}
					
					if (obj instanceof FormViewController){
						AnswerPacket ap = ((FormViewController)obj).getAnswerPacket();
						
						//Check through the answer packets to get the answer we are looking for
						if (ap.ansPackets != null){
							ReactorPacket rp[] = ap.ansPackets;
							
							for (int j = 0; j < rp.length; j++){
								Console.println("RP[" + j + "] " + rp[j]);
								
								//If we find an answer packet, extract the correct values from it
								if (rp[j] instanceof AnswerPacket){
									ans_pack_id = ((AnswerPacket)rp[j]).answerId;
									Console.println("ans_pack_id " + ans_pack_id);
									if (ans_pack_id.equals(obj_id_1 + "." + obj_id_2)){
										answer_id = ((AnswerPacket)rp[j]).answerNumber;
										Console.println("answer_id " + answer_id);
									}
								}
							}
						}
					}
					
					//Loop through the parameters to see if one of them is selected
					boolean selected = false;					
					Console.println("Get parameter " + 3);
					// The number list is read until the first missing or negative value, so a "-1"
					// ends the list early.
					value = Script.getIntParameter(aTarget, 3, -1);
					Console.println("...value is " + value);
					
					while (value >= 0){
						if (value == answer_id){
							selected = true;
						}
						
						Console.println("Get parameter " + i);
						value = Script.getIntParameter(aTarget, i, -1);
						Console.println("...value is " + value);
						i++;
					}
					
					// Both branch targets run through the looked-up UI rather than through this
					// section.
					if (selected == true){
						//One of the values is selected
						obj.invokeTarget(first_target);
					} else {
						//None of the values is selected
						obj.invokeTarget(second_target);
					}

				} else {
					Console.println("No such UI: " + obj_id_1);					
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_TRANSITION)) {
			Console.w("Transition target not implemented");
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_OBJECT_TARGET)) {
			String objectId = getFirstParameter(aTarget);
			String target = getSecondParameter(aTarget);

			// The objTarget hook may put a "userinterface" entry in the map; otherwise the UI is
			// looked up by id. With only one parameter, that parameter is invoked as a target on
			// the current screen.
			if (objectId != null && target != null) {
				HashMap<String, Object> arguments = new HashMap<String, Object>();
				arguments.put("object", objectId);
				arguments.put("section", this);
				reactorController.getHookManager().throwHook("objTarget", arguments);

				UserInterface targetUI = (UserInterface)arguments.get("userinterface");
				if (targetUI == null) {
					targetUI = getUserInterface(objectId);
				}
				if (targetUI != null) {
					targetUI.invokeTarget(target);
				} else {
					Console.println("No such UI: " + objectId);
				}
			} else if (objectId != null && ui != null) {
				ui.invokeTarget(objectId);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_INVOKE)) {
			String target = getFirstParameter(aTarget);
			String delayString = getSecondParameter(aTarget);

			// Target and delay string go to the controller together with this section's id.
			reactorController.invokeTarget(sectionId, target, delayString);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_POLL_INTERVAL)) {
			// The poll macros require integer parameters; Integer.parseInt throws otherwise.
			reactorController.setPollInterval(Integer.parseInt(getFirstParameter(aTarget)));
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_POLL_MAX)) {
			reactorController.setMaxPollInterval(Integer.parseInt(getFirstParameter(aTarget)));
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_IF)) {
			String condition = getFirstParameter(aTarget);
			String trueTarget = getSecondParameter(aTarget);
			String falseTarget = getParameter(aTarget, 2);

			// The chosen branch runs at once, not queued, through the source UI when there is one;
			// a missing branch ends the call.
			boolean result = validateCondition(condition);
			
			if (result) {
				aTarget = trueTarget;
			} else {
				aTarget = falseTarget;
			}
			
			if (aTarget == null) {
				return;
			}

			if (aSource == null) {
				invokeTarget(aTarget);
			} else {
				aSource.invokeTarget(aTarget);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_RMS_CLEAR)) {
			String key = getFirstParameter(aTarget);
			
			reactorController.delRMSProperty(key);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_RMS_SET)) {
			// A missing key does nothing; a missing value stores "".
			String key = getFirstParameter(aTarget);
			if (key == null) return;
			String value = getSecondParameter(aTarget);
			if (value == null) value = "";
			
			reactorController.setRMSProperty(key, value);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_SET_OBJECT_STYLE)) {
			// Displayable objects take the new style class; menu items take it as their item
			// style; other objects only log.
			String objectId = getFirstParameter(aTarget);
			String style = getSecondParameter(aTarget);
			
			if (objectId != null && style != null) {
				ContentObject target = getObject(objectId);
				if (target instanceof DisplayableObject) {
					((DisplayableObject)target).setStyle(style);
				} else if (target instanceof MenuItem) {
					((MenuItem)target).itemStyle = style;
				} else {
					Console.println("Could not set style for object " + objectId);
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_REVALIDATE)) {
			// The source screen gets uiAction(4); without a source the current screen gets the
			// same call through revalidateCurrentUI.
			if (aSource != null) {
				aSource.uiAction(4);
			} else {
				revalidateCurrentUI();
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_OBJECT_SET)) {
			String objectId = getFirstParameter(aTarget);
			String field = getSecondParameter(aTarget);
			// The value passes through resolveExpression, so a value starting with "__rms" or
			// "__prop" stores the looked-up property instead of the literal text.
			String value = getParameter(aTarget, 2);
			
			ContentObject target = getObject(objectId);
			if (target != null) {
				target.setField(field, resolveExpression(value));
			} else {
				Console.println("No such object: " + objectId);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_DELETE_OBJECT)) {
			String objectId = getFirstParameter(aTarget);
			
			if (objectId != null) {
				deleteObject(objectId);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_ADD_PARENT)) {
			addParentSection(getFirstParameter(aTarget));
		} else if (isMacro(aTarget, MACRO_TARGET_RUN_TARGET)) {
			// __runtarget(target,delaytime)
			final String objectId = getFirstParameter(aTarget);
			// The delay defaults to 0. The TimerTask runs invokeTarget on the controller's timer
			// thread, not on the UI thread.
			int delay = Script.getIntParameter(aTarget, 1, 0);
			reactorController.getTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					invokeTarget(objectId);
				}
			}, delay);
		} else if (isMacro(aTarget, MACRO_TARGET_RUN_TARGET_SELF)) {
			// __runtargetself(target,delaytime)
		    EventPacket event = new EventPacket();
		    // Routed through incomingEvent as an EventPacket for this section, the same way a
		    // server event would arrive, with the delay in milliseconds.
		    event.sectionId = getId();
		    event.eventTarget = getFirstParameter(aTarget);
		    event.eventDelay = Script.getIntParameter(aTarget, 1, 0);
		    
			reactorController.incomingEvent(event);			
		} else if (isMacro(aTarget, MACRO_TARGET_RUN_WITH_TARGET_ID)) {
			// __runwithtargetid(target,id)
			String objectId = getFirstParameter(aTarget);
			// The local targetId hides the field. The target runs only while the field is set:
			// with no id it runs and clears the field, and with an id it runs only when the id
			// equals the field. Whichever path arrives first therefore cancels the other.
			String targetId = getSecondParameter(aTarget);
			
			if (this.targetId != null) {
				synchronized (this.targetId) {
					if (targetId == null) {
						if (this.targetId != null) {
							invokeTarget(objectId);
							this.targetId = null;
						}
					} else if (this.targetId != null && targetId.equals(this.targetId)) {
						invokeTarget(objectId);
						
						this.targetId = null;
					}
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_SET_WIFI_FAILED_TARGET)) {
			String target = getFirstParameter(aTarget);
			// The section id is stored with the target, so the controller knows which section to
			// invoke it in.
			reactorController.wifiNetworkFailTarget = target;
			reactorController.networkTargetSection = sectionId;
		} else if (isMacro(aTarget, MACRO_TARGET_CHECK_MODIFICATION)) {
			reactorController.reloadResource(getFirstParameter(aTarget));
		} else if (isMacro(aTarget, MACRO_TARGET_CHECK_RES_CACHE)) {
			String resId = getFirstParameter(aTarget);
			String successTarget = getSecondParameter(aTarget);
			String failTarget = Script.getThirdParameter(aTarget);
			
			// A fresh MidpResource is created only to test whether the resource is in the cache;
			// the second parameter runs on a hit, the third on a miss.
			MidpResource res = new MidpResource(resId, true);
			if (res.existsInCache()) {
				invokeTarget(successTarget);
			} else {
				invokeTarget(failTarget);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_RESOURCE_REQUEST)) {
			String resId = getFirstParameter(aTarget);
			String finishTarget = getSecondParameter(aTarget);

			reactorController.requestResource(resId, finishTarget);
		} else if (isMacro(aTarget, MACRO_TARGET_WAIT_FOR_RESOURCE)) {
			String resId = getFirstParameter(aTarget);
			String finishTarget = getSecondParameter(aTarget);
			String shouldResetTarget = getParameter(aTarget, 2);
			String timeoutTarget = getParameter(aTarget, 3);
			// Only the exact text "true" in the third parameter passes the reset flag; the fourth
			// parameter is the timeout target.
			if (shouldResetTarget != null && shouldResetTarget.equals("true")) {
				reactorController.requestResource(resId, finishTarget, sectionId, true, timeoutTarget);
			} else {
				reactorController.requestResource(resId, finishTarget, sectionId, false, timeoutTarget);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_SET_WAIT_FOR_RESOURCE_TARGET)) {
			String resId = getFirstParameter(aTarget);
			String finishTarget = getSecondParameter(aTarget);
			
			// The second parameter names the resource to look up, and the first parameter becomes
			// its finish target.
			MidpResource res = reactorController.getResource(finishTarget, false, false);
			if (res != null) {
				res.setFinishTarget(resId);
			}
		} else if (isMacro(aTarget, ReactorSection.MACRO_TARGET_CHECK_VERSION)) {
			String version = ReactorSection.getFirstParameter(aTarget);
			
			String target;
			// The installed version name is compared with the first parameter; the chosen target
			// is queued in targetsToRun rather than run at once.
			if (isAppVersionAtLeast(version)){
				target = ReactorSection.getSecondParameter(aTarget);
			} else {
				target = ReactorSection.getParameter(aTarget, 2);
			}
			
			if (aSource != null){
				targetsToRun.add(new TargetInvoke(target, aSource));
			}
			else {
				targetsToRun.add(new TargetInvoke(target, null));
			}
		} else if (isMacro(aTarget, "fallback")) {
			// invoke the last target unless a listener handles one of the targets
			int index = 0;
			while (true) {
				String target = Script.getParameter(aTarget, index);
				
				if (target == null) {
					return;
				}
				
				index++;
				Console.println("p: " + target + ", Script.getP: " + Script.getParameter(aTarget, index));
				
				if (Script.getParameter(aTarget, index) == null) {
					if (aSource == null) {
						invokeTarget(target);
					} else {
						aSource.invokeTarget(target);
					}
				}
				
				for (SectionListener listener : reactorController.sectionListeners) {
					if (listener.invokeTarget(this, aSource, target)) {
						return;
					}
				}
			}
		} else if (isMacro(aTarget, MACRO_TARGET_CLEAR_PACKET_QUEUE)) {
			reactorController.clearPacketQueue();
		} else if (isMacro(aTarget, MACRO_TARGET_SET_PACKET_QUEUE_MODE)) {
			reactorController.setPacketQueueMode(ReactorSection.getFirstParameter(aTarget));
		} else if (isMacro(aTarget, MACRO_TARGET_START_TIMED_PROGRESS)) {
			UserInterface prgUi = getCurrentUI();
			// The source screen is preferred and the current screen is the fallback; both must be
			// Re4ctorViewController. Parameters are total time (default 0) and a progress key.
			Re4ctorViewController re4ctorVC = null;
			
			if (aSource instanceof Re4ctorViewController) {
				re4ctorVC = (Re4ctorViewController) aSource;
			} else if (prgUi instanceof Re4ctorViewController) {
				re4ctorVC = (Re4ctorViewController) prgUi;
			}
			
			if (re4ctorVC != null) {
				int progressTotalTime = Script.getIntParameter(aTarget, 0, 0);
				String progressKey = Script.getSecondParameter(aTarget);
				
	            re4ctorVC.startTimedProgress(progressTotalTime, progressKey);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_DYNAMIC_SECTION_LOAD)) {
			String sectionName = ReactorSection.getFirstParameter(aTarget);
			openSection(sectionName, null, false);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_VALIDATE_FORM)) {
			// Only form screens are validated; on success the second parameter runs on the screen
			// that was current when the macro arrived.
			if (aSource instanceof FormViewController) {
				String validTarget = getSecondParameter(aTarget);
				
				if(((FormViewController)aSource).validateAnswer(true)) {
					if (ui == null) {
						getCurrentUI().invokeTarget(validTarget);
					}
					else {
						ui.invokeTarget(validTarget);
					}
				}
			} else {
				Console.println("Could not validate " + aSource.getObject().objectId);
			}
		} else if (isMacro(aTarget, MACRO_TARGET_START_GPS)) {
			reactorController.getLocationManager().requestUpdates();
		} else if (isMacro(aTarget, MACRO_TARGET_STOP_GPS)) {
			reactorController.getLocationManager().removeUpdates();
		} else if (isMacro(aTarget, MACRO_TARGET_GET_LOCATION_OFFLINE)) {
			reactorController.getLocationManager().getGPSLocation(aTarget, this, true);
		} else if (isMacro(aTarget, MACRO_TARGET_NAME_VIBRATE)) {
			// Vibrates for a fixed 1000 ms.
			Vibrator v = (Vibrator) Re4ctorApplication.currentApp.getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(1000);
		} else if (isMacro(aTarget, MACRO_TARGET_SET_IDLE_DISCONNECT)) {
			// The whole target string goes to the application, which reads its own parameters.
			Re4ctorApplication.currentApp.setIdleDisconnect(aTarget, this);
		} else if (isMacro(aTarget, MACRO_TARGET_TRUNCATE)) {
			String targetId = Script.getFirstParameter(aTarget);

			Console.println("Truncating " + targetId);
			
			if (targetId != null) {
				ContentObject menuObject = getObject(targetId);
				if (menuObject instanceof Menu) {
					// A missing or negative limit becomes Integer.MAX_VALUE. Items cut from the
					// menu are also deleted from this section's object array.
					int limit = Script.getIntParameter(aTarget, 1, -1);
					if (limit < 0) {
						limit = Integer.MAX_VALUE;
					}

					Console.println("truncating " + targetId + " to limit " + limit);
					TargetedMenuItem[] removedItems = ((Menu)menuObject).truncateItemsToLimit(limit);
					
					for (int i = 0; i < removedItems.length; i++) {
						deleteObject(removedItems[i].itemId);
					}
				}
			}
			
		} else if (isMacro(aTarget, MACRO_TARGET_ORDER_ITEMS)) {
			String targetId = getFirstParameter(aTarget);
			ContentObject menuObject = getObject(targetId);
			if (menuObject instanceof Menu) {
				Menu menu = ((Menu)menuObject);
				// Each menu entry is linked to its MenuItem object before sorting, so the ordering
				// can use the item data.
				for (int i = 0; i < menu.menuItems.length; i++) {
					TargetedMenuItem item = menu.menuItems[i];
					item.setMenuItem((MenuItem)getObject(item.itemId));
				}
				
				menu.orderItems();
			}
		} else if (isMacro(aTarget, "wakelock")) {
			reactorController.setupWakeLock(Script.getFirstParameter(aTarget));
		} else if (isMacro(aTarget, "hasticket")) {
			// The ticket is looked up by the configured entrance URL and domain; the first
			// parameter runs when one exists, otherwise the second.
			if (reactorController.getTicket(Re4ctorApplication.currentApp.getRe4ctorConfig().getEntranceURL(), Re4ctorApplication.currentApp.getRe4ctorConfig().getDomain()) != null) {
				invokeTarget(getFirstParameter(aTarget), aSource);
			} else {
				invokeTarget(getSecondParameter(aTarget), aSource);
			}
		} else if (isMacro(aTarget, "setticket")) {
			// The ticket is saved under the same entrance URL and domain that hasticket reads.
			reactorController.setTicket(getFirstParameter(aTarget), getSecondParameter(aTarget));
			reactorController.saveTicket(Re4ctorApplication.currentApp.getRe4ctorConfig().getEntranceURL(), Re4ctorApplication.currentApp.getRe4ctorConfig().getDomain());
		} else if (isMacro(aTarget, "resetapp")) {
			reactorController.resetApplication();
		} else if (isMacro(aTarget, "closesection")) {
			reactorController.closeSection(getFirstParameter(aTarget));
		} else if (isMacro(aTarget, "httpresreq")) {
			// The base URL comes from the section property "http-resreq-url", which
			// getPropertyValue also searches for in parent sections.
			String url = getPropertyValue("http-resreq-url");
			String resource = getFirstParameter(aTarget);
			ReactorHTTPResourceRequest resourceRequest = new ReactorHTTPResourceRequest(url, resource);
			resourceRequest.setSuccessTarget(getSecondParameter(aTarget));
			resourceRequest.setFailTarget(Script.getThirdParameter(aTarget));
			resourceRequest.setSection(this);
			resourceRequest.startRequest();
		} else if (isMacro(aTarget, "clearstylecache")) {
			clearStyleCache();
		} else if (isMacro(aTarget, "email")) {
			// Parameters are recipient, subject and body; the subject and body extras are added
			// only when given, and the send intent is wrapped in a chooser titled "Email".
			String recipient = getFirstParameter(aTarget);
			String subject = getSecondParameter(aTarget);
			String body = Script.getThirdParameter(aTarget);

			String[] recipients = {
				recipient
			};
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			
			if (subject != null) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (body != null) {
				intent.putExtra(Intent.EXTRA_TEXT, body);
			}
			
			reactorController.getRootActivity().startActivity(Intent.createChooser(intent, "Email"));
		} else if (isMacro(aTarget, MACRO_TARGET_FLUSH_ANSWER_STORAGE)) {
			reactorController.getAnswerStorage().removeNonRetainedAnswers();
		} else {
			Console.println("Could not invoke2 target " + aTarget + " from section " + sectionId);
		}
	}

	/**
	 * Removes every waiting file whose name contains the packet id text, so "1234" matches any
	 * file name that contains "1234". The index is stepped back after each removal so the element
	 * shifted into that slot is checked as well.
	 */
	private void removeReceiptWaitFile(String aPacketIdLong) {
		synchronized (receiptWaitFiles) {
			for (int i = 0; i < receiptWaitFiles.size(); i++) {
				File f = receiptWaitFiles.get(i);
				if (f.getName().indexOf(aPacketIdLong) >= 0) {
					Console.println("Removing receipt waiting for " + f);
					
					receiptWaitFiles.remove(i);
					i--;
				}
			}
		}
	}
	
	/**
	 * For each entry of the "resources" array, copies "mod" from the stored resource list entry
	 * with the same id, then adds "sectionid". On a JSON error the object is returned as far as it
	 * was changed.
	 */
	public JSONObject getSectionResourcesJSON(JSONObject aJsonObject, String aSectionId) {
		try {
			JSONArray resources = aJsonObject.getJSONArray("resources");

			JSONArray rmsResources = MidpResource.getJSONResourceList();
			
			for (int i=0; i < resources.length(); i++) {
				JSONObject res = resources.getJSONObject(i);
				
				String resId = res.getString("id");				
				for (int a=0; a < rmsResources.length(); a++) {
					JSONObject rmsObj = rmsResources.getJSONObject(a);
					if (rmsObj.getString("id").equals(resId)) {
						res.put("mod",rmsObj.getString("mod"));
						break;
					}
				}
			}

			aJsonObject.put("sectionid",aSectionId);

			return aJsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return aJsonObject;
	}	
	
	/**
	 * Reads the "section_resources" property of the named section, which may be this one; it
	 * returns null when the property is missing or is not valid JSON.
	 */
	private String getSectionResources(String aSectionId) {
		ReactorSection rs = reactorController.getSection(aSectionId);
		
		String resources = rs.getPropertyValue("section_resources");
		
		if (resources != null) {
			try {
				JSONObject jsonObj = new JSONObject(resources);

				return getSectionResourcesJSON(jsonObj, aSectionId).toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	private void clearStyleCache() {
		style_cache.clear();
		style_color_cache.clear();
		style_font_cache.clear();
	}

	/**
	 * Advances a survey. The first parameter is the survey id and a second parameter "novalidate"
	 * skips input validation. Postcondition targets, per-answer next targets and the survey's
	 * default next item are tried in that order.
	 */
	void quizNext(String aTarget, UserInterface aSource) {
		String objectId = getFirstParameter(aTarget);
		boolean novalidate = "novalidate".equals(getSecondParameter(aTarget));
		
		SurveyObject so = ((SurveyObject) getObject(objectId));
		
		if (so == null) {
			Console.println("Cannot start next survey item, SurveyObject not found: " + objectId);
		} else {
			String currentItemId = so.getCurrentObjectId();
			
			UserInterface currentUi = null;
			if (currentItemId != null) {
				currentUi = getUserInterface(currentItemId);
			}
			
			// if the quiznext was called on older quiz screen than the one currently shown, skip processing of answer
			// if the screen isn't available, the quiznext is processed
			if (currentUi != null && aSource != null && !currentUi.getObject().objectId.equals(aSource.getObject().objectId)) {
				Console.println("Skipping quiznext, current screen: " + currentUi.getObject().objectId + ", quiznext invoked on: " + aSource.getObject().objectId);
				
				return;
			}

			if (novalidate == false && aSource instanceof InputViewController && ! ((InputViewController)aSource).validateAnswer(false)) {
				return;
			}
			
			if (aSource != null) {
				ContentObject source = aSource.getObject();

				// if a postcondition target was invoked, stop here unless postcondition_quiznext is set
				boolean properCount = false;
				String postConditionTarget;
				
				// Every property starting with "postcondition", other than its "-target" pair and
				// the flag itself, is evaluated by the survey. For "postcondition1" the target is
				// read from "postcondition1-target". When any runs, the step stops unless
				// postcondition_quiznext is true.
				boolean showNext = source.getBooleanProperty("postcondition_quiznext", false);
				String[] props = source.getPropertyNames();
				for (int a = 0; a < props.length; a++) {
					if (props[a].startsWith("postcondition") &&
						!props[a].endsWith("-target") &&
						!props[a].equals("postcondition_quiznext") &&
						so.evaluateAndOrExpression(source.getProperty(props[a]))) {

						postConditionTarget = source.getProperty(props[a] + "-target");
						
						if (postConditionTarget != null && postConditionTarget.length() != 0) {
							invokeInternal(postConditionTarget, aSource);
							properCount = true;
						}
					}
				}
								
				if (properCount == true) {
					if (showNext == false) {
						return;
					}
				}
			}
			
			// check conditional next targets
			
			AnswerPacket answer = so.getAnswer(so.getCurrentObjectId());
			// Type 10 answers use answerNumber and type 45 answers use the selected entries of
			// answerIds. With answer number 2, the source property "alt2-next-target" replaces the
			// normal next item; for type 45 the first selected id that has such a property wins.
			if (answer != null && aSource != null) {
				if (answer.getType() == 10) {
					String nextTarget = "alt" + answer.answerNumber + "-next-target";

					String nextTargetId = aSource.getObject().getProperty(nextTarget);
					
					Console.println("alt next target: " + nextTarget + "=" + nextTargetId + " " + aSource.getObject());
					
					if (nextTargetId != null) {
						invokeInternal(nextTargetId, aSource);
						return;
					}
				} else if (answer.getType() == 45) {
					for (int i = 0; i < answer.answerIds.length; i++) {
						if (answer.answerSelects[i]) {
							String nextTarget = "alt" + answer.answerIds[i] + "-next-target";

							String nextTargetId = aSource.getObject().getProperty(nextTarget);
							if (nextTargetId != null) {
								invokeInternal(nextTargetId, aSource);
								return;
							}
						}
					}
				}
			}
			
			// check default target
			String nextItemId = so.getNextObjectId();	
			if (nextItemId != null) {
				// The next item is pushed before the old screen is closed.
				displaySurveyItem(so, nextItemId, so.getCurrentItemId(), "quiznext");
				
				if (currentUi != null) {
					closeUI(currentUi);
				}

				// IF the new item is a ChoiceInput that can't be displayed, skip it
				UserInterface choiceCheckUi = getUserInterface(nextItemId);
				// A choice screen that has nothing to show is skipped by running the same quiznext
				// with that screen as the source, so it passes the current-screen check; the extra
				// history entry is then removed.
				if (choiceCheckUi instanceof ChoiceInputViewController && (
					((ChoiceInputViewController)choiceCheckUi).isGeneratedQuestionWithNoGeneratedChoices() ||
					!((ChoiceInputViewController) choiceCheckUi).hasIncludedItems())) {

					Console.println("skip question - no generated items or no included menu items.");
					
					invokeInternal(aTarget, choiceCheckUi);
					so.removeLastInvocationHistoryItem();
				}
			}
		}
	}
	
	public Context getContext( )
	{
		return Re4ctorApplication.currentApp;
	}

	public UserInterface createUI(DisplayableObject aObject) {
		return reactorController.uiController.createUI(aObject, this);
	}

	/**
	 * Toast text boxes only show a toast. Logic text boxes step back again when reached by
	 * quizprevious, or run their logic-target otherwise, and fall through when that target is
	 * empty. Objects that are not displayable are invoked as targets.
	 */
	private void displaySurveyItem(SurveyObject aSurveyObject, String aObjId, String aPreviousObjId, String aMacro) {
		ContentObject targetObject = getObject(aObjId);
		
		if (targetObject instanceof TextBox) {
			TextBox textBox = ((TextBox)targetObject);
			String type = textBox.getPropertyString("textbox-type", "");
			
			if (type.equals("toast")) {
					int duration = textBox.getPropertyInt("toast-duration", 3000);
					
					Toast.makeText(getContext(), textBox.getTitle(), duration).show();
					return;
			}
			else if (type.equals("logic")) {
				Console.println("logic textbox!");

				if(aMacro.equals("quizprevious")) {
					Console.println("macro is previous: " + aMacro);
					invokeTarget("__quizprevious(" + aSurveyObject.getObjectId() + ")");
					return;
				}
				
				String target = textBox.getPropertyString("logic-target", "");
				
				if (!target.equals("")) {
					Console.println("macro is not previous: " + aMacro);					
					invokeTarget(target);
					return;
				}
			}
		}
		if (targetObject instanceof DisplayableObject) {
			// invertNextTransition is true when isItemPreviousTo(current item, new item) is false,
			// and it is read only while displayUI runs below.
			invertNextTransition = aSurveyObject.isItemPreviousTo(aSurveyObject.getCurrentItemId(), aObjId) == false;
			
			DisplayableObject dispObj = ((DisplayableObject)targetObject);
	
			UserInterface targetUi = createUI(dispObj);
			
			// The screen is pre-filled from the answer stored under aPreviousObjId, or under the
			// item's own id when aPreviousObjId is null.
			AnswerPacket lastAnswer = aSurveyObject.getAnswer((aPreviousObjId != null) ? aPreviousObjId : aObjId);
			
			if (targetUi instanceof ChoiceInputViewController) {
				((ChoiceInputViewController)targetUi).checkAlternativeVisibility(aSurveyObject);
			}
			if (targetUi instanceof MultipleTextViewController) {
				((MultipleTextViewController)targetUi).checkAlternativeVisibility(aSurveyObject);
			}
			if (targetUi instanceof InputViewController && lastAnswer != null) {
				((InputViewController)targetUi).setInitialValueFromAnswerPacket(lastAnswer);
			}
			
			displayUI(dispObj, targetUi, true);
			
			invertNextTransition = false;
		} else {
			// internal object, invoke
			invokeTarget(aObjId);
		}
	}

	private boolean isMacro(String buffer, String macro) {
		return Script.isMacro(buffer, macro);
	}

	/**
	 * Falls back to mainObjectId when no start object has been given; with neither set nothing is
	 * shown.
	 */
	public void show() {
		if (startObjectId == null) startObjectId = mainObjectId;
		if (startObjectId != null) {
			invokeTarget(startObjectId);
		}
	}

	/**
	 * Shows the section again only when no screen is on top.
	 */
	public void reShow() {
		if (getCurrentUI() == null) {
			show();
		}
	}
	
	public void addParentSection(String aSection) {
		if (aSection == null) {
			parentSection = "";
		} else {
			parentSection = aSection;
		}
	}
	
	/**
	 * Splits at whichever of "||" or "&&" comes first and recurses on the rest, so there is no
	 * precedence: "a==1&&b==2||c==3" is false as soon as a==1 fails, without looking at c. The two
	 * positions are equal only when neither operator is present.
	 */
	public boolean validateCondition(String aCondition) {
		boolean result = false;
		
		int pos1 = aCondition.indexOf("||");
		int pos2 = aCondition.indexOf("&&");
		
		if (pos1 == pos2) {
			result = validateSingleCondition(aCondition);
		} else if (pos1 >= 0 && (pos1 < pos2 || pos2 == -1)) {
			String condition = aCondition.substring(0, pos1);
			
			if (!validateSingleCondition(condition)) {
				condition = aCondition.substring(pos1 + 2, aCondition.length());
				result = validateCondition(condition);
			} else {
				result = true;
			}
			
		} else {
			String condition = aCondition.substring(0, pos2);
			if (validateSingleCondition(condition)) {
				condition = aCondition.substring(pos2 + 2, aCondition.length());
				result = validateCondition(condition);
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Uses "==", or "!=" with the result inverted. Both sides pass through resolveExpression, and
	 * two nulls count as equal. Nothing is trimmed, so "a == 1" compares "a " with " 1".
	 */
	public boolean validateSingleCondition(String aCondition) {
		boolean result = false;
		
		boolean invert = false;
		
		int singleEqualPos = aCondition.indexOf("==");
		if (singleEqualPos < 0) {
			singleEqualPos = aCondition.indexOf("!=");
			invert = true;
		}

		if (singleEqualPos >= 0) {
			String prop = aCondition.substring(0, singleEqualPos);
			String value = aCondition.substring(singleEqualPos + 2, aCondition.length());
			
			prop = resolveExpression(prop);
			value = resolveExpression(value);
			
			if (prop == value) {
				result = true;
			}
			
			if (prop != null && value != null) {
				result = prop.equals(value);
			}
			
			if (invert) {
				return !result;
			} else {
				return result;
			}
		}
		
		// Compares the application version with the first parameter over the length of the shorter
		// one, and equal prefixes count as true. With version 2.3.1 and test 2.4, 3 < 4 gives
		// false.
		if (aCondition.startsWith("appver")) {
			String testVersionString = getFirstParameter(aCondition);
			int[] testVersion = parseVersion(testVersionString);
			
			String appVersionString = ReactorController.getReactorProperty("MIDlet-Version"); // host application version
			int[] appVersion = parseVersion(appVersionString);
			
			int cmpLen = Math.min(testVersion.length, appVersion.length);
			for (int i = 0; i < cmpLen; i++) {
				if (appVersion[i] > testVersion[i]) {
					return true;
				} else if (appVersion[i] < testVersion[i]) {
					return false;
				}
			}
			
			return true;
		}

		// Calls a method named after "ui." on the current screen and parses the result as a
		// boolean; without a screen the result is false.
		if (aCondition.startsWith("ui.")) {
			UserInterface ui = getCurrentUI();
			if (ui != null) {
				String methodCall = aCondition.substring("ui.".length());
				String result2 = ui.invokeMethod(methodCall);
				result = Script.parseBoolean(result2);
				
				return result;
			}
		}
		
		return result;
	}

	//Parses a version string into an integer array, for example 2.3.1 is an array with integers 2,3 and 1
	private int[] parseVersion(String aVersionString) {
		String[] versionParts = ReactorController.splitString(aVersionString, ".");

		int[] result = new int[versionParts.length];

		for (int i = 0; i < result.length; i++) {
			try {
				result[i] = Integer.parseInt(versionParts[i]);
			} catch (Throwable t) {
				// invalid version number component
			}
		}

		return result;
	}

	/**
	 * Text starting with "__rms" reads a stored property, text starting with "__prop" reads a
	 * reactor property and the "null" macro gives null; any other text is returned unchanged.
	 */
	private String resolveExpression(String aIn) {
		if (aIn == null) return null;
		
		if (aIn.startsWith("__rms")) {
			return reactorController.getRMSProperty(getParameter(aIn, 0));
		}

		if (aIn.startsWith("__prop")) {
			return ReactorController.getReactorProperty(getFirstParameter(aIn));
		}
		
		if (isMacro(aIn, "null")) {
			return null;
		}
		
		return aIn;
	}

	public static String getParameter(String aBuffer, int aIndex) {
		return Script.getParameter(aBuffer, aIndex);
	}

	public static String getFirstParameter(String aBuffer) {
		return getParameter(aBuffer, 0);
	}

	public static String getSecondParameter(String aBuffer) {
		return getParameter(aBuffer, 1);
	}

	/**
	 * Parses only the first parameter and returns the default when it is missing or not an
	 * integer.
	 */
	public int getIntParameter(String aBuffer, int aDefaultValue) {
		try {
			return Integer.parseInt(getFirstParameter(aBuffer));
		} catch (Exception e) {
		}

		return aDefaultValue;
	}

	public UserInterface getCurrentUI() {
		return reactorController.uiController.getCurrentViewController();
	}

	/**
	 * This section's screens are closed before the controller drops the section.
	 */
	public synchronized void closeSection() {
		reactorController.uiController.closeSectionUIs(sectionId);
		
		reactorController.closeSection(this);
	}
	
	/**
	 * Runs on the UI thread. The dialog is registered as the current dialog before it is shown, so
	 * hideCurrentDialog can reach it. The getCustomFont hook may put a Typeface into the map, and
	 * it is applied after show() because the dialog's views and buttons only exist then. Nothing
	 * is shown while the activity is finishing.
	 */
	public void showAlertDialog(final TextBox tb) {
		ReactorController.reactorController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();
				
				final AlertDialog alert = createAlertDialog(tb);

				HashMap<String, Object> customFontMap = new HashMap<String, Object>();
				customFontMap.put("customfont", null);
				customFontMap.put("context", getContext());
				reactorController.getHookManager().throwHook("getCustomFont", customFontMap);
				
				if (currentViewController != null) {
					currentViewController.setCurrentDialog(alert);
				}
				
				if (!reactorController.getRootActivity().isFinishing()) {
					alert.show();
					
					if (customFontMap.get("customfont") != null) {
						Typeface customFont = (Typeface) customFontMap.get("customfont");
						
					    // The title view is found by the platform id name "alertTitle"; views that
					    // are not found are left alone.
					    int alertTitleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
					    TextView alertTitle = (TextView) alert.findViewById(alertTitleId);
					    TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
				
					    if (alertTitle != null) {
						    alertTitle.setTypeface(customFont);
					    }
					    if (alertMessage != null) {
						    alertMessage.setTypeface(customFont);
					    }

					    Button positiveText = alert.getButton(AlertDialog.BUTTON_POSITIVE);
						Button negativeText = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
						Button neutralText = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
						
						if (positiveText != null) {
							positiveText.setTypeface(customFont);
						}
						if (negativeText != null) {
							negativeText.setTypeface(customFont);
						}
						if (neutralText != null) {
							neutralText.setTypeface(customFont);
						}
					}
					
					ReactorButton.applyTheme(alert);
				}
			}
		});
	}
	
	/**
	 * Same steps as showAlertDialog, for the list-style action dialog.
	 */
	public void showActionDialog(final TextBox tb) {
		ReactorController.reactorController.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();
				final AlertDialog alert = createActionDialog(tb);

				HashMap<String, Object> customFontMap = new HashMap<String, Object>();
				customFontMap.put("customfont", null);
				customFontMap.put("context", getContext());
				reactorController.getHookManager().throwHook("getCustomFont", customFontMap);
				
				if (currentViewController != null) {
					currentViewController.setCurrentDialog(alert);
				}
				
				if (!reactorController.getRootActivity().isFinishing()) {
					alert.show();
					
					if (customFontMap.get("customfont") != null) {
						Typeface customFont = (Typeface) customFontMap.get("customfont");
					    
						int alertTitleId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
					    TextView alertTitle = (TextView) alert.findViewById(alertTitleId);
					    TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
				
					    if (alertTitle != null) {
						    alertTitle.setTypeface(customFont);
					    }
					    if (alertMessage != null) {
						    alertMessage.setTypeface(customFont);
					    }
						
					    Button positiveText = alert.getButton(AlertDialog.BUTTON_POSITIVE);
						Button negativeText = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
						Button neutralText = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
						
						if (positiveText != null) {
							positiveText.setTypeface(customFont);
						}
						if (negativeText != null) {
							negativeText.setTypeface(customFont);
						}
						if (neutralText != null) {
							neutralText.setTypeface(customFont);
						}
					}
					
					ReactorButton.applyTheme(alert);
				}
			}
		});
	}	
	/**
	 * Title and message are compiled with the text box's style, and the dialog cannot be dismissed
	 * by back. The first positive command becomes the positive button; each other command fills
	 * the negative slot, then the neutral slot, and any beyond three is only logged.
	 */
	public AlertDialog createAlertDialog(TextBox aTb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(reactorController.getRootActivity());
		
		builder.setTitle(getCompiledText(aTb.getTitle(), aTb.getStyle()));

		builder.setMessage(getCompiledText(aTb.getText(), aTb.getStyle()));
		builder.setCancelable(false);
				
		CommandObject positiveCmd = null;
		CommandObject neutralCmd = null;
		CommandObject negativeCmd = null;
		for (int i = 0; i < aTb.getCommandCount(); i++) {
			// Command ids that do not resolve to an object are skipped without taking a button
			// slot.
			final CommandObject cc = ((CommandObject) getObject(aTb.getCommandId(i)));
			if (cc != null) {
				final String target = aTb.getCommandTarget(i);

				if (cc.isPositive() && positiveCmd == null) {
					builder.setPositiveButton(cc.getLabel(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is raised only while the button's target runs, so a "back"
							// in that target is swallowed; after the target the registered dialog
							// is hidden.
							disableNextBack = true;
							invokeTarget(target);
							disableNextBack = false;
							
							Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();

							if (currentViewController != null &&
								currentViewController.getCurrentDialog() != null) {
								currentViewController.hideCurrentDialog();
							}
						}
					});
					positiveCmd = cc;
				} else if (negativeCmd == null) {
					builder.setNegativeButton(cc.getLabel(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							disableNextBack = true;
							invokeTarget(target);
							disableNextBack = false;
							Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();

							if (currentViewController != null &&
								currentViewController.getCurrentDialog() != null) {
								currentViewController.hideCurrentDialog();
							}
						}
					});
					negativeCmd = cc;
				} else if (neutralCmd == null) {
					builder.setNeutralButton(cc.getLabel(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							disableNextBack = true;
							invokeTarget(target);
							disableNextBack = false;
							Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();

							if (currentViewController != null &&
								currentViewController.getCurrentDialog() != null) {
								currentViewController.hideCurrentDialog();
							}
						}
					});
					neutralCmd = cc;
				} else {
					Console.println("Android alert dialog supports max 3 commands");
				}
			}
		}
		
		AlertDialog dialog = builder.create();
		// Hides the registered dialog only if it is the one that was cancelled.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();
				
				if (currentViewController != null && currentViewController.getCurrentDialog() != null && 
					dialog == currentViewController.getCurrentDialog()) {
					currentViewController.hideCurrentDialog();
				}
			}
		});
		
		return dialog;
	}

	/**
	 * A cancelable dialog with one list entry per command; labels and targets are added together
	 * only when the command exists, so the clicked index finds its target.
	 */
	public AlertDialog createActionDialog(TextBox aTb) {
		AlertDialog.Builder builder = new AlertDialog.Builder(reactorController.getRootActivity());
		
		builder.setTitle(aTb.getTitle());
		builder.setCancelable(true);

		List<String> menuItems = new ArrayList<String>();
		final List<String> menuTargets = new ArrayList<String>();
				
		for (int i = 0; i < aTb.getCommandCount(); i++) {
			CommandObject cc = ((CommandObject) getObject(aTb.getCommandId(i)));
			if (cc != null) {
				menuItems.add(cc.getLabel());
				
				menuTargets.add(aTb.getCommandTarget(i));
			}
		}
		
		String[] items = menuItems.toArray(new String[menuItems.size()]);
		final String[] targets = menuTargets.toArray(new String[menuTargets.size()]);		
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disableNextBack = true;
				
				String target = targets[which];
				invokeTarget(target);
				
				disableNextBack = false;
				
				Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();

				if (currentViewController != null &&
				    currentViewController.getCurrentDialog() != null) {
					currentViewController.hideCurrentDialog();
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Re4ctorViewController currentViewController = reactorController.uiController.getCurrentViewController();
				
				if (currentViewController != null && currentViewController.getCurrentDialog() != null) {
					currentViewController.hideCurrentDialog();
				}
			}
		});
		
		return dialog;
	}
	
	/**
	 * Builds a form with one string item holding all console text and a back command set to
	 * "__back". addReplaceObject replaces any earlier console objects before the form is invoked.
	 */
	public void showConsole() {
		Form consoleForm = new Form("_console_obj");

		StringItem viewItem = new StringItem("_console_text");
		viewItem.itemText = Console.currentConsole.getAllText();

		consoleForm.formItems = new FormItem[1];
		consoleForm.formItems[0] = new FormItem();
		consoleForm.formItems[0].objectId = viewItem.objectId;

		consoleForm.commandIds = new String[1];
		consoleForm.commandIds[0] = "back_cmd";
		consoleForm.commandTargets = new String[1];
		consoleForm.commandTargets[0] = "__" + MACRO_TARGET_NAME_BACK;

		addReplaceObject(consoleForm);
		addReplaceObject(viewItem);
		
		invokeTarget(consoleForm.objectId);
	}

	/**
	 * Acts only while the console form is on top, replacing its text item and revalidating the
	 * screen on the UI thread.
	 */
	public void updateConsoleUi() {
		UserInterface ui = getCurrentUI();
		if (ui != null) {
			if (ui.getObject().objectId.equals("_console_obj")) {
				StringItem viewItem = new StringItem("_console_text");
				viewItem.itemText = Console.currentConsole.getAllText();
				
				addReplaceObject(viewItem);

				scheduleRevalidate(ui);
			}
		}
	}

	/**
	 * The TimerTask is used only as a Runnable and is posted to the UI thread; the screen is cast
	 * to Re4ctorViewController.
	 */
	public void scheduleRevalidate(final UserInterface ui) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				
				((Re4ctorViewController)ui).revalidate();
			}
		};
		reactorController.runOnUiThread(task);
	}

	/**
	 * The invokeObject hook can stop handling by putting "handled" into the map. Text boxes with a
	 * textbox-type become toast, logic, alert or action; displayable objects are pushed with the
	 * "next" transition; other objects are handled by their type code.
	 */
	public synchronized void invokeObject(ContentObject targetObject, UserInterface aSource) {
		HashMap<String, Object> arguments = new HashMap<String, Object>();
		arguments.put("section", this);
		arguments.put("object", targetObject);
		arguments.put("source", aSource);
		reactorController.getHookManager().throwHook("invokeObject", arguments);
		if (arguments.get("handled") != null) {
			return;
		}

		if (targetObject instanceof TextBox) {
			TextBox textBox = (TextBox) targetObject;
			String type = textBox.getPropertyString("textbox-type", null);
			if (type != null) {
				if (type.equals("toast")) {
					int duration = textBox.getPropertyInt("toast-duration", 2500);
					
					String text = textBox.getText();
					
					// A toast with empty text uses the text box's title.
					if (text == null || text.length() == 0) {
						text = textBox.getTitle();
					}
					
					showToast(text, duration);
					return;
				} else if (type.equals("logic")) {
					Console.println("logic textbox!");
					String target = textBox.getPropertyString("logic-target", "");						

					if (!target.equals("")) {
						invokeTarget(target);
						return;
					}
				} else if (type.equals("alert")) {
					showAlertDialog(textBox);
					return;
				} else if (type.equals("action")) {
					showActionDialog(textBox);
					return;
				}
			}
		}

		if (targetObject instanceof DisplayableObject) {
			Console.println("Invoking displayable");
			displayObject((DisplayableObject) targetObject, true);
		} else {
			int targetType = targetObject.getObjectType();
			switch (targetType) {
			case 12:
				reactorController.platformRequest((PlatformRequest)targetObject);
				break;
			case 13:
				// Types 12, 13, 8, 11 and 35 are cast to PlatformRequest, SMS, SectionLink,
				// ResourceObject and SurveyObject. The SMS is copied before its text is compiled,
				// so the stored object keeps its tokens and each send resolves them again.
				SMS sms = new SMS((SMS)targetObject);
				sms.smsText = getCompiledText(sms.smsText).toString();
				Console.println("SMS " + sms.smsText + " to number " + sms.smsNumber);
				new SMSHandler(this, sms, aSource);
				break;
			case 8:
				openSection(((SectionLink) targetObject).linkedSection, ((SectionLink) targetObject).entryPoint, ((SectionLink) targetObject).persistentSection);
				break;
			case 11:
				reactorController.getAudioManager().playAudio((ResourceObject)targetObject);
				break;
			case 35:
				SurveyObject so = ((SurveyObject) targetObject);
				// The root survey becomes the "@surveyobj" alias target. A sub-survey that has
				// history resumes at its previous object; otherwise the first object is shown.
				currentSurveyObject = so.getRootSurveyObject();

				String firstObjectId = null;
				
				if (so.parentSurvey != null && so.invocationHistory.size() > 0) {
					firstObjectId = so.getPreviousObjectId();
				} else {
					firstObjectId = so.getFirstObjectId(this);
				}
				
				if (firstObjectId != null) {
					displaySurveyItem(so, firstObjectId, so.getCurrentItemId(), "quiznext");
				}
				break;
			default:
				Console.println("Could not invoke object of type " + targetObject.getObjectType());
				break;
			}
		}
	}

	/**
	 * The toast is created and shown on the activity's UI thread.
	 */
	public void showToast(String text, int duration) {
		ReactorToast toast = new ReactorToast(text, duration);
		
        reactorController.getRootActivity().runOnUiThread(toast);
	}

	/**
	 * Always shows a long toast and cancels it after duration milliseconds; with 2500 it
	 * disappears after 2.5 s. The Handler is created inside run, on the UI thread.
	 */
	public class ReactorToast implements Runnable {
		private String text;
		Toast toast;
		private long duration;
		public ReactorToast(String aText, long aDuration) {
			text = aText;
			duration = aDuration;
		}
		@Override
		public void run () {
			toast = Toast.makeText(Re4ctorApplication.currentApp, text, Toast.LENGTH_LONG);
			toast.show();
			
			new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                	toast.cancel();
                }
           }, duration);
		}
	}
	
	/**
	 * Reads the installed package's version name; if the package lookup fails, a null version is
	 * passed on.
	 */
	public boolean isAppVersionAtLeast(String specifiedVersion) {
		PackageInfo packageInfo;
		String currentVer = null;
		try {
			packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			currentVer = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
				
		return isAppVersion(currentVer, specifiedVersion);
	}
	
	/**
	 * Compares part by part as numbers, with missing or unparsable parts taken as -1, and the
	 * first difference decides. "2.10" against "2.9" is true. "2.3.1" against "2.3" is true
	 * because 1 > -1. "2.3" against "2.3.1" ends equal and gives 2 >= 3, false.
	 */
	public boolean isAppVersion(String current, String specified) {
		  String[] version1 = Pattern.compile("\\.").split(current, 0);
		  String[] version2 = Pattern.compile("\\.").split(specified, 0);
		  
		  for(int i=0; i < version1.length; i++) {
			  int ver1 = -1;
			  int ver2 = -1;
			  try{
				  ver1 = NumberFormat.getInstance().parse(version1[i]).intValue();
			  } catch (ParseException p) {
				  //Nothing to do
			  }
			  try{
				  if(i < version2.length) {
					  ver2 = NumberFormat.getInstance().parse(version2[i]).intValue();
				  }
			  } catch (ParseException p) {
				  //Nothing to do
			  }
			  if( ver1 != ver2) {
				  return ver1 >= ver2;
			  }
		  }
		  
		  //Equal
		  return version1.length >= version2.length;
	}	
	
	/**
	 * Creates the UI and pushes it with the "next" transition; pushScreen does the same for an
	 * existing UI.
	 */
	public UserInterface displayObject(DisplayableObject aObject, boolean autoPopup) {
		UserInterface ui = createUI(aObject);
		displayUI(aObject, ui, autoPopup, "next");
		
		return ui;
	}

	public void pushScreen(UserInterface aUi) {
		displayUI(null, aUi, true, "next");
	}

	public void displayUI(DisplayableObject aObject, UserInterface aUi, boolean autoPopup) {
		displayUI(aObject, aUi, autoPopup, "none");
	}

	/**
	 * Pushes the UI with the named transition; a null UI is ignored.
	 */
	public void displayUI(DisplayableObject aObject, UserInterface aUi, boolean autoPopup, String aTransitionBetweenView) {
		if(aUi != null) {
			reactorController.uiController.pushScreen((Re4ctorViewController)aUi, aTransitionBetweenView);
		}
	}

	public synchronized void closeUI(UserInterface aUI) {
		reactorController.uiController.closeScreen(aUI);
	}

	public synchronized void closeUI(int aUI) {
		reactorController.uiController.closeScreen(aUI);
	}

	public void openSection(String sectionId, String entriesTarget, boolean persist) {
		reactorController.openSection(sectionId, entriesTarget, persist);
	}

	/**
	 * Sends uiAction(1) to the top screen, the same call the console macro makes before opening
	 * the console.
	 */
	public void hideSection() {
		UserInterface ui = getCurrentUI();
		if (ui != null) {
			ui.uiAction(1);
		}
	}

	/**
	 * Each overload builds the answer packet for this section and sends it at once.
	 */
	public void sendAnswer(TextInput anObject, String anAnswer) {
		AnswerPacket answer = anObject.getTextAnswer(sectionId, anAnswer);
		
		reactorController.sendPacket(answer);
	}

	public void sendAnswer(ChoiceInput aObject, int anAnswerId) {
		reactorController.sendPacket(aObject.getAnswer(sectionId, anAnswerId));
	}

	public void sendAnswer(TextInput anObject, int anAnswerId) {
		reactorController.sendPacket(anObject.getAnswer(sectionId, anAnswerId));
	}

	public void sendAnswer(ImageInput aObject, byte[] aImage, String aFormat) {
		// Image, video and audio answers use the packet type codes 31, 35 and 36.
		AnswerPacket answer = new AnswerPacket(31, sectionId, aObject.getObjectId(), aImage, aFormat);
		
		reactorController.sendPacket(answer);
	}
	
	public void sendAnswer(VideoInput aObject, byte[] aVideo, String aFormat) {
		AnswerPacket answer = new AnswerPacket(35, sectionId, aObject.getObjectId(), aVideo, aFormat);
		
		reactorController.sendPacket(answer);
	}
	
	public void sendAnswer(AudioInput aObject, byte[] aAudio, String aFormat) {
		AnswerPacket answer = new AnswerPacket(36, sectionId, aObject.getObjectId(), aAudio, aFormat);
		
		reactorController.sendPacket(answer);
	}
	
	public void sendAnswer(BarcodeInput aObject, String aBarcode, String aType) {
		reactorController.sendPacket(aObject.getAnswer(sectionId, aBarcode, aType));
	}
	
	public void sendAnswer(Form aFormObject, ReactorPacket[] aFormItems) {
		reactorController.sendPacket(new AnswerPacket(sectionId, aFormObject.getObjectId(), aFormItems));
	}
	
	public void sendAnswer(DateInput aObject, Date aDate) {
		// A null date sends nothing.
		if (aDate == null) {
			return;
		}
		
		reactorController.sendPacket(new AnswerPacket(sectionId, aObject.getObjectId(), aDate));
	}
	
	public void sendAnswer(MultiChoiceInput aObject, int[] anAnswerIds, boolean[] anAnswerSelects) {
		reactorController.sendPacket(new AnswerPacket(sectionId, aObject.getObjectId(), anAnswerIds, anAnswerSelects));
	}
	
	public String getId() {
		return sectionId;
	}

	public String getSectionURL() {
		return sectionURL;		
	}

	/**
	 * Adds an object. If one such object already exists, replaces that object
	 */
	public void addReplaceObject(ContentObject aObject) {
		int objectIndex;
		
		synchronized (syncObject) {
			objectIndex = objectSearch(aObject.getObjectId());
			if (objectIndex >= 0) {
				//object already exists
				objectDeleted(contentObjects[objectIndex]);
				
				contentObjects[objectIndex] = aObject;
				
				objectAdded(aObject);
				
				return;
			}

			objectIndex = -1 - objectIndex;
			if (objectCount >= contentObjects.length) {
				// The array doubles when full, for example from 64 to 128, so inserts stay cheap.
				ContentObject newArray[] = new ContentObject[contentObjects.length << 1];
				System.arraycopy(contentObjects, 0, newArray, 0, objectCount);
				contentObjects = newArray;
			}
			for (int i = objectCount; i > objectIndex; i--) {
				contentObjects[i] = contentObjects[i - 1];
			}
			contentObjects[objectIndex] = aObject;
			objectCount++;
		}
		
		// For a new object the added hook runs after syncObject is released.
		objectAdded(aObject);
	}
	
	/**
	 * Preloaded resources keep a reference count on their stored resource; removing or replacing
	 * the object releases one reference.
	 */
	public void objectDeleted(ContentObject aObject) {
		if (aObject instanceof ResourceObject) {
			ResourceObject resource = ((ResourceObject)aObject);
			
			if (resource.shouldPreload) {
				MidpResource actualResource = getResourceStore(resource);
				if (actualResource != null) {
					actualResource.decPreloadReferenceCount();
				}
			}
		}
	}
	
	/**
	 * Adding a preloaded resource starts loading it and takes one reference. Adding a StyleClass
	 * clears the style caches, since cached lookups may now resolve differently.
	 */
	public void objectAdded(ContentObject aObject) {
		if (aObject instanceof ResourceObject) {
			ResourceObject resource = ((ResourceObject)aObject);
			
			if (resource.shouldPreload) {
				reactorController.loadResource(resource);
				
				MidpResource actualResource = getResourceStore(resource);
				if (actualResource != null) {
					actualResource.incPreloadReferenceCount();
				}
			}
		} else if (aObject instanceof StyleClass) {
			clearStyleCache();
		}
	}

	/**
	 * Deletes an object based on its id
	 */
	public void deleteObject(String aObjectId) {
		synchronized (syncObject) {
			int objectIndex = objectSearch(aObjectId);
			if (objectIndex >= 0) {
				objectDeleted(contentObjects[objectIndex]);
				
				while (objectIndex < objectCount - 1) {
					contentObjects[objectIndex] = contentObjects[objectIndex + 1];
					objectIndex++;
				}
				contentObjects[objectCount - 1] = null;
				objectCount--;
			}
		}
	}

	/**
	 * Deletes all content objects
	 */
	public void deleteAllObjects() {
		synchronized (syncObject) {
			for (int i = 0; i < objectCount; i++) {
				objectDeleted(contentObjects[i]);
				contentObjects[i] = null;
			}
			
			objectCount = 0;
		}
	}

	/**
	 * Returns an object or null if the object is not found
	 */
	public ContentObject getObject(String aObjectId) {
		if (aObjectId == null) {
			return null;
		}
		
		synchronized (syncObject) {
			int objectIndex = objectSearch(aObjectId);
			if (objectIndex >= 0) {
				ContentObject object = contentObjects[objectIndex];
				
				if (object instanceof ResourceObject) {
					ResourceObject resObject = (ResourceObject)object;
					
					if (resObject.isLoadingProtocolSpecified() == false) {
						reactorController.loadResource(resObject);
					}
				}
				
				return object;
			}
		}
		
		if (aObjectId.startsWith(CURRENT_SURVEY_OBJECT) && currentSurveyObject != null) {
			if (aObjectId.length() == CURRENT_SURVEY_OBJECT.length()) {
				return (ContentObject)currentSurveyObject;
			} else {
				return getObject(currentSurveyObject.getObjectId() + aObjectId.substring(CURRENT_SURVEY_OBJECT.length(), aObjectId.length()));
			}
		}
		
		if (parentSection.length() > 0) {
			ReactorSection lookupSection = reactorController.getSection(parentSection);
			if (lookupSection != null &&
				lookupSection != this) {
				return lookupSection.getObject(aObjectId);
			}
		}
		
		//object not found
		return null;
	}
	
	/**
	 * Returns the real id of the object an alias points to; ids that match no object are returned
	 * unchanged.
	 */
	public String resolveSurveyObjectId(String surveyObjectId) {
		ContentObject surveyObject = getObject(surveyObjectId);

		if (surveyObject != null) {
			surveyObjectId = surveyObject.getObjectId();
		}
		
		return surveyObjectId;
	}

	/**
	 * Scans every slot of the array without taking syncObject and skips empty slots.
	 */
	public List<ContentObject> getObjects(int aType) {
		List<ContentObject> result = new ArrayList<ContentObject>();
		
		for (ContentObject object : contentObjects) {
			if (object == null) {
				continue;
			}

			if (object.getObjectType() == aType) {
				result.add(object);
			}
		}
		return result;
	}

	public UserInterface getUserInterface(String aObjectId) {
		return reactorController.uiController.getUserInterface(sectionId, aObjectId);
	}

	/**
	 * Updates an object and marks it for UI update if it is in the UI stack
	 */
	public void updateObject(ContentObject aObject, ArrayList<String> updateUiList) {
		synchronized (this) {
			addReplaceObject(aObject);
		}
		checkUIStack(aObject.getObjectId(), updateUiList);
	}

	public synchronized void checkUIStack(String aObjectId, ArrayList<String> updateUiList) {
		UserInterface obj = reactorController.uiController.getUserInterface(sectionId, aObjectId);
		if (obj != null) {
			updateUiList.add(aObjectId);
		}
	}

	/**
	 * Passes each screen the object currently stored under its id, found through getObject, so
	 * parent sections are searched as well.
	 */
	private void updateUserInterfaces(ArrayList<String> updateUiList) {
		for (String objectId : updateUiList) {
			Console.println("Updating UI for " + objectId);
			Re4ctorViewController obj = reactorController.uiController.getUserInterface(sectionId, objectId);
			if (obj != null) {
				obj.onContentObjectUpdate(getObject(objectId));
			}
		}
	}

	/**
	 * The keys style, theme, delobj, connlosttarget and parent change this section directly. An
	 * empty theme leaves the previous theme in place. All other keys are passed to the listeners
	 * and then stored, overwriting an earlier value of the same name.
	 */
	public void setProperty(String property, String value) {
		Console.println("Setting property " + property + "=" + value);
		if (property.equals("style")) {
			sectionStyle = value;
		} else if (property.equals("theme")) {
			if (value.length() > 0) {
				// Themes are loaded as a "__theme(name)" resource, and the caches are cleared at
				// once so old theme values are not served.
				themeStore = reactorController.loadResource("__theme(" + value + ")");
				
				clearStyleCache();
			}
		} else if (property.equals(MACRO_TARGET_NAME_DELETE_OBJECT)) {
			if (value.length() > 0) {
				deleteObject(value);
			}
		} else if (property.equals("connlosttarget")) {
			connLostTarget = value;
		} else if (property.equals("parent")) {
			parentSection = value;
		} else {
			Iterator<SectionListener> it = reactorController.sectionListeners.iterator();
			while (it.hasNext()) {
				SectionListener listener = it.next();
				
				listener.settingSectionProperty(this, property, value);
			}
			
		  boolean propertySet = false;
		  for (int i = 0; i < sectionProperties.size(); i++) {
			  PropertyPacket prop = (PropertyPacket) sectionProperties.elementAt(i);
			  if (prop.propertyName.equals(property)) {
				  prop.propertyValue = value;
				  propertySet = true;
			  }
		  }
		  
		  if (propertySet == false) {
			  sectionProperties.addElement(new PropertyPacket(property, value));
		  }
		}
	}
	
	/**
	 * Looks in this section's stored properties first and then up the parent chain; null when no
	 * section has the property.
	 */
	public String getPropertyValue(String property) {
		for (int i = 0; i < sectionProperties.size(); i++) {
			PropertyPacket prop = (PropertyPacket) sectionProperties.elementAt(i);
			if (prop.propertyName.equals(property)) {
				return prop.propertyValue;
			}
		}
		
		if (parentSection.length() > 0) {
			ReactorSection lookupSection = reactorController.getSection(parentSection);
			if (lookupSection != null &&
				lookupSection != this) {
				return lookupSection.getPropertyValue(property);
			}
		}
		return null;
	}

	private String getConnectionLostTarget() {
		return connLostTarget;
	}

	/**
	 * Action 0 replaces everything: all objects are deleted, then the string, object and property
	 * packets are applied, and every stacked screen reloads. Action 1 merges objects, collects the
	 * screens to refresh and revalidates the current screen when a property changed. Any exception
	 * stops the remaining packets and is logged.
	 */
	public void packetArrived(SectionPacket aSectionPacket) {
		try {
			if (aSectionPacket.getAction() == 0) {
				sectionURL = Re4ctorApplication.currentApp.getCurrentEntranceURL();
				
				deleteAllObjects();
				
				ReactorPacket[] packets = aSectionPacket.getPackets();
				for (int i = 0; i < packets.length; i++) {
					// Packets are recognised by the type codes 6, 1 and 46, cast to StringPacket,
					// ContentObjectPacket and PropertyPacket; a null packet maps to 0 and is
					// skipped.
					switch (packets[i] == null ? 0 : packets[i].getType()) { // null: a packet that could not be read
					case 6:
						mainObjectId = ((StringPacket) packets[i]).getString();
						break;
					case 1:
						ContentObjectPacket cop = ((ContentObjectPacket) packets[i]);
						ContentObject co = cop.getContentObject();
						if (co != null) {
							addReplaceObject(co);
						}
						break;
					case 46:
						PropertyPacket pp = ((PropertyPacket) packets[i]);
						setProperty(pp.propertyName, pp.propertyValue);
						break;
					}
				}
				
				reloadViewControllersInSection();				
			} else if (aSectionPacket.getAction() == 1) {
				ReactorPacket[] packets = aSectionPacket.getPackets();
				
				ArrayList<String> updateUiList = new ArrayList<String>();
				boolean layoutNeedsUpdate = false;
				for (int i = 0; i < packets.length; i++) {
					switch (packets[i] == null ? 0 : packets[i].getType()) {
					case 6:
						mainObjectId = ((StringPacket) packets[i]).getString();
						break;
					case 1:
						ContentObjectPacket cop = ((ContentObjectPacket) packets[i]);
						ContentObject co = cop.getContentObject();
						if (co != null) {
							updateObject(co, updateUiList);
						}
						break;
					case 21:
						StringPacket updateId = ((StringPacket) packets[i]);
						// A type 21 string packet marks an existing screen for refresh without
						// sending new content.
						checkUIStack(updateId.getString(), updateUiList);
						break;
					case 46:
						PropertyPacket pp = ((PropertyPacket) packets[i]);
						setProperty(pp.propertyName, pp.propertyValue);
						layoutNeedsUpdate = true;
						break;
					}
				}
				
				updateUserInterfaces(updateUiList);
				
				// revalidate the current UI if section properties changed
				if (layoutNeedsUpdate) {
					UserInterface ui = getCurrentUI();
					if (ui != null) {
						ui.uiAction(4);
					}
				}
			}
		} catch (Throwable t) {
			Console.println("Could not handle incoming packet", t);
		}
	}

	/**
	 * Reloads every view controller on the stack, whichever section it belongs to.
	 */
	public void reloadViewControllersInSection() {
		for (int i = 0; i < reactorController.uiController.getStackSize(); i++) {
			reactorController.uiController.getViewController(i).reloadObjectsInSection();
		}
	}
	
	public void revalidateCurrentUI(){
		UserInterface ui = getCurrentUI();
		if (ui != null) {
			ui.uiAction(4);
		}
	}

	public void repaintCurrentUI() {
		UserInterface ui = getCurrentUI();
		if (ui != null) {
			ui.uiAction(3);
		}
	}

	// clears the style cache when the theme resource has been loaded
	public void resourceLoaded(MidpResource aResource) {
		if (themeStore != null && themeStore.getResourceId().equals(aResource.getResourceId())) {
			clearStyleCache();
		}
	}

	public void recreateUserInterfaces() {
		Console.w("Recreate user interfaces not implemented");
	}
	
	/**
	 * Only resource objects with type code 10 count as images; video uses code 17 in getVideo.
	 */
	public ResourceObject getImage(String anImageId) {
		ContentObject object = getObject(anImageId);
		if (object instanceof ResourceObject) {
			ResourceObject res = (ResourceObject)object;
			if (res.getObjectType() == 10) {
				return res;
			}
		}
		
		return null;
	}
	
	public MidpResource getResourceStore(ResourceObject aResource) {
		return (MidpResource)aResource.getResource();
	}

	/**
	 * Returns 200 when no id is given, the image is unknown or its frame time is negative.
	 */
	public int getBitmapImagesFrameTime(String aImageId) {
		if (aImageId == null || aImageId.length() == 0) {
			return 200;	
		}
		
		ResourceObject res = getImage(aImageId);
		if (res != null && res.frameTime >= 0) {
			return res.frameTime;
		}
		
		return 200;
	}
	
	/**
	 * Splits a sprite sheet row by row into frames; integer division drops partial tiles, so a
	 * 300x200 image with 100x100 frames gives 6 frames. Without frame sizes the whole bitmap is
	 * one frame. Ids that name no image object are loaded as a resource directly.
	 */
	public Bitmap[] getBitmapImageArray(String aImageId) {
		if (aImageId == null || aImageId.length() == 0) {
			return null;	
		}
		
		ResourceObject res = getImage(aImageId);
		if (res != null) {
			int frameWidth = res.frameWidth;
			int frameHeight = res.frameHeight;
			
			MidpResource store = getResourceStore(res);
			if (store != null) {
				Bitmap bmp = store.getImage();
				if (bmp != null) {
					int width = bmp.getWidth();
					int height = bmp.getHeight();
					
					if (frameHeight <= 0 || frameWidth <= 0 || height <= 0 || width <= 0){
						setBitmapDefaultDensity(bmp);
						return new Bitmap[] { bmp };
					}
					
					List<Bitmap> frames = new ArrayList<Bitmap>();
					
					for (int a = 0; a < height / frameHeight; a++) {
						for (int i = 0; i < width / frameWidth; i++) {
							Bitmap frame = Bitmap.createBitmap(bmp, i * frameWidth, a * frameHeight, frameWidth, frameHeight);
							setBitmapDefaultDensity(frame);
							frames.add(frame);
						}						
					}
					
					return frames.toArray(new Bitmap[] {});
									
				}
				
			}
		} else if (aImageId.length() > 0) {
			Bitmap bmp = reactorController.loadResource(aImageId).getImage();

			if (bmp != null) {
				setBitmapDefaultDensity(bmp);
				
				return new Bitmap[] { bmp };
			}
		}
		
		return null;
	}
	
	/**
	 * First frame of getBitmapImageArray, or null.
	 */
	public Bitmap getBitmapImage(String aImageId) {
		Bitmap[] bmps = getBitmapImageArray(aImageId);

		if (bmps != null && bmps.length > 0) {
			return bmps[0];
		}
		
		return null;
	}

	/**
	 * Reads the image-density style. Its default "default" matches no name and does not parse, so
	 * it ends as DENSITY_DEFAULT.
	 */
	public int getDefaultImageDensity() {
		String densitySetting = getStyleString("image-density", null, "default");
		
		return getDensityDPI(densitySetting);
	}
	
	/**
	 * "display" or "screen" uses the real screen density, "2x"/"xhigh" 320 (read by reflection
	 * when the field exists), "1.5x"/"high" 240, "0.75x"/"low" 120, and a number is used as given.
	 */
	public int getDensityDPI(String aDensitySetting) {
		if (aDensitySetting == null || aDensitySetting.length() == 0) {
			return DisplayMetrics.DENSITY_DEFAULT;
		}
		
		if (aDensitySetting.equals("display") ||
			aDensitySetting.equals("screen")) {

			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) Re4ctorApplication.currentApp.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dm);
			
			return dm.densityDpi;
		} else if (aDensitySetting.equals("2x") ||
				   aDensitySetting.equals("xhigh")) {

			try {
				Field f = DisplayMetrics.class.getDeclaredField("DENSITY_XHIGH");
				return f.getInt(DisplayMetrics.class);
			} catch (Exception e) {
				// DENSITY_XHIGH not available
			}
			
			return 320;
		} else if (aDensitySetting.equals("1.5x") ||
		           aDensitySetting.equals("high")) {
			return 240;
		} else if (aDensitySetting.equals("0.75x") ||
		           aDensitySetting.equals("low")) {
			return 120;
		} else {
			try {
				return Integer.parseInt(aDensitySetting);
			} catch (Exception e) {
				// not integer value
			}			
		}

		return DisplayMetrics.DENSITY_DEFAULT;
	}
	
	public Bitmap setBitmapDefaultDensity(Bitmap aBitmap) {
		if (aBitmap == null) {
			return aBitmap;
		}
		
		aBitmap.setDensity(getDefaultImageDensity()); 
		
		return aBitmap;
	}

	/**
	 * The "androidR" macro maps five names to platform drawables; other names fall through to the
	 * normal lookup. A drawable is built once and kept in the resource store, so later calls
	 * return the same instance.
	 */
	public Drawable getDrawable(String aImageId) {
		if (aImageId == null || aImageId.isEmpty()) {
			return null;	
		}
		
		if (Script.isMacro(aImageId, "androidR")) {
			String resourceName = Script.getFirstParameter(aImageId);
			int res_id = -1;
			
			if (resourceName.equals("ic_menu_mapmode")) {
				res_id = android.R.drawable.ic_menu_mapmode;
			}
			
			if (resourceName.equals("ic_menu_preferences")) {
				res_id = android.R.drawable.ic_menu_preferences;
			}
			
			if (resourceName.equals("ic_menu_compass")) {
				res_id = android.R.drawable.ic_menu_compass;
			}
			
			if (resourceName.equals("ic_menu_share")) {
				res_id = android.R.drawable.ic_menu_share;
			}
			
			if (resourceName.equals("ic_menu_manage")) {
				res_id = android.R.drawable.ic_menu_manage;
			}
			
			if (res_id > 0) {
				return Resources.getSystem().getDrawable(res_id);
			}
		}
		
		ResourceObject res = getImage(aImageId);
		if (res != null) {
			MidpResource store = getResourceStore(res);
			if (store != null) {
				if (store.loadedDrawable != null) {
					return store.loadedDrawable;
				}
				
				Bitmap bmp = store.getImage();
				if (bmp == null) {
					return null;
				}
				setBitmapDefaultDensity(bmp); 
				
				res.imageWidth = bmp.getWidth();
				res.imageHeight = bmp.getHeight();
				
				// Images with more than one frame become a looping AnimationDrawable using each
				// frame's own duration.
				if (res.getFrameCount() > 1) {
					AnimationDrawable animation = new AnimationDrawable();
					
					for (int i = 0; i < res.getFrameCount(); i++) {
						animation.addFrame(createBitmapDrawable(res.getFrameFromBitmap(i, bmp)), res.getFrameDuration(i));
					}
					
					animation.setOneShot(false);
					store.loadedDrawable = animation;
					
					return animation;
				}
				
				store.loadedDrawable = createBitmapDrawable(bmp);
				
				return store.loadedDrawable;
			}
		} else if (aImageId.length() > 0) {
			MidpResource store = reactorController.loadResource(aImageId);

			if (store.loadedDrawable != null) {
				return store.loadedDrawable;
			}

			Bitmap bmp = store.getImage();
			if (bmp == null) {
				return null;
			}
			setBitmapDefaultDensity(bmp); 

			store.loadedDrawable = createBitmapDrawable(bmp);
			
			return store.loadedDrawable;
		}
		
		return null;
	}
	
	/**
	 * Passing the app's Resources lets the drawable scale by the bitmap density set earlier.
	 */
	public BitmapDrawable createBitmapDrawable(Bitmap aBitmap) {
		return new BitmapDrawable(getContext().getResources(), aBitmap);		
	}
	
	public ResourceObject getVideo(String aImageId) {
		ContentObject object = getObject(aImageId);
		if (object instanceof ResourceObject) {
			ResourceObject res = (ResourceObject)object;
			if (res.getObjectType() == 17) {
				return res;
			}
		}
		
		return null;
	}
	
	public void playSound(byte[] aSound, String aMimeType, String resId) {
		if (aSound == null) {
			return;
		}
		
		Console.w("Audio playback not supported");
	}

	public MidpResource getThemeResource() {
		return themeStore;
	}

	/**
	 * An id that names an object of another type throws ClassCastException, which is caught and
	 * treated as not found; then the theme's class of that name is tried.
	 */
	public StyleClass getStyleClass(String aClassName) {
		StyleClass styleClass = null;
		
		try {
		  styleClass = (StyleClass) getObject(aClassName);
		} catch (Exception e) {
		}
		
		if (styleClass != null) {
			return styleClass;
		}

		if (themeStore != null) {
			StyleClass theme = themeStore.getTheme();
			if (theme != null) {
				styleClass = theme.getStyleClass(aClassName);
			}
		}
		
		return styleClass;
	}

	/**
	 * Caches each result per class and property, nulls included. For a class not starting with
	 * "android-", the "android-" variant of the property is tried first: for "bg-color" on "btn",
	 * "android-bg-color" is looked up through the whole chain before "bg-color".
	 */
	public String getStyleValue(String aProperty, String aStyleClass) {
		String aKey;
		if (aStyleClass == null) {
			aKey = "";
		} else {
			aKey = aStyleClass;
		}
		
		HashMap<String, String> style_properties;

		if (style_cache.containsKey(aKey)) {
			style_properties = style_cache.get(aKey);
		} else {
			style_properties = new HashMap<String, String>();
			style_cache.put(aKey, style_properties);
		}

		if (style_properties.containsKey(aProperty)) {
			return style_properties.get(aProperty);
		} else {
			String value = null;
			
			if (aStyleClass != null && !aStyleClass.startsWith("android-")) {
				value = getStyleValueInternal("android-" + aProperty, aStyleClass);
			}
			if (value == null) {
				value = getStyleValueInternal(aProperty, aStyleClass);
			}
			style_properties.put(aProperty, value);
			
			return value;
		}
	}
	
	/**
	 * Order: the object's classes with their themes, the section style with its themes, the
	 * section theme, and then the controller's global styles.
	 */
	private String getStyleValueInternal(String aProperty, String aStyleClass) {
		// check for direct style class or theme
		String style = getMultipleStyleValue(aProperty, aStyleClass);
		if (style != null) {
			return style;
		}

		// check for section style and theme
		style = getMultipleStyleValue(aProperty, sectionStyle);
		if (style != null) {
			return style;
		}
		
		// check for internal theme
		if (themeStore != null) {
			StyleClass internalTheme = themeStore.getTheme();
			if (internalTheme != null) {
				style = internalTheme.getValue(aProperty);
				if (style != null) {
					return style;
				}
			}
		}
		
		return reactorController.getStyleValue(aProperty);
	}

	/**
	 * Classes are checked from left to right and the first value found wins, so in "base big" a
	 * value in base hides the same property in big.
	 */
	private String getMultipleStyleValue(String aProperty, String aClasses) {
		// check for style/theme
		if (aClasses == null) {
			return null;
		}
		
		int startIndex = 0;
		
		// check each style from first to last class
		for (int i = 0; i < aClasses.length(); i++) {
			if (aClasses.charAt(i) == ' ') {
				String style = getSingularStyleValue(aProperty, aClasses.substring(startIndex, i));
				startIndex = i + 1;
				
				if (style != null) {
					return style;
				}
			}
		}
		
		if (startIndex < aClasses.length()) {
			// check for last style
			String style = getSingularStyleValue(aProperty, aClasses.substring(startIndex, aClasses.length()));
			if (style != null) {
				return style;
			}
		}
		
		return null;
	}
	
	/**
	 * A class's own value comes first; after that its styleTheme is loaded and searched.
	 */
	private String getSingularStyleValue(String aProperty, String aStyleClass) {
		StyleClass styleClass = getStyleClass(aStyleClass);
		if (styleClass != null) {
			String value = styleClass.getValue(aProperty);
			if (value != null) {
				return value;
			}
			
			if (styleClass.styleTheme.length() > 0) {
				MidpResource themeRes = reactorController.loadResource("__theme(" + styleClass.styleTheme + ")");
				
				StyleClass theme = themeRes.getTheme();
				if (theme != null) {
					String themeValue = theme.getValue(aProperty);
					if (themeValue != null) {
						return themeValue;
					}
				}
			}
		}

		return null;
	}
	
	//Colors are kept in style_color_cache hashmap for fast access
	public Integer getStyleColor(String aProperty, String aStyleClass) {
		String aKey;
		if (aStyleClass == null) {
			aKey = "";
		} else {
			aKey = aStyleClass;
		}
		
		HashMap<String, Integer> style_properties;

		if (style_color_cache.containsKey(aStyleClass)) {
			style_properties = style_color_cache.get(aStyleClass);
		} else {
			style_properties = new HashMap<String, Integer>();
			style_color_cache.put(aKey, style_properties);
		}
		Integer color;
		if (style_properties.containsKey(aProperty)) {
			color = style_properties.get(aProperty);
			
			return color;
		} else {
			color = StyleClass.parseColor(getStyleValue(aProperty, aStyleClass), null);
			style_properties.put(aProperty, color);
			
			return color;
		}
	}

	/**
	 * Same cache as the overload above; the default is returned when the color is null.
	 */
	public int getStyleColor(String aProperty, String aStyleClass, int aDefaultValue) {
		String aKey;
		if (aStyleClass == null) {
			aKey = "";
		} else {
			aKey = aStyleClass;
		}

		HashMap<String, Integer> style_properties;

		if (style_color_cache.containsKey(aStyleClass)) {
			style_properties = style_color_cache.get(aStyleClass);
		} else {
			style_properties = new HashMap<String, Integer>();
			style_color_cache.put(aKey, style_properties);
		}
		Integer color;
		if (style_properties.containsKey(aProperty)) {
			color = style_properties.get(aProperty);
		} else {
			color = StyleClass.parseColor(getStyleValue(aProperty, aStyleClass), null);
			style_properties.put(aProperty, color);
		}
		
		if (color == null) {
			return aDefaultValue;
		}
		
		return color.intValue();
	}
	
	public Drawable getStyleDrawable(String aProperty, String aStyleClass) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return null;
		}

		return getDrawable(style);
	}

	public TextProperties getStyleFont(String aProperty, String aStyleClass) {
		return getStyleFont(aProperty, aStyleClass, TextProperties.getDefaultFont());
	}

	/**
	 * A cached null means the style has no font, and the default is returned with its size taken
	 * from "<property>-size", for example "title-font-size". The result is cloned so callers can
	 * change it without changing the cache.
	 */
	public TextProperties getStyleFont(String aProperty, String aStyleClass, TextProperties aDefaultValue) {
		// check font type
		String aKey;
		if (aStyleClass == null) {
			aKey = "";
		} else {
			aKey = aStyleClass;
		}
		
		HashMap<String, TextProperties> style_properties;

		if (style_font_cache.containsKey(aKey)) {
			style_properties = style_font_cache.get(aKey);
		} else {
			style_properties = new HashMap<String, TextProperties>();
			style_font_cache.put(aKey, style_properties);
		}
		
		TextProperties props = null;
		
		if (style_properties.containsKey(aProperty)) {
			props = style_properties.get(aProperty);
			if (props == null) {
				if (aDefaultValue == null) {
					return null;
				}

				aDefaultValue.setPointSize(getStyleFloat(aProperty + "-size", aStyleClass, aDefaultValue.getPointSize()));
				return aDefaultValue;
			}
		} else {
			TextProperties textProperties;

			textProperties = getInternalStyleFont(aProperty, aStyleClass, null);
			boolean defaultValueUsed = false;
			if (textProperties == null) {
				if (aDefaultValue == null) {
					return null;
				}

				textProperties = aDefaultValue;
				defaultValueUsed = true;
			}
			textProperties.setPointSize(getStyleFloat(aProperty + "-size", aStyleClass, textProperties.getPointSize()));
			if (defaultValueUsed) {
				style_properties.put(aProperty, null);
			} else {
				style_properties.put(aProperty, textProperties);
			}

			props = textProperties;
		}
		
		return (TextProperties)props.clone();
	}
	
	/**
	 * Expects three integers, face, style and size, as in "0 1 16"; bitmap fonts or fewer than two
	 * spaces give the default.
	 */
	private TextProperties getInternalStyleFont(String aProperty, String aStyleClass, TextProperties aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}

		int firstWhite = style.indexOf(" ");
		int secondWhite = style.indexOf(" ", firstWhite + 1);
		int length = style.length();
		if (firstWhite < 0 || secondWhite < 0) {
			return aDefaultValue;
		}

		if (style.startsWith("bitmap")) {
			Console.w("Bitmap fonts not support on Android");
			
			return aDefaultValue;
		}

		try {
			int face = Integer.parseInt(style.substring(0, firstWhite));
			int style2 = Integer.parseInt(style.substring(firstWhite + 1, secondWhite));
			int size = Integer.parseInt(style.substring(secondWhite + 1, length));

			TextProperties props = TextProperties.getMIDPFont(face, style2, size);
			
			return props;
		} catch (Exception e) {
		}
		return aDefaultValue;
	}
	
	/**
	 * Only the exact value "1" is true; any other value present is false.
	 */
	public boolean getStyleFlag(String aProperty, String aStyleClass, boolean aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}
		
		return style.equals("1");
	}
	
	public int getStyleInteger(String aProperty, String aStyleClass, int aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}
		
		try {
			return Integer.parseInt(style);
		} catch (NumberFormatException e) {
		}
		
		return aDefaultValue;
	}
	
	/**
	 * Parsed with "dp" as the unit passed to the parser.
	 */
	public int getStylePixels(String aProperty, String aStyleClass, int aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}
		
		return StyleClass.parsePixelValue(style, aDefaultValue, "dp");
	}
	
	public float getStyleFloat(String aProperty, String aStyleClass, float aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}
		
		try {
			return Float.parseFloat(style);
		} catch (NumberFormatException e) {
		}
		
		return aDefaultValue;
	}
	
	public int getObjectCount() {
		return objectCount;
	}

	public String getStyleString(String aProperty, String aStyleClass, String aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}
		
		return style;
	}

	/**
	 * Only "top" (in any case) is recognised; every other value gives the default.
	 */
	public int getStyleGravity(String aProperty, String aStyleClass, int aDefaultValue) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultValue;
		}
		
		style = style.toLowerCase();
		
		if (style.equals("top") ) { 
			return Gravity.TOP;
		}
		else {
			return aDefaultValue;
		}
	}
	
	public Insets getStyleInsets(String aProperty, String aStyleClass, Insets aDefaultInsets) {
		String style = getStyleValue(aProperty, aStyleClass);
		if (style == null) {
			return aDefaultInsets;
		}

		return StyleClass.parseInsets(style, aDefaultInsets);
	}

	public void abortAction() {
		reactorController.abortAction();
	}

	public long getServerTime() {
		return reactorController.getServerCurrentTime();
	}

	public void sendPacket(ReactorPacket aPacket) {
		reactorController.sendPacket(aPacket);
	}

	/**
	 * Clears the resource reference of every object that points to this instance, matched by
	 * identity.
	 */
	public void resourceUnloaded(MidpResource aResource) {
		//reset the resource of all content objects
		//that refer to the unloaded resource
		synchronized (syncObject) {
			for (int i = 0; i < objectCount; i++) {
				ContentObject object = contentObjects[i];
				if (object instanceof ResourceObject) {
					ResourceObject resObject = (ResourceObject)object;
					if (resObject.getResource() == aResource) {
						resObject.setResource(null);
					}
				}
			}
		}
	}

	public void pauseApp() {
	}

	public void destroyApp() {
	}

	public void connectionLost() {
		String invokeTarget = getConnectionLostTarget();
		if (invokeTarget != null && invokeTarget.length() > 0) {
			invokeTarget(invokeTarget);
		}
	}
	
	public CharSequence getCompiledText(String aText) {
		return getCompiledText(aText, null);
	}
	
	/**
	 * Repeatedly replaces $tokens. "${name}" is looked up as "$name", and an empty replacement
	 * makes the search resume at the same position. An unknown variable resolves to itself, so the
	 * text stays unchanged and the next pass skips that "$". "Hello $osname!" becomes "Hello
	 * ANDROID!". The text-type style then decides plain text or HTML.
	 */
	public CharSequence getCompiledText(String aText, String aStyleClass) {
		String test = aText;
		
		try {
			int start = test.indexOf("$");
			String prevTest = "";
			int loops = 0;
	
			while (true) {
				if (start >= 0) {
					if (test.equals(prevTest)) {
						//if the same text has been produced twice, skip to the next token
						start++;
						start = test.indexOf("$", start);
					}
					
					// nested resolve count limit, after that the remaining tokens are left in the result
					if (start != -1 && loops < SECTION_RESOLVE_COUNT_LIMIT) {
						String token = "";
						String replace = "";
						// The curly form finds the first "{" and "}" in the whole text.
						if (test.charAt(start + 1) == '{') {
							// handle curly bracket {} style variables
							int curlIndex = test.indexOf("{");
							int endCurlIndex = test.indexOf("}");
				
							token = test.substring(start, endCurlIndex + 1);
							replace = getVariableReplacement("$" + test.substring(curlIndex + 1, endCurlIndex));
							if (replace == null) {
								replace = "";
							}
						} else {
							// handle regular style variable name
							// ending at the delimiter nearest to $
							int delim = -1;
							for (int a = 0; a < VARIABLE_DELIMITERS.length; a++) {
								int index = test.indexOf(VARIABLE_DELIMITERS[a], start + 1);
								
								if (index != -1 && (delim >= index || delim == -1)) {
									if (VARIABLE_DELIMITERS[a].equals("(")) {
										index = Script.getMatchingEndParenthesisIndex(test, start + 1) + 1;
									}
									
									delim = index;
								}
							}
							
							if (delim == -1) {
								delim = test.length();
							}
							
							token = test.substring(start, delim);
							
							replace = getVariableReplacement(token);
							
							if (replace == null) {
								replace = "";
							}
							
							// Only replacements that contain "$" count towards
							// SECTION_RESOLVE_COUNT_LIMIT.
							if (replace.indexOf("$") >= 0) {
								loops++;
							}
						}
						
						String result = ReactorController.replaceStr(test, token, replace);
						
						// if replacement is "", search the next token from the same position
						if (replace.length() == 0) {
							start--;
						}
						
						prevTest = test;
						test = result;
						start = test.indexOf("$", start);
						continue;
					}
				}
				
				String textType = getStyleString("text-type", aStyleClass, "def");

				if (textType.equals("plain")) {
					//Plain text so don't try to find html markup
					return test;
				} else if (textType.equals("html")) {
					Spanned text = Html.fromHtml(test, 0);
					fixLinks(text);
					return text;
				} else {
					// With the default text type, text containing "<" or "&" is parsed as HTML
					// after turning newlines into "<br />".
					if (test.contains("<") || test.contains("&")) {
						//Seems to be html, parse so that text displays correctly
						test = test.replaceAll("\n", "<br />");
						Spanned text = Html.fromHtml(test, 0);
						fixLinks(text);
						return text;
					}
					else {
						//No html markup found
						return test;
					}
				}
			}
		} catch(Exception e) {
			Console.println("");
		}

		return test;
	}

	/**
	 * Checks that (), [] and {} each open and close the same number of times; null or empty text
	 * passes.
	 */
	private boolean isCompiledTextWellFormed(String compiledStr) {

		if(compiledStr == null || compiledStr.length()==0) {
			return true;
		}

		int count1 = 0;
		int count2 = 0;
		int count3 = 0;
		if(compiledStr.indexOf("(") >= 0 || compiledStr.indexOf("[") >= 0 || compiledStr.indexOf("{") >= 0) {
			for(int i=1;i < compiledStr.length(); i++) {
				if(compiledStr.charAt(i) == '(') {
					count1++;
				}
				if(compiledStr.charAt(i) == '[') {
					count2++;
				}
				if(compiledStr.charAt(i) == '{') {
					count3++;
				}
				if(compiledStr.charAt(i) == ')') {
					count1--;
				}
				if(compiledStr.charAt(i) == ']') {
					count2--;
				}
				if(compiledStr.charAt(i) == '}') {
					count3--;
				}
			}
		}
		if(count1 != 0 || count2 != 0|| count3 != 0 ) {
			return false;
		}

		return true;
	}
	
	/**
	 * Each link span is replaced by one whose click opens the URL through the controller. Other
	 * styles covering exactly the same range are removed and added again, so they come after the
	 * new link span and are applied after it.
	 */
	private void fixLinks(Spanned text) {
		if (text instanceof Spannable) {
			Spannable sp = (Spannable) text;
			ArrayList<String> offsets = new ArrayList<String>();
			
         int end = text.length();
         URLSpan[] urls = text.getSpans(0, end, URLSpan.class);

         for (int i = 0; i < urls.length; i++) {
         	int spanStart = text.getSpanStart(urls[i]);
         	int spanEnd = text.getSpanEnd(urls[i]);
         	String url = urls[i].getURL();
         	offsets.add(spanStart + ":" + spanEnd);
         	
            sp.removeSpan(urls[i]);
            
            URLSpan myurl = new URLSpan(url) {
            	@Override
            	public void onClick(View aView) {
            		reactorController.openURL(getURL());
            	}
            };

            sp.setSpan(myurl, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         
         CharacterStyle[] styles = text.getSpans(0, text.length(), CharacterStyle.class);
         for (int i = 0; i < styles.length; i++) {
         	CharacterStyle characterStyle = styles[i];
         	if (characterStyle instanceof URLSpan) {
         		continue;
         	}
         	
         	int spanStart = text.getSpanStart(characterStyle);
         	int spanEnd = text.getSpanEnd(styles[i]);
         	
         	if (offsets.contains(spanStart + ":" + spanEnd)) {
         		sp.removeSpan(styles[i]);
         		sp.setSpan(styles[i], spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         	}
         }
		}
	}
	
	//Returns True if $match found from the given string
	public static boolean isVariable(String test, String match){
		//If $match is the whole string
		if (test.equals("$" + match)){
			return true;
		}
		
		//If $match( found from the start of the string
		if (test.startsWith("$" + match + "(")){
			return true;
		}

		return false;
	}

	/**
	 * Built-in variables come first, then the section listeners. When nothing matches, the
	 * variable itself is returned, which getCompiledText treats as unresolved.
	 */
	public String getVariableReplacement(String variable){
		if (isVariable(variable, "osname")){
			return "ANDROID";
		}
		else if (isVariable(variable, "osversion")){
			return Build.VERSION.RELEASE;
		}
		else if (isVariable(variable, "appver")) {
	        Context ctx = getContext();
	        String version = "";
	        int versionCode=0;
	        try {
	        	version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
			}
	        try {
				versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e) {
			}
	        
	        if(version != null && version.length() > 0) {
	        	return version;
	        } else {
	        	return "";
	        }
		}
		else if (isVariable(variable, "quizans")){
			return ((SurveyObject) getObject(ReactorSection.getFirstParameter(variable))).getAnswerString(ReactorSection.getSecondParameter(variable), this);
		}
		else if (isVariable(variable, "quizsummary")){
			return ((SurveyObject) getObject(ReactorSection.getFirstParameter(variable))).getAnswerSummaryString();
		}
		else if(isVariable(variable, "date")) {			
			Calendar cal = Calendar.getInstance();
		    cal.setTime(new Date());
		    
			// Day, month and year separated by dots, with no zero padding.
			return cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR) ;
		}
		else if(isVariable(variable, "time")) {
			Calendar cal = Calendar.getInstance();
		    cal.setTime(new Date());
			// The hour and the minute are padded to two digits, so 9:05 gives "09:05".
			String hourStr = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			
			if (hourStr.length() == 1){
				hourStr = "0" + hourStr;
			}
			
			int minute = cal.get(Calendar.MINUTE);
			
			if (minute < 10) {
				return hourStr + ":0" + minute;
			}
			else {
				return hourStr + ":" + minute;
			}
		}
		else if (isVariable(variable, "currentanswer")){
			//Try to find the UI object with the given id
			String id = ReactorSection.getFirstParameter(variable);
			
			// A choice screen returns the label of its first checked item; other input screens
			// return the answer packet as a string. Without an input screen of that id, the
			// listeners are asked.
			UserInterface ui = getUserInterface(id);
			
			if (ui != null && ui instanceof InputViewController) {
				AnswerPacket answer = ((InputViewController)ui).getAnswerPacket();

				if (ui instanceof ChoiceInputViewController) {
					ChoiceInputViewController choiceController = ((ChoiceInputViewController) ui);
					
					MenuItem[] items = choiceController.getChoiceItems();
					
					for (MenuItem item : items) {
						if (choiceController.getCheckedState(item.objectId) == true) {
							return item.itemLabel;
						}
					}
				}

				return answer.asString();
			} 
		}
		else if (isVariable(variable, "terms")){
			AssetManager am = Re4ctorApplication.currentApp.getAssets();
			String[] assetList = MidpResource.getAssetList();
			String text = "";

			InputStream is = null;
			try{
				// Accepts "terms.txt" at the top level or under any folder, and the last match in
				// the asset list wins.
				for (int i = 0; i < assetList.length; i++){
					if (assetList[i].contains("/")){
						if ("terms.txt".equals(assetList[i].substring(assetList[i].lastIndexOf("/") + 1, assetList[i].length()))){
							is = am.open(assetList[i]);
						}
					}
					else {
						if ("terms.txt".equals(assetList[i])){
							is = am.open("terms.txt");
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}

			if (is != null){
				try {
					byte[] buffer = new byte[is.available()];
					is.read(buffer);                                         
					text = new String(buffer, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return text;
			}
			else {
				return "No terms file found.";
			}
		}
		else if (isVariable(variable, "privacy")) {
			AssetManager am = Re4ctorApplication.currentApp.getAssets();
			String[] assetList = MidpResource.getAssetList();
			String text = "";
			
			InputStream is = null;
			try{
				// Same lookup as for terms, for "privacy.txt".
				for (int i = 0; i < assetList.length; i++){
					if (assetList[i].contains("/")){
						if ("privacy.txt".equals(assetList[i].substring(assetList[i].lastIndexOf("/") + 1, assetList[i].length()))){
							is = am.open(assetList[i]);
						}
					}
					else {
						if ("privacy.txt".equals(assetList[i])){
							is = am.open("privacy.txt");
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}

			if (is != null){
				try {
					byte[] buffer = new byte[is.available()];
					is.read(buffer);                                         
					text = new String(buffer, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return text;
			}
			else {
				return "No privacy file found.";
			}
		}
		
		//Go through all the section listeners..
		for (SectionListener listener : reactorController.sectionListeners){
			String result = listener.getTextVariable(variable, this);
			if (result != null){
				return result;
			}
		}
		return variable;
	}
	
	/**
	 * Rounds half up with Math.round, then pads or strips decimals. (3.14159, 2) gives "3.14",
	 * (2.5, 3) gives "2.500" and (7.6, 0) gives "8". Text in exponent form is returned unchanged.
	 */
	public String roundValue(double value, int digits) {
		double powDigit = Math.pow(10, digits);
		double roundValue = Math.round(value * powDigit);
		
		value = roundValue / powDigit;

		String str = Double.toString(value);
		
		if (str.indexOf('E') == -1) {
			int point = str.indexOf('.');
			
			if (digits > 0) {
				//pad with zeros up to the requested number of digits
				int pointOverflow = str.length() - point - 1;
				for (int i = pointOverflow; i < digits; i++) {
					str = str + "0";
				}
			}
			else {
				//remove point
				if (point != -1) {
					str = str.substring(0, point);
				}
			}
		}

		return str;
	}
	
	/**
	 * Until the task runs, quiz macros are blocked and the choice screen's selection is disabled;
	 * a pending task is cancelled first.
	 */
	public void scheduleQuizNext(String target, UserInterface sourceUI, int delay) {
		quizMacrosEnabled = false;

		if (currentQuizNextTask != null) {
			currentQuizNextTask.cancel();
		}
		
		currentQuizNextTask = new QuizNextTask(target, sourceUI);
		reactorController.getTimer().schedule(currentQuizNextTask, delay);
		
		if (sourceUI instanceof ChoiceInputViewController) {
			((ChoiceInputViewController)sourceUI).setSelectionEnabled(false);
		}
	}
	
	/**
	 * Runs on the controller's timer thread. The first field holds the whole quiznext target
	 * string and is passed to quizNext as the target. Errors are swallowed, and quiz macros are
	 * enabled again either way.
	 */
	public class QuizNextTask extends TimerTask implements Runnable {
		final String surveyObjId;
		final UserInterface sourceUI;
				
		public QuizNextTask(String aSurveyObjId, UserInterface aSourceUI) {
			surveyObjId = aSurveyObjId;
			sourceUI = aSourceUI;
		}
		
		@Override
		public void run() {
			try {
				quizNext(surveyObjId, sourceUI);
				
				if (sourceUI instanceof ChoiceInputViewController) {
					((ChoiceInputViewController)sourceUI).setSelectionEnabled(true);
				}
			} catch (Exception e) {
			}
			
			quizMacrosEnabled = true;
			
			currentQuizNextTask = null;
		}
	}

	/**
	 * Resets the last answers of the choice and multi choice items of the survey
	 */
	public void resetLastAnswers(SurveyObject aSurvey) {
		Console.println("resetLastAnswers() !");
		for (int i = 0; i < aSurvey.surveyItems.length; i++) {
			resetLastAnswer(aSurvey, aSurvey.surveyItems[i].objId);
		}
	}

	/**
	 * Type code 6 objects are cast to ChoiceInput and type 24 to MultiChoiceInput; other types and
	 * unknown ids are left alone.
	 */
	public void resetLastAnswer(SurveyObject aSurvey, String aItemId) {
		ContentObject item = getObject(aItemId);
		
		if (item != null) {
			if (item.getObjectType() == 6) {
				ChoiceInput choice = (ChoiceInput)item;

				if (choice.lastAnswer != null)
					Console.println("resetting lastanswer for choice id: " + choice.getObjectId());
				
				choice.lastAnswer = null;
			} else if (item.getObjectType() == 24) {
				MultiChoiceInput multiChoice = (MultiChoiceInput)item;

				if (multiChoice.lastAnswer != null) 
					Console.println("resetting lastanswer for multi choice id: " + multiChoice.getObjectId());

				multiChoice.lastAnswer = null;
			}
		}
	}
}
