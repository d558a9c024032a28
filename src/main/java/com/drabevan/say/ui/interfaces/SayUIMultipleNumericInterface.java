/*
 * Extends the multiple-text question with numeric options: a sum-to-target check, resolved total,
 * subtitle, thousands separators and decimals.
 */
package com.drabevan.say.ui.interfaces;

public interface SayUIMultipleNumericInterface extends SayUIMultipleTextInterface{
    String getInstructionText();
    String getResolvedTotal();
    String getSubtitle();

    Boolean isSumToTarget();
    boolean isThousandsSeparatorEnabled();
    boolean isDecimalAllowed();

    boolean shouldHideExtendedFab();
}
