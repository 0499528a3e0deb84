/*
 * Checks GeoUri parsing, printing, parceling and conversion to and from Location, and how
 * PlaceTransitionLink predicts the next place and the time until it. The link helper builds each
 * link from JSON whose meta block holds parallel arrays of weekday-and-time slots, counts and
 * average travel minutes. The prediction test fixes the clock at a Monday 18:10 in the default
 * zone and compares the ranking, the best place and the waiting time. The links also make a round
 * trip through a JSON array string.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.location.Location;
import android.os.Parcel;

import com.elrilor.android.contextsdk.apiobjects.GeoUri;
import com.elrilor.android.contextsdk.apiobjects.PlaceTransitionLink;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoUriAndTransitionsTest {

    @Test
    public void geoUriParsesPrintsParcelsAndConverts() throws ParseException {
        GeoUri uri = new GeoUri("geo:37.5,-122.1,10.0;u=25.0;source=gps");
        assertArrayEquals(new double[] {37.5, -122.1}, uri.toCoords(), 0);
        assertEquals(10.0, uri.getAltitude(), 0);
        assertEquals(25.0f, uri.getAccuracy(), 0);
        assertEquals("gps", uri.getSource());
        // Printing reproduces the input text, including altitude, the u uncertainty and the
        // source; the short form keeps only latitude and longitude.
        assertEquals("geo:37.5,-122.1,10.0;u=25.0;source=gps", uri.toString());
        assertEquals("geo:37.5,-122.1", uri.toStringShort());

        Parcel parcel = Parcel.obtain();
        uri.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 so the read starts where the write began.
        parcel.setDataPosition(0);
        assertEquals(uri, GeoUri.CREATOR.createFromParcel(parcel));

        Location location = uri.toLocation();
        assertEquals("gps", location.getProvider());
        // The Location keeps enough of the GeoUri, including provider and accuracy, to turn back
        // into an equal GeoUri.
        assertEquals(uri, new GeoUri(location));

        try {
            // A latitude of 91 is outside the valid range and is rejected when the object is
            // built.
            new GeoUri(91, 0, 5);
            fail("latitude 91 accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // "geo:abc" has no comma-separated longitude, so parsing fails with the checked
            // ParseException.
            new GeoUri("geo:abc");
            fail("no longitude accepted");
        } catch (ParseException expected) {
        }
    }

    /**
     * The times, counts and minutes arrive as raw JSON array text, so a caller can pass arrays of
     * unequal lengths; the place id is the last path segment of href.
     */
    private static PlaceTransitionLink link(String placeId, int numObserved, String times, String counts,
            String minutes) throws JSONException {
        return new PlaceTransitionLink(new JSONObject("{\"rel\":\"transitionTo\",\"href\":\"https://h/v1/places/"
                + placeId + "\",\"meta\":{\"numObserved\":" + numObserved + ",\"times\":" + times + ",\"counts\":"
                + counts + ",\"avgTravelMinutes\":" + minutes + "}}"));
    }

    @Test
    public void transitionLinksPredictTheNextPlaceAndWhen() throws JSONException {
        List<PlaceTransitionLink> links = Arrays.asList(
                link("work", 5, "[\"Mon 18:15\",\"Tue 08:00\"]", "[2,3]", "[20,25]"),
                link("gym", 3, "[\"Mon 18:00\"]", "[3]", "[10]"));
        Calendar monday = Calendar.getInstance();
        // June 1, 2015 was a Monday, so with the clock at 18:10:00.000 the Monday slots apply.
        monday.set(2015, Calendar.JUNE, 1, 18, 10, 0);
        monday.set(Calendar.MILLISECOND, 0);
        long now = monday.getTimeInMillis();

        // Mon 18:15 weighs 2 x 3 for work, Mon 18:00 weighs 3 x 1 for the gym.
        assertEquals(Arrays.asList("work", "gym"), PlaceTransitionLink.getMostLikelyNextPlaceIds(links, now));
        assertEquals("work", PlaceTransitionLink.getMostLikelyNextPlaceId(links, now));
        // The transition to work is expected at Mon 18:15, which is 5 minutes, or 300,000 ms,
        // after 18:10.
        assertEquals(5 * 60 * 1000L, PlaceTransitionLink.getTimeUntilTransition("work", links, now));
        // A place with no link gives -1 rather than a time.
        assertEquals(-1L, PlaceTransitionLink.getTimeUntilTransition("home", links, now));
        // Three hours later, at 21:10, no slot is near, and the ranking is null rather than an
        // empty list.
        assertNull(PlaceTransitionLink.getMostLikelyNextPlaceIds(links, now + 3 * 3600 * 1000L));

        List<PlaceTransitionLink> again = PlaceTransitionLink.getTransitionsFromJSONArrayString(
                PlaceTransitionLink.getJSONArrayString(links));
        // The round trip yields links equal to the originals, in the same order.
        assertEquals(links, again);
        assertEquals("gym", again.get(1).getPlaceId());

        try {
            // One time against two counts is rejected with JSONException while the link is built.
            link("work", 5, "[\"Mon 18:15\"]", "[2,3]", "[20]");
            fail("arrays of different lengths accepted");
        } catch (JSONException expected) {
        }
    }
}
