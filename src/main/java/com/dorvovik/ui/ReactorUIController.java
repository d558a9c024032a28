/*
 * Keeps a stack of view controllers for the open screens, with the last element as the visible
 * one, and builds new screens through registered factories. Push, pop and close requests are
 * wrapped in Runnable tasks that run at once on the caller's thread. Each task changes the stack
 * first and then calls runSetScreenTask, which posts a SetScreenTask to the UI thread to show the
 * new top screen and hide the loading dialog. Loading state is a flag plus a ProgressDialog that
 * is created and dismissed on the UI thread.
 */
package com.dorvovik.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.ArrayList;
import java.util.Collection;

public class ReactorUIController {

	ReactorController reactorController;
	
	/**
	 * Index 0 is the bottom screen and the last index is the top, visible one; the pop logic exits
	 * the app instead of removing the final remaining screen.
	 */
	private ArrayList<Re4ctorViewController> viewControllerStack=new ArrayList<Re4ctorViewController>();
	/**
	 * Consulted in registration order by createUI, before the default factory.
	 */
	private ArrayList<UIFactory> uiFactories=new ArrayList<UIFactory>(); 
	private AndroidUIFactory defaultUIFactory=new AndroidUIFactory();

	/**
	 * Shared by all instances: each call returns the current value and then increments it, so the
	 * first two calls return 100 and 101.
	 */
	static int nextUniqueViewId=100;

	public static int getNextUniqueViewId()
	{
		return nextUniqueViewId++;
	}

	public ReactorUIController(ReactorController reactorController) {
		this.reactorController=reactorController;
	}

	public Re4ctorActivity getRootActivity()
	{
		return reactorController.rootActivity;
	}

	public int getStackSize()
	{
		return viewControllerStack.size();
	}

	public Re4ctorViewController getCurrentViewController()
	{
		// An empty stack gives null rather than an exception, so callers must handle null.
		if (viewControllerStack.size()==0) return null;
		return viewControllerStack.get(viewControllerStack.size()-1);
	}

	public Re4ctorViewController getViewController(int index)
	{
		if (index<0 || index>=viewControllerStack.size())
			Console.w("Invalid view controller index "+index+", stack size = "+viewControllerStack.size());
		// An out-of-range index is logged together with the stack size before the lookup.
		return viewControllerStack.get(index);
	}

	/**
	 * Scans from the top down, checking each controller and then its direct sub-controllers, and
	 * returns the first one whose object id and section id both match, or null if none does.
	 */
	public Re4ctorViewController getUserInterface(String sectionId, String objectId)
	{
		synchronized (viewControllerStack)
		{
			Re4ctorViewController viewController;
			for (int ix=viewControllerStack.size()-1;ix>=0;ix--)
			{
				viewController=viewControllerStack.get(ix);
				
				if (viewController.getObject().getObjectId().equals(objectId) && viewController.getSection().getId().equals(sectionId))
				{
					return viewController;
				}

				// also look through the controller's sub controllers
				Collection<Re4ctorViewController> list = viewController.getSubControllers();
				if (list != null) {
					for (Re4ctorViewController ui : list) {
						if (ui.getObject().getObjectId().equals(objectId) && ui.getSection().getId().equals(sectionId)) {
							return ui;
						}						
					}		
				}	
			}
			return null;
		}
	}

	// -- UI factories

	public void registerUIFactory(UIFactory factory)
	{
		uiFactories.add(factory);
	}

	/**
	 * The first factory that returns a non-null UI wins; otherwise the default Android factory's
	 * result is returned as it is.
	 */
	public UserInterface createUI(DisplayableObject object, ReactorSection section)
	{
		for (UIFactory factory : uiFactories)
		{
			UserInterface ui=factory.createUserInterface(object, section);
			if (ui!=null) return ui;
		}

		return defaultUIFactory.createUserInterface(object, section);
	}	

	public AndroidUIFactory getDefaultUIFactory() {
		return defaultUIFactory;
	}
		
	// -- screens

	public class ScreenPushTask implements Runnable
	{
		public Re4ctorViewController viewController;
		/**
		 * Kept as "next" when the constructor receives a null action.
		 */
		public String transitionAction="next";

		public ScreenPushTask(Re4ctorViewController viewController, String transitionAction) {
			super();
			this.viewController = viewController;
			if (transitionAction!=null) this.transitionAction=transitionAction;
		}

		public void run()
		{
			// Read before the add so that it refers to the screen being covered, not the new one.
			Re4ctorViewController previousViewController=getCurrentViewController();
			viewControllerStack.add(viewController);
			runSetScreenTask(viewController, previousViewController, transitionAction);
		}
	}	
	
