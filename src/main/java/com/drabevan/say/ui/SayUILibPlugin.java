/*
 * Connects the survey screens to the reactor framework. On init it stores the application's
 * controller, registers a UI factory that is given this plugin, and registers itself as a section
 * listener. After that, two entry points do the work. invokeTarget maps the reserved "__sayui…"
 * target names to actions on the login, password and home screens. handleHook turns named events,
 * whose data comes in an argument map, into calls for refreshes, barcode scans, permission results
 * and folder changes. Both either walk the UI controller's whole stack or look only at the current
 * view controller, and they act only where the wrapped viewController implements the expected
 * type, so initPlugin must run before either entry point.
 */
package com.drabevan.say.ui;

import android.graphics.drawable.Drawable;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.contentmodels.SayUIForgotPasswordReactorModel;
import com.drabevan.say.ui.contentmodels.SayUILoginReactorModel;
import com.drabevan.say.ui.contentmodels.SayUISetPasswordReactorModel;
import com.drabevan.say.ui.controllers.SayUIBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUIMultitypeBarcodeInputViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.interfaces.SayUIHomeInterface;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.UserInterface;

import java.util.Map;

public class SayUILibPlugin extends Re4ctorPlugin
{
	private static final String TAG = "SayUILibPlugin";
	
	/**
	 * Set only by the constructors and not read anywhere in this class; the UI factory created in
	 * initPlugin receives this plugin instance.
	 */
	public Drawable logoImage;
	/**
	 * Stays null when the one-argument constructor is used.
	 */
	public Drawable topBarImage;
	
	/**
	 * Null until initPlugin runs; every target and hook path below dereferences it without a
	 * check.
	 */
	protected ReactorController reactorController;

	/**
	 * Leaves topBarImage null.
	 */
	public SayUILibPlugin(Drawable logoImage)
	{
		this.logoImage = logoImage;
	}
	
	public SayUILibPlugin(Drawable logoImage, Drawable topBarImage)
	{
		this.logoImage = logoImage;
		this.topBarImage = topBarImage;
	}

	@Override
	public void initPlugin(Re4ctorApplication application)
	{
		// The controller is stored first because both registrations below go through it and every
		// later callback reads the field.
		reactorController = application.getController();

		// register the UI factory
		reactorController.registerUIFactory(new SayUILibUIFactory(this));
		reactorController.registerSectionListener(this);
	}

	/**
	 * Only delegates to the base class; the factory and listener registrations made in initPlugin
	 * are not undone here.
	 */
	@Override
	public void destroyPlugin()
	{
		super.destroyPlugin();
	}

	/**
	 * Returns true for each of the five reserved targets even when no matching screen or model was
	 * found and nothing happened, and false for every other target name.
	 */
	@Override
	public boolean invokeTarget(ReactorSection section, UserInterface ui, String target)
	{
    	// Only the log line guards against a null ui or a ui without an object (the survey passes
    	// a new text input controller when it leaves a text question); the target itself is
    	// dereferenced without a null check, so a null target throws here.
    	Console.println("SayUILibPlugin.invokeTarget: " + target + " ui = " + (ui != null && ui.getObject() != null ? ui.getObject().objectId : ui));
		if(target.equals("__sayuilogin"))
		{
			// The login screen is looked up by its "login" key in the given section. The packet is
			// sent only when that screen is a SayUIRe4ctorViewController whose model is a login
			// model; otherwise nothing is sent.
			UserInterface userInterface = section.getUserInterface("login");
			if(userInterface instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)userInterface;
				if(vc.getModel() instanceof SayUILoginReactorModel)
					((SayUILoginReactorModel)vc.getModel()).SendLoginPacket();
			}
			
			return true;
		}
		else if(target.equals("__sayuiforgotpassword"))
    	{
			// Same lookup pattern as the login target, using the "forgot_password" key and the
			// forgot-password model's reset packet.
			UserInterface userInterface = section.getUserInterface("forgot_password");
			if(userInterface instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)userInterface;
				if(vc.getModel() instanceof SayUIForgotPasswordReactorModel)
					((SayUIForgotPasswordReactorModel)vc.getModel()).sendResetPacket();
			}

