package com.elrilor.android.contextsdk.utils;

import android.text.TextUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * A collection of utilities that we can use to convert date / time information,
 * normalizing it to ISO 8601.
 */

public class DateTimeUtils {
    // Track last used valid timezone to reduce costly loop through Available IDs
    private static String sLastUsedValidTimeZone;

    // Disable creation of this utility class
    private DateTimeUtils() {
    }

    /**
     * Return the datetime corresponding to a given timestamp
     * converted to ISO 8601.
     */
    static public String getDateTimeFromTimestamp(long milliseconds) {
        // milliseconds counts from the Unix epoch.
        Date date = new Date(milliseconds);
        return Iso8601Utils.format(date);
    }

    /**
     * Return the timestamp representation of the given datetime.
     */
    static public long getTimestampFromDateTime(String datetime) {
        return Iso8601Utils.parse(datetime).getTime();
    }


    /**
     * Method to check if a timezone String matches the JDK's available IDs
     */
    public static boolean isValidTimeZone(String timeZoneString) {

        // Null or empty input is never valid.
        if (TextUtils.isEmpty(timeZoneString)) {

            return false;
        } else if (timeZoneString.equals(sLastUsedValidTimeZone)) {

            return true;
        } else {
            // Only a successful match is cached, and just one zone at a time, so alternating
            // between zones rescans the full ID list each time.
            String[] timezones = TimeZone.getAvailableIDs();
            boolean validTimezone = false;
            for (String tz : timezones) {
                if (tz.equals(timeZoneString)) {
                    validTimezone = true;
                    sLastUsedValidTimeZone = timeZoneString;
                    break;
                }
            }
            return validTimezone;
        }
    }
}
