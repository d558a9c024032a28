package com.dorvovik.ui.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dorvovik.Console;
import com.dorvovik.MidpResource;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.TextBox;
import com.dorvovik.ui.CommandHelper;
import com.dorvovik.ui.ReactorButton;
import com.dorvovik.ui.ReactorUIController;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.view.InlineTitleView;
import com.dorvovik.ui.view.NewTitleView;
import com.dorvovik.ui.view.ReactorTextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Base of every screen. It shows one content object of a section as a title bar, the content view
 * that a subclass builds, and a bar with one button per command of the object. On its own it
 * shows the text of a text box, or just the title and commands of any other object.
 *
 * A factory creates the controller, then sets contentObject and reactorSection. The views are
 * built on the first getView call, which the activity makes when it shows the screen: the command
 * buttons first, so content views can already hide or disable them, then the content, then one
 * revalidate that applies the styles.
 */
public class Re4ctorViewController implements UserInterface {

	public ContentObject contentObject;
	public ReactorSection reactorSection;

	/** The view createContentView returned. */
	protected View contentView;
	/** Root of the screen: a RelativeLayout holding the title bar, contentContainer and the command bar. */
	protected ViewGroup controllerView;
	/** Frame between the title bar and the command bar that holds contentView. */
	protected ViewGroup contentContainer;

	private View rootView;
	private NewTitleView titleView;
	private InlineTitleView inlineTitleView;
	private LinearLayout commandBar;
	private ReactorTextView textView;
	private LinkedHashMap<String, Button> commandButtons = new LinkedHashMap<String, Button>();
	private Dialog currentDialog;

	public static int getNextUniqueViewId() {
		return ReactorUIController.getNextUniqueViewId();
	}

	public ContentObject getObject() {
		return contentObject;
	}

	public ReactorSection getSection() {
		return reactorSection;
	}

	/**
	 * The activity that shows the screens. It does not depend on the controller's own fields, so
	 * subclasses may build views in field initialisers.
	 */
	public Context getContext() {
		return ReactorController.reactorController.getRootActivity();
	}

	/**
	 * The object's style classes, "#id" first; null for an object that is not displayable.
	 */
	public String getStyleClass() {
		if (contentObject instanceof DisplayableObject) {
			return ((DisplayableObject) contentObject).getStyle();
		}
		return null;
	}

	public CharSequence getCompiledText(String text) {
		return reactorSection.getCompiledText(text, getStyleClass());
	}

	// -- views

	/**
	 * The whole screen, built on the first call.
	 */
	public View getView() {
		if (rootView == null) {
			rootView = createRootView();
			revalidate();
		}
		return rootView;
	}

	public View createRootView() {
		Context context = getContext();
		RelativeLayout root = new RelativeLayout(context);
		controllerView = root;

		titleView = null;
		if (!(hasInlineTitle() && currentScreenSupportsInlineTitle())) {
			titleView = new NewTitleView(context);
			titleView.setId(getNextUniqueViewId());
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			root.addView(titleView, titleParams);
		}

		commandBar = new LinearLayout(context);
		commandBar.setOrientation(LinearLayout.HORIZONTAL);
		commandBar.setId(getNextUniqueViewId());
		RelativeLayout.LayoutParams commandParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		commandParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(commandBar, commandParams);
		setupCommands();

		contentContainer = new FrameLayout(context);
		contentContainer.setId(getNextUniqueViewId());
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		if (titleView != null) {
			contentParams.addRule(RelativeLayout.BELOW, titleView.getId());
		}
		contentParams.addRule(RelativeLayout.ABOVE, commandBar.getId());
		root.addView(contentContainer, contentParams);
		contentContainer.addView(getContentView(), getContentViewLayoutParams());
		return root;
	}

	public View getContentView() {
		if (contentView == null) {
			contentView = createContentView();
		}
		return contentView;
	}

	/** True once the content view is built (a screen is built when it is first shown). */
	public boolean hasContentView() {
		return contentView != null;
	}

