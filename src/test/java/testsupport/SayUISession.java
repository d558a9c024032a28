package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.drabevan.say.ui.items.SayUINavigationContainer.NavigationState;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.privanix.dynamicserver.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

/**
 * The app as a user meets it, for tests against the stand-in server (see StandIn): the launcher
 * activity with its login screens, the screens the engine shows after a login (SayUI's, and the
 * classic ones where SayUI shows none) and the surveys of the landing page, taken as the
 * respondent does: reading the texts on the screen on top, tapping what shows a text, typing and
 * stepping through the questions.
 */
public final class SayUISession {

	private SayUISession() {
	}

	/**
	 * Starts the launcher activity and waits for its login screen.
	 */
	public static ActivityController<KWPSmartPanelActivity> start() {
		ActivityController<KWPSmartPanelActivity> activity = Robolectric.buildActivity(KWPSmartPanelActivity.class).setup();
		StandIn.waitFor("the login screen", () -> activity.get().findViewById(R.id.username) != null);
		return activity;
	}

	/**
	 * Types the user id and password on the login screen, accepts the terms and logs in.
	 */
	public static void logIn(ActivityController<KWPSmartPanelActivity> activity, String userId, String password) {
		type(activity.get().findViewById(R.id.username), userId);
		type(activity.get().findViewById(R.id.password), password);
		((CheckBox) activity.get().findViewById(R.id.terms_and_privacy_checkbox)).setChecked(true);
		click(activity.get().findViewById(R.id.login_btn));
	}

	/**
	 * Starts the launcher activity, logs "anna" in and waits for the landing page.
	 */
	public static ActivityController<KWPSmartPanelActivity> logIn() {
		ActivityController<KWPSmartPanelActivity> activity = start();
		logIn(activity, "anna", "Summer2024");
		waitForScreen(SayUILandingPageViewController.class);
		return activity;
	}

	/**
	 * Logs "anna" in and starts the survey with the id of the survey list; returns once its first
	 * question shows.
	 */
	public static ActivityController<KWPSmartPanelActivity> startSurvey(String surveyId) throws ReflectiveOperationException {
		// FileProvider keeps the folders of the first test that asked it for a uri; each test has
		// folders of its own.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		ActivityController<KWPSmartPanelActivity> activity = logIn();
		waitForSurvey(surveyId);
		controller().getCurrentSection().invokeTarget("__lc_open_survey(" + surveyId + ")");
		StandIn.waitFor("the first question", () -> survey() != null && screen() != null && !(screen() instanceof SayUILandingPageViewController));
		return activity;
	}

	/**
	 * Waits until the survey with the id of the survey list is downloaded.
	 */
	public static void waitForSurvey(String surveyId) {
		StandIn.waitFor("survey " + surveyId + " to load", () -> {
			JSONObject survey = compass().getSurveyListController().getSurveyDictionary(surveyId);
			return survey != null && compass().getSurveyListController().isSurveyLoaded(survey);
		});
	}

	/**
	 * Sets the text of a field, as typed.
	 */
	public static void type(View field, String text) {
		((EditText) field).setText(text);
		settle();
	}

	/**
	 * Types the text into the first text field of the screen on top.
	 */
	public static void type(String text) {
		EditText field = find(view(), EditText.class);
		assertNotNull("no text field on screen: " + texts(), field);
		type(field, text);
	}

