/*
 * Runs the SDK's place and category calls end to end against a local server that each test starts
 * fresh. Each test uses an SDK whose anonymous user already exists. Every asynchronous call
 * reports to a TestSupport.Result, whose get blocks by running the main looper until the callback
 * arrives, so each test reads as straight-line code. The place test builds state in order: two
 * saves, an update by id, single and bulk reads, four searches and a profile read, so later
 * assertions depend on the earlier saves. The other tests cover builder checks, failure codes and
 * category lookups.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrilor.android.contextsdk.TestSupport.Result;
import com.elrilor.android.contextsdk.apiobjects.Category;
import com.elrilor.android.contextsdk.apiobjects.GeoUri;
import com.elrilor.android.contextsdk.apiobjects.Person;
import com.elrilor.android.contextsdk.apiobjects.Place;
import com.elrilor.android.contextsdk.http.WebException;
import com.lge.ia.stubs.aro.AroServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacesAndCategoriesTest {
    private AroServer mServer;
    private AroContextualSdk mSdk;

    @Before
    public void setUp() throws Exception {
        // The server starts first because the SDK is built against its base URL; newSdkWithUser
        // also waits for user creation, so a server error there fails setUp.
        mServer = TestSupport.startServer();
        mSdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
    }

    @After
    public void tearDown() {
        // This also runs after failuresCarryTheHttpStatusOrMinusOne, which has already stopped the
        // server itself.
        mServer.stop();
    }

    /**
     * Blocks until the server answers; a failed save comes out as the WebException that get
     * throws.
     */
    private Place save(Place place) throws Exception {
        Result<Place> saved = new Result<>();
        mSdk.savePlace(place, saved);
        return saved.get();
    }

    /**
     * Reduces a search result to names in the order they came back, so assertions compare plain
     * lists and also check the ordering.
     */
    private List<String> names(PlaceRequest request) throws Exception {
        Result<List<Place>> found = new Result<>();
        request.execute(found);
        List<String> names = new ArrayList<>();
        for (Place place : found.get()) {
            names.add(place.getName());
        }
        return names;
    }

    @Test
    public void placesAreSavedReadAndSearched() throws Exception {
        // The cafe is given as a geo URI string with a 50 m radius; the server is expected to
        // assign its id and creation time.
        Place cafe = save(new Place.Builder("Cafe Blue", "geo:47.6,-122.3").setRadiusInMeters(50).build());
        assertNotNull(cafe.getId());
        assertNotNull(cafe.getCreatedTime());
        // The office's "work" role and favorite time drive the favorites search and the getWorkIds
        // check further down.
        Place office = save(new Place.Builder("Office", new GeoUri(47.62, -122.35, 10))
                .setRoles(new String[] {"work"}).setFavoritedAt(System.currentTimeMillis()).build());

        // An existing place is saved under its id.
        Place renamed = save(new Place(cafe.getJsonObject().put("alias", "Coffee")));
        // The id is unchanged, so this save updated the cafe rather than creating a new place; the
        // read below sees the new alias, and the location is kept from the cafe's JSON.
        assertEquals(cafe.getId(), renamed.getId());
        Result<Place> read = new Result<>();
        mSdk.getPlace(cafe.getId(), read);
        assertEquals("Coffee", read.get().getAlias());
        assertEquals(47.6, read.get().getLocation().getLatitude(), 0);

        Result<Map<String, Place>> bulk = new Result<>();
        // "gone" was never saved; the call still succeeds and that key is simply absent from the
        // map.
        mSdk.getPlaces(Arrays.asList(cafe.getId(), office.getId(), "gone"), bulk);
        assertEquals("Office", bulk.get().get(office.getId()).getName());
        assertEquals("Cafe Blue", bulk.get().get(cafe.getId()).getName());
        assertNull(bulk.get().get("gone"));

        // Only the cafe lies within 1000 m of its own coordinates; the office, 0.02° north and
        // 0.05° west, is about 4 km away.
        assertEquals(Arrays.asList("Cafe Blue"),
                names(mSdk.getPlaceRequestBuilder().setLocation(47.6, -122.3).setRadius(1000).build()));
        // A lowercase fragment, "offi", is expected to match "Office".
        assertEquals(Arrays.asList("Office"), names(mSdk.getPlaceRequestBuilder().setSearchName("offi").build()));
        // Only the office was saved with a favorite time.
        assertEquals(Arrays.asList("Office"), names(mSdk.getPlaceRequestBuilder().setAllFavorites().build()));
        // With a limit and no radius, both places come back, and the cafe, at the search point
        // itself, comes first.
        assertEquals(Arrays.asList("Cafe Blue", "Office"),
                names(mSdk.getPlaceRequestBuilder().setLocation(47.6, -122.3).setLimit(5).build()));

        Result<Person> me = new Result<>();
        mSdk.getMe(me);
        // Saving a place with the "work" role is expected to put its id among the user's work ids.
        assertEquals(Arrays.asList(office.getId()), me.get().getWorkIds());
    }

    @Test
    public void placeSearchesRejectFiltersThatExcludeEachOther() {
        // Favorite is set first, so the clash is caught by the setCurrent setter itself, before
        // build.
        PlaceRequest.Builder builder = mSdk.getPlaceRequestBuilder().setFavorite();
        try {
            builder.setCurrent();
            fail("favorite and current together");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // The radius is checked as soon as it is set; 2001 is one more than the 2000 m in the
            // failure message.
            mSdk.getPlaceRequestBuilder().setRadius(2001);
            fail("radius over 2000 m");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void failuresCarryTheHttpStatusOrMinusOne() throws Exception {
        Result<Place> missing = new Result<>();
        mSdk.getPlace("gone", missing);
        // An unknown id reaches the server and comes back with its not-found status.
        assertEquals(WebException.CODE_NOT_FOUND, missing.failureCode());
        // With the server stopped, the next call gets no HTTP status at all and is expected to
        // fail with CODE_RESPONSE_ERROR instead.
        mServer.stop();
        Result<Place> unreachable = new Result<>();
        mSdk.getPlace("gone", unreachable);
        assertEquals(WebException.CODE_RESPONSE_ERROR, unreachable.failureCode());
    }

    @Test
    public void categoriesAreReadByIdInBulkAndSearched() throws Exception {
        Result<Category> coffee = new Result<>();
        mSdk.getCategory("coffee", coffee);
        // Besides its own names, the category is expected to carry its parent's id and its
        // parent's display name.
        assertEquals("Coffee shops", coffee.get().getPluralName());
        assertEquals("food", coffee.get().getParentCategoryId());
        assertEquals("Food", coffee.get().getParentCategoryName());

        Result<Map<String, Category>> bulk = new Result<>();
        // "nothing" is an unknown id and is just left out of the bulk map.
        mSdk.getCategories(Arrays.asList("food", "nothing"), bulk);
        // Subcategory names are compared as an array, so their order matters.
        assertArrayEquals(new String[] {"Coffee", "Restaurant"}, bulk.get().get("food").getSubCategoryNames());
        assertNull(bulk.get().get("nothing"));

        Result<List<Category>> byName = new Result<>();
        // A plural phrase, "bus stops", is expected to find the "bus" category as the first
        // result.
        mSdk.getCategoryRequestBuilder().setName("bus stops").build().execute(byName);
        assertEquals("bus", byName.get().get(0).getId());
        Result<List<Category>> topLevel = new Result<>();
        // With top-level only set, each result must have no parent id.
        mSdk.getCategoryRequestBuilder().setTopLevelOnly(true).build().execute(topLevel);
        List<String> ids = new ArrayList<>();
        for (Category category : topLevel.get()) {
            ids.add(category.getId());
            assertNull(category.getParentCategoryId());
        }
        assertTrue(ids.containsAll(Arrays.asList("food", "transit", "shopping")));
        // The size check together with containsAll pins the result to exactly these three ids.
        assertEquals(3, ids.size());
    }
}
