/*
 * A date and time input element that travels as a stream record and edits its value as text laid
 * out by a format string. getNextFormatPart splits a format into literal runs and pattern fields
 * (HH, mm, dd, MM, yyyy, hh, aa, MONTHNAME). getFormattedString, formattedStringToDate,
 * validateDateString and addToPatternValue all walk that split, so an edited value must keep each
 * field at the same character positions as in the format. getNextDatePatternCharPos moves a caret
 * between fields, and addToPatternValue steps the field under the caret, wrapping within that
 * field's range. Separately, dateToString and stringToDate hold the initial value in a fixed
 * d.M.yyyy HH:mm:ss text form.
 */
package com.dorvovik.content;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateInput extends DisplayableObject {

    public static final int DATE = 1;

    public static final int TIME = 2;

    public static final int DATE_TIME = 3;

    public static final String TARGET_MACRO_ANSWER = "__answer";

    public static final String TARGET_MACRO_REVERT = "__revert";

    /**
     * Pattern tokens, matched case-sensitively. Their index order is the tie-break in
     * findNextPatternPos and the key in the get, set and validate methods. The nine characters of
     * MONTHNAME also fix the width of a month-name field, which fits the longest entry of
     * MONTH_NAMES.
     */
    private static final String[] DATE_PATTERNS = {
            "HH", // TIME_HOUR
            "mm", // TIME_MINUTE
            "dd", // DATE_DAY
            "MM", // DATE_MONTH
            "yyyy", // DATE_YEAR
            "hh", // 12 hour
            "aa", // AM/PM
            "MONTHNAME"
    };

    /**
     * Matched exactly, after trimming, by parseMonth; index 0 is January, in line with
     * Calendar.MONTH.
     */
    public static final String[] MONTH_NAMES = {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
    };

    /**
     * Result slot of findNextPatternPos: [0] is the start of the earliest pattern found and [1]
     * its length, or 0 when none was found. It is static and shared by every instance, so callers
     * read it right after the call, before any other call overwrites it.
     */
    public static int[] nextPatternRange = new int[2];

    /**
     * Step in minutes for the mm field in addToPatternValue and for rounding "__now" in
     * getInitialDate.
     */
    public int minuteIncrement = 1;

    public String dateFormatString = "dd.MM.yyyy HH:mm";
    /**
     * Cached end of the last pattern field, 16 for the default format. It must be declared after
     * dateFormatString because field initializers run in order. Only setDateFormatString keeps the
     * two in step if the public format is reassigned.
     */
    public int dateFormatStringLastPatternEndPos = getDateFormatLastPatternEnd(dateFormatString);

    /**
     * Initial value in dateToString form, or "__now"; empty also means the current time.
     * getInitialDate tries it before initialDate.
     */
    public String initialDateString;

    /**
     * Initial value as epoch milliseconds; getInitialDate falls back to it only when
     * initialDateString is non-empty but does not parse.
     */
    public long initialDate;

    private int inputMode;

    /**
     * A new date input of a mode (DATE, TIME or DATE_TIME), for the sending side.
     */
    public DateInput(String id, int inputMode) {
        super(id);
        this.inputMode = inputMode;
        initialDateString = "";
    }

    /**
     * Reads the fields in exactly the order writeObjectToStream writes them; changing one side
     * without the other misreads every later field.
     */
    public DateInput(DataInputWrapper dataStream) {
        super(dataStream);

        objectTitle = dataStream.readUTF();

        initialDateString = dataStream.readUTF();

        readCommands(dataStream);

        initialDate = dataStream.readLong();

        inputMode = dataStream.readByte();

        // setStyle adds the "#" + id class, which getStyleName strips again on writing, so the
        // style round-trips.
        setStyle(dataStream.readUTF());

        defaultCommand = dataStream.readUTF();
        readPropertiesSafe(dataStream);

        // Only this constructor picks a format by mode; DATE_TIME keeps the default dd.MM.yyyy
        // HH:mm.
        if (inputMode == DATE) {
            setDateFormatString("dd.MM.yyyy");
        }
        if (inputMode == TIME) {
            setDateFormatString("HH:mm");
        }

    }

    /**
     * Renders one field, zero-padded to the pattern's length: hour 7 under HH gives "07". hh maps
     * hour 0 to 12 and hours 13 to 23 to 1 to 11, and aa gives AM below hour 12. MONTHNAME returns
     * the padded name from getMonthName. An unknown pattern renders as zeros.
     */
    private static String getTimeValue(Calendar dateCalendar, String pattern) {

        int value = 0;

        if (pattern.equals(DATE_PATTERNS[0])) {
            // hour
            value = dateCalendar.get(Calendar.HOUR_OF_DAY);
        }
        if (pattern.equals(DATE_PATTERNS[1])) {
            // minutes
            value = dateCalendar.get(Calendar.MINUTE);
        }
        if (pattern.equals(DATE_PATTERNS[2])) {
            // days
            value = dateCalendar.get(Calendar.DAY_OF_MONTH);
        }
        if (pattern.equals(DATE_PATTERNS[3])) {
            // months
            value = dateCalendar.get(Calendar.MONTH) + 1;
        }
        if (pattern.equals(DATE_PATTERNS[4])) {
            // year
            value = dateCalendar.get(Calendar.YEAR);
        }
        if (pattern.equals(DATE_PATTERNS[5])) {
            // 12 hour

            value = dateCalendar.get(Calendar.HOUR_OF_DAY);

            if (value == 0) {
                value = 12;
            } else if (value > 12) {
                value -= 12;
            }
        }
        if (pattern.equals(DATE_PATTERNS[6])) {
            // am/pm
            int hour = dateCalendar.get(Calendar.HOUR_OF_DAY);
            if (hour < 12) {
                return "AM";
            } else {
                return "PM";
            }
        }
        if (pattern.equals(DATE_PATTERNS[7])) {
            return getMonthName(dateCalendar.get(Calendar.MONTH));
        }

        String s = String.valueOf(value);
        while (s.length() < pattern.length()) {
            s = "0" + s;
        }

        return s;
    }

    /**
     * Parses the text of one field and stores it. aa becomes 1 only for exactly "PM", MONTHNAME
     * becomes a 1-based month via parseMonth on its nine characters, and unparsable digits become
     * 0.
     */
    private static void setTimeValue(Calendar dateCalendar, String pattern, String sValue) {

        int value;

        if (pattern.equals(DATE_PATTERNS[6])) {
            // am/pm
            value = sValue.equals("PM") ? 1 : 0;
        } else if (pattern.equals(DATE_PATTERNS[7])) {
            // month name
            value = 1 + parseMonth(sValue, DATE_PATTERNS[7]);
        } else {
            try {
                value = Integer.parseInt(sValue);
            } catch (Exception e) {
                value = 0;
            }
        }

        setTimeValue(dateCalendar, pattern, value);

    }

    /**
     * Stores an int into the calendar. hh writes its 1 to 12 value straight into HOUR_OF_DAY, and
     * aa then corrects the hour already there: AM turns 12 into 0 and PM adds 12 to 1 to 11. The
     * hour must therefore be set before aa, which holds when hh comes before aa in the format.
     */
    private static void setTimeValue(Calendar dateCalendar, String pattern, int value) {

        if (pattern.equals(DATE_PATTERNS[0])) {
            dateCalendar.set(Calendar.HOUR_OF_DAY, value);
        }
        if (pattern.equals(DATE_PATTERNS[1])) {
            dateCalendar.set(Calendar.MINUTE, value);
        }
        if (pattern.equals(DATE_PATTERNS[2])) {
            dateCalendar.set(Calendar.DAY_OF_MONTH, value);
        }
        if (pattern.equals(DATE_PATTERNS[3])) {
            dateCalendar.set(Calendar.MONTH, value - 1);
        }
        if (pattern.equals(DATE_PATTERNS[4])) {
            dateCalendar.set(Calendar.YEAR, value);
        }
        if (pattern.equals(DATE_PATTERNS[5])) {
            dateCalendar.set(Calendar.HOUR_OF_DAY, value);
        }
        if (pattern.equals(DATE_PATTERNS[6])) {
            // am/pm
            int hour = dateCalendar.get(Calendar.HOUR_OF_DAY);

            if (value == 0
                    && hour == 12) {
                dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            }
            if (value == 1
                    && hour != 12) {
                dateCalendar.set(Calendar.HOUR_OF_DAY, hour + 12);
            }
        }
        if (pattern.equals(DATE_PATTERNS[7])) {
            dateCalendar.set(Calendar.MONTH, value - 1);
        }

    }

    /**
     * Walks the format parts and replaces each pattern field of value, taken at the same positions
     * as in the format, with its range-checked form. value must reach the end of the format's last
     * field, or substring throws. Replacements keep the field width because patternValueToString
     * pads or cuts to the pattern length.
     */
    public String validateDateString(String value, String dateFormat) {

        int[] fmr_br = new int[3];
        StringBuffer str = new StringBuffer();

        while (getNextFormatPart(fmr_br, str, dateFormat)) {
            if (fmr_br[0] == 1) {
                String s = value.substring(fmr_br[1], fmr_br[2]);
                String validated = validateDatePatternValue(str.toString(), s);
                if (s.equals(validated) == false) {
                    value = value.substring(0, fmr_br[1]) + validated + value.substring(fmr_br[2]);
                }
            }
        }

        return value;
    }

    /**
     * Ranges: hours 0–23, minutes 0–59, days 1–31 whatever the month, months 1–12, years
     * 1970–2100, and 12-hour values 1–12. aa, MONTHNAME and unknown patterns pass through
     * unchanged.
     */
    public String validateDatePatternValue(String pattern, String value) {

        if (pattern.equals(DATE_PATTERNS[0])) {
            // hour
            return validateIntValue(pattern, value, 0, 23);
        }
        if (pattern.equals(DATE_PATTERNS[1])) {
            // minutes
            return validateIntValue(pattern, value, 0, 59);
        }
        if (pattern.equals(DATE_PATTERNS[2])) {
            // days
            return validateIntValue(pattern, value, 1, 31);
        }
        if (pattern.equals(DATE_PATTERNS[3])) {
            // months
            return validateIntValue(pattern, value, 1, 12);
        }
        if (pattern.equals(DATE_PATTERNS[4])) {
            // year
            return validateIntValue(pattern, value, 1970, 2100);
        }
        if (pattern.equals(DATE_PATTERNS[5])) {
            // 12 hour
            return validateIntValue(pattern, value, 1, 12);
        }

        return value;

    }

    /**
     * Out-of-range numbers wrap by the size of the range: minute 60 becomes 0, minute -1 becomes
     * 59, day 0 becomes 31 and year 1969 becomes 2100. In-range values keep their original text,
     * and non-numeric text is returned as it is.
     */
    private String validateIntValue(String pattern, String value, int min, int max) {
        try {
            int i = Integer.parseInt(value);
            if (i < min || i > max) {
                while (i < min) {
                    i += (max - min) + 1;
                }
                while (i > max) {
                    i -= (max - min) + 1;
                }
                value = patternValueToString(i, pattern);
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Steps the field at [startPos, endPos) by delta, then revalidates the whole string. aa flips
     * between AM and PM whatever the delta, and MONTHNAME wraps modulo 12 at its full
     * nine-character width. Numeric fields wrap on their own with no carry: minute 59 plus 1 gives
     * 00 and the hour stays. Unparsable text restarts from 0 without the delta.
     */
    private String addToValue(String value, String dateFormat, String pattern, int startPos, int endPos, int delta) {

        String s = value.substring(startPos, endPos);

        String newValue;

        if (pattern.equals(DATE_PATTERNS[6])) {
            newValue = "PM";
            if (s.equals("PM")) {
                newValue = "AM";
            }
        } else if (pattern.equals(DATE_PATTERNS[7])) {
            int month = parseMonth(value, dateFormat) + delta;
            while (month >= 12) {
                month = month - 12;
            }
            while (month < 0) {
                month = month + 12;
            }
            newValue = getMonthName(month);
        } else {

            int i = 0;

            try {
                i = Integer.parseInt(s);
                i += delta;
            } catch (Exception e) {
            }

            newValue = validateDatePatternValue(pattern, Integer.toString(i));

            // A result wider than the field would shift every later field, so the value is left
            // unchanged.
            if (newValue.length() > pattern.length()) {
                return value;
            }

            // validateIntValue returns in-range results unpadded, so 5 becomes "05" here.
            while (newValue.length() < pattern.length()) {
                newValue = "0" + newValue;
            }
        }

        value = value.substring(0, startPos) + newValue + value.substring(endPos);

        return validateDateString(value, dateFormat);

    }

    public int getMode() {
        return this.inputMode;
    }

    /**
     * An empty string gives now. "__now" gives now rounded down to a whole multiple of
     * minuteIncrement minutes of epoch time, so with 15, a time 7 minutes past a quarter hour
     * loses those 7 minutes. Any other string is parsed, falling back to initialDate when parsing
     * fails.
     */
    public Date getInitialDate() {
        if (initialDateString.length() > 0) {
            if (initialDateString.equals("__now")) {
                if (minuteIncrement > 1) {
                    return new Date((new Date().getTime() / (minuteIncrement * 60 * 1000)) * (minuteIncrement * 60 * 1000L));
                }
                return new Date();
            }
            Date result;
            result = stringToDate(initialDateString);
            if (result == null) {
                return new Date(initialDate);
            } else {
                return result;
            }
        }
        return new Date();
    }

    /**
     * Keeps only the hour and minute as read in GMT and returns them as milliseconds from the
     * epoch: 14:30 gives (14 × 60 + 30) × 60000 = 52200000.
     */
    public Date extractTimeValues(Date date) {
        Calendar timeCalendar = getGMTCalendarInstance();
        timeCalendar.setTime(date);
        long l = (long) ((timeCalendar.get(Calendar.HOUR_OF_DAY) * 60) + timeCalendar.get(Calendar.MINUTE)) * 60000L;
        date = new Date(l);
        return date;
    }

    public void setInitialDate(Date date) {
        setInitialDate(date, false);
    }

    /**
     * With correctTimeZone, the caller's own Date object is shifted by the default zone's raw
     * offset, without daylight saving, before both the string and the millisecond forms are
     * stored.
     */
    public void setInitialDate(Date date, boolean correctTimeZone) {
        if (correctTimeZone) {
            date.setTime(date.getTime() + TimeZone.getDefault().getRawOffset());
        }
        initialDateString = dateToString(date);
        initialDate = date.getTime();
    }

    public AnswerPacket getAnswer(String targetId, Date date) {
        return new AnswerPacket(targetId, getObjectId(), date);
    }

    public static Calendar getGMTCalendarInstance() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Zone used by all formatting and parsing here: GMT when the configuration flag is set,
     * otherwise the default zone. Flipping the flag therefore shifts every shown and parsed value
     * by the zone offset.
     */
    public static Calendar getCalendarInstance() {
        if (Re4ctorApplication.currentApp.getRe4ctorConfig().disableDateInputTimeZoneBugfix) {
            return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }
        return Calendar.getInstance(TimeZone.getDefault());
    }

    public static String dateToString(Date date) {
        return dateToString(date, DATE_TIME);
    }

    /**
     * Day and month are unpadded, while hour, minute and second get a leading zero. Day 5, month
     * 3, hour 9, minute 7 and second 0 give "5.3." plus the year, and "09:07:00". Any mode other
     * than DATE or TIME joins both parts with a space.
     */
    public static String dateToString(Date date, int mode) {
        Calendar cal = getCalendarInstance();
        cal.setTime(date);
        int i;
        String s1 = cal.get(Calendar.DAY_OF_MONTH) + "." + (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.YEAR);
        String s2 = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        if (s2.length() == 1) {
            s2 = "0" + s2;
        }
        i = cal.get(Calendar.MINUTE);
        if (i < 10) {
            s2 = s2 + ":0" + i;
        } else {
            s2 = s2 + ":" + i;
        }
        i = cal.get(Calendar.SECOND);
        if (i < 10) {
            s2 = s2 + ":0" + i;
        } else {
            s2 = s2 + ":" + i;
        }

        if (mode == DATE) {
            return s1;
        }
        if (mode == TIME) {
            return s2;
        }

        return s1 + " " + s2;

    }

    /**
     * Scans for separators in order: day before the first '.', month before the second, year
     * before the space, hour and minute before each ':', and the rest as seconds. The calendar
     * starts at the current time, so the milliseconds come from now. A string missing any
     * separator, such as a date alone from dateToString with DATE, ends in an exception and null.
     */
    public static Date stringToDate(String date) {  // expected format "d.M.yyyy H:m:s"
        try {
            int i, k;
            Calendar cal = getCalendarInstance();
            int day = 1;

            for (i = 0; i < date.length(); i++) {
                if (date.charAt(i) == '.') {
                    day = Integer.parseInt(date.substring(0, i));
                    break;
                }
            }
            k = i + 1;
            for (i++; i < date.length(); i++) {
                if (date.charAt(i) == '.') {
                    cal.set(Calendar.MONTH, Integer.parseInt(date.substring(k, i)) - 1);
                    break;
                }
            }
            cal.set(Calendar.DATE, day);
            k = i + 1;
            for (i++; i < date.length(); i++) {
                if (date.charAt(i) == ' ') {
                    cal.set(Calendar.YEAR, Integer.parseInt(date.substring(k, i)));
                    break;
                }
            }
            k = i + 1;
            for (i++; i < date.length(); i++) {
                if (date.charAt(i) == ':') {
                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date.substring(k, i)));
                    break;
                }
            }
            k = i + 1;
            for (i++; i < date.length(); i++) {
                if (date.charAt(i) == ':') {
                    cal.set(Calendar.MINUTE, Integer.parseInt(date.substring(k, i)));
                    break;
                }
            }
            cal.set(Calendar.SECOND, Integer.parseInt(date.substring(i + 1, date.length())));
            return cal.getTime();

        } catch (Exception e) {
            Console.println("Could not parse date " + date, e);
            return null;
        }
    }

    /**
     * Call this rather than assigning dateFormatString, so the cached end of the last pattern
     * stays in step.
     */
    public void setDateFormatString(String formatString) {
        dateFormatString = formatString;
        this.dateFormatStringLastPatternEndPos = getDateFormatLastPatternEnd(formatString);
    }

    /**
     * End index of the last pattern field, or 0 if the format has none; "dd.MM.yyyy" gives 10.
     */
    public int getDateFormatLastPatternEnd(String format) {
        int[] fmr_br = new int[3];
        StringBuffer str = new StringBuffer();
        int result = 0;
        while (getNextFormatPart(fmr_br, str, format)) {
            if (fmr_br[0] == 1) {
                result = fmr_br[2];
            }
        }
        return result;
    }

    public String getFormattedString(Date date) {
        return getFormattedString(date, dateFormatString);
    }

    /**
     * A null date yields the format string itself, as a template for an empty field. Literal parts
     * are copied and each pattern part is replaced by getTimeValue.
     */
    public static String getFormattedString(Date date, String dateFormatString) {

        if (date == null) {
            return dateFormatString;
        }

        Calendar cal = getCalendarInstance();
        cal.setTime(date);

        StringBuffer result = new StringBuffer();

        int[] fmr_br = new int[3];
        StringBuffer str = new StringBuffer();

        while (getNextFormatPart(fmr_br, str, dateFormatString)) {
            if (fmr_br[0] == 0) {
                result.append(str);
            } else {
                result.append(getTimeValue(cal, str.toString()));
            }
        }

        return result.toString();
    }

    /**
     * Iterates over a format using the caller's buffers. fmr_br[0] is 1 for a pattern part and 0
     * for a literal run, fmr_br[1] and fmr_br[2] hold its start and end, and str receives its
     * text. An empty str starts at 0 and any other continues at fmr_br[2], so each walk needs a
     * fresh buffer. Every part returned is non-empty, so the walk always advances: "dd.MM" yields
     * dd, ".", MM.
     */
    public static boolean getNextFormatPart(int[] fmr_br, StringBuffer str, String dateFormat) {

        int startPos = 0;

        if (str.length() == 0) {
            startPos = 0;
        } else {
            startPos = fmr_br[2];
        }

        str.setLength(0);

        if (startPos >= dateFormat.length()) {
            return false;
        }

        findNextPatternPos(dateFormat, startPos);

        fmr_br[1] = startPos;

        if (nextPatternRange[0] == startPos) {
            fmr_br[0] = 1; // pattern at pos
            fmr_br[2] = startPos + nextPatternRange[1];
        } else {
            fmr_br[0] = 0; // no pattern at pos
            if (nextPatternRange[1] > 0) {
                fmr_br[2] = nextPatternRange[0];
            } else {
                fmr_br[2] = dateFormat.length();
            }
        }

        str.append(dateFormat.substring(startPos, fmr_br[2]));

        return true;
    }

    /**
     * Finds the earliest occurrence of any pattern at or after fromIndex and leaves it in
     * nextPatternRange; at equal positions, the one listed first in DATE_PATTERNS wins.
     */
    public static boolean findNextPatternPos(String s, int fromIndex) {
        nextPatternRange[0] = 999999;
        nextPatternRange[1] = 0;
        int i;
        for (i = 0; i < DATE_PATTERNS.length; i++) {
            int newPos = s.indexOf(DATE_PATTERNS[i], fromIndex);
            if (newPos != -1
                    && newPos < nextPatternRange[0]) {
                nextPatternRange[0] = newPos;
                nextPatternRange[1] = DATE_PATTERNS[i].length();
            }
        }
        return (nextPatternRange[1] > 0);
    }

    /**
     * Scans pattern occurrences left to right, resuming after each one, until one contains pos.
     */
    public static boolean findPatternAtPos(String s, int pos) {
        int fromIndex = 0;
        while (findNextPatternPos(s, fromIndex)) {
            int startPos = nextPatternRange[0];
            int endPos = startPos + nextPatternRange[1];
            if (pos >= startPos && pos < endPos) {
                return true;
            }
            fromIndex = endPos;
        }
        return false;
    }

    /**
     * Pads to the pattern width, or keeps only the leading digits when the number is wider: 5
     * under mm gives "05" and 123 gives "12".
     */
    private String patternValueToString(int value, String pattern) {
        String s = Integer.toString(value);
        if (s.length() > pattern.length()) {
            s = s.substring(0, pattern.length());
        } else {
            while (s.length() < pattern.length()) {
                s = "0" + s;
            }
        }
        return s;
    }

    /**
     * Moves a caret by delta so it lands only on pattern characters. Past the last field it stops
     * at the cached end, and below 0 it stops at 0. Otherwise it scans fields up to the first one
     * starting at or after curPos. A target inside a scanned field is returned as it is. A target
     * on a literal sends a forward move to the start of that next field and a backward move to the
     * last character of the field before. In "dd.MM.yyyy HH:mm", 1 + 1 gives 3 and 3 − 1 gives 1.
     */
    public int getNextDatePatternCharPos(int curPos, int delta) {

        int nextPos = curPos + delta;

        if (delta > 0
                && nextPos >= dateFormatStringLastPatternEndPos) {
            return dateFormatStringLastPatternEndPos;
        }

        if (nextPos < 0) {
            return 0;
        }

        int prevEnd;
        int startPos;
        int fromIndex = 0;
        do {
            prevEnd = fromIndex;
            if (!findNextPatternPos(dateFormatString, fromIndex)) {
                // With no further field, the caret stays at the end of the last field found.
                return prevEnd;
            }
            startPos = nextPatternRange[0];
            fromIndex = startPos + nextPatternRange[1];
            if (nextPos >= startPos && nextPos < fromIndex) {
                return nextPos;
            }
        } while (startPos < curPos);

        if (delta > 0) {
            return startPos;
        }

        // moving backwards: last character of the preceding pattern
        return prevEnd - 1;

    }

    /**
     * Parses text laid out by the format, starting from epoch 0 in the chosen zone, so fields
     * missing from the format keep the values of epoch 0. Fields are applied in format order. Text
     * shorter than a field's end throws and gives null.
     */
    public static Date formattedStringToDate(String s, String dateFormat) {
        try {
            Calendar cal = getCalendarInstance();
            cal.setTime(new Date(0));
            int[] fmr_br = new int[3];
            StringBuffer str = new StringBuffer();
            while (getNextFormatPart(fmr_br, str, dateFormat)) {
                if (fmr_br[0] == 1) {
                    setTimeValue(cal, str.toString(), s.substring(fmr_br[1], fmr_br[2]));
                }
            }
            Date result = cal.getTime();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Steps the field under patternCharPos. Minutes step by delta × minuteIncrement, so with
     * increment 15 and delta -1, "05" goes to -10 and wraps to 50. A caret outside the value or on
     * a literal leaves the value unchanged.
     */
    public String addToPatternValue(String value, String dateFormat, int patternCharPos, int delta) {
        if (patternCharPos < 0
                || patternCharPos >= value.length()) {
            return value;
        }
        int[] fmr_br = new int[3];
        StringBuffer str = new StringBuffer();
        while (getNextFormatPart(fmr_br, str, dateFormat)) {
            if (fmr_br[0] == 1
                    && patternCharPos >= fmr_br[1]
                    && patternCharPos < fmr_br[2]) {
                if (str.toString().equals(DATE_PATTERNS[1])) {
                    // minutes
                    delta = delta * minuteIncrement;
                }
                return addToValue(value, dateFormat, str.toString(), fmr_br[1], fmr_br[2], delta);
            }
        }
        return value;
    }

    /**
     * Returns a month index 0–11 read from the nine characters of s at MONTHNAME's position in
     * dateFormat, trimmed and matched exactly. No MONTHNAME in the format, or no match, gives 0,
     * which is January. s must reach that position plus nine, or substring throws.
     */
    public static int parseMonth(String s, String dateFormat) {
        int pos = dateFormat.indexOf(DATE_PATTERNS[7]);
        if (pos == -1) {
            return 0;
        }
        s = s.substring(pos, pos + DATE_PATTERNS[7].length()).trim();
        for (int i = 0; i < MONTH_NAMES.length; i++) {
            if (s.equals(MONTH_NAMES[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Pads the name to nine characters, alternating right then left, so "May" gets three spaces on
     * each side. An index outside 0–11 gives nine spaces.
     */
    public static String getMonthName(int i) {
        String s = "";
        if (i >= 0 && i < MONTH_NAMES.length) {
            s = MONTH_NAMES[i];
        }
        int j = 0;
        while (s.length() < DATE_PATTERNS[7].length()) {
            if ((j & 1) == 1) {
                s = " " + s;
            } else {
                s = s + " ";
            }
            j++;
        }
        return s;
    }

    @Override
    public int getObjectType() {
        return 20;
    }

    /**
     * Field order must match the stream constructor. getStyleName drops the "#" + id prefix, which
     * setStyle adds back on reading.
     */
    @Override
    public void writeObjectToStream(DataOutputStream out) throws IOException {
        super.writeObjectToStream(out);
        out.writeUTF(objectTitle);
        out.writeUTF(initialDateString);
        writeCommands(out);
        out.writeLong(initialDate);
        out.writeByte(inputMode);
        out.writeUTF(getStyleName());
        out.writeUTF(defaultCommand);
        writeProperties(out);
    }
}
