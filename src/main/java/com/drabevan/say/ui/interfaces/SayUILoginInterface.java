package com.drabevan.say.ui.interfaces;

/**
 * Model of the login form and its links.
 */
public interface SayUILoginInterface extends SayUIInterface {
    void login(String username, String password);
    /**
     * Logs in with the credentials the dynamic-server login stored; false when there are none.
     */
    boolean dynamicServerLogin();

    void forgotPassword();
    void customLink();
    void customLink2();
    void customLink3();
    void openDemoSurvey();

    String getTextForIdentifierWithHtml(String identifier);
    boolean isPanelApp();
}
