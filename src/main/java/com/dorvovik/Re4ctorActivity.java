package com.dorvovik;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.HashMap;

/**
 * The activity the engine shows its screens in. startReactor sets the engine up (the application
 * has not done it yet when it skipped initRe4ctor), makes this the root activity, and starts the
 * engine; from then on setScreen puts each screen of the UI controller into mainActivityView. The
 * activity's pause, resume, results and permission answers are passed on to the application, the
 * visible screen and, as hooks, to the plugins.
 */
public class Re4ctorActivity extends AppCompatActivity {
	/**
	 * Extra of an intent that opens the app from a notification: a target for the home screen.
	 */
	private static final String EXTRA_NOTIFICATION_TARGET = "notification_target";

	/**
	 * Holds the visible screen; null until the first screen is set after startReactor.
	 */
	public FrameLayout mainActivityView = null;

	private int initialRequestedOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login screens read stored properties before the engine is set up.
		((Re4ctorApplication) getApplication()).initStorageManager();
		initialRequestedOrientation = getRequestedOrientation();
		showSplashScreen();
	}

	/**
	 * Subclasses show their splash here until the first screen arrives; the engine shows none.
	 */
	public void showSplashScreen() {
	}

	public void showSplashScreen(int drawableId, int backgroundColor) {
		FrameLayout splash = new FrameLayout(this);
		splash.setBackgroundColor(backgroundColor);
		ImageView image = new ImageView(this);
		image.setImageResource(drawableId);
		splash.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(splash);
	}

	public void startReactor(Bundle savedInstanceState, boolean start) {
		startReactor(savedInstanceState, start, null, null);
	}

	/**
	 * Sets the engine up if it is not running and attaches it to this activity; the screen it
	 * already shows, if any, is shown again here. A user id given by a login is kept, with its
	 * password, as "dynamic_server_username" and "dynamic_server_password", from where the login
	 * screen of the server sends them. With start, the engine then opens its entry section or
	 * connects.
	 */
	public void startReactor(Bundle savedInstanceState, boolean start, String userId, String password) {
		Re4ctorApplication app = (Re4ctorApplication) getApplication();
		if (!app.isRe4ctorRunning()) {
			app.initRe4ctor();
		}
		if (userId != null) {
			app.getStorageManager().setPersistentProperty("dynamic_server_username", userId);
			app.getStorageManager().setPersistentProperty("dynamic_server_password", password);
		}
		ReactorController controller = app.getController();
		controller.rootActivity = this;
		mainActivityView = null;
		takeNotificationTarget(getIntent());

		Re4ctorViewController current = controller.uiController.getCurrentViewController();
		if (current != null) {
			setScreen(current, null, "none");
		}
		if (start) {
			app.startRe4ctor();
		}
	}

	private ReactorController getAttachedController() {
		ReactorController controller = ((Re4ctorApplication) getApplication()).getController();
		if (controller != null && controller.rootActivity == this) {
			return controller;
		}
		return null;
	}

	/**
	 * Replaces the visible screen. Transition "none" shows it at once, "previous" slides it in from
	 * the left, and any other fades it in. The plugins get the hooks "onViewAppear" before the
	 * screen's viewDidAppear and "onViewAppeared" after it, with the screen as "view_controller".
	 */
	public void setScreen(Re4ctorViewController viewController, Re4ctorViewController previousViewController, String transition) {
		if (mainActivityView == null || mainActivityView.getParent() == null) {
			mainActivityView = new FrameLayout(this);
			setContentView(mainActivityView);
		}
		if (previousViewController != null && previousViewController != viewController) {
			previousViewController.viewWillDisappear();
		}
		// The screen builds its views on the first getView, and uses them in viewWillAppear.
		View view = viewController.getView();
		viewController.viewWillAppear();

		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mainActivityView.removeAllViews();
		mainActivityView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if ("previous".equals(transition)) {
			view.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
		} else if (!"none".equals(transition)) {
			view.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		}

		throwScreenHook("onViewAppear", viewController);
		viewController.viewDidAppear();
		throwScreenHook("onViewAppeared", viewController);
	}

	private void throwScreenHook(String hook, Re4ctorViewController viewController) {
		ReactorController controller = getAttachedController();
		if (controller != null) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("view_controller", viewController);
			controller.getHookManager().throwHook(hook, args);
		}
	}

	public void resetToInitialRequestedOrientation() {
		setRequestedOrientation(initialRequestedOrientation);
	}

	/**
	 * Back goes to the visible screen while the engine runs here. Returns false when nothing took
	 * it, and the activity then closes.
	 */
	protected boolean handleBackNavigation() {
		ReactorController controller = getAttachedController();
		if (controller != null) {
			Re4ctorViewController current = controller.uiController.getCurrentViewController();
			if (current != null) {
				current.backSelected();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!handleBackNavigation()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		takeNotificationTarget(intent);
	}

	private void takeNotificationTarget(Intent intent) {
		ReactorController controller = getAttachedController();
		String target = intent != null ? intent.getStringExtra(EXTRA_NOTIFICATION_TARGET) : null;
		if (controller != null && target != null) {
			controller.setNotificationTarget(target);
			intent.removeExtra(EXTRA_NOTIFICATION_TARGET);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((Re4ctorApplication) getApplication()).onActivityPause(this);
		ReactorController controller = getAttachedController();
		if (controller != null) {
			controller.getHookManager().throwHook("activityOnPause", new HashMap<String, Object>());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		((Re4ctorApplication) getApplication()).onActivityResume(this);
		ReactorController controller = getAttachedController();
		if (controller != null) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("intent", getIntent());
			controller.getHookManager().throwHook("activityOnResume", args);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ReactorController controller = getAttachedController();
		if (controller != null && controller.uiController.getCurrentViewController() instanceof ActivityResultListener) {
			((ActivityResultListener) controller.uiController.getCurrentViewController()).onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The location manager asks for its permissions through this activity; the plugins get the
	 * answer as the hook "onRequestPermissionsResult".
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ReactorController controller = getAttachedController();
		if (controller != null) {
			controller.getLocationManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("requestCode", requestCode);
			args.put("permissions", permissions);
			args.put("grantResults", grantResults);
			controller.getHookManager().throwHook("onRequestPermissionsResult", args);
		}
	}
}
