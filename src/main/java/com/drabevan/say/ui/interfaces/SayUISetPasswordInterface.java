package com.drabevan.say.ui.interfaces;

/**
 * Model of the set-password form and its password rules.
 */
public interface SayUISetPasswordInterface extends SayUIInterface {
    void setPassword(String username, String password);
    void backToLogin();

    int getMinPasswordLength();
    int getRecommendedPasswordLength();
    String getMinPasswordRegex();
    String getRecommendedPasswordRegex();
}
