package com.dorvovik.util;

/**
 * Thousands grouping for numbers typed into numeric fields. The separator is always ',' and the
 * decimal point '.', the characters a numeric keyboard gives, so a grouped text can be typed on
 * and ungrouped again whatever the device locale is.
 */
public class StringUtils {

    private static final char GROUPING_SEPARATOR = ',';

    /**
     * Groups the integer digits in threes: "1234567.891" gives "1,234,567.891" and "-1000" gives
     * "-1,000". Separators already in the text are regrouped, so typing on in a grouped field
     * keeps it right. Text whose integer part is not all digits (a lone "-", letters) is returned
     * unchanged.
     */
    public static String addGroupingSeparator(String text) {
        String plain = removeGroupingSeparator(text);
        int pointIndex = plain.indexOf('.');
        String integerPart = pointIndex >= 0 ? plain.substring(0, pointIndex) : plain;
        String fraction = pointIndex >= 0 ? plain.substring(pointIndex) : "";
        String sign = integerPart.startsWith("-") ? "-" : "";
        String digits = integerPart.substring(sign.length());

        if (digits.isEmpty() || !digits.matches("[0-9]+")) {
            return text;
        }

        StringBuilder grouped = new StringBuilder(digits);
        for (int i = digits.length() - 3; i > 0; i -= 3) {
            grouped.insert(i, GROUPING_SEPARATOR);
        }
        return sign + grouped + fraction;
    }

    /**
     * Drops every grouping separator, so "1,000" parses as 1000.
     */
    public static String removeGroupingSeparator(String text) {
        return text.replace(String.valueOf(GROUPING_SEPARATOR), "");
    }
}
