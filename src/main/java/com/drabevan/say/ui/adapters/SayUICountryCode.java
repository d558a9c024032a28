package com.drabevan.say.ui.adapters;

/**
 * A country of a phone number question: the name shown to the respondent and its dialling code.
 */
public class SayUICountryCode {
    private final String name;
    private final String code;

    public SayUICountryCode(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name, as a list of countries shows it.
     */
    @Override
    public String toString() {
        return name;
    }
}