	public class ScreenPopTask implements Runnable
	{
		/**
		 * -1 means no index was given; run checks the section/object pair before the index.
		 */
		int screenIndex=-1;
		boolean closeScreenInBackground=false; 
		String sectionId;
		String objectId;
		String successTarget=null;
		String failTarget=null;

		public ScreenPopTask()
		{
		}

		public ScreenPopTask(String sectionId, String objectId, String successTarget, String failTarget) {
			super();
			this.sectionId = sectionId;
			this.objectId = objectId;
			this.successTarget = successTarget;
			this.failTarget = failTarget;
		}

		public ScreenPopTask(int index, boolean closeScreenInBackground)
		{
			this.screenIndex=index;
			this.closeScreenInBackground=closeScreenInBackground;
		}

		/**
		 * For example, a task built with (2, true) on a stack of size 3 closes the top through
		 * popOneScreen, while on a stack of size 5 it only removes entry 2 and shows nothing new.
		 */
		public void run()
		{
			if (sectionId!=null && objectId!=null)
			{
				popTo(sectionId, objectId);
				return;
			}

			if (screenIndex!=-1)
			{
				if (closeScreenInBackground)
				{
					if (screenIndex==viewControllerStack.size()-1)
					{
						// special case: we're closing top UI
						popOneScreen();
					}
					else
					{
						// closing background UI
						removeScreen(screenIndex);
					}
				}
				else
				{
					ReactorUIController.this.popTo(screenIndex);
				}
			}
			else
			{
				popOneScreen();
			}
		}

		/**
		 * Removes the top and shows the new top with a "previous" transition; with one screen or
		 * fewer it exits the app instead.
		 */
		public void popOneScreen() {
			if (viewControllerStack.size()>1)
			{
				Re4ctorViewController previousViewController=getCurrentViewController();
				removeScreen(viewControllerStack.size()-1);
				Re4ctorViewController viewController=viewControllerStack.get(viewControllerStack.size()-1);
				runSetScreenTask(viewController, previousViewController, "previous");
			}
			else
			{
				reactorController.exitApp();
			}
		}

		/**
		 * Searches from the top for a matching section and object and pops everything above the
		 * match. The success target is invoked even when the match is already on top. With no
		 * match, the fail target runs if one is set; otherwise the object is built into a new UI
		 * that becomes the only screen.
		 */
		public void popTo(String sectionId, String objectId)
		{
			for (int ix=viewControllerStack.size()-1;ix>=0;ix--)
			{
				UserInterface ui=viewControllerStack.get(ix);
				if (ui.getSection().getId().equals(sectionId) && ui.getObject().objectId.equals(objectId))
				{
					// found
					if (ix!=viewControllerStack.size()-1)
					{
						ReactorUIController.this.popTo(ix);
					}

					if (successTarget!=null)
					{
						reactorController.getSection(sectionId).invokeTarget(successTarget);
					}
					return;
				}
			}

			// couldn't find it
			if (failTarget!=null)
			{
				reactorController.getSection(sectionId).invokeTarget(failTarget);
				return;
			}
			else
			{
				// create the UI
				ReactorSection section=reactorController.getSection(sectionId);
				if (section!=null)
				{
					ContentObject object=section.getObject(objectId);
					if (object instanceof DisplayableObject)
					{
						UserInterface ui=createUI((DisplayableObject)object, section);
						if (ui!=null)
						{
							pushScreen((Re4ctorViewController)ui, "previous");
							
							// The new UI is already on top because pushScreen runs synchronously.
							// Removing index size-2 repeatedly clears everything below it:
							// [A,B,C,N] becomes [N] after removing C, B, then A.
							while (viewControllerStack.size()>1)
							{
								removeScreen(viewControllerStack.size()-2);
							}
						}
					}
				}
				return;
			}
		}
	}

	public class SetScreenTask implements Runnable
	{
		public Re4ctorViewController viewController;
		Re4ctorViewController previousViewController;
		String transitionAction;

		public SetScreenTask(Re4ctorViewController viewController, Re4ctorViewController previousViewController, String transitionAction) {
			super();
			Re4ctorViewController currentViewController=getCurrentViewController();
			this.viewController = viewController;
			this.previousViewController = previousViewController;
			this.transitionAction = transitionAction;
		}

		/**
		 * Runs on the UI thread, so every screen change also hides any loading dialog.
		 */
		public void run()
		{
			getRootActivity().setScreen(viewController, previousViewController, transitionAction);
			setLoading(false);// hide progress dialog
		}
	}

	/**
	 * Runs the task synchronously on the calling thread; no queue or thread switch happens here.
	 */
	public void runScreenTask(Runnable task)
	{
		task.run();
	}	