    		return true;
    	}
		else if(target.equals("__sayuisetpassword"))
		{
			// Same lookup pattern again, using the "set_password" key and the set-password model.
			UserInterface userInterface = section.getUserInterface("set_password");
			if(userInterface instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)userInterface;
				if(vc.getModel() instanceof SayUISetPasswordReactorModel)
					((SayUISetPasswordReactorModel)vc.getModel()).sendSetPasswordPacket();
			}
			
			return true;
		}
		else if(target.equals("__sayuistoprefresh"))
    	{
			// Walks every entry of the UI stack, not just the top one, so a home screen covered by
			// other screens still has its survey list refresh stopped. getStackSize is re-read on
			// each pass.
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).stopSurveyListRefresh();
						((SayUIHomeInterface)vc.viewController).toggleMessageView(reactorController.isConnected());
					}	
				}
			}
    		return true;
    	}
		else if(target.equals("__sayuireloadsurveylist"))
		{
			// Does a full home refresh on every home screen in the stack: the list, the connection
			// message (driven by isConnected), the count of new notifications on the badge, and
			// the geo button.
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).reloadSurveyList();
						((SayUIHomeInterface)vc.viewController).toggleMessageView(reactorController.isConnected());
						((SayUIHomeInterface)vc.viewController).updateNotificationBadge(LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());
						((SayUIHomeInterface)vc.viewController).updateGeoButton();
					}
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * The first two name checks are independent ifs; from the progress-update check on, the
	 * branches form one else-if chain. A name that matches none of them does nothing, and args is
	 * read only by the branches that need it.
	 */
	@Override
	public void handleHook(String name, Map<String, Object> args)
	{
		// These four survey-list events refresh the list, badge and geo button on every home
		// screen in the stack; unlike the reload target, they leave the connection message alone.
		if(name.equals("compassSurveyListArrived") || name.equals("compassSurveysUpdated") || name.equals("compassAnswerUploadReceipt") || name.equals("compassSurveyListRevalidated"))
		{
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).reloadSurveyList();
						((SayUIHomeInterface)vc.viewController).updateNotificationBadge(LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());
						((SayUIHomeInterface)vc.viewController).updateGeoButton();
					}
				}
			}
		}
		
		// Stacked home screens get their menu list updated, and each one decides inside
		// popupTermsIfNeeded whether to show the terms.
		if(name.equals("compassRespondentSamplesArrived"))
		{
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).menuListUpdated();
						((SayUIHomeInterface)vc.viewController).popupTermsIfNeeded();
					}
				}
			}
		}
		
		if(name.equals("compassSurveyProgressUpdate"))
		{
			// args must map survey_id to a String and survey_download_progress to a Double. A
			// missing progress value makes the unboxing throw a NullPointerException, and a value
			// of another type causes a ClassCastException. A value such as 0.5 is passed unchanged
			// to each home screen together with the id.
			String surveyId = (String)args.get("survey_id");
			double surveyProgress = (Double)args.get("survey_download_progress");
			
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).updateItemWithSurveyId(surveyId, surveyProgress);
					}
				}
			}
		}
		else if(name.equals("networkFailure"))
		{
			// A network failure hides the connection message on every stacked home screen without
			// consulting isConnected.
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).toggleMessageView(false);
					}
				}
			}
		}
		else if(name.equals("connectStart") || name.equals("connectSuccess"))
		{
			// connectStart is handled the same way as connectSuccess, so the message view is
			// switched on as soon as a connection attempt begins.
			for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
			{
				if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
				{
					SayUIRe4ctorViewController vc = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
					if(vc.viewController instanceof SayUIHomeInterface)
					{
						((SayUIHomeInterface)vc.viewController).toggleMessageView(true);
					}
				}
			}
		}
		else if(name.equals("onViewAppeared"))
		{
			// Only the current view controller is refreshed here; home screens further down the
			// stack are left as they are.
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController reactorViewController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
				if(reactorViewController.viewController instanceof SayUIHomeInterface)
				{					
					((SayUIHomeInterface)reactorViewController.viewController).reloadSurveyList();
					((SayUIHomeInterface)reactorViewController.viewController).toggleMessageView(reactorController.isConnected());
					((SayUIHomeInterface)reactorViewController.viewController).updateNotificationBadge(LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());
					((SayUIHomeInterface)reactorViewController.viewController).updateGeoButton();
					
					// A pending notification target is cleared before it is invoked. If invoking
					// it leads to another onViewAppeared, that pass finds null and does not run
					// the target a second time.
					String target = reactorController.getNotificationTarget();
					if(target != null)
					{
						reactorController.setNotificationTarget(null);
						reactorViewController.invokeTarget(target);
					}						
				}
			}
		}
		else if(name.equals("belritraDidScanBarcode"))
		{
			// Scans under this hook name go only to the multitype barcode screen; the barcode
			// arguments are read only once that type check passes.
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();								
				if(uiController.viewController instanceof SayUIMultitypeBarcodeInputViewController)
				{
					String barcodeData = (String)args.get("scanned_barcode_text");
					String barcodeDataType = (String)args.get("scanned_barcode_format");
					
					((SayUIMultitypeBarcodeInputViewController)uiController.viewController).belritraDidScanBarcode(barcodeData, barcodeDataType);
				}
			}
		}
		else if(name.equals("barcodeScannerResult"))
		{
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
				
				// Text and format are read before the type check and then handed to whichever of
				// the two barcode screens is current; any other screen ignores the result.
				String barcodeData = (String)args.get("scanned_barcode_text");
				String barcodeDataType = (String)args.get("scanned_barcode_format");
				
				if(uiController.viewController instanceof SayUIBarcodeInputViewController)
				{
					((SayUIBarcodeInputViewController)uiController.viewController).barcodeScannerDidScan(barcodeData, barcodeDataType);
				}
				else if(uiController.viewController instanceof SayUIMultitypeBarcodeInputViewController)
				{
					((SayUIMultitypeBarcodeInputViewController)uiController.viewController).barcodeScannerDidScan(barcodeData, barcodeDataType);
				}
			}
		}
		else if(name.equals("activityOnPause"))
		{
			// The pause is forwarded only to the current view controller, not to the rest of the
			// stack.
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
				uiController.onActivityPause();
			}
		}
		else if(name.equals("activityOnResume"))
		{
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
				// The resume is forwarded first, and then a current home screen also gets a fresh
				// count of new notifications.
				uiController.onActivityResume();
				if(uiController.viewController instanceof SayUIHomeInterface)
				{
					((SayUIHomeInterface)uiController.viewController).updateNotificationBadge(LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());
				}
			}
		}
		else if(name.equals("notificationCenterUpdate"))
		{
			// The stack loop below sits inside this check, so notification center lists are
			// updated only when the current view is a SayUIRe4ctorViewController, although the
			// center screen itself can be anywhere in the stack.
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
				if(uiController.viewController instanceof SayUIHomeInterface)
				{
					((SayUIHomeInterface)uiController.viewController).updateNotificationBadge(LumiCompassLibNotificationList.getInstance().getNumberOfNewNotifications());
					((SayUIHomeInterface)uiController.viewController).reloadSurveyList();
					((SayUIHomeInterface)uiController.viewController).updateGeoButton();
				}
				
				for(int i = 0; i < reactorController.uiController.getStackSize(); i++)
				{
					if(reactorController.uiController.getViewController(i) instanceof SayUIRe4ctorViewController)
					{
						SayUIRe4ctorViewController record = (SayUIRe4ctorViewController)reactorController.uiController.getViewController(i);
						if(record.viewController instanceof SayUINotificationCenterViewController)
						{
							((SayUINotificationCenterViewController)record.viewController).updateNotificationCenterList();
						}
					}
				}
			}
		}
		else if(name.equals("onRequestPermissionsResult"))
		{
			if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
			{
				SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
				
				// requestCode is unboxed from an Integer, so the key must be present; the
				// permission and result arrays are passed through as given.
				int requestCode = (Integer)args.get("requestCode");
				String[] permissions = (String[])args.get("permissions");
				int[] grantResults = (int[])args.get("grantResults");
				
				uiController.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
		else if(name.equals("compassOpenFolder"))
		{
			// Opening and closing a folder go through the same handler, and the folder to show
			// comes from the folder_id argument.
			handleFolderUIUpdate(args);
		}
		else if(name.equals("compassCloseFolder"))
		{
			handleFolderUIUpdate(args);
		}
	}
	
	/**
	 * Order matters: the folder id is set before the reload so the list is built for that folder,
	 * and the scroll to the top and the folder navigation come after the rebuilt list.
	 */
	private void handleFolderUIUpdate(Map<String, Object> args)
	{
		// Unboxed before the view check, so a missing folder_id throws even when no home screen is
		// current.
		int folderId = (Integer)args.get("folder_id");
		if(reactorController.uiController.getCurrentViewController() instanceof SayUIRe4ctorViewController)
		{
			SayUIRe4ctorViewController uiController = (SayUIRe4ctorViewController)reactorController.uiController.getCurrentViewController();
			if(uiController.viewController instanceof SayUIHomeInterface)
			{
				((SayUIHomeInterface)uiController.viewController).setCurrentFolderID(folderId);
				((SayUIHomeInterface)uiController.viewController).reloadSurveyList();
				((SayUIHomeInterface)uiController.viewController).scrollSurveyListToTop();
				((SayUIHomeInterface)uiController.viewController).setFolderNavigation(folderId);
			}
		}
	}
}
