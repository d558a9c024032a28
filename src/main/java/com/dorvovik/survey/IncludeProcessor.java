package com.dorvovik.survey;

import com.dorvovik.Console;
import com.dorvovik.content.ContentObject;

/**
 * Expands includes in a survey's item tree. A folder or item with an "include" attribute names
 * another CompassSurveyObject of the section; it becomes a folder holding the items of a private
 * copy of that survey, so two surveys including the same one never share item nodes. Includes
 * inside the included survey are expanded too.
 */
public class IncludeProcessor {

    private SurveyInstance surveyInstance;

    public IncludeProcessor(SurveyInstance surveyInstance) {
        this.surveyInstance = surveyInstance;
    }

    public void recurseIncludes() {
        recurseIncludes(surveyInstance.getSurveyObject().surveyItemsRoot);
    }

    private void recurseIncludes(CompassSurveyItem folder) {
        if (folder.subItems == null) {
            return;
        }
        for (CompassSurveyItem item : folder.subItems) {
            String include = item.xmlElement.getAttribute("include");
            if (include != null && include.length() > 0) {
                ContentObject object = surveyInstance.getSection().getObject(include);
                if (object instanceof CompassSurveyObject) {
                    CompassSurveyObject included = (CompassSurveyObject) ((CompassSurveyObject) object).clone();
                    Console.println("Including survey " + include + " in " + item.itemId);
                    item.subItems = included.surveyItemsRoot.subItems;
                    for (CompassSurveyItem subItem : item.subItems) {
                        subItem.parentFolder = item;
                    }
                } else {
                    Console.println("Include " + include + " is no survey object");
                }
            }
            recurseIncludes(item);
        }
    }
}
