package com.drabevan.say.ui.items;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Script helpers for the choice search bar: Chinese labels are searched through their pinyin and
 * Korean ones letter by letter (jamo), so a search typed on a Latin or a half-finished Hangul
 * keyboard still finds the label.
 */
public class SayUIAlphabetHelper {

    private static final char HANGUL_FIRST_SYLLABLE = '\uAC00';
    private static final char HANGUL_LAST_SYLLABLE = '\uD7A3';

    /**
     * The initial, medial and final letters of a syllable, compound ones written out as their
     * parts, so that "각" (typed on the way to "가기") is a prefix of "가기".
     */
    private static final String[] INITIALS = {"ㄱ", "ㄲ", "ㄴ", "ㄷ", "ㄸ", "ㄹ", "ㅁ", "ㅂ", "ㅃ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅉ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};
    private static final String[] MEDIALS = {"ㅏ", "ㅐ", "ㅑ", "ㅒ", "ㅓ", "ㅔ", "ㅕ", "ㅖ", "ㅗ", "ㅗㅏ", "ㅗㅐ", "ㅗㅣ", "ㅛ", "ㅜ", "ㅜㅓ", "ㅜㅔ", "ㅜㅣ", "ㅠ", "ㅡ", "ㅡㅣ", "ㅣ"};
    private static final String[] FINALS = {"", "ㄱ", "ㄲ", "ㄱㅅ", "ㄴ", "ㄴㅈ", "ㄴㅎ", "ㄷ", "ㄹ", "ㄹㄱ", "ㄹㅁ", "ㄹㅂ", "ㄹㅅ", "ㄹㅌ", "ㄹㅍ", "ㄹㅎ", "ㅁ", "ㅂ", "ㅂㅅ", "ㅅ", "ㅆ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ"};

    private static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    public boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (isChinese(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitespace does not count.
     */
    public boolean containsNonChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isChinese(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes every Hangul syllable as its letters; other characters stay as they are.
     */
    public String hangulToJamo(String text) {
        StringBuilder jamo = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= HANGUL_FIRST_SYLLABLE && c <= HANGUL_LAST_SYLLABLE) {
                int index = c - HANGUL_FIRST_SYLLABLE;
                jamo.append(INITIALS[index / (21 * 28)]);
                jamo.append(MEDIALS[(index % (21 * 28)) / 28]);
                jamo.append(FINALS[index % 28]);
            } else {
                jamo.append(c);
            }
        }
        return jamo.toString();
    }

    /**
     * A text as one syllable per character: the toneless pinyin readings of a Chinese character
     * (several for a character with more than one), or the character itself.
     */
    public static class PinyinString {

        private final List<String[]> syllables;

        private PinyinString(List<String[]> syllables) {
            this.syllables = syllables;
        }

        public static PinyinString convertToPinyinString(String text) {
            HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
            format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            format.setVCharType(HanyuPinyinVCharType.WITH_V);

            List<String[]> syllables = new ArrayList<>();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    continue;
                }
                String[] readings = null;
                if (isChinese(c)) {
                    try {
                        readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        readings = null;
                    }
                }
                if (readings == null || readings.length == 0) {
                    readings = new String[]{String.valueOf(Character.toLowerCase(c))};
                } else {
                    // A reading repeats once per tone; one of each is enough.
                    Set<String> distinct = new LinkedHashSet<>();
                    for (String reading : readings) {
                        distinct.add(reading);
                    }
                    readings = distinct.toArray(new String[0]);
                }
                syllables.add(readings);
            }
            return new PinyinString(syllables);
        }

        /**
         * True when the search text, spaces left out, runs over consecutive syllables from any
         * one on: each syllable is matched whole or by its first letter, and the text may end
         * inside a syllable. For 北京 (bei jing), "beijing", "bj", "beij" and "jin" all match.
         */
        public boolean search(String filter) {
            String compact = filter.toLowerCase().replaceAll("\\s+", "");
            if (compact.isEmpty()) {
                return true;
            }
            for (int start = 0; start < syllables.size(); start++) {
                if (matches(start, compact, 0)) {
                    return true;
                }
            }
            return false;
        }

        private boolean matches(int syllable, String filter, int position) {
            if (position == filter.length()) {
                return true;
            }
            if (syllable == syllables.size()) {
                return false;
            }
            String rest = filter.substring(position);
            for (String reading : syllables.get(syllable)) {
                if (reading.startsWith(rest)) {
                    return true;
                }
                if (rest.startsWith(reading) && matches(syllable + 1, filter, position + reading.length())) {
                    return true;
                }
                if (rest.charAt(0) == reading.charAt(0) && matches(syllable + 1, filter, position + 1)) {
                    return true;
                }
            }
            return false;
        }
    }
}
