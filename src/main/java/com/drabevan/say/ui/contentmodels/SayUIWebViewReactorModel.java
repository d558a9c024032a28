package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;

/**
 * Model of a web page screen; the page comes from the object's "content-web-url" property.
 */
public class SayUIWebViewReactorModel extends SayUIReactorModel implements SayUIReactorInterface {

    public SayUIWebViewReactorModel(ContentObject contentObject, ReactorSection reactorSection) {
        this.contentObject = contentObject;
        this.reactorSection = reactorSection;
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }
}
