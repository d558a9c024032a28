package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyInstance;
import com.privanix.dynamicserver.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;

/**
 * Runs a survey of the stand-in server in the app: logs the respondent in on the login screen,
 * starts the survey from the landing page and works its SayUI question screens.
 */
public final class SayUISurvey {

	private SayUISurvey() {
	}

	/**
	 * Logs "anna" in and starts the survey with the id of the survey list; returns once its first
	 * question shows.
	 */
	public static ActivityController<KWPSmartPanelActivity> start(StandInServer server, String surveyId) throws ReflectiveOperationException {
		// FileProvider keeps the folders of the first test that asked it for a uri; each test has
		// folders of its own.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		ActivityController<KWPSmartPanelActivity> activity = Robolectric.buildActivity(KWPSmartPanelActivity.class).setup();
		StandIn.waitFor("the login screen", () -> activity.get().findViewById(R.id.username) != null);
		((EditText) activity.get().findViewById(R.id.username)).setText("anna");
		((EditText) activity.get().findViewById(R.id.password)).setText("Summer2024");
		((CheckBox) activity.get().findViewById(R.id.terms_and_privacy_checkbox)).setChecked(true);
		// The time a respondent takes to type (the login screen runs delayed work meanwhile).
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		activity.get().findViewById(R.id.login_btn).performClick();
		StandIn.waitFor("the landing page", () -> screen() instanceof SayUILandingPageViewController);
		LumiCompassLibPlugin plugin = compass();
		StandIn.waitFor("survey " + surveyId + " to load", () -> {
			JSONObject survey = plugin.getSurveyListController().getSurveyDictionary(surveyId);
			return survey != null && plugin.getSurveyListController().isSurveyLoaded(survey);
		});
		controller().getCurrentSection().invokeTarget("__lc_open_survey(" + surveyId + ")");
		StandIn.waitFor("the first question", () -> survey() != null && screen() != null && !(screen() instanceof SayUILandingPageViewController));
		return activity;
	}

	public static void stop() {
		ReactorController controller = Re4ctorApplication.currentApp == null ? null : Re4ctorApplication.currentApp.getController();
		if (controller != null) {
			controller.disconnectServer();
		}
		StandInServer.stop();
	}

	static ReactorController controller() {
		return Re4ctorApplication.currentApp.getController();
	}

	static LumiCompassLibPlugin compass() {
		return (LumiCompassLibPlugin) controller().getRegisteredPlugin(LumiCompassLibPlugin.class);
	}

	public static SurveyInstance survey() {
		return compass().getSurveyHandler().getCurrentSurveyInstance();
	}

	/**
	 * The SayUI screen on top, or null when the top screen is none.
	 */
	public static SayUIViewController screen() {
		Object top = controller() == null ? null : controller().uiController.getCurrentViewController();
		return top instanceof SayUIRe4ctorViewController ? ((SayUIRe4ctorViewController) top).viewController : null;
	}

	/**
	 * Waits for the screen of the survey item and returns it.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends SayUIViewController> T screen(String itemId, Class<T> type) {
		StandIn.waitFor(itemId + " on " + type.getSimpleName(), () -> survey() != null && survey().getCurrentlyShowingQuestion() != null
				&& itemId.equals(survey().getCurrentlyShowingQuestion().getSurveyItem().itemId) && type.isInstance(screen()));
		return (T) screen();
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

	public static void previous() {
		screen().rootView.findViewById(com.drabevan.say.ui.R.id.top_back_button).performClick();
		settle();
	}

	/**
	 * Taps the row or button that shows the text, as the respondent does.
	 */
	public static void tap(String text) {
		View view = find(screen().rootView, text);
		AbsListView list = view == null ? find(screen().rootView, AbsListView.class) : null;
		for (int row = 0; view == null && list != null && row < list.getCount(); row++) {
			// The respondent scrolls down to a row out of sight.
			list.setSelection(row);
			settle();
			view = find(screen().rootView, text);
		}
		assertTrue("no \"" + text + "\" on screen", view != null);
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
	 * The shown text view with the text, or null.
	 */
	public static TextView find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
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
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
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
}
