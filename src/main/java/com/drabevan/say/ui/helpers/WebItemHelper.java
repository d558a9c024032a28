package com.drabevan.say.ui.helpers;

import com.dorvovik.ReactorSection;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Turns a web item of the survey list (an entry with "web_item_url") into the target that opens
 * it.
 */
public class WebItemHelper {

    /**
     * Marks a panel-home link, whose access token a plugin fills in before opening it.
     */
    private static final String PANEL_HOME_ACCESS_TOKEN = "#PANEL_HOME_ACCESS_TOKEN#";

    /**
     * A panel-home link goes to the "openPanelhome" hook; when a plugin handles it there, the item
     * gets the no-op target, so the click opens nothing else. Any other link becomes a
     * __gotolink target; with "web_item_open_internal" set, its value picks how the link opens and
     * back returns here.
     */
    public static String getWebItemTarget(ReactorSection reactorSection, JSONObject webItem) {
        String url = reactorSection.getCompiledText(webItem.optString("web_item_url")).toString();
        String openWith = webItem.has("web_item_open_internal") ? webItem.optString("web_item_open_internal") : null;

        if (url.contains(PANEL_HOME_ACCESS_TOKEN)) {
            Map<String, Object> hookArgs = new HashMap<>();
            hookArgs.put("section", reactorSection);
            hookArgs.put("web_item_url", url);
            hookArgs.put("web_item_open_internal", openWith);
            reactorSection.getReactorController().getHookManager().throwHook("openPanelhome", hookArgs);
            if (hookArgs.get("handled") != null) {
                return "__null";
            }
        }

        if (openWith != null) {
            return "__gotolink(" + url + "," + openWith + ",,__back)";
        }
        return "__gotolink(" + url + ")";
    }
}
