/*
 * Checks the ISO 8601 conversions in DateTimeUtils and how Place treats its favoritedAt field.
 * Formatting writes UTC with milliseconds and a Z suffix. Parsing accepts offsets with or without
 * a colon, short fractions and date-only text, and rejects bad text with IllegalArgumentException.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrilor.android.contextsdk.apiobjects.Place;
import com.elrilor.android.contextsdk.utils.DateTimeUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

    @Test
    public void timesAreWrittenInUtcAndReadWithZonesAndFractions() {
        assertEquals("2015-06-01T08:30:05.250Z", DateTimeUtils.getDateTimeFromTimestamp(1433147405250L));
        assertEquals(1433147405250L, DateTimeUtils.getTimestampFromDateTime("2015-06-01T08:30:05.250Z"));
        // 10:30:05.25 at +02:00 is 08:30:05.250 UTC, the same instant as above; the fraction .25
        // reads as 250 ms.
        assertEquals(1433147405250L, DateTimeUtils.getTimestampFromDateTime("2015-06-01T10:30:05.25+02:00"));
        // 03:00 at -05:30 is 08:30:00 UTC, which is 5250 ms before the instant above:
        // 1433147405250 - 5250 = 1433147400000.
        assertEquals(1433147400000L, DateTimeUtils.getTimestampFromDateTime("2015-06-01T03:00-0530"));
        // Date-only text reads as midnight UTC: 1433147400000 minus 8 h 30 min (30,600,000 ms)
        // gives 1433116800000.
        assertEquals(1433116800000L, DateTimeUtils.getTimestampFromDateTime("2015-06-01"));
        // Each bad value, including null, month 13 and hour 25, must throw
        // IllegalArgumentException; any other exception type escapes the catch and fails the test.
        for (String bad : new String[] {null, "", "yesterday", "2015-13-01T00:00:00Z", "2015-06-01T25:00Z"}) {
            try {
                DateTimeUtils.getTimestampFromDateTime(bad);
                fail("parsed " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void placeKeepsAValidFavoriteTimeAndDropsABadOne() throws JSONException {
        String place = "{\"id\":\"p1\",\"name\":\"Cafe\",\"location\":\"geo:1,2\",\"favoritedAt\":";
        Place favorite = new Place(new JSONObject(place + "\"2015-06-01T08:30:05.250Z\"}"));
        assertTrue(favorite.isFavorite());
        assertEquals(1433147405250L, favorite.getFavoritedAt());
        // An unparseable favoritedAt does not stop the Place being built; it only leaves the place
        // not marked as a favorite.
        assertFalse(new Place(new JSONObject(place + "\"not a date\"}")).isFavorite());
    }
}
