package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITextBoxInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.TextBox;

/**
 * Model of a text box screen, and of the about screen, which shows its text box.
 */
public class SayUITextBoxReactorModel extends SayUIReactorModel implements SayUITextBoxInterface, SayUIReactorInterface {

    public SayUITextBoxReactorModel(ContentObject contentObject, ReactorSection reactorSection) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    /**
     * The text box's text with its HTML rendered; other objects have none.
     */
    @Override
    public CharSequence getText() {
        if (contentObject instanceof TextBox) {
            return getHtmlText(((TextBox) contentObject).getText());
        }
        return "";
    }
}
