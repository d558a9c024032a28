/*
 * Records the respondent's answer on a terms-and-conditions form, then moves on to whichever
 * target the form maps to that answer. Each choice sends two values through the hook manager:
 * whether the terms were accepted, and when, as epoch milliseconds. The target is then looked up
 * among the form's commands.
 */
package com.drabevan.say.ui.contentmodels;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITermsAndConditionsInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.Form;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SayUITermsAndConditionsReactorModel extends SayUIReactorModel implements SayUITermsAndConditionsInterface, SayUIReactorInterface {

    private final Form form;

    public SayUITermsAndConditionsReactorModel(Form contentObject, ReactorSection reactorSection) {
        form = contentObject;
        this.reactorSection = reactorSection;
        this.contentObject = contentObject;
    }

    @Override
    public String getModelObjectId() {
        return contentObject.objectId;
    }

    /**
     * Each value is sent as a hook call whose argument map holds the alias and the value.
     */
    private void setRespondentSample(String alias, Object value) {
        Map<String, Object> hookArgs = new HashMap<>();
        hookArgs.put("alias", alias);
        hookArgs.put("value", value);
        reactorSection.getReactorController().getHookManager().throwHook("compassSetRespondentSample", hookArgs);
    }

    /**
     * commandIds and commandTargets are parallel arrays matched by index. The first matching id
     * wins, and null comes back when no id matches.
     */
    private String findCommandTarget(String commandId) {
        for (int i = 0; i < form.commandIds.length; i++) {
            if (form.commandIds[i].equals(commandId)) {
                return form.commandTargets[i];
            }
        }

        return null;
    }

    @Override
    public void agree() {
        setRespondentSample("terms_and_conditions_accepted", "Yes");
        // The answer date is the current time in milliseconds since the epoch, as a string.
        setRespondentSample("terms_and_conditions_ans_date", String.valueOf(new Date().getTime()));

        reactorSection.invokeTarget(findCommandTarget("agree_cmd"));
    }

    @Override
    public void disagree() {
        setRespondentSample("terms_and_conditions_accepted", "No");
        setRespondentSample("terms_and_conditions_ans_date", String.valueOf(new Date().getTime()));

        reactorSection.invokeTarget(findCommandTarget("disagree_cmd"));
    }
}
