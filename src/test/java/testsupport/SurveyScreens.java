package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.privanix.dynamicserver.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The respondent's hands on the app running against the stand-in server: logs in, reads the
 * texts on the screen on top, taps what shows a text, types and steps through the screens.
 */
public final class SurveyScreens {

	private SurveyScreens() {
	}

	/**
	 * Logs "anna" in on the login screen and waits for the landing page.
	 */
	public static void logIn() {
		KWPSmartPanelActivity activity = Robolectric.buildActivity(KWPSmartPanelActivity.class).setup().get();
		StandIn.waitFor("the login screen", () -> activity.findViewById(R.id.username) != null);
		((EditText) activity.findViewById(R.id.username)).setText("anna");
		((EditText) activity.findViewById(R.id.password)).setText("Summer2024");
		((CheckBox) activity.findViewById(R.id.terms_and_privacy_checkbox)).setChecked(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		activity.findViewById(R.id.login_btn).performClick();
		StandIn.waitFor("the landing page", () -> top() instanceof SayUIRe4ctorViewController
				&& ((SayUIRe4ctorViewController) top()).viewController instanceof SayUILandingPageViewController);
	}

	public static ReactorController controller() {
		return Re4ctorApplication.currentApp.getController();
	}

	public static LumiCompassLibPlugin compass() {
		return (LumiCompassLibPlugin) controller().getRegisteredPlugin(LumiCompassLibPlugin.class);
	}

	public static com.dorvovik.ui.controller.Re4ctorViewController top() {
		return controller() == null ? null : controller().uiController.getCurrentViewController();
	}

	/**
	 * The texts shown on the screen on top, in the order of its views.
	 */
	public static List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(top().getView(), texts);
		return texts;
	}

	/**
	 * Waits until the screen on top shows the texts.
	 */
	public static void shows(String... expected) {
		StandIn.waitFor(Arrays.toString(expected) + " on screen", () -> top() != null && texts().containsAll(Arrays.asList(expected)));
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Taps what shows the text on the screen on top: the view, or the row or card around it.
	 */
	public static void tap(String text) {
		View view = find(top().getView(), text);
		assertNotNull("\"" + text + "\" is not on screen: " + texts(), view);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/**
	 * Taps the view with the id on the screen on top. (The navigation buttons of a SayUI screen
	 * take no second tap within two seconds of the clock.)
	 */
	public static void tap(int viewId) {
		top().getView().findViewById(viewId).performClick();
		settle();
	}

	public static void type(String text) {
		EditText field = first(top().getView(), EditText.class);
		assertNotNull("no text field on screen: " + texts(), field);
		field.setText(text);
	}

	public static void next() {
		tap(com.drabevan.say.ui.R.id.fab);
	}

	public static void back() {
		tap(com.drabevan.say.ui.R.id.top_back_button);
	}

	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Runs the tasks that the screens posted.
	 */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