	/**
	 * Clicks a button as a user does, after the two seconds the login screens' buttons ignore
	 * repeated taps for.
	 */
	public static void click(View button) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		button.performClick();
	}

	/**
	 * The login activity moves between its screens by starting itself (singleTop) with a
	 * screen_transition extra: hands it the intents it started, as the system does.
	 */
	public static void follow(ActivityController<KWPSmartPanelActivity> activity) {
		Intent intent;
		while ((intent = shadowOf(activity.get()).getNextStartedActivity()) != null) {
			activity.newIntent(intent);
		}
	}

	/**
	 * Waits for the view with the id on the activity's screen, following its screen changes
	 * (after what the main looper has to do, as a user is slower than that).
	 */
	public static <T extends View> T waitForView(ActivityController<KWPSmartPanelActivity> activity, int id) {
		StandIn.waitFor("view " + activity.get().getResources().getResourceEntryName(id), () -> {
			shadowOf(Looper.getMainLooper()).idle();
			follow(activity);
			return activity.get().findViewById(id) != null && activity.get().findViewById(id).isShown();
		});
		return activity.get().findViewById(id);
	}

	/**
	 * The SayUI alert dialog the activity shows, or null.
	 */
	public static AlertDialog alert(ActivityController<KWPSmartPanelActivity> activity) {
		DialogFragment fragment = (DialogFragment) activity.get().getSupportFragmentManager().findFragmentByTag(SayUIAlertDialogFragment.TAG);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	/**
	 * Waits for the SayUI alert dialog and returns its message.
	 */
	public static String waitForAlert(ActivityController<KWPSmartPanelActivity> activity) {
		StandIn.waitFor("an alert", () -> alert(activity) != null && alert(activity).isShowing());
		return ((TextView) alert(activity).findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Taps a button of the SayUI alert dialog (DialogInterface.BUTTON_POSITIVE or _NEGATIVE).
	 */
	public static void answerAlert(ActivityController<KWPSmartPanelActivity> activity, int which) {
		alert(activity).getButton(which).performClick();
		StandIn.waitFor("the alert to close", () -> alert(activity) == null);
	}

	public static ReactorController controller() {
		return Re4ctorApplication.currentApp == null ? null : Re4ctorApplication.currentApp.getController();
	}

	public static LumiCompassLibPlugin compass() {
		return (LumiCompassLibPlugin) controller().getRegisteredPlugin(LumiCompassLibPlugin.class);
	}

	public static SurveyInstance survey() {
		return compass().getSurveyHandler().getCurrentSurveyInstance();
	}

	/**
	 * The view of the engine's screen on top, SayUI's or a classic one, or null.
	 */
	private static View view() {
		Re4ctorViewController top = controller() == null ? null : controller().uiController.getCurrentViewController();
		return top == null ? null : top.getView();
	}

	/**
	 * The SayUI screen on top of the engine's screens, or null.
	 */
	public static SayUIViewController screen() {
		Re4ctorViewController top = controller() == null ? null : controller().uiController.getCurrentViewController();
		return top instanceof SayUIRe4ctorViewController ? ((SayUIRe4ctorViewController) top).viewController : null;
	}

	/**
	 * Waits until the engine shows a SayUI screen of the class, and returns it.
	 */
	public static <T extends SayUIViewController> T waitForScreen(Class<T> screen) {
		StandIn.waitFor(screen.getSimpleName(), () -> screen.isInstance(screen()));
		return screen.cast(screen());
	}

	/**
	 * Waits for the screen of the survey item and returns it.
	 */
	public static <T extends SayUIViewController> T screen(String itemId, Class<T> type) {
		StandIn.waitFor(itemId + " on " + type.getSimpleName(), () -> survey() != null && survey().getCurrentlyShowingQuestion() != null
				&& itemId.equals(survey().getCurrentlyShowingQuestion().getSurveyItem().itemId) && type.isInstance(screen()));
		return type.cast(screen());
	}

	/**
	 * The texts shown on the screen on top, in the order of its views.
	 */
	public static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(view(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/**
	 * Waits until the screen on top shows the texts.
	 */
	public static void shows(String... expected) {
		StandIn.waitFor(Arrays.toString(expected) + " on screen", () -> view() != null && texts().containsAll(Arrays.asList(expected)));
	}

	/**
	 * The texts of a list's rows, each row's texts joined by " / ".
	 */
	public static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return rows.toString();
	}

	/**
	 * The texts a view shows, joined by " / ".
	 */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (!text.isEmpty()) {
					texts.append(texts.length() > 0 ? " / " : "").append(text);
				}
			}
		}
		return texts.toString();
	}

	/**
	 * Clicks the row of a list that shows the text.
	 */
	public static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("No row " + text + " in\n" + rows(list));
	}

	/**
	 * Taps the row or button that shows the text on the screen on top, as the respondent does.
	 */
	public static void tap(String text) {
		View view = find(view(), text);
		AbsListView list = view == null ? find(view(), AbsListView.class) : null;
		for (int row = 0; view == null && list != null && row < list.getCount(); row++) {
			// The respondent scrolls down to a row out of sight.
			list.setSelection(row);
			settle();
			view = find(view(), text);
		}
		assertNotNull("\"" + text + "\" is not on screen: " + texts(), view);
		// The nearest view that takes taps, or the row of a list that does.
		View target = view;
		while (!target.hasOnClickListeners() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
			target = (View) target.getParent();
		}
		if (target.getParent() instanceof AdapterView && !target.hasOnClickListeners()) {
			AdapterView<?> rows = (AdapterView<?>) target.getParent();
			int position = rows.getPositionForView(target);
			rows.performItemClick(target, position, rows.getItemIdAtPosition(position));
		} else {
			(target.hasOnClickListeners() ? target : view).performClick();
		}
		settle();
	}

	/**
	 * Taps the view with the id on the screen on top.
	 */
	public static void tap(int viewId) {
		view().findViewById(viewId).performClick();
		settle();
	}

	/**
	 * The screen and wall-clock time of the last tap on Next.
	 */
	private static SayUIViewController lastNextScreen;
	private static long lastNextTime;

	/**
	 * Taps Next, as the respondent does; a second tap on the same screen waits out the button's
	 * guard against double taps (two seconds of wall-clock time).
	 */
	public static void next() {
		long wait = lastNextTime + 2100 - System.currentTimeMillis();
		if (screen() == lastNextScreen && wait > 0) {
			try {
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		lastNextScreen = screen();
		lastNextTime = System.currentTimeMillis();
		screen().navigationContainer.getFabNextButton().performClick();
		settle();
	}

	/**
	 * The text the Next button of the SayUI screen on top shows for what the answer lacks.
	 */
	public static String message() {
		return screen().navigationContainer.getExtendedFab().getText().toString();
	}

	/**
	 * The state of the Next button of the SayUI screen on top.
	 */
	public static NavigationState state() {
		return screen().navigationContainer.getCurrentNavigationState();
	}

	public static void back() {
		tap(com.drabevan.say.ui.R.id.top_back_button);
	}

	/**
	 * The shown text view with the text, or null.
	 */
	public static TextView find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The first shown view of the type, or null.
	 */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Touches the view at the fraction of its width, halfway down, as a finger lifted there.
	 */
	public static void touch(View view, float fraction) {
		float x = view.getWidth() * fraction;
		float y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/**
	 * Runs what the main looper has queued, with a few frames of drawing.
	 */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The answer the survey holds for the item.
	 */
	public static AnswerPacket answer(String itemId) {
		return survey().getAnswer(survey().getLastQuestionInstance(itemId).getMainAnswerId());
	}

	/**
	 * Has the stand-in serve another survey list, and pulls the landing page down to ask for it.
	 */
	public static void refreshSurveyList(StandInServer server, String surveyList) throws IOException {
		Files.write(server.getLogFile().toPath().resolveSibling("survey_list.json"), surveyList.getBytes(StandardCharsets.UTF_8));
		waitForScreen(SayUILandingPageViewController.class).onRefresh();
	}

	/**
	 * Disconnects the engine from the stand-in server and stops the server.
	 */
	public static void stop() {
		if (controller() != null) {
			controller().disconnectServer();
		}
		StandInServer.stop();
	}
}
