package com.drabevan.say.ui.contentmodels;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.util.HtmlHelper;

/**
 * Texts of the SayUI screens that the server sends as objects of the section, such as the labels
 * and links of the login form ("login.userid", "login.button", ...).
 */
public class SayUIThemeReactorModel {

    public static String getTextFromId(String identifier, ContentObject contentObject, ReactorSection reactorSection) {
        return getTextFromId(identifier, contentObject, reactorSection, true);
    }

    /**
     * The text of a string item, or else the title of a displayable object, with that id; or else
     * the label of the form item with that id in the given form. The text is compiled, and its
     * HTML is removed when removeHtml is set. An unknown id gives "".
     */
    public static String getTextFromId(String identifier, ContentObject contentObject, ReactorSection reactorSection, boolean removeHtml) {
        String text = null;
        ContentObject object = reactorSection.getObject(identifier);
        if (object instanceof StringItem) {
            text = ((StringItem) object).itemText;
        } else if (object instanceof DisplayableObject) {
            text = ((DisplayableObject) object).getTitle();
        }

        if ((text == null || text.isEmpty()) && contentObject instanceof Form) {
            for (FormItem item : ((Form) contentObject).formItems) {
                if (item.objectId.equals(identifier)) {
                    text = item.itemLabel;
                    break;
                }
            }
        }

        if (text == null) {
            return "";
        }
        text = reactorSection.getCompiledText(text).toString();
        return removeHtml ? HtmlHelper.removeAllHtml(text) : text;
    }
}
