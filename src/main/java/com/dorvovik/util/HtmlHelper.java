/*
 * Strips HTML from text with jsoup, either fully to plain text or down to a safelist of tags and
 * attributes. It also turns HTML into a styled CharSequence through the Android Html class. Text
 * with no '<' or '&' is returned unchanged without parsing.
 */
package com.dorvovik.util;

import android.text.Html;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Safelist;

public class HtmlHelper {

    /**
     * Default tags kept by removeAllHtmlExceptDefaults.
     */
    private static final Set<String> defaultHtmlTagsToKeep = new HashSet<>();

    static
    {
        defaultHtmlTagsToKeep.add("b");
        defaultHtmlTagsToKeep.add("i");
        defaultHtmlTagsToKeep.add("font");
    }

    /**
     * A map holds one attribute per tag, so each tag can keep only one attribute this way.
     */
    private static final Map<String, String> defaultHtmlTagAttributesToKeep = new HashMap<>();
    static
    {
        defaultHtmlTagAttributesToKeep.put("font", "color");
    }

    /**
     * text() decodes entities and collapses runs of whitespace, so "a&amp;b" becomes "a&b". A null
     * text throws at contains.
     */
    public static String removeAllHtml(String text)
    {
        if (text.contains("<") || text.contains("&"))
        {
            Document html = Jsoup.parse(text);
            return html.text();
        }else{
            return text;
        }
    }

    public static String removeAllHtmlExceptDefaults(String html) {
        return removeAllHtmlExcept(html, defaultHtmlTagsToKeep, defaultHtmlTagAttributesToKeep);
    }

    /**
     * The safelist starts empty and gets only the given tags and one attribute per tag. Jsoup
     * drops any other element but keeps its text, so "<b>x</b><u>y</u>" becomes "<b>x</b>y".
     * Pretty printing is off so the output is not reformatted, and the empty base URI supplies no
     * base for relative links.
     */
    public static String removeAllHtmlExcept(String text, Set<String> htmlTagsToKeep, Map<String, String> htmlTagAttrsToKeep) {
        if (text.contains("<") || text.contains("&")) {
            Safelist safelist = Safelist.none();
            safelist.addTags(htmlTagsToKeep.toArray(new String[]{}));

            for(Map.Entry<String, String> entry : htmlTagAttrsToKeep.entrySet()) {
                safelist.addAttributes(entry.getKey(), entry.getValue());
            }
            Document.OutputSettings outputSettings = new Document.OutputSettings();
            outputSettings.prettyPrint(false);

            return Jsoup.clean(text, "", safelist, outputSettings);
        } else {
            return text;
        }
    }

    /**
     * The "\n" pattern matches only line feeds, so each \r is left in place. Legacy mode separates
     * block elements with blank lines.
     */
    public static CharSequence fromHtml(String html, boolean convertNewlinesToBrs) {
        if(convertNewlinesToBrs){
            html = html.replaceAll("\n", "<br>");
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
