/*
 * Robolectric tests of the PlaceSearcher and UserPlaceInformant that the recognizer hands out, run
 * against the stub server. poi posts server-side places a given number of meters north, each
 * linked to a category, and names runs one search with a fresh listener and returns the found
 * names in order, so assertions compare ordered lists. One test covers each searcher query,
 * including one whose category name is mapped by a converter built from the loaded categories; one
 * checks that a stopped server gives a failure status. The last builds favourites and stays, then
 * checks activities, traits, visited, frequent and favourite searches, with two favourite searches
 * answered after the server is stopped.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrilor.android.sdk.apiobjects.Category;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceSearcher;
import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.network.aro.category.CategoryConvertor;
import com.lge.ia.place.type.Activity;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.place.type.Stay;
import com.lge.ia.place.type.Trait;
import com.lge.ia.stubs.aro.AroServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The place searcher and the user place informant, as the place manager asks them.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static final double LAT = TestSupport.LAT;
    private static final double LNG = TestSupport.LNG;
    /**
     * 24 × 60 × 60,000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60000;

    private AroServer mServer;
    private final TestSupport.Events mEvents = new TestSupport.Events();
    private AROPlaceRecognizer mRecognizer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mRecognizer = TestSupport.newRecognizer(mServer, mEvents);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A place of the server's own, in a category, some meters north. */
    private String poi(String name, double metersNorth, String category) throws Exception {
        // Meters become degrees of latitude at 111,195 m per degree, e.g. 300 m → about 0.0027°;
        // the location is sent as a geo: URI "geo:lat,lng".
        JSONObject place = new JSONObject().put("name", name).put("location", "geo:" + (LAT + metersNorth / 111195.0) + "," + LNG)
                .put("links", new JSONArray().put(new JSONObject().put("rel", "category").put("href", "/v1/categories/" + category)));
        // Returns the id the server assigned, for later lookups by id.
        return TestSupport.call(mServer, "POST", "/v1/places", place.toString()).getJSONObject("place").getString("id");
    }

    /** The names of the places that one request finds. */
    private static List<String> names(Consumer<PlaceResultListener> request) {
        // A new listener per request, so answers from one search never mix with another's.
        TestSupport.Places places = new TestSupport.Places();
        request.accept(places);
        List<String> names = new ArrayList<>();
        for (Place place : places.await()) {
            names.add(place.getName());
        }
        return names;
    }

    @Test
    public void eachSearchAndGetPlaceFindTheirPlaces() throws Exception {
        // Three places lie within 500 m at 100, 200 and 300 m; the one at 5,000 m lies outside
        // every 500 m search.
        poi("Blue Cafe", 100, "coffee");
        poi("Bus Stop", 200, "bus");
        String redCafe = poi("Red Cafe", 300, "coffee");
        poi("Far Cafe", 5000, "coffee");
        PlaceSearcher searcher = mRecognizer.getPlaceSearcher();

        // The expected lists run nearest first and assertEquals compares order.
        assertEquals(List.of("Blue Cafe", "Bus Stop", "Red Cafe"), names(found -> searcher.searchPlaceByLocation(LAT, LNG, 500, found)));
        assertEquals(List.of("Blue Cafe", "Red Cafe"),
                names(found -> searcher.searchPlaceByLocationAndCategory(LAT, LNG, "coffee", 500, found)));
        assertEquals(List.of("Blue Cafe", "Red Cafe"),
                names(found -> searcher.searchPlaceByLocationAndName(LAT, LNG, "Cafe", 500, found)));
        // With a count of 1 only the nearer coffee place, 100 m away, is expected.
        assertEquals(List.of("Blue Cafe"),
                names(found -> searcher.searchPlaceByCategoryAndLocationAndCount(LAT, LNG, "coffee", 1, found)));
        assertEquals(List.of("Red Cafe"), names(found -> searcher.getPlace(redCafe, found)));
        // These two searches must return false, refusing the request.
        assertFalse(searcher.searchPlaceByNameAndCategory("Cafe", "coffee", new TestSupport.Places()));
        assertFalse(searcher.searchPlaceByNameAndCount("Cafe", 1, new TestSupport.Places()));

        // Category names, with the converter that the server's categories make
        List<com.lge.ia.place.type.Category> categories = new ArrayList<>();
        mRecognizer.loadCategories(new WebListener<List<Category>>() {
            @Override
            public void sendWebSuccess(List<Category> result) {
                // Converts the loaded categories into the place-type Category list that
                // CategoryConvertor takes.
                categories.addAll(Utils.getLgeCategoriesFroAroCategories(result));
            }

            @Override
            public void sendWebFailure(WebException e) {
            }

            @Override
            public void sendWebFailure() {
            }
        });
        TestSupport.await(() -> !categories.isEmpty());
        mRecognizer.setCategoryConverter(new CategoryConvertor(categories));
        // Once the converter is set, the category name "Bus stops" must find the place linked to
        // the bus category.
        assertEquals(List.of("Bus Stop"),
                names(found -> searcher.searchPlaceByLocationAndCategory(LAT, LNG, "Bus stops", 500, found)));
    }

    @Test
    public void aSearchAgainstAStoppedServerAnswersWithAFailure() {
        mServer.stop();
        TestSupport.Places places = new TestSupport.Places();
        // true only means the request was accepted; the failure arrives later through the
        // listener's status.
        assertTrue(mRecognizer.getPlaceSearcher().searchPlaceByLocation(LAT, LNG, 500, places));
        TestSupport.await(() -> places.mStatus != null);
        assertFalse(places.mStatus.isSuccess());
    }

    @Test
    public void answersEachQuestionAboutTheUsersPlaces() throws Exception {
        // Steps of 0.001 degrees are about 111 m each; home, 0.05 degrees north (about 5.6 km), is
        // outside every 500 m search.
        Place cafe = TestSupport.createPlace(mRecognizer, "Cafe", LAT + 0.001, LNG);
        Place gym = TestSupport.createPlace(mRecognizer, "Gym", LAT + 0.002, LNG);
        Place park = TestSupport.createPlace(mRecognizer, "Park", LAT + 0.003, LNG);
        Place home = TestSupport.createPlace(mRecognizer, "Home", LAT + 0.05, LNG);
        // The alias is set before registering, and the alias searches below expect to find the
        // cafe by it.
        cafe.setAlias("Coffee spot");
        mRecognizer.registerFavoritePlace(cafe);
        mRecognizer.registerFavoritePlace(home);
        mEvents.await("favorite Cafe SUCCESS");
        mEvents.await("favorite Home SUCCESS");
        long now = System.currentTimeMillis();
        // Three one-hour gym stays 20, 15 and 10 days ago, all older than the seven-day window.
        for (int daysAgo : new int[] {20, 15, 10}) {
            TestSupport.postStay(mServer, gym.getUniqueId(), now - daysAgo * DAY, now - daysAgo * DAY + 3600000);
        }
        TestSupport.postStay(mServer, park.getUniqueId(), now - 2 * DAY, now - 2 * DAY + 3600000);
        // The user is at the cafe still: that stay has no end yet.
        TestSupport.postStay(mServer, cafe.getUniqueId(), now - DAY, 0);
        UserPlaceInformant informant = mRecognizer.getUserPlaceInformant();

        List<Activity> activities = new ArrayList<>();
        ResultStatus[] activitiesStatus = new ResultStatus[1];
        assertTrue(informant.getAllActivities(7, (result, status) -> {
            activities.addAll(result);
            activitiesStatus[0] = status;
        }));
        TestSupport.await(() -> activitiesStatus[0] != null);
        // Only the park stay (2 days ago) and the open cafe stay (1 day ago) fall in the last
        // seven days.
        assertEquals(2, activities.size());
        assertTrue(activities.get(0) instanceof Stay);
        List<Trait> traits = new ArrayList<>();
        informant.getAllTraits((result, status) -> traits.addAll(result));
        TestSupport.await(() -> traits.size() == 2);

        // Seven days give the cafe and park, in this order; the thirty-day window below also takes
        // in the gym.
        assertEquals(List.of("Cafe", "Park"), names(found -> informant.getAllVisitedPlace(7, found)));
        List<String> lastMonth = names(found -> informant.getAllVisitedPlace(30, found));
        assertTrue(lastMonth.containsAll(List.of("Gym", "Park", "Cafe")));
        // The gym, visited three times, is the only place expected to count as frequent, with a
        // matching listener event.
        assertEquals(List.of("Gym"), names(found -> informant.getAllFrequentlyVisitedPlace(found)));
        mEvents.await("frequent Gym");
        // The gym, about 222 m north, is within both the count search and the 500 m search.
        assertEquals(List.of("Gym"), names(found -> informant.searchFrequentlyVisitedPlaceByLocationAndCount(LAT, LNG, 5, found)));
        assertEquals(List.of("Gym"), names(found -> informant.searchFrequentlyVisitedPlaceByLocation(LAT, LNG, 500, found)));
        // Count 1 returns the cafe, the favourite about 111 m away, rather than home about 5.6 km
        // away.
        assertEquals(List.of("Cafe"), names(found -> informant.searchFavoritePlaceByLocationAndCount(LAT, LNG, 1, found)));
        // "Coffee" is only part of the alias "Coffee spot" and must still find the cafe.
        assertEquals(List.of("Cafe"), names(found -> informant.searchFavoritePlaceByAliasAndCount("Coffee", 5, found)));
        List<String> favorites = names(found -> informant.getAllFavoritePlace(found));
        // Exactly the two registered favourites are expected.
        assertTrue(favorites.containsAll(List.of("Cafe", "Home")) && favorites.size() == 2);

        // The favourites just loaded answer the favourite searches without the server.
        mServer.stop();
        assertEquals(List.of("Cafe"), names(found -> informant.searchFavoritePlaceByAlias("Coffee spot", 0, found)));
        assertEquals(List.of("Cafe"), names(found -> informant.searchFavoritePlaceByLocation(LAT, LNG, 500, found)));
    }
}
