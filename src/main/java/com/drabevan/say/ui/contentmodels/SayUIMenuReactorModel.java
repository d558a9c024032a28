/*
 * Builds side-menu entries as JSON objects with itemId, itemTitle, itemIcon and itemTarget.
 * Entries from the landing-page survey list come first, then the menu's own targeted items. Before
 * a menu item with "rewards" in its id is listed, the respondent's rewards URL is written onto its
 * target object, and the item is skipped when that URL is empty. The class also reports whether
 * the published terms date is newer than the respondent's answer date, and forwards the
 * notification and terms actions as section targets. Both plugins are looked up once in the
 * constructor.
 */
package com.drabevan.say.ui.contentmodels;

import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUIMenuInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.survey.RespondentSamples;
import com.dorvovik.survey.SurveyListController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUIMenuReactorModel extends SayUIReactorModel implements SayUIMenuInterface, SayUIReactorInterface {

	private static final String TAG = "SUIMenuModel";
	
	private final RespondentSamples respondentSamples;
	private final SurveyListController surveyListController;
	
	public Menu menu;
	
	public SayUIMenuReactorModel(ReactorSection reactorSection, Menu menu){
		this.reactorSection = reactorSection;
		this.menu = menu;
		
		// respondentSamples may be null and is checked where it is used. The library plugin result
		// is dereferenced directly, so it must be registered before this constructor runs.
		this.respondentSamples = (RespondentSamples)this.reactorSection.getReactorController().getRegisteredPlugin(RespondentSamples.class);
		this.surveyListController = ((LumiCompassLibPlugin) reactorSection.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyListController(); 
	}
	
	@Override
	public List<JSONObject> getMenuItemList(){
		List<JSONObject> menuItems = new ArrayList<JSONObject>();

		// Add the side menu items from the landing page json
		menuItems.addAll (createLandingPageSideMenuItems());
		
		//Add all form the menu.
		for (TargetedMenuItem menuItem : menu.menuItems) {
			// The property is written onto the target object even if the item is skipped
			// afterwards for lacking a MenuItem.
			if(menuItem.itemId.contains("rewards")){
				String url = getRewardsURL(); 
				if(url.equalsIgnoreCase("")){
					continue;
				} else{
					ContentObject obj =  reactorSection.getObject(menuItem.itemTarget);
					if(obj != null){
						url = url.trim();
						// Strips one pair of surrounding single quotes after trimming, so " 'abc'
						// " becomes "abc".
						if(url.startsWith("'")&& url.endsWith("'")){
							url = url.substring(1, url.length()-1);
						}
						obj.setProperty("content-web-url", url);
					}
				}
			}
			JSONObject newItem = new JSONObject();
			// Menu entries whose id resolves to no object are left out of the list.
			MenuItem mi = (MenuItem) reactorSection.getObject(menuItem.itemId);
			if (mi == null) {
				continue;
			}
			
			try {
				newItem.put("itemId", menuItem.itemId);
				newItem.put("itemTitle", reactorSection.getCompiledText(mi.itemLabel));
				newItem.put("itemIcon", mi.itemImage);
				newItem.put("itemTarget", menuItem.itemTarget );
			} catch (JSONException e) {
				Log.d(TAG, "Could not create menu list item.", e);
			}


			menuItems.add(newItem);
		}
		
		return menuItems;
	}
	
	/*Adds the side menu items present in the landing page json to the side menu as well */
	private List<JSONObject> createLandingPageSideMenuItems() {
		List<JSONObject> sideMenuItems = new ArrayList<JSONObject>();
		try {
			JSONObject sideMenuItem;
			JSONObject landingPageItem;
			JSONArray landingPageItems = getLandingPageJsonItems();
			// Webitems and tileitems need "web_item_show_on_side_menu" set to "1", and folders
			// need "foldershowonsidemenu" set to "1". Each type takes its target from a different
			// source, and a folder with id "7" gets the target "__openfolder(7)".
			for (int i = 0; i < landingPageItems.length(); i++) {
				sideMenuItem = new JSONObject();
				landingPageItem = (JSONObject) landingPageItems.get(i);
				String itemType = landingPageItem.optString("type");
				if (itemType.equals("webitem")
						&& landingPageItem.optString(
								"web_item_show_on_side_menu").equals("1")) {
					sideMenuItem.put("itemId", landingPageItem.getString("id"));
					sideMenuItem.put("itemTitle", reactorSection.getCompiledText(landingPageItem
							.getString("name")));
					sideMenuItem
							.put("itemIcon", landingPageItem.getString("icon"));
					sideMenuItem.put("itemTarget", reactorSection.getCompiledText(landingPageItem
							.optString("web_item_url")).toString());
					sideMenuItem.put("itemType", landingPageItem.getString("type"));
					sideMenuItems.add(sideMenuItem);
				} else if (itemType.equals("folder")
						&& landingPageItem.optString("foldershowonsidemenu")
								.equals("1")) {
					String folderId = landingPageItem.getString("folderid");
					sideMenuItem.put("itemId", folderId);
					sideMenuItem.put("itemTitle", reactorSection.getCompiledText(landingPageItem
							.getString("foldername")));
					sideMenuItem.put("itemIcon",
							landingPageItem.optString("icon", ""));
					sideMenuItem.put("itemTarget", "__openfolder("+folderId+")");
					sideMenuItem.put("itemType", landingPageItem.getString("type"));
					sideMenuItems.add(sideMenuItem);
				} else if (itemType.equals("tileitem")
						&& landingPageItem.optString("web_item_show_on_side_menu").equals("1")) {
					sideMenuItem.put("itemId", landingPageItem.getString("id"));
					sideMenuItem.put("itemTitle", reactorSection.getCompiledText(landingPageItem.getString("name")));
					sideMenuItem.put("itemIcon", landingPageItem.getString("icon"));
					sideMenuItem.put("itemTarget", reactorSection.getCompiledText(landingPageItem.optString("item_target")).toString());
					sideMenuItem.put("itemType", landingPageItem.getString("type"));
					sideMenuItems.add(sideMenuItem);
				}
			}
		} catch (Exception exception) {
			Log.w(TAG, "Could not add item to the side menu.", exception);
		}
		return sideMenuItems;
	}
	
	/**
	 * To get the items from the landing page survey json source, which will have the menu item details 
	 */
	private JSONArray getLandingPageJsonItems() throws JSONException {
		JSONArray jsonItems = new JSONArray();
		// Surveys are placed before folders, and a missing array contributes nothing.
		JSONArray surveys = surveyListController.getSurveyList().optJSONArray("surveys");
		JSONArray folders = surveyListController.getSurveyList().optJSONArray("folders");
		if (surveys != null) {
			for (int i = 0; i < surveys.length(); i++) {
				jsonItems.put(surveys.getJSONObject(i));
			}
		}
		if (folders != null) {
			for (int i = 0; i < folders.length(); i++) {
				jsonItems.put(folders.getJSONObject(i));
			}
		}
		return jsonItems;
	}
	
	private String getRewardsURL(){
		if(respondentSamples != null){
			return respondentSamples.getRespondentData("rewards_url");
		}
		return "";
	}
	
	@Override
	public void openNotificationCenter(){
		reactorSection.invokeTarget("notification_center");
	}
	
	@Override
	public boolean hasTermsAndConditionsChanged() {
		// A missing publish date means unchanged, and a missing answer date means changed.
		// Otherwise both are compared as longs, so "200" against "150" is true, and unparsable
		// values fall through to false.
		String termsAndConditionDate = surveyListController.getSurveyList().optString(
				"terms_and_conditions_date", "");
		if (termsAndConditionDate.isEmpty())
			return false;
		String termsAndConditionAnswerDate = (respondentSamples != null) ? respondentSamples
				.getRespondentData("terms_and_conditions_ans_date") : "";
		if (termsAndConditionAnswerDate.isEmpty())
			return true;
		try {
			long termsAndConditionLongDate = Long.parseLong(termsAndConditionDate);
			long termsAndConditionLongAnswerDate = Long.parseLong(termsAndConditionAnswerDate);
			if (termsAndConditionLongDate > termsAndConditionLongAnswerDate)
				return true;
		} catch (NumberFormatException exception) {
			// Do nothing
		}
		return false;
	}
	
	@Override
	public void openTermsAndConditions() {
		reactorSection.invokeTarget("terms_and_conditions");
	}

	@Override
	public ReactorSection getReactorSection() {
		return reactorSection;
	}
	
	@Override
	public String getModelObjectId() {
		// Unlike the other models, this one reports no object id.
		return null;
	}

}
