/*
 * Decides whether today falls inside an optional window of yyyy-MM-dd bounds. Each bound is
 * reparsed and reformatted to the zero-padded pattern, so plain string comparison orders the dates
 * correctly.
 */
package com.calrolia.android.global.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    /** True when today lies within [from, until] (whole days); an empty, null or unreadable bound is open. */
    public static boolean isDateValid(String from, String until) {
        String today = format().format(new Date());
        String start = normalize(from);
        String end = normalize(until);
        return (start == null || start.compareTo(today) <= 0) && (end == null || today.compareTo(end) <= 0);
    }

    /**
     * A new formatter is built on every call because SimpleDateFormat is not thread-safe;
     * non-lenient parsing rejects month 13 instead of rolling it over.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setLenient(false);
        return format;
    }

    private static String normalize(String date) {
        if (date == null || date.trim().isEmpty()) return null;
        try {
            // Reformatting pads a single-digit month or day to two digits, so the lexical
            // comparison still holds.
            return format().format(format().parse(date.trim()));
        } catch (ParseException e) {
            return null;
        }
    }
}
