package com.selnoren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtils {

    /** The date in the pattern, or "" for no date. */
    public static String getFormattedDate(Date date, String pattern) {
        // Uses the device's default locale and time zone.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /** Parses the start of the text (trailing text such as a weekday is left); null if it does not parse. */
    public static Date getDateFromString(String pattern, String text) {
        try {
            // Lenient, as SimpleDateFormat is by default: day 31 of month 02 rolls over into
            // March.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCurrentDate(String pattern) {
        return getFormattedDate(new Date(), pattern);
    }
}
