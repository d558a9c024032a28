package com.drabevan.kwpsmartpanel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.drabevan.say.ui.SayUIRe4ctorViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.privanix.dynamicserver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import standin.StandInServer;
import testsupport.StandIn;

/**
 * The README's start command: {@code mvn -B test -Dtest=KWPSmartPanelStart} (the normal test run
 * leaves this class out, its name not ending in Test). It starts the stand-in server on its own
 * addresses, which the manifest's LOGIN_CONFIG_URL names, launches the app's launcher activity,
 * logs in with the first user of stubs/standin-data/users.txt and follows the screens to the
 * landing page. For each screen it passes it prints the texts shown and saves a screenshot in
 * target/start, drawn by Robolectric's native graphics on a phone-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KWPSmartPanelStart {

	private static final File OUT = new File("target/start");

	private Activity activity;
	private int screens;

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		File data = StandIn.copyData(Files.createDirectories(Paths.get(OUT.getPath(), "standin-data"))).toFile();
		StandInServer.start(data, new File(OUT, "standin.log"), StandInServer.HOST,
				StandInServer.HTTP_PORT, StandInServer.GATEWAY_PORT);
		try {
			run();
		} finally {
			if (Re4ctorApplication.currentApp.getController() != null) {
				Re4ctorApplication.currentApp.getController().disconnectServer();
			}
			StandInServer.stop();
		}
	}

	private void run() throws Exception {
		Re4ctorApplication app = Re4ctorApplication.currentApp;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		waitFor("the login screen", () -> activity.findViewById(R.id.username) != null);
		show("login screen");

		String[] user = Files.readAllLines(Paths.get("stubs/standin-data/users.txt")).stream()
				.filter(line -> !line.startsWith("#") && !line.trim().isEmpty()).findFirst().get().trim().split("\\s+");
		System.out.println("Logging in as " + user[0]);
		((EditText) activity.findViewById(R.id.username)).setText(user[0]);
		((EditText) activity.findViewById(R.id.password)).setText(user[1]);
		((CheckBox) activity.findViewById(R.id.terms_and_privacy_checkbox)).setChecked(true);
		show("login screen, filled in");
		// The login button ignores clicks that come too soon after the screen appears.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		activity.findViewById(R.id.login_btn).performClick();
		// The login sets the engine up; each screen it shows is taken as it appears.
		waitFor("the engine", () -> app.getController() != null);
		app.registerPlugin(new Re4ctorPlugin() {
			@Override
			public void handleHook(String hook, Map<String, Object> args) {
				if (hook.equals("onViewAppeared")) {
					Re4ctorViewController screen = (Re4ctorViewController) args.get("view_controller");
					Object shown = screen instanceof SayUIRe4ctorViewController ? ((SayUIRe4ctorViewController) screen).viewController : screen;
					show(shown.getClass().getSimpleName() + " (section " + screen.getSection().getId() + ")");
				}
			}
		});

		waitFor("the survey list on the landing page", () -> {
			Object top = app.getController().uiController.getCurrentViewController();
			RecyclerView list = activity.findViewById(com.drabevan.say.ui.R.id.recyclerSurveyList);
			return top instanceof SayUIRe4ctorViewController
					&& ((SayUIRe4ctorViewController) top).viewController instanceof SayUILandingPageViewController
					&& list != null && list.getAdapter().getItemCount() > 0;
		});
		// The surveys of the list download in the background.
		long end = System.currentTimeMillis() + 2000;
		waitFor("the surveys to download", () -> System.currentTimeMillis() > end);
		show("landing page with the survey list");
	}

	private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				show("timed out waiting for " + what);
				throw new AssertionError("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Prints the texts of every window (the activity, dialogs) and saves them as one picture.
	 */
	private void show(String name) {
		screens++;
		String file = String.format("%02d-%s.png", screens, name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("-$", ""));
		System.out.println("=== Screen " + screens + ": " + name + " (" + OUT + "/" + file + ")");
		View decor = activity.getWindow().getDecorView();
		int width = decor.getResources().getDisplayMetrics().widthPixels;
		int height = decor.getResources().getDisplayMetrics().heightPixels;
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		// The activity's window, then the dialogs over it, centred and the screen dimmed under them.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.getVisibility() != View.VISIBLE) {
				continue;
			}
			boolean full = window == decor;
			window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(height, full ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
			window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
			endAnimations(window);
			window.jumpDrawablesToCurrentState();
			if (!full) {
				canvas.drawColor(0x64000000);
			}
			canvas.save();
			canvas.translate(0, full ? 0 : (height - window.getHeight()) / 2);
			window.draw(canvas);
			canvas.restore();
			printTexts(window);
		}
		try (FileOutputStream out = new FileOutputStream(new File(OUT, file))) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The screen is shown as it is once its fade-in is over (Robolectric's clock stands still);
	 * show() also jumps the drawables, such as a ticked box's check, to their current state.
	 */
	private static void endAnimations(View view) {
		view.clearAnimation();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			endAnimations(((ViewGroup) view).getChildAt(i));
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null && text.getHint().length() > 0 ? "(" + text.getHint() + ")" : "";
			if (view instanceof CompoundButton) {
				shown = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + shown;
			}
			if (text.getText().length() > 0 && text.getTransformationMethod() instanceof PasswordTransformationMethod) {
				shown = "********";
			}
			if (!shown.isEmpty()) {
				System.out.println("  " + shown.replace("\n", "\n  "));
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