	/**
	 * Subclasses build their content here. The base shows the text of a text box, scrollable,
	 * with its links clickable; for any other object the area stays empty.
	 */
	public View createContentView() {
		ScrollView scroll = new ScrollView(getContext());
		textView = new ReactorTextView(getContext());
		textView.setPadding(10, 10, 10, 10);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		scroll.addView(textView);
		return scroll;
	}

	/**
	 * How contentView sits in its frame: full width, its own height.
	 */
	public FrameLayout.LayoutParams getContentViewLayoutParams() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Re-reads the styles and the object's texts into the views that exist.
	 */
	public void revalidate() {
		String cl = getStyleClass();
		controllerView.setBackgroundColor(reactorSection.getStyleColor("bkg-clr", cl, Color.WHITE));
		if (textView != null) {
			TextProperties txtProps = reactorSection.getStyleFont("txt-font", cl, new TextProperties());
			txtProps.setTextColor(reactorSection.getStyleColor("txt-clr", cl, Color.BLACK));
			txtProps.setOnTextView(textView);
			String text = (contentObject instanceof TextBox) ? ((TextBox) contentObject).getText() : "";
			textView.setText(getCompiledText(text));
		}
		revalidateCustomTitle();
	}

	/**
	 * Puts the title text in the title bar, when the screen has one.
	 */
	public void revalidateCustomTitle() {
		if (titleView == null) {
			return;
		}
		titleView.setText(getCompiledText(((DisplayableObject) contentObject).getTitle()), false);
		TextProperties titleFont = new TextProperties();
		titleFont.setTextColor(reactorSection.getStyleColor("txt-clr", getStyleClass(), Color.BLACK));
		titleView.setTextProperty(titleFont);
	}

	// -- inline title

	/**
	 * True when the title is shown inside the content, where the screen supports that, instead of
	 * in the title bar. The classic screens keep it in the title bar.
	 */
	public boolean hasInlineTitle() {
		return false;
	}

	/**
	 * Screens whose content places createInlineTitleView themselves return true; for the others
	 * the title bar stays.
	 */
	public boolean currentScreenSupportsInlineTitle() {
		return false;
	}

	/**
	 * The title as a block for the content: title text, the "subtitle-text" style as subtitle
	 * and the object's "qimg" image. Hidden when the screen has no inline title, so content that
	 * always adds it keeps its layout.
	 */
	public View createInlineTitleView() {
		String cl = getStyleClass();
		inlineTitleView = new InlineTitleView(getContext());
		inlineTitleView.getTextView().setText(getCompiledText(((DisplayableObject) contentObject).getTitle()));

		String subtitle = reactorSection.getStyleValue("subtitle-text", cl);
		if (subtitle != null) {
			inlineTitleView.getSubtitle().setText(getCompiledText(subtitle));
			TextProperties subtitleFont = reactorSection.getStyleFont("subtitle-text-font", cl, new TextProperties());
			subtitleFont.setTextColor(reactorSection.getStyleColor("txt-clr", cl, Color.BLACK));
			subtitleFont.setOnTextView(inlineTitleView.getSubtitle());
			inlineTitleView.getSubtitle().setVisibility(View.VISIBLE);
		}
		inlineTitleView.setImageDrawable(reactorSection.getDrawable(contentObject.getPropertyString(Menu.PROPERTY_QUESTION_IMAGE, null)));

		if (!hasInlineTitle()) {
			inlineTitleView.setVisibility(View.GONE);
		}
		return inlineTitleView;
	}

	// -- commands

