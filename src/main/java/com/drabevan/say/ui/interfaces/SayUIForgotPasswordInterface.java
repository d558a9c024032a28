package com.drabevan.say.ui.interfaces;

/**
 * Model of the forgot-password form; its controller works on the model class itself.
 */
public interface SayUIForgotPasswordInterface extends SayUIInterface {
}
