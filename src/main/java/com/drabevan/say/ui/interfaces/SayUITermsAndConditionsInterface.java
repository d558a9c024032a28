/*
 * Receives the user's agree or disagree choice on the terms and conditions.
 */
package com.drabevan.say.ui.interfaces;

public interface SayUITermsAndConditionsInterface extends SayUIInterface {
    void agree();
    void disagree();
}