	/**
	 * Fills the command bar with a button per command of the object that has a command object in
	 * the section and a display method other than 0. A button runs its target through this
	 * screen, and only while the screen may take clicks.
	 */
	public void setupCommands() {
		commandBar.removeAllViews();
		commandButtons.clear();
		DisplayableObject dObj = (DisplayableObject) contentObject;
		String cl = getStyleClass();
		for (int i = 0; i < dObj.getCommandCount(); i++) {
			ContentObject object = reactorSection.getObject(dObj.getCommandId(i));
			// As in the section's dialogs, a command without a command object gets no button.
			if (!(object instanceof CommandObject)) {
				continue;
			}
			CommandObject cmd = (CommandObject) object;
			if (getCommandDisplayMethod(cmd, cl) == 0) {
				continue;
			}
			final String target = dObj.getCommandTarget(i);
			Button button = new ReactorButton(getContext());
			button.setText(getCompiledText(cmd.getLabel()));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (reactorSection.getReactorController().uiController.canClickButtonInUI(Re4ctorViewController.this)) {
						invokeTarget(target);
					}
				}
			});
			commandBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			commandButtons.put(dObj.getCommandId(i), button);
		}
		commandBar.setVisibility(commandButtons.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 0 keeps the command off the command bar, any other value gives it a button. The base shows
	 * every command.
	 */
	public int getCommandDisplayMethod(CommandObject cmd, String styleClass) {
		return 1;
	}

	/** The button of the command, or null when it has none. */
	public Button getCommandButton(String commandId) {
		return commandButtons.get(commandId);
	}

	/** The id of the first command whose target contains the text, or null. */
	public String getCommandIdContainingTarget(String target) {
		DisplayableObject dObj = (DisplayableObject) contentObject;
		for (int i = 0; i < dObj.getCommandCount(); i++) {
			if (dObj.getCommandTarget(i).contains(target)) {
				return dObj.getCommandId(i);
			}
		}
		return null;
	}

	public Button getCommandButtonContainingTarget(String target) {
		String commandId = getCommandIdContainingTarget(target);
		return (commandId == null) ? null : getCommandButton(commandId);
	}

	public void setCommandEnabled(String commandId, boolean enabled) {
		Button button = getCommandButton(commandId);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	/** Shows or hides the buttons of every command whose target contains the text. */
	public void setCommandVisibleContainingTarget(String target, boolean visible) {
		DisplayableObject dObj = (DisplayableObject) contentObject;
		for (int i = 0; i < dObj.getCommandCount(); i++) {
			Button button = getCommandButton(dObj.getCommandId(i));
			if (button != null && dObj.getCommandTarget(i).contains(target)) {
				button.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}
	}

	// -- targets

	public void invokeTarget(String target) {
		reactorSection.invokeTarget(target, this);
	}

	/**
	 * The device back key: runs the target of the object's back command when it has one,
	 * otherwise goes back one screen.
	 */
	public void backSelected() {
		DisplayableObject dObj = (DisplayableObject) contentObject;
		for (int i = 0; i < dObj.getCommandCount(); i++) {
			ContentObject object = reactorSection.getObject(dObj.getCommandId(i));
			if (object instanceof CommandObject && ((CommandObject) object).commandType == CommandHelper.BACK) {
				invokeTarget(dObj.getCommandTarget(i));
				return;
			}
		}
		invokeTarget("__back");
	}

	public void uiAction(final int action) {
		reactorSection.getReactorController().runOnUiThread(new Runnable() {
			public void run() {
				switch (action) {
				case ACTION_HIDE:
					hideCurrentDialog();
					break;
				case ACTION_REPAINT:
					if (contentView != null) {
						contentView.invalidate();
					}
					break;
				case ACTION_REVALIDATE:
					// A screen that was never shown has nothing to revalidate yet.
					if (contentView != null) {
						revalidate();
					}
					break;
				}
			}
		});
	}

	/**
	 * Arguments are read with Script's parameter rules and converted to the method's int,
	 * boolean or String parameters; the first public method with that name and argument count is
	 * called.
	 */
	public String invokeMethod(String methodCall) {
		int open = methodCall.indexOf('(');
		String name = (open == -1) ? methodCall.trim() : methodCall.substring(0, open).trim();
		ArrayList<String> args = new ArrayList<String>();
		if (open != -1 && Script.getFirstParameter(methodCall).trim().length() > 0) {
			for (int i = 0; Script.getParameter(methodCall, i) != null; i++) {
				args.add(Script.unquoteString(Script.getParameter(methodCall, i).trim()));
			}
		}
		for (Method method : getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != args.size()) {
				continue;
			}
			try {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					if (types[i] == int.class) {
						values[i] = Integer.valueOf(Integer.parseInt(args.get(i)));
					} else if (types[i] == boolean.class) {
						values[i] = Boolean.valueOf(Script.parseBoolean(args.get(i)));
					} else {
						values[i] = args.get(i);
					}
				}
				Object result = method.invoke(this, values);
				return (result == null) ? null : result.toString();
			} catch (Exception e) {
				Console.println("Could not invoke " + methodCall, e);
				return null;
			}
		}
		Console.w("No method " + methodCall + " in " + getClass().getName());
		return null;
	}

	// -- life cycle

	/** Called when the screen's view is built and about to be shown. */
	public void viewWillAppear() {
	}

	/** Called once the screen is shown. */
	public void viewDidAppear() {
	}

	/** Called before another screen replaces this one. */
	public void viewWillDisappear() {
	}

	/** Called when a swap away from this screen has been queued, before it runs. */
	public void viewScheduledToDisappear() {
	}

	/**
	 * A resource of the section has loaded; the base shows the inline title image when it is the
	 * one that arrived.
	 */
	public void resourceLoaded(MidpResource resource) {
		String image = contentObject.getPropertyString(Menu.PROPERTY_QUESTION_IMAGE, null);
		if (inlineTitleView != null && resource.getResourceId().equals(image)) {
			inlineTitleView.setImageDrawable(reactorSection.getDrawable(image));
		}
	}

	/** Hook for controllers restored from a saved state; the classic screens keep none. */
	public void handlePostDeserialize(Re4ctorViewController reActorVC) {
	}

	/** Screens shown inside this one; the classic screens have none. */
	public Collection<Re4ctorViewController> getSubControllers() {
		return null;
	}

	/**
	 * The object was replaced in the section: the screen takes the new one and drops its views.
	 * A screen on top is rebuilt at once, one lower in the stack when it is shown again.
	 */
	public void onContentObjectUpdate(final ContentObject object) {
		reactorSection.getReactorController().runOnUiThread(new Runnable() {
			public void run() {
				contentObject = object;
				rootView = null;
				controllerView = null;
				contentContainer = null;
				contentView = null;
				reactorSection.getReactorController().uiController.replaceUI(Re4ctorViewController.this, Re4ctorViewController.this);
			}
		});
	}

	/**
	 * The section was loaded again: a screen whose object was replaced there takes the new one.
	 */
	public void reloadObjectsInSection() {
		ContentObject current = reactorSection.getObject(contentObject.getObjectId());
		if (current != null && current != contentObject) {
			onContentObjectUpdate(current);
		}
	}

	/**
	 * The survey's "harddisplay" action: while a hardware keyboard such as a tethered clicker is
	 * attached, the soft keyboard is hidden so the question keeps the whole screen.
	 */
	public void checkInputMethod() {
		if (getContext().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
				&& rootView != null) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}
	}

	// -- dialogs

	public Dialog getCurrentDialog() {
		return currentDialog;
	}

	public void setCurrentDialog(Dialog dialog) {
		currentDialog = dialog;
	}

	public void hideCurrentDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}

	/**
	 * Shows a progress bar that fills over totalTime milliseconds and then closes. The message is
	 * the section property named by progressKey, when given. The bar is this screen's current
	 * dialog, so hiding that dialog stops it early.
	 */
	public void startTimedProgress(final int totalTime, final String progressKey) {
		reactorSection.getReactorController().runOnUiThread(new Runnable() {
			public void run() {
				final ProgressDialog progress = new ProgressDialog(getContext());
				progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progress.setMax(totalTime);
				progress.setCancelable(false);
				if (progressKey != null) {
					progress.setMessage(reactorSection.getPropertyValue(progressKey));
				}
				setCurrentDialog(progress);
				progress.show();

				final long start = SystemClock.uptimeMillis();
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					public void run() {
						if (getCurrentDialog() != progress) {
							return;
						}
						int elapsed = (int) (SystemClock.uptimeMillis() - start);
						progress.setProgress(Math.min(elapsed, totalTime));
						if (elapsed >= totalTime) {
							hideCurrentDialog();
						} else {
							handler.postDelayed(this, 100);
						}
					}
				});
			}
		});
	}
}
