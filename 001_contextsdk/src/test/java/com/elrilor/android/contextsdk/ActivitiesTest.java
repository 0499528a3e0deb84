/*
 * Robolectric tests, run against a local stub server, of saving stays at a place and reading them
 * back: singly, in bulk by id, as a time-bounded list with places attached, and as the current
 * activity. A second test checks that moving a stay to another place rewrites only the place id in
 * its link URL. Each test gets a fresh server and an SDK with a user from TestSupport, and the
 * server is stopped afterwards.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrilor.android.contextsdk.TestSupport.Result;
import com.elrilor.android.contextsdk.apiobjects.BaseActivity;
import com.elrilor.android.contextsdk.apiobjects.BaseApiObject;
import com.elrilor.android.contextsdk.apiobjects.Place;
import com.elrilor.android.contextsdk.apiobjects.StayActivity;
import com.lge.ia.stubs.aro.AroServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
    /**
     * One hour in milliseconds; the long literal keeps the products below in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;
    private AroServer mServer;
    private AroContextualSdk mSdk;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mSdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Builds a locally created stay at the place and checks that its description is the place name
     * and its first link points to the place's URL. It then saves the stay and returns the saved
     * copy from the server. An end of zero or less leaves the stay open.
     */
    private StayActivity saveStay(Place place, long start, long end) throws Exception {
        StayActivity.Builder builder = new StayActivity.Builder(mSdk, place);
        builder.setId(BaseApiObject.VALUE_ID_LOCALLY_CREATED).setStartTime(start);
        if (end > 0) {
            builder.setEndTime(end);
        }
        StayActivity stay = builder.build();
        assertEquals(place.getName(), stay.getDescription());
        assertEquals(mSdk.getObjectUrl("/v1/places", place.getId()),
                stay.getJsonObject().getJSONArray("links").getJSONObject(0).getString("href"));
        Result<BaseActivity> saved = new Result<>();
        mSdk.getBaseActivityRequestBuilder().build().save(stay, saved);
        return (StayActivity) saved.get();
    }

    @Test
    public void staysAreSavedAndReadBackWithTheirPlaces() throws Exception {
        Result<Place> saved = new Result<>();
        mSdk.savePlace(new Place.Builder("Home", "geo:47.6,-122.3").build(), saved);
        Place home = saved.get();
        long now = System.currentTimeMillis();
        StayActivity morning = saveStay(home, now - 5 * HOUR, now - 4 * HOUR);
        // An open stay with no end time, so it is the one read back as the current activity at the
        // end.
        StayActivity evening = saveStay(home, now - HOUR, 0);
        assertNotNull(morning.getId());
        assertEquals(home.getId(), morning.getPlaceId());
        assertTrue(morning.isConfirmed());

        Result<BaseActivity> one = new Result<>();
        mSdk.getBaseActivity(morning.getId(), one);
        assertEquals("Home", ((StayActivity) one.get()).getPlace().getName());

        Result<Map<String, BaseActivity>> bulk = new Result<>();
        // "gone" names no saved activity, so the map holds no entry for it.
        mSdk.getBaseActivities(Arrays.asList(morning.getId(), evening.getId(), "gone"), bulk);
        assertEquals(home.getId(), ((StayActivity) bulk.get().get(evening.getId())).getPlace().getId());
        assertNotNull(((StayActivity) bulk.get().get(morning.getId())).getPlace());
        assertNull(bulk.get().get("gone"));

        Result<List<BaseActivity>> list = new Result<>();
        mSdk.getBaseActivityRequestBuilder().setStartTime(now - 6 * HOUR).setEndTime(now).setLimit(10).addPlaces()
                .build().execute(list);
        // The list comes newest first: the evening stay, started an hour ago, before the morning
        // one, started five hours ago.
        assertEquals(Arrays.asList(evening.getId(), morning.getId()),
                Arrays.asList(list.get().get(0).getId(), list.get().get(1).getId()));
        assertEquals("Home", ((StayActivity) list.get().get(1)).getPlace().getName());

        Result<BaseActivity> ongoing = new Result<>();
        mSdk.getBaseActivity(BaseActivity.CURRENT_ACTIVITY_ID, ongoing);
        assertEquals(evening.getId(), ongoing.get().getId());
        assertNull(ongoing.get().getEndTime());
    }

    @Test
    public void aStayMovedToAnotherPlaceChangesOnlyThePlaceIdInItsLink() throws Exception {
        Place one = new Place(new JSONObject().put("id", "1").put("name", "Home").put("location", "geo:47.6,-122.3"));
        StayActivity.Builder builder = new StayActivity.Builder(mSdk, one);
        builder.setId(BaseApiObject.VALUE_ID_LOCALLY_CREATED).setStartTime(System.currentTimeMillis());
        StayActivity stay = (StayActivity) builder.build();
        // Only the place id in the link changes; the rest of the href matches the URL built for
        // place "2".
        stay.setPlaceId("2");
        assertEquals(mSdk.getObjectUrl("/v1/places", "2"),
                stay.getJsonObject().getJSONArray("links").getJSONObject(0).getString("href"));
    }
}
