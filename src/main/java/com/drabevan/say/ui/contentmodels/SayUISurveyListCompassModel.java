/*
 * Builds and caches the survey entries shown in a survey menu, then turns them into the row list
 * an adapter displays. createSurveyList reads the controller's raw "surveys" array and lets hook
 * listeners swap in a list with a geo placeholder. It then stamps each survey with a skip flag, an
 * icon drawable, its state and its progress, and the result stays in cachedSurveyList until
 * generateSurveyList rebuilds it. getSurveyListForAdapter drops skipped entries and groups the
 * rest under header rows in a fixed order, while updateItemInSurveyList refreshes one cached entry
 * in place. invokeSurvey opens a survey, or asks whether to continue or restart a paused one, and
 * row-position lookups fall back to a hook when the id is not in this list.
 */
package com.drabevan.say.ui.contentmodels;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyListInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Menu;
import com.dorvovik.survey.SurveyListController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUISurveyListCompassModel extends SayUIReactorModel implements SayUISurveyListInterface, SayUIReactorInterface {

	public SurveyListController surveyListController;
	public Menu surveyMenu;
	/**
	 * Set to true by createSurveyList when any entry carries type_geo "GEO"; reset to false at the
	 * start of every build.
	 */
	public boolean hasGeoSurveys = false;
	/**
	 * True only when the latest getSurveyListForAdapter call found no visible survey and returned
	 * the single placeholder row instead.
	 */
	public boolean hasAddedPlaceholder = false;
	/**
	 * Built lazily by getSurveyList, getSurveyListForAdapter or updateItemInSurveyList, and
	 * replaced wholesale by generateSurveyList. Adapter lists hold these same JSONObject
	 * instances, so in-place edits reach existing rows while this array is not replaced.
	 */
	private JSONArray cachedSurveyList;
	/**
	 * Set to true at the start of createSurveyList and back to false once its loop has finished.
	 */
	private boolean creatingSurveyList = false;

	public SayUISurveyListCompassModel(ReactorSection aSection, Menu aSurveyMenu) {
		re4ctorSection = aSection;
		// Requires LumiCompassLibPlugin to be registered on the section's controller; a null
		// lookup throws here before any field but re4ctorSection is set.
		surveyListController = ((LumiCompassLibPlugin) aSection.getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class)).getSurveyListController();
		surveyMenu = aSurveyMenu;
		contentObject = surveyMenu;
	}


	/**
	 * Counts the controller's raw list, not the cache, so skip flags and the geo placeholder do
	 * not affect the result. Any entry whose "type" is "mini-poll" is left out; for example,
	 * [survey, mini-poll, survey] gives 2. Any exception, such as a non-object entry, is logged
	 * and the count reached so far is returned.
	 */
	public int getSurveyCount() {

		int aTrueCount = 0;

		try {

			JSONObject aSurveyListObj = surveyListController.getSurveyList();

			JSONArray aSurveyArr = aSurveyListObj.optJSONArray("surveys");

			// A missing or non-array "surveys" key yields 0.
			if (aSurveyArr == null) {
				return aTrueCount;
			}

			int aCount = 0;
			while (aCount < aSurveyArr.length()) {
				JSONObject aSurveyObj = (JSONObject) aSurveyArr.get(aCount);

				//mini poll items are not counted
				if (aSurveyObj.has("type") && aSurveyObj.getString("type").equals("mini-poll")) {
					//pass
				} else {
					aTrueCount++;
				}

				aCount++;
			}


			return aTrueCount;

		} catch (Exception aEx) {
			aEx.printStackTrace();
		}

		return aTrueCount;
	}

	public boolean hasGeoSurveys() {
		return hasGeoSurveys;
	}

	public boolean isCreatingSurveyList() {
		return creatingSurveyList;
	}

	public boolean hasAddedPlaceholder() {
		return hasAddedPlaceholder;
	}

	/**
	 * Hands the list to hook listeners, which return their result under "survey_list"; with no
	 * result this returns null and callers keep their own list. In the returned array, only the
	 * first entry with id "geo_menu_item_object_id" is restyled as the geo row: globe image, no
	 * right icon, type_geo "GEO", and half alpha when inactive.
	 */
	private JSONArray addUpdateGeoFencePlaceHolder(boolean aIsNewList, JSONArray aSurveyList) {
		// This method add a JsonObject to surveyList, to serve as placeholder for all GeoSurveys. This is a "dirty hack"
		// and ideally the listViewAdapter should use sections and get the info from that.

		HashMap<String, Object> aParamMap = new HashMap<String, Object>();
		aParamMap.put("compass_survey_list_controller", surveyListController);
		aParamMap.put("section", re4ctorSection);
		aParamMap.put("surveys", aSurveyList);

		// A fresh build fires the create hook and an in-place refresh fires the refresh hook,
		// chosen by aIsNewList.
		String aHookName = "sayUICreateSurveList";

		if (!aIsNewList) {
			aHookName = "sayUIRefreshSurveList";
		}

		re4ctorSection.getReactorController().getHookManager().throwHook(aHookName, aParamMap);
		// A value of any other type under "survey_list" would throw ClassCastException here.
		JSONArray aUpdatedSurveyList = (JSONArray) aParamMap.get("survey_list");

		if (aUpdatedSurveyList != null) {

			for (int i = 0; i < aUpdatedSurveyList.length(); i++) {
				try {
					JSONObject jsonObject = (JSONObject) aUpdatedSurveyList.get(i);
					String aId = jsonObject.optString("id");

					if ("geo_menu_item_object_id".equals(aId)) {
						try {
							jsonObject.put("image", R.drawable.globe);
							jsonObject.put("right_icon", -1);


							// optInt returns 0 for a missing "active" key as well, so a
							// placeholder without that key is also dimmed.
							if (jsonObject.optInt("active") == 0) {
								jsonObject.put("image_alpha", 50);
							}
							jsonObject.put("type_geo", "GEO");


							break;
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return aUpdatedSurveyList;
		}
		return null;
	}

	private JSONArray addGeoFencePlaceHolderToSurveyList(JSONArray aOldSurveyList) {
		return addUpdateGeoFencePlaceHolder(true, aOldSurveyList);

	}

	private JSONArray updateGeoFencePlaceHolderInSurveyList(JSONArray aOldSurveyList) {
		return addUpdateGeoFencePlaceHolder(false, aOldSurveyList);
	}

	/**
	 * Builds the cache on first use only; later calls return it unchanged until generateSurveyList
	 * or updateItemInSurveyList replaces it.
	 */
	public JSONArray getSurveyList() {
		if (cachedSurveyList == null) {
			cachedSurveyList = createSurveyList();
		}

		return cachedSurveyList;


	}


	/**
	 * Builds a fresh row list on every call. Entries flagged should_skip_item are dropped; if
	 * nothing remains, one {"type":"placeholder"} row is returned, otherwise the survivors are
	 * grouped by addSectionHeaders.
	 */
	public List<JSONObject> getSurveyListForAdapter(boolean aAddSections) {

		if (cachedSurveyList == null) {
			cachedSurveyList = createSurveyList();
		}

		// Reset on each call so the flag describes only the list returned now.
		hasAddedPlaceholder = false;
		List<JSONObject> aSurveys = new ArrayList<JSONObject>();

		for (int i = 0; i < cachedSurveyList.length(); i++) {

			JSONObject aSurvey = (JSONObject) cachedSurveyList.opt(i);

			if (aSurvey.optBoolean("should_skip_item")) {
				continue;
			}
			aSurveys.add(aSurvey);
		}

		if (aSurveys.size() == 0) {
			JSONObject aEmptyMessageObj = new JSONObject();
			try {
				aEmptyMessageObj.put("type", "placeholder");

				aSurveys.add(aEmptyMessageObj);
				hasAddedPlaceholder = true;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			aSurveys = addSectionHeaders(aSurveys);
		}

		return aSurveys;
	}

	/**
	 * Each group is picked from what earlier groups left, so a survey shows up once, in the first
	 * group it matches. The order is geo placeholder (no header), high priority, paused, reminder,
	 * new, then everything else. For example, a paused survey with survey_prio "1" lands only
	 * under HIGH PRIORITY. Mutates aSurveys, which is the fresh list built by
	 * getSurveyListForAdapter.
	 */
	private List<JSONObject> addSectionHeaders(List<JSONObject> aSurveys) {

		List<JSONObject> aFinalList = new ArrayList<JSONObject>();
		List<JSONObject> aFilteredList = null;

		//get geoSurveys
		JSONObject aGeoPlaceHolder = getGeoPlaceHolder(aSurveys);
		if (aGeoPlaceHolder != null) {
			aFinalList.add(aGeoPlaceHolder);
			// Removing the placeholder keeps it from appearing again under MY PROJECTS.
			aSurveys.remove(aGeoPlaceHolder);
		}


		//get highprio surveys
		aFilteredList = getHighPrioSurveys(aSurveys);
		if (aFilteredList.size() > 0) {
			try {
				JSONObject aSectionHeaderObj = new JSONObject();
				aSectionHeaderObj.put("type", "sectionheader");
				aSectionHeaderObj.put("text", getStyleString("sayui-section-high-prio-txt", "HIGH PRIORITY"));

				aFinalList.add(aSectionHeaderObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			aFinalList.addAll(aFilteredList);
			aSurveys.removeAll(aFilteredList);
		}

		//get paused surveys
		aFilteredList = getPausedSurveys(aSurveys);
		if (aFilteredList.size() > 0) {
			try {
				JSONObject aSectionHeaderObj = new JSONObject();
				aSectionHeaderObj.put("type", "sectionheader");
				aSectionHeaderObj.put("text", getStyleString("sayui-section-in-progress-txt", "IN PROGRESS"));

				aFinalList.add(aSectionHeaderObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			aFinalList.addAll(aFilteredList);
			aSurveys.removeAll(aFilteredList);
		}


		//get reminder surveys
		aFilteredList = getReminderSurveys(aSurveys);
		if (aFilteredList.size() > 0) {
			try {
				JSONObject aSectionHeaderObj = new JSONObject();
				aSectionHeaderObj.put("type", "sectionheader");
				aSectionHeaderObj.put("text", getStyleString("sayui-section-reminder-survey-txt", "REMINDER TO COMPLETE ACTIVITY"));

				aFinalList.add(aSectionHeaderObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			aFinalList.addAll(aFilteredList);
			aSurveys.removeAll(aFilteredList);
		}

		//get new surveys
		aFilteredList = getNewSurveys(aSurveys);
		if (aFilteredList.size() > 0) {
			try {
				JSONObject aSectionHeaderObj = new JSONObject();
				aSectionHeaderObj.put("type", "sectionheader");
				aSectionHeaderObj.put("text", getStyleString("sayui-section-new-activity-txt", "YOU HAVE A NEW ACTIVITY"));

				aFinalList.add(aSectionHeaderObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			aFinalList.addAll(aFilteredList);
			aSurveys.removeAll(aFilteredList);
		}


		// Whatever no earlier group claimed falls under MY PROJECTS.
		if (aSurveys.size() > 0) {
			try {
				JSONObject aSectionHeaderObj = new JSONObject();
				aSectionHeaderObj.put("type", "sectionheader");
				aSectionHeaderObj.put("text", getStyleString("sayui-section-my-projects-txt", "MY PROJECTS"));

				aFinalList.add(aSectionHeaderObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			aFinalList.addAll(aSurveys);
		}


		return aFinalList;
	}

	/**
	 * Only the first entry whose type_geo equals "GEO", ignoring case, is returned; any further
	 * ones stay in the list.
	 */
	private JSONObject getGeoPlaceHolder(List<JSONObject> aSurveys) {

		for (int i = 0; i < aSurveys.size(); i++) {
			JSONObject aSurveyObj = aSurveys.get(i);

			String aType = aSurveyObj.optString("type_geo", "");
			if (aType.equalsIgnoreCase("GEO")) {
				return aSurveyObj;
			}

		}

		return null;
	}

	private List<JSONObject> getHighPrioSurveys(List<JSONObject> aSurveys) {

		List<JSONObject> aSurveysWithSpecificPrio = new ArrayList<JSONObject>();

		for (int i = 0; i < aSurveys.size(); i++) {

			JSONObject aSurveyObj = aSurveys.get(i);

			// optString turns a numeric 1 into "1", so both string and number priorities match.
			String aPrio = aSurveyObj.optString("survey_prio", null);

			if ("1".equalsIgnoreCase(aPrio)) {
				aSurveysWithSpecificPrio.add(aSurveyObj);
			}
		}

		return aSurveysWithSpecificPrio;
	}

	private List<JSONObject> getPausedSurveys(List<JSONObject> aSurveys) {

		List<JSONObject> aSurveysWithSpecificPrio = new ArrayList<JSONObject>();

		for (int i = 0; i < aSurveys.size(); i++) {

			JSONObject aSurveyObj = aSurveys.get(i);
			// survey_state is the value createSurveyList or updateItemInSurveyList copied from the
			// controller.
			String aState = aSurveyObj.optString("survey_state", "");
			if (aState.equalsIgnoreCase("paused")) {
				aSurveysWithSpecificPrio.add(aSurveyObj);
			}
		}

		return aSurveysWithSpecificPrio;
	}

	/**
	 * Maps survey_id to the notification timestamp, skipping notifications with no id or a zero or
	 * missing timestamp; for duplicate ids the last one wins. A survey counts as a reminder when
	 * it has a notification and either has no latest entry date or the timestamp is later than
	 * that date in milliseconds. For example, notification 5000 with entry 4000 is included, and
	 * with entry 6000 it is excluded.
	 */
	private List<JSONObject> getReminderSurveys(List<JSONObject> aSurveys) {

		List<JSONObject> aSurveysWithSpecificPrio = new ArrayList<JSONObject>();
		JSONArray aNotificationList = LumiCompassLibNotificationList.getInstance().getNotificationList();

		HashMap<String, Long> aNotificationMap = new HashMap<String, Long>();

		for (int i = 0; i < aNotificationList.length(); i++) {

			JSONObject aNotificationObj = aNotificationList.optJSONObject(i);

			if (aNotificationObj != null) {
				String aSurveyId = aNotificationObj.optString("survey_id", null);
				long aTimeStamp = aNotificationObj.optLong("timestamp");

				if (aSurveyId != null && aTimeStamp != 0) {
					aNotificationMap.put(aSurveyId, aTimeStamp);
				}
			}
		}


		for (int i = 0; i < aSurveys.size(); i++) {

			JSONObject aSurveyObj = aSurveys.get(i);
			String aSurveyId = aSurveyObj.optString("id");

			Long aValue = aNotificationMap.get(aSurveyId);

			if (aValue != null) {
				// we have saved an reminder notification for this survey.

				Calendar aCalendar = surveyListController.getCompassPlugin().getSurveyHandler().getRespondentState().getLatestEntryDate(aSurveyId);

				if (aCalendar != null) {
					long aEpochSeconds = aCalendar.getTimeInMillis();

					// The stored timestamp is compared with getTimeInMillis, so notifications must
					// carry millisecond values.
					if (aValue > aCalendar.getTimeInMillis()) {
						aSurveysWithSpecificPrio.add(aSurveyObj);
					}


				} else {
					aSurveysWithSpecificPrio.add(aSurveyObj);
				}

			}
		}

		return aSurveysWithSpecificPrio;
	}

	/**
	 * Runs after the reminder group, so a survey with a pending reminder has already been taken. A
	 * survey is new when it has no latest entry date and override_newly_added is not true.
	 */
	private List<JSONObject> getNewSurveys(List<JSONObject> aSurveys) {

		List<JSONObject> aSurveysWithSpecificPrio = new ArrayList<JSONObject>();

		for (int i = 0; i < aSurveys.size(); i++) {
			JSONObject aSurveyObj = aSurveys.get(i);
			String aSurveyId = aSurveyObj.optString("id");

			if (aSurveyObj.optBoolean("override_newly_added", false)) {
				continue;
			}

			Calendar aCalendar = surveyListController.getCompassPlugin().getSurveyHandler().getRespondentState().getLatestEntryDate(aSurveyId);

			if (aCalendar == null) {
				aSurveysWithSpecificPrio.add(aSurveyObj);
			}

		}

		return aSurveysWithSpecificPrio;
	}

	public void generateSurveyList() {
		cachedSurveyList = createSurveyList();
	}

	/**
	 * Without a cache this does a full build and returns, which already includes the requested
	 * survey. Otherwise it reruns the refresh hook, adopts any list the hook returns, and updates
	 * the first entry whose id matches. aSurveyId must not be null, since it is dereferenced in
	 * the search loop.
	 */
	public void updateItemInSurveyList(String aSurveyId) {

		if (cachedSurveyList == null) {
			generateSurveyList();
			return;
		}

		JSONArray aUpdatedSurveyList = updateGeoFencePlaceHolderInSurveyList(cachedSurveyList);
		if (aUpdatedSurveyList != null) {
			cachedSurveyList = aUpdatedSurveyList;
		}

		JSONObject aSurveyObjToUpdate = null;
		//1. lets find the survey object

		for (int i = 0; i < cachedSurveyList.length(); i++) {
			JSONObject aSurveyObj = (JSONObject) cachedSurveyList.opt(i);

			if (aSurveyId.equals(aSurveyObj.optString("id"))) {
				aSurveyObjToUpdate = aSurveyObj;
				break;
			}
		}


		//2. lets update it

		if (aSurveyObjToUpdate != null) {
			try {

				// The geo placeholder has no survey state, so it keeps whatever the hook set.
				if (aSurveyObjToUpdate.has("type_geo") && "GEO".equals(aSurveyObjToUpdate.optString("type_geo"))) {
					return;
				}


				if (aSurveyObjToUpdate.optString("icon") != null &&
						(aSurveyObjToUpdate.optString("icon").startsWith("__ls") ||
								aSurveyObjToUpdate.optString("icon").startsWith("__globalres"))) {

					Drawable aImageDrawable = re4ctorSection.getDrawable(aSurveyObjToUpdate.getString("icon"));

					if (aImageDrawable != null) {
						if (aImageDrawable instanceof BitmapDrawable)
							aSurveyObjToUpdate.put("image", aImageDrawable);
					}
				}

				String aObjId = aSurveyObjToUpdate.optString("obj_id", "");

				if (aSurveyId != null) {
					String aState = surveyListController.getSurveyState(aSurveyId, aObjId);
					if (aState != null) {
						aSurveyObjToUpdate.put("survey_state", aState);

						if (aState.equals("downloading")) {
							// Progress arrives as a fraction and is stored as a percent: 0.42
							// becomes 42.0, while 1.0 or more is stored as 0.
							double aProgress = surveyListController.getDownloadProgressForSurvey(aSurveyObjToUpdate);
							if (aProgress < 1.0) {
								aSurveyObjToUpdate.put("download_progress", aProgress * 100);
							} else {
								aSurveyObjToUpdate.put("download_progress", 0);
							}
						}else if(aState.equals("uploading")) {
							double aProgress = surveyListController.getCompassPlugin()
									.getSurveyHandler()
									.getSurveyUploadHandler()
									.uploadProgress(aSurveyId);
							if (aProgress < 1.0) {
								aSurveyObjToUpdate.put("upload_progress", aProgress * 100);
							} else {
								aSurveyObjToUpdate.put("download_progress", 0);
							}
						}
					}

				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Geo entries are copied through unchanged; every other entry gets its skip flag, icon, state
	 * and progress set before being appended. A JSONException on one entry is logged and that
	 * entry is left out, while the loop carries on with the rest.
	 */
	private JSONArray createSurveyList() {

		JSONObject aSurveyListObj = surveyListController.getSurveyList();
		JSONArray aUpdatedSurveyArray = new JSONArray();
		JSONArray aSurveyArray = aSurveyListObj.optJSONArray("surveys");

		creatingSurveyList = true;
		hasGeoSurveys = false;

		JSONArray aTempSurveyArray = addGeoFencePlaceHolderToSurveyList(aSurveyArray);
		if (aTempSurveyArray != null) {
			aSurveyArray = aTempSurveyArray;
		}


		// Reached when the controller has no "surveys" array and no hook supplied a list, giving
		// an empty result.
		if (aSurveyArray == null) {
			return aUpdatedSurveyArray;
		}

		for (int i = 0; i < aSurveyArray.length(); i++) {
			try {
				JSONObject aSurveyObj = (JSONObject) aSurveyArray.get(i);

				if (aSurveyObj.has("type_geo") && "GEO".equals(aSurveyObj.optString("type_geo"))) {
					aUpdatedSurveyArray.put(aSurveyObj);
					hasGeoSurveys = true;
				} else if (aSurveyObj != null) {

					if (surveyListController.skipMenuItemForSurvey(aSurveyObj, surveyMenu, re4ctorSection)) {
						aSurveyObj.put("should_skip_item", true);
					} else {
						// Removing the flag keeps it in step with the latest skipMenuItemForSurvey
						// answer.
						aSurveyObj.remove("should_skip_item");
					}




					// Only icon names with these prefixes are resolved through the section, and
					// the result is stored only when it is a BitmapDrawable.
					if (aSurveyObj.optString("icon") != null &&
							(aSurveyObj.optString("icon").startsWith("__ls") ||
									aSurveyObj.optString("icon").startsWith("__globalres"))) {

						Drawable aImageDrawable = re4ctorSection.getDrawable(aSurveyObj.getString("icon"));

						if (aImageDrawable != null) {
							if (aImageDrawable instanceof BitmapDrawable)
								aSurveyObj.put("image", aImageDrawable);
						}
					}


					String aId = aSurveyObj.optString("id");
					String aLsrId = aSurveyObj.optString("lsrid");
					String aObjId = aSurveyObj.optString("obj_id", "");

					// Entries with an id get their state from the controller; entries with only an
					// lsrid are marked "normal"; entries with neither get no state.
					if (!aId.equals("")) {
						String aState = surveyListController.getSurveyState(aId, aObjId);
						if (aState != null) {
							aSurveyObj.put("survey_state", aState);

							if (aState.equals("downloading")) {
								double aProgress = surveyListController.getDownloadProgressForSurvey(aSurveyObj);
								// Stored as fraction × 100 with no cap, so a finished download
								// reads 100 here.
								aSurveyObj.put("download_progress", aProgress * 100);
							} else if (aState.equals("uploading")) {
								float aProgress = surveyListController.getCompassPlugin()
										.getSurveyHandler()
										.getSurveyUploadHandler()
										.uploadProgress(aId)*100;
								aSurveyObj.put("upload_progress", aProgress);
							}
						}
					} else if (!aLsrId.equals("")) {
						aSurveyObj.put("survey_state", "normal");
					}

					aUpdatedSurveyArray.put(aSurveyObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		creatingSurveyList = false;

		return aUpdatedSurveyArray;
	}

	/**
	 * A survey whose survey_loaded is not 1 goes to the menu's "survey-not-loaded-target" instead.
	 * Otherwise the id is read as a long, so id 17 gives "__lc_open_survey(17)", and a missing id
	 * gives 0. Paused surveys first show a Continue/Restart dialog, and all other states open
	 * directly.
	 */
	public void invokeSurvey(final JSONObject aSurveyObj) {

		if (!isSurveyLoaded(aSurveyObj)) {
			String aTarget = surveyMenu.getPropertyString("survey-not-loaded-target", "survey_not_loaded");
			re4ctorSection.invokeTarget(aTarget);
			return;
		}


		final long aSurveyId = aSurveyObj.optLong("id");
		final String aOpenTarget = "__lc_open_survey(" + aSurveyId + ")";

		if (aSurveyObj.optString("survey_state", "").equalsIgnoreCase("paused")) {

			// AlertDialog needs an Activity context, which is why the root activity is used.
			AlertDialog.Builder aBuilder = new AlertDialog.Builder(getRootActivity());

			List<String> aItemTextList = new ArrayList<String>();
			aItemTextList.add(getStyleString("sayui-survey-startover-continue-txt", "Continue"));
			aItemTextList.add(getStyleString("sayui-survey-startover-restart-txt", "Restart"));

			CharSequence[] aItemArray = aItemTextList.toArray(new CharSequence[aItemTextList.size()]);

			// which is the index into aItemTextList, so the two labels and these branches must be
			// reordered together.
			aBuilder.setItems(aItemArray, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//The 'which' argument contains the index position
					// of the selected item
					if (which == 0) {
						re4ctorSection.invokeTarget(aOpenTarget);
					} else if (which == 1) {
						// Restart routes a user-stop for this survey id through the anonymous-data
						// check target instead of opening it.
						String aClearTarget = "__lc_is_anonymous(anonymous_data_clear_onfinish,__userstop(" + aSurveyId + "))";
						re4ctorSection.invokeTarget(aClearTarget);
					}

				}
			});

			//Set the dialog title
			aBuilder.setTitle(getStyleString("sayui-survey-startover-txt", "Continue or restart?"));

			AlertDialog aDialog = aBuilder.create();
			aDialog.show();

		} else {
			re4ctorSection.invokeTarget(aOpenTarget);
		}
	}

	public void invokeTarget(String aTarget) {
		re4ctorSection.invokeTarget(aTarget);
	}

	private boolean isSurveyLoaded(JSONObject aSurveyObj) {

		if (aSurveyObj == null) {
			return false;
		}

		// Only 1 counts as loaded; a missing key gives -1 and so false.
		int aLoaded = aSurveyObj.optInt("survey_loaded", -1);

		if (aLoaded == 1) {
			return true;
		}

		return false;
	}

	public void invokeOnAppear() {
		surveyMenu.getProperty("on-appear");
	}

	public void invokeOnAppeared() {
		surveyMenu.getProperty("on-appeared");
	}

	public void invokeGeoTarget() {

	}

	public void invokeNoNetworkTarget() {

	}

	public String getModelObjectId() {
		return (surveyMenu.getObjectId());
	}

	/**
	 * Only signals the flag-update target; the cache is not rebuilt here.
	 */
	@Override
	public void refreshSurveyList() {
		re4ctorSection.invokeTarget("__lc_flag_update_surveys");
	}

	@Override
	public ReactorSection getReactorSection() {
		return re4ctorSection;
	}

	/**
	 * Counts every adapter row, including headers and the geo placeholder, so the result is a row
	 * index: in [geo, header, A, B], B is at 3. This builds the cache if needed and a fresh row
	 * list each time. An id absent from this list is passed to the hook, and -1 comes back when no
	 * listener answers.
	 */
	@Override
	public int getPositionToUpdateBySurveyId(String aSurveyId, boolean aAddSections) {

		int aPos = 0;
		boolean aFound = false;
		List<JSONObject> aCachedList = getSurveyListForAdapter(aAddSections);
		for (JSONObject aSurveyObj : aCachedList) {

			if (aSurveyId.equals(aSurveyObj.optString("id"))) {
				aFound = true;
				break;
			} else {
				aPos++;
			}
		}

		//Reactor Hook
		//if item is not found, try looking in other menus...
		if (!aFound) {
			aPos =  surveyNotFoundSoAskOtherPlugins(aSurveyId);
		}

		return aPos;
	}

	@Override
	public boolean hasSavedSurveysToUpload() {
		return surveyListController.getCompassPlugin()
				.getSurveyHandler()
				.getSurveyUploadHandler()
				.hasSavedSurveysToUpload();
	}

	/**
	 * Listeners get the whole cached array, not the adapter rows, and must put an Integer under
	 * "position"; any other type throws ClassCastException on the cast.
	 */
	private int surveyNotFoundSoAskOtherPlugins(String aSurveyId) {

		HashMap<String, Object> aParam = new HashMap<String, Object>();
		aParam.put("section", re4ctorSection);
		aParam.put("full_survey_list", cachedSurveyList);
		aParam.put("survey_id", aSurveyId);

		re4ctorSection.getReactorController().getHookManager().throwHook("sayUIGetPositionForSurveyId", aParam);

		if (aParam.get("position") != null) {
			return (Integer) aParam.get("position");
		}

		return -1;
	}
}
