package com.elrilor.android.contextsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts dates to and from ISO 8601 text. Both SDKs use this one class.
 */
public class Iso8601Utils {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * yyyy-MM-dd, then optionally 'T'HH:mm[:ss[.fraction]], then optionally Z or an offset
     * (+hh, +hhmm or +hh:mm).
     */
    private static final Pattern ISO_8601 = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    private Iso8601Utils() {
    }

    /**
     * Formats the date in UTC with milliseconds, e.g. "2015-06-01T08:30:00.000Z".
     */
    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /**
     * Parses an ISO 8601 date or date-time. Text without a zone is read as UTC.
     *
     * @throws IllegalArgumentException if the text is null or not a valid ISO 8601 date
     */
    public static Date parse(String date) {
        Matcher m = ISO_8601.matcher(date == null ? "" : date);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not an ISO 8601 date: " + date);
        }
        String zone = m.group(8);
        Calendar calendar = new GregorianCalendar(zone == null || zone.equals("Z") ? UTC
                : TimeZone.getTimeZone("GMT" + zone));
        calendar.setLenient(false);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                toInt(m.group(4)), toInt(m.group(5)), toInt(m.group(6)));
        calendar.set(Calendar.MILLISECOND, m.group(7) == null ? 0 : toInt((m.group(7) + "00").substring(0, 3)));
        // A non-lenient calendar throws IllegalArgumentException here for fields out of range.
        return calendar.getTime();
    }

    private static int toInt(String digits) {
        return digits == null ? 0 : Integer.parseInt(digits);
    }
}