	public void runSetScreenTask(Re4ctorViewController viewController, Re4ctorViewController previousViewController, String transitionAction)
	{
		// The outgoing controller is told first. The display change itself is posted, so it
		// happens later on the UI thread even though the stack is already updated.
		if (previousViewController !=null) previousViewController.viewScheduledToDisappear();
		
		if (getRootActivity().mainActivityView == null) {
			getRootActivity().runOnUiThread(new SetScreenTask(viewController, previousViewController, transitionAction));
		}
		else {
			getRootActivity().mainActivityView.post(new SetScreenTask(viewController, previousViewController, transitionAction));
		}
	}

	public void pushScreen(Re4ctorViewController viewController, String transitionAction)
	{
		runScreenTask(new ScreenPushTask(viewController, transitionAction));
	}

	public void popScreen()
	{
		runScreenTask(new ScreenPopTask());
	}

	public void popScreenTo(String sectionId, String objectId, String successTarget, String failTarget)
	{
		runScreenTask(new ScreenPopTask(sectionId, objectId, successTarget, failTarget));
	}
	
	public void popScreenTo(int screenIndex)
	{
		runScreenTask(new ScreenPopTask(screenIndex,false));
	}

	public void closeScreen(int screenIndex)
	{
		runScreenTask(new ScreenPopTask(screenIndex,true));
	}

	/**
	 * Finds the topmost screen of another section and pops back to it. For example, [X(a), Y(b),
	 * Z(b)] closing "b" becomes [X]. If every screen belongs to the section, nothing changes.
	 */
	public void closeSectionUIs(final String section_id)
	{
		runScreenTask(new Runnable(){
			public void run() {
			
			for (int ix=viewControllerStack.size()-1;ix>=0;ix--)
			{
				UserInterface ui=viewControllerStack.get(ix);
				if (!ui.getSection().getId().equals(section_id))
				{
					// topmost UI of another section
						popTo(ix);
					
					return;
				}
			}
		}}); 	
	}
	
	/**
	 * Matches by reference and closes in background mode, so only the top screen triggers a
	 * redisplay.
	 */
	public void closeScreen(UserInterface ui)
	{
		for (int ix=viewControllerStack.size()-1;ix>=0;ix--)
		{
			if (ui==getViewController(ix))
			{
				closeScreen(ix);
				break;
			}
		}
	}

	public void closeBackgroundUI() {
		// With a stack of one there is no background screen, so nothing is closed.
		if (getStackSize()<2) return;
		closeScreen(getStackSize()-2);
	}

	/**
	 * Every occurrence of the old controller, compared by reference, is replaced. The screen is
	 * redrawn, with a "none" transition, only when the replaced controller was on top.
	 */
	public void replaceUI(Re4ctorViewController oldViewController, Re4ctorViewController viewController)
	{
		Re4ctorViewController currentViewController=getCurrentViewController();
		for (int ix=0;ix<viewControllerStack.size();ix++)
		{
			if (viewControllerStack.get(ix)==oldViewController)
			{
				viewControllerStack.set(ix, viewController);
			}
		}
		
		if (currentViewController==oldViewController) runSetScreenTask(viewController, currentViewController, "none");
	}

	/**
	 * Only changes the stack; nothing is redisplayed, even if the insert lands at the top.
	 */
	public void insertUI(Re4ctorViewController viewController, int insertIndex)
	{
		viewControllerStack.add(insertIndex, viewController);
	}
	
	/**
	 * Places the new controller directly below the topmost controller with that object id; returns
	 * false and leaves the stack unchanged if none matches.
	 */
	public boolean insertUIBefore(Re4ctorViewController viewController, String objectId) {
		boolean result=false;
			
		for (int ix=viewControllerStack.size()-1;ix>=0;ix--)
		{
			if (viewControllerStack.get(ix).getObject().objectId.equals(objectId)) {
				viewControllerStack.add(ix,viewController);
				result = true;
				break;
			}
		}	
		
		return result;
	}
	
	/**
	 * Places the new controller directly above the topmost controller with that object id; returns
	 * false if none matches.
	 */
	public boolean insertUIAfter(Re4ctorViewController viewController, String objectId) { 
		boolean result=false;
		
		for (int ix=viewControllerStack.size()-1;ix>=0;ix--)
		{
			if (viewControllerStack.get(ix).getObject().objectId.equals(objectId)) {
				viewControllerStack.add(ix+1,viewController);
				result = true;
				break;
			}
		}	
		
		return result;
	}
	
