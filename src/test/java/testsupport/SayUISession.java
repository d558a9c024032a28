package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.fragments.SayUIAlertDialogFragment;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.privanix.dynamicserver.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app as a user meets it, for tests against the stand-in server (see StandIn): the launcher
 * activity with its login screens, and the SayUI screens the engine shows after a login.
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

	public static void type(View field, String text) {
		((EditText) field).setText(text);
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

	/**
	 * The SayUI screen on top of the engine's screens, or null.
	 */
	public static SayUIViewController top() {
		ReactorController controller = Re4ctorApplication.currentApp == null ? null : Re4ctorApplication.currentApp.getController();
		Re4ctorViewController top = controller == null ? null : controller.uiController.getCurrentViewController();
		return top instanceof SayUIRe4ctorViewController ? ((SayUIRe4ctorViewController) top).viewController : null;
	}

	/**
	 * Waits until the engine shows a SayUI screen of the class, and returns it.
	 */
	public static <T extends SayUIViewController> T waitForScreen(Class<T> screen) {
		StandIn.waitFor(screen.getSimpleName(), () -> screen.isInstance(top()));
		return screen.cast(top());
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
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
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
	 * Has the stand-in serve another survey list, and pulls the landing page down to ask for it.
	 */
	public static void refreshSurveyList(standin.StandInServer server, String surveyList) throws java.io.IOException {
		java.nio.file.Files.write(server.getLogFile().toPath().resolveSibling("survey_list.json"), surveyList.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		waitForScreen(com.drabevan.say.ui.controllers.SayUILandingPageViewController.class).onRefresh();
	}

	/**
	 * Disconnects the engine from the stand-in server and stops the server.
	 */
	public static void stop() {
		ReactorController controller = Re4ctorApplication.currentApp == null ? null : Re4ctorApplication.currentApp.getController();
		if (controller != null) {
			controller.disconnectServer();
		}
		standin.StandInServer.stop();
	}
}
