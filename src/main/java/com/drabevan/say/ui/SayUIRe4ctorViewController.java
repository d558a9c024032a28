/*
 * Wraps a survey screen's inner SayUI view controller in the reactor view-controller framework. On
 * the first content request the UI factory builds the inner controller, and its root view becomes
 * this screen's content. Lifecycle, back, pause/resume, permission and activity-result callbacks
 * are forwarded to that controller. When the survey controller holds an auto-condition bean,
 * viewWillAppear locks navigation, and viewDidAppear takes the bean and schedules a timer task
 * that fires the bean's target on the current UI.
 */
package com.drabevan.say.ui;

import android.content.Intent;
import android.view.View;

import com.drabevan.say.ui.controllers.SayUIAboutViewController;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.interfaces.SayUIHomeInterface;
import com.drabevan.say.ui.interfaces.SayUIInterface;
import com.dorvovik.ActivityResultListener;
import com.dorvovik.MidpResource;
import com.dorvovik.Script;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TimerTask;

public class SayUIRe4ctorViewController extends Re4ctorViewController implements ActivityResultListener {

	public SayUIRe4ctorViewController(SurveyController sController) {
		this.sController = sController;
	}

	/**
	 * Inner controller, null until createContentView stores the factory result; most forwarding
	 * methods check it for null first.
	 */
	public SayUIViewController viewController;
	public SurveyController sController;

	@Override
	public View createContentView() {
		// Storing the factory result here is what makes later calls reuse one inner controller.
		if (viewController == null)
			viewController = getSayUIViewController();
		if (viewController == null)
			return super.createContentView();
		return viewController.rootView;
	}

	/**
	 * Returns the stored controller, or builds a new one without storing it, so calls made before
	 * createContentView (for example through getModel) each get a fresh instance.
	 */
	public SayUIViewController getSayUIViewController() {
		if(viewController != null) {
			return viewController;
		}
		return SayUILibUIFactory.CreateSayUIViewController(contentObject, reactorSection, getContext(), sController);
	}

	public SayUIInterface getModel() {
		return getSayUIViewController().getModel();
	}

	@Override
	public void handlePostDeserialize(Re4ctorViewController reActorVC) {
	}

	@Override
	public void invokeTarget(String target) {
		// An answer macro is ignored here; any other target is passed on
		if (Script.isMacro(target, "answer")) {
			return;
		}
		super.invokeTarget(target);
	}

	@Override
	public View getContentView() {
		if (contentView != null) {
			return contentView;
		}
		contentView = createContentView();
		if (contentView == null) {
			super.getContentView();
		}
		return contentView;
	}

	@Override
	public View getView() {
		return getContentView();
	}

	@Override
	public void revalidate() {
	}

	@Override
	public void revalidateCustomTitle() {
	}

	@Override
	public void backSelected() {
		// The base back handling runs only when the inner controller exists, its own backSelected
		// returns true and back is not disabled.
		if (viewController != null && viewController.backSelected() && !viewController.isBackDisabled())
			super.backSelected();
	}

	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		if (viewController != null)
			viewController.viewWillDisappear();

	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();

		// A pending auto condition locks both navigation buttons until its timer fires. This
		// is skipped when there is no inner controller.
		if (viewController != null && sController != null && sController.getAutoConditionBean() != null) {
			viewController.disableNextButton = true;
			viewController.disablePreviousButton = true;
		}

		// The flags are set before the inner viewWillAppear call, so the inner controller already
		// sees them when it appears.
		if (viewController != null)
			viewController.viewWillAppear();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		if (viewController != null) {
			viewController.viewDidAppear();
			// Runs after the inner controller has appeared; the bean is removed from the survey
			// controller when scheduled, so one bean is scheduled at most once.
			executeAutoConditionTask();
		}
	}

	public void onActivityPause() {
		if (viewController != null)
			viewController.onActivityPause();
	}

	public void onActivityResume() {
		if (viewController != null)
			viewController.onActivityResume();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (viewController != null)
			viewController.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Unlike the other forwarders this has no null check, so the inner controller must already
		// exist.
		viewController.getModel().onActivityResult(requestCode, resultCode, data);
	}

	// region Auto Condition Task
	public void executeAutoConditionTask() {
		if (sController != null) {
			final SurveyInstance.AutoConditionBean autoConditionBean = sController.removeAutoConditionBean();
			if (autoConditionBean != null) {
				TimerTask task = new AutoConditionTask(autoConditionBean);
				autoConditionBean.getTimer().schedule(task, autoConditionBean.getDelayAttribute());

			}
		}
	}

	public class AutoConditionTask extends TimerTask implements Runnable {

		public AutoConditionTask(SurveyInstance.AutoConditionBean autoConditionBean) {
			this.autoConditionBean = autoConditionBean;
		}

		SurveyInstance.AutoConditionBean autoConditionBean;

		@Override
		public void run() {
			if (autoConditionBean != null) {
				// The then-attribute is prefixed with "__" and sent to whichever UI is current
				// when the timer fires, which need not be this screen.
				reactorSection.getCurrentUI().invokeTarget("__" + autoConditionBean.getThenAttribute());
			}
		}

	}

	/**
	 * With this empty private hook, Java serialization writes none of this class's own fields, so
	 * viewController and sController are null after deserializing.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	}
	// endregion

	@Override
	public void resourceLoaded(MidpResource resource) {
		// Global resources refresh the about logo or the landing page top bar, depending on the
		// inner controller's type; other controllers ignore them.
		if(resource.getResourceId().startsWith("__globalres(")) {
			if(viewController instanceof SayUIAboutViewController) {
				((SayUIAboutViewController) viewController).updateAboutLogo();
			} else if(viewController instanceof SayUILandingPageViewController) {
				((SayUILandingPageViewController) viewController).updateTopBarBackground();
			}
		} else if(resource.getResourceId().startsWith("__theme")) {
			// Theme resources are applied only when the inner controller implements
			// SayUIHomeInterface.
			if(viewController instanceof SayUIHomeInterface) {
				((SayUIHomeInterface) viewController).updateTheme();
			}
		}
	}


}