	public void dumpUiStack()
	{
		Console.println("Current ui stack:");
		for (int ix=0;ix<viewControllerStack.size();ix++)
		{
			Console.println(ix+": "+viewControllerStack.get(ix).getObject().objectId+"\t\t\t"+viewControllerStack.get(ix).getClass().getName());
		}
	}

	/**
	 * An out-of-range index is logged and leaves the stack unchanged.
	 */
	public void removeScreen(int index)
	{
		if (index<0 || index>=viewControllerStack.size())
			Console.w("Invalid screen index "+index+", stack size = "+viewControllerStack.size());
		else
			viewControllerStack.remove(index);
	}

	/**
	 * Removes every entry above the index and always redisplays the top, even when nothing was
	 * removed. For example, a stack of size 5 with index 1 loses entries 4, 3 and 2.
	 */
	public void popTo(int index)
	{
		Re4ctorViewController currentViewController=getCurrentViewController();
		for (int ix=viewControllerStack.size()-1;ix>index;ix--)
		{
			removeScreen(ix);
		}
		runSetScreenTask(viewControllerStack.get(viewControllerStack.size()-1), currentViewController, "previous");
	}


	// -- loading
	ProgressDialog progressDialog=null;
	/**
	 * Updated at once on the calling thread, while the dialog work is deferred to the UI thread.
	 */
	boolean isLoading=false;
	
	public void setLoading(boolean loading)
	{
		setLoading(null, loading, (UserInterface) null, true);
	}

	public void setLoading(String text_property, boolean loading)
	{
		setLoading(text_property, loading, (UserInterface) null, true);
	}		

	public void setLoading(boolean loading, UserInterface ui)
	{
		setLoading(null, loading, ui, true);
	}


	public void setLoading(String text_property, boolean loading, UserInterface ui)
	{
		setLoading(text_property, loading, ui, true);
	}	

	public void setLoading(boolean loading, UserInterface ui, boolean isCancelable)
	{
		setLoading(null, loading, ui, isCancelable);
	}	
	
	
	public void setLoading(final String text_property, final boolean loading, final UserInterface ui, final boolean isCancelable)
	{
		Console.println("Setting loading: "+loading);

		// Repeating the current state does nothing, so two calls with true in a row create only
		// one dialog.
		if (isLoading==loading) return;
		
		isLoading=loading;

		final Runnable loadingTask = new Runnable(){
			public void run()
			{
				if (loading) {
					try {
						String style_class=null;
						if (ui!=null && ui instanceof Re4ctorViewController) style_class=((Re4ctorViewController) ui).getStyleClass();

						CharSequence txt = "";

						if (text_property != null && text_property.length() > 0) {
							// A non-empty property name is looked up in the current section; an
							// empty or missing value falls back to the styled default message.
							txt = reactorController.getCurrentSection().getPropertyValue(text_property);
						}				

						if (txt == null || txt.length() == 0) {
							txt = getLoadingMessage(style_class);
						}

						// custom loading message if the property is set
						progressDialog = ProgressDialog.show(ReactorController.reactorController.getRootActivity(), "", txt, true, isCancelable);

						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								// A user cancel clears only the flag, so the next setLoading(true)
								// shows a fresh dialog.
								isLoading=false;
							}
						});
					} catch (WindowManager.BadTokenException e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						if (progressDialog != null) progressDialog.dismiss();
					} catch(IllegalArgumentException e) {
						e.printStackTrace();
					}
					progressDialog=null;
				}

			}
		};
		
		getRootActivity().runOnUiThread(loadingTask);
	}


	public boolean isLoading()
	{
		return isLoading;
	}

	/**
	 * Passes the same default text as the fallback argument to getStyleString, and uses it
	 * directly when there is no current section.
	 */
	public CharSequence getLoadingMessage(String style_class) {
		ReactorSection section = ReactorController.reactorController.getCurrentSection();
		return ((section != null) ?
			section.getStyleString("load-txt",  style_class, "Loading. Please wait...")
			: "Loading. Please wait...");
	}

	public boolean canClickButtonInUI(Re4ctorViewController viewController) {
		// Clicks are allowed when the top screen's object has menu-type "dock" (case ignored) or
		// the controller is the top one, and only while nothing is loading.
		if ("dock".equalsIgnoreCase(getCurrentViewController().getObject().getProperty("menu-type")) || getCurrentViewController() == viewController) {
			return !isLoading();							
		}
		return false;
	}

	/**
	 * Only stored and returned here; this class never reads it.
	 */
	boolean buttonClicked = false;

	public void setButtonClicked(boolean buttonClicked) {
		this.buttonClicked = buttonClicked;
	}

	public boolean getButtonClicked() {
		return buttonClicked;
	}
	
}
