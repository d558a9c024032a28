package com.drabevan.say.ui.interfaces;

/**
 * Implemented by every SayUI model that stands for a content object of a section.
 */
public interface SayUIReactorInterface {
    String getModelObjectId();
}
