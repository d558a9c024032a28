/*
 * Builds the rows of the profile screen from respondent data held by the RespondentSamples plugin.
 * The first row is a username row from respondent_id. Each non-empty field listed in
 * profile_sample_fields then adds one row. Known system fields are labelled from style strings,
 * and other fields from the profile_sample_fields_labels JSON. The title comes from the menu's
 * objectTitle or its top-title property. invokeMenuItem maps a row index to the menu's item and
 * invokes the target stored under that item's id in itemTargets.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;

import com.drabevan.say.ui.interfaces.SayUIProfileMenuInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.survey.RespondentSamples;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayUIProfileMenuReactorModel extends SayUIReactorModel implements SayUIProfileMenuInterface, SayUIReactorInterface {

    /**
     * The two arrays are parallel: the field at index a in SYSTEM_SAMPLE_FIELDS takes its label
     * style key from index a of the second array. For example, "email" pairs with
     * "sayui-profile-email-txt", so the two must keep the same length and order.
     */
    public static final String[] SYSTEM_SAMPLE_FIELDS = { "phone_nr", "email", "groups", "last_entry", "app_language", "app_version", "device_type", "browser_name", "browser_version", "device_os_name", "device_os_version", "sms_language"};
    public static final String[] SYSTEM_SAMPLE_FIELDS_TEXT_ATTRIBUTES = { "sayui-profile-phonenr-txt", "sayui-profile-email-txt", "sayui-profile-groups-txt", "sayui-profile-lastentry-txt", "sayui-profile-applanguage-txt", "sayui-profile-appversion-txt", "sayui-profile-devicetype-txt", "sayui-profile-browsername-txt", "sayui-profile-browserversion-txt", "sayui-profile-deviceosname-txt", "sayui-profile-deviceosversion-txt", "sayui-profile-smslanguage-txt" };

    public Menu menu;
    private RespondentSamples respondentSamples = null;
    /**
     * Public map from menu item id to target string. optString gives an empty target for ids with
     * no entry.
     */
    public JSONObject itemTargets;

    public SayUIProfileMenuReactorModel(Menu menu, ReactorSection section) {
        this.itemTargets = new JSONObject();
        this.menu = menu;
        this.reactorSection = section;
        this.contentObject = menu;
        respondentSamples = (RespondentSamples) section.getReactorController().getRegisteredPlugin(RespondentSamples.class);
    }

    @Override
    public void invokeMenuItem(int i) {
        // An index at or past the item count does nothing.
        if (i < menu.menuItems.length) {
            TargetedMenuItem mi = menu.menuItems[i];
            String target = this.itemTargets.optString(mi.itemId);
            reactorSection.invokeTarget(target);
        }
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    @Override
    public String getTitleText(Context context) {
        if (this.menu instanceof DisplayableObject) {
            DisplayableObject displayableObject = (DisplayableObject) this.menu;
            if (this.menu.objectTitle == null || this.menu.objectTitle.equals(""))
                return reactorSection.getCompiledText(displayableObject.getProperty("top-title")).toString();
            else
                return reactorSection.getCompiledText(displayableObject.objectTitle).toString();
        } else {
            return "";
        }
    }

    @Override
    public List<JSONObject> getMenuItemList() {
        List<JSONObject> list = new ArrayList<>();

        try {
            // Without the plugin the list comes back empty.
            if(respondentSamples != null)
            {
                String respondentId = respondentSamples.getRespondentData("respondent_id");

                if (respondentId != null && !respondentId.equals(""))
                {
                    JSONObject rObject = new JSONObject();
                    rObject.put("type", "menuitem");
                    rObject.put("itemTitle", getStyleString("sayui-profile-username-txt", "Username"));
                    rObject.put("itemDescription", respondentId);
                    // The username row takes id 0 and the sample rows count up from 1, so row ids
                    // stay distinct.
                    rObject.put("itemID", 0);

                    list.add(rObject);
                }

                String fields = respondentSamples.getRespondentData("profile_sample_fields");
                // Both stored values must be JSON text. If either fails to parse, the
                // JSONException skips the loop and the list keeps only the username row.
                JSONArray arr = new JSONArray(fields);
                String labels = respondentSamples.getRespondentData("profile_sample_fields_labels");
                JSONObject labelsJSON = new JSONObject(labels);

                int cnt = 0;

                for(int i = 0; i < arr.length(); i++)
                {
                    String profileSampleName = arr.getString(i);
                    String profileSampleValue = respondentSamples.getRespondentData(profileSampleName);


                    // Missing or empty values are skipped before cnt grows, so the ids of shown
                    // rows stay consecutive.
                    if (profileSampleValue == null || profileSampleValue.equals(""))
                    {
                        continue;
                    }

                    JSONObject rObject = new JSONObject();
                    rObject.put("type", "menuitem");


                    String targetValue;
                    targetValue = "";

                    // A system field takes its label from its style string. The empty default lets
                    // the next step fall back to the label JSON when the style has no text.
                    for (int a = 0; a < SYSTEM_SAMPLE_FIELDS.length; a++)
                    {
                        if (SYSTEM_SAMPLE_FIELDS[a].equals(profileSampleName))
                        {
                            targetValue = getStyleString(SYSTEM_SAMPLE_FIELDS_TEXT_ATTRIBUTES[a], "");
                            break;
                        }
                    }

                    // When neither source gives a label, the row is still added with an empty
                    // title.
                    if(targetValue.equals("") && labelsJSON.opt(profileSampleName) != null)
                    {
                        targetValue = (String)labelsJSON.get(profileSampleName);
                    }

                    rObject.put("itemTitle", targetValue);

                    rObject.put("itemDescription", profileSampleValue);

                    cnt++;

                    rObject.put("itemID", cnt);

                    list.add(rObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
