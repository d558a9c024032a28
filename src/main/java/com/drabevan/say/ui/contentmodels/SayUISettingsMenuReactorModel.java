/*
 * Builds the settings menu rows from a Menu. Each targeted item is resolved to its MenuItem and
 * turned into a JSON row with label, optional bitmap image, description, target, id and checkbox
 * key. Building the list also fills itemTargets, which invokeMenuItem reads by item id, so
 * getMenuItemList must run before any item is invoked. When the enable-share-device-id style flag
 * is on, the constructor sets the stored share-device-id property to "1" if it has no value.
 */
package com.drabevan.say.ui.contentmodels;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISettingsMenuInterface;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TargetedMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUISettingsMenuReactorModel extends SayUIReactorModel implements SayUISettingsMenuInterface, SayUIReactorInterface {

    public Menu menu;
    /**
     * Filled only by getMenuItemList. Before that runs, invokeMenuItem finds no entry and invokes
     * an empty target.
     */
    private JSONObject itemTargets;

    private static final String PERSISTENT_PROPERTY_SHARE_DEVICE_ID = "shared-device-id";

    public SayUISettingsMenuReactorModel(ReactorSection section, Menu menu) {
        itemTargets = new JSONObject();
        this.reactorSection = section;
        this.menu = menu;
        this.contentObject = menu;

        if (section.getStyleFlag("enable-share-device-id", "", false)) {

            // Set share device id to "on", if unset
            String persistentPropertyId = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(PERSISTENT_PROPERTY_SHARE_DEVICE_ID);
            // Only a missing value is written, so any value already stored is kept.
            if (persistentPropertyId == null) {
                Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty(PERSISTENT_PROPERTY_SHARE_DEVICE_ID, "1");
            }
        }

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
    public String getTitleText() {
        if (this.menu != null) {
            DisplayableObject displayableObject = this.menu;
            // When the title is null or empty, the compiled top-title property is used instead.
            if (this.menu.objectTitle == null || this.menu.objectTitle.equals(""))
                return reactorSection.getCompiledText(displayableObject.getProperty("top-title")).toString();
            else
                return reactorSection.getCompiledText(displayableObject.objectTitle).toString();
        }
        return "";
    }

    @Override
    public List<JSONObject> getMenuItemList() {
        List<JSONObject> list = new ArrayList<>();

        try {
            for (TargetedMenuItem delegate : this.menu.menuItems) {
                JSONObject rObject = new JSONObject();
                // The cast expects every targeted item id to resolve to a MenuItem.
                MenuItem mi = (MenuItem) reactorSection.getObject(delegate.itemId);

                rObject.put("type", "menuitem");
                rObject.put("itemTitle", reactorSection.getCompiledText(mi.itemLabel));

                Drawable image = reactorSection.getDrawable(mi.itemImage);
                // Only bitmap images are used; a color comes back as a ColorDrawable instead of a BitmapDrawable
                if (image instanceof BitmapDrawable) {
                    rObject.put("itemImage", image);
                }
                rObject.put("itemDescription", reactorSection.getCompiledText(mi.itemText));
                rObject.put("itemTarget", delegate.itemTarget);
                rObject.put("itemID", mi.objectId);

                // A null key is still passed to put. org.json's put with a null value removes the
                // key, so rows without a checkbox have no itemCheckboxProperty entry.
                String checkBoxPropertyKey = mi.getProperty("lc-checkbox-property-key");

                // Put the checkbox property key into the item JSON
                rObject.put("itemCheckboxProperty", checkBoxPropertyKey);

                // Checkbox items toggle their property and then revalidate
                if (checkBoxPropertyKey != null) {
                    // With key "dark_mode", for example, the stored target is
                    // "__lc_checkbox_property(dark_mode) __revalidate".
                    itemTargets.put(delegate.itemId, "__lc_checkbox_property("+checkBoxPropertyKey+") __revalidate");
                } else {
                    itemTargets.put(delegate.itemId, delegate.itemTarget);
                }

                // The Google Analytics item is shown only when enabled by style
                if (mi.objectId.contains("settings_google_analytics")) {
                    // The flag defaults to true, so the row shows unless the style turns it off.
                    if (getStyleFlag("enable-google-analytics", true)) {
                        list.add(rObject);
                    }
                } else {
                    list.add(rObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
