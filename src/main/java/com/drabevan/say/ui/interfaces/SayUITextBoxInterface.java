package com.drabevan.say.ui.interfaces;

/**
 * Model of a screen that shows one text.
 */
public interface SayUITextBoxInterface extends SayUIInterface {
    CharSequence getText();
}
