/*
 * Robolectric tests that call the recognizer's place-editing methods and then read the stub
 * server's REST resources back, so each check looks at what the server stored and not only at the
 * returned status. setUp gives every test a new stub server and a recognizer wired to it, and
 * tearDown stops that server. The helpers place, activity and placeOf fetch /v1/places/{id} and
 * /v1/activities/{id}. Effects that reach the server after the call returns are polled with
 * TestSupport.await. One test writes to PlacesDB from two threads while another connection holds
 * the database, and others check current-place lookup and category loading.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elrilor.android.sdk.apiobjects.Category;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.elrilor.android.sdk.p.db.PlacesDB;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ScanResult;
import com.lge.ia.stubs.aro.AroServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;

/**
 * What the user tells the recognizer about places and stays, and what it then keeps on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceEditingTest {
    private AroServer mServer;
    /**
     * Created with the instance and handed to the recognizer in setUp; tests wait on strings it
     * records, such as "favorite Cafe SUCCESS".
     */
    private final TestSupport.Events mEvents = new TestSupport.Events();
    private AROPlaceRecognizer mRecognizer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        // The server must be running before newRecognizer, which takes it as an argument.
        mServer = TestSupport.startServer();
        mRecognizer = TestSupport.newRecognizer(mServer, mEvents);
        mApp = TestSupport.app();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private JSONObject place(String id) throws Exception {
        // The server wraps the resource under "place"; org.json's getJSONObject throws if that key
        // is absent.
        return TestSupport.call(mServer, "GET", "/v1/places/" + id, null).getJSONObject("place");
    }

    private JSONObject activity(String id) throws Exception {
        return TestSupport.call(mServer, "GET", "/v1/activities/" + id, null).getJSONObject("activity");
    }

    /** The href of the place of a stored stay. */
    private String placeOf(String stay) throws Exception {
        // Relies on the place link being the first entry of the stay's links; callers match the
        // href with endsWith because it is a path ending in /v1/places/{id}.
        return activity(stay).getJSONArray("links").getJSONObject(0).getString("href");
    }

    @Test
    public void createsAndModifiesAPlace() throws Exception {
        Place cafe = TestSupport.createPlace(mRecognizer, "Cafe", TestSupport.LAT, TestSupport.LNG);
        assertEquals("Cafe", place(cafe.getUniqueId()).getString("name"));

        cafe.setAlias("Morning coffee");
        assertTrue(mRecognizer.modifyPlace(cafe).isSuccess());
        assertEquals("Morning coffee", place(cafe.getUniqueId()).getString("alias"));
        // After the alias change the stored radius must still be 50, so modifyPlace must carry the
        // radius the place was created with and not replace it.
        assertEquals(50, place(cafe.getUniqueId()).getDouble("radiusInMeters"), 0);
    }

    @Test
    public void registersAndUnregistersAFavourite() throws Exception {
        Place cafe = TestSupport.createPlace(mRecognizer, "Cafe", TestSupport.LAT, TestSupport.LNG);

        assertTrue(mRecognizer.registerFavoritePlace(cafe).isSuccess());
        // The returned success comes first; only the listener event shows the request finished, so
        // favoritedAt is read after it.
        mEvents.await("favorite Cafe SUCCESS");
        assertTrue(place(cafe.getUniqueId()).has("favoritedAt"));
        assertEquals(50, place(cafe.getUniqueId()).getDouble("radiusInMeters"), 0);

        assertTrue(mRecognizer.unregisterFavoritePlace(cafe).isSuccess());
        // JSONObject.isNull is true both when favoritedAt is missing and when it is JSON null, so
        // either way of clearing it passes.
        TestSupport.await(() -> place(cafe.getUniqueId()).isNull("favoritedAt"));

        // Registering again gives the id-based overload of unregisterFavoritePlace something to
        // remove, so both overloads are exercised.
        assertTrue(mRecognizer.registerFavoritePlace(cafe).isSuccess());
        TestSupport.await(() -> !place(cafe.getUniqueId()).isNull("favoritedAt"));
        assertTrue(mRecognizer.unregisterFavoritePlace(cafe.getUniqueId()).isSuccess());
        TestSupport.await(() -> place(cafe.getUniqueId()).isNull("favoritedAt"));
    }

    @Test
    public void addsAndRemovesARole() throws Exception {
        Place flat = TestSupport.createPlace(mRecognizer, "Flat", TestSupport.LAT, TestSupport.LNG);
        // A place with no roles yet
        assertTrue(mRecognizer.removeRole(flat, "home").isSuccess());

        // Added as "home" but expected back as "Home", and getRoleInfo is later asked with both
        // "HOME" and "home", so role names must match regardless of case.
        assertTrue(mRecognizer.addRole(flat, "home").isSuccess());
        assertEquals("Home", place(flat.getUniqueId()).getJSONArray("roles").get(0));
        assertEquals(50, place(flat.getUniqueId()).getDouble("radiusInMeters"), 0);
        TestSupport.Places homes = new TestSupport.Places();
        assertTrue(mRecognizer.getRoleInfo("HOME", homes));
        assertEquals("Flat", homes.await().get(0).getName());
        mEvents.await("roles Flat");

        assertTrue(mRecognizer.removeRole(flat, "home").isSuccess());
        // A new listener is needed because the earlier one has already delivered its answer.
        homes = new TestSupport.Places();
        mRecognizer.getRoleInfo("home", homes);
        assertTrue(homes.await().isEmpty());
    }

    @Test
    public void confirmsAndCorrectsStays() throws Exception {
        Place office = TestSupport.createPlace(mRecognizer, "Office", TestSupport.LAT, TestSupport.LNG);
        // 0.01 degrees of latitude is about 1,112 m at 111,195 m per degree, far enough to make
        // the cafe a distinct place.
        Place cafe = TestSupport.createPlace(mRecognizer, "Cafe", TestSupport.LAT + 0.01, TestSupport.LNG);
        // The stay began an hour ago (3,600,000 ms); an end of 0 leaves it open, so it is the
        // current stay that changeCurrentPlace acts on.
        String stay = TestSupport.postStay(mServer, office.getUniqueId(), System.currentTimeMillis() - 3600000, 0)
                .getString("id");

        // The user says it is the cafe, not the office, then that this is wrong after all.
        assertTrue(mRecognizer.changeCurrentPlace(office, cafe).isSuccess());
        // changeCurrentPlace(office, cafe) must relink the open stay from the office to the cafe.
        TestSupport.await(() -> placeOf(stay).endsWith("/v1/places/" + cafe.getUniqueId()));
        assertTrue(mRecognizer.confirmCurrentPlace(cafe, false).isSuccess());
        // optBoolean defaults to true here, so only an explicit confirmed:false satisfies the
        // wait.
        TestSupport.await(() -> !activity(stay).optBoolean("confirmed", true));
        // Later, from the place log
        assertTrue(mRecognizer.changePlaceLog(stay, office).isSuccess());
        TestSupport.await(() -> placeOf(stay).endsWith("/v1/places/" + office.getUniqueId()));
        assertTrue(mRecognizer.confirmPlaceLog(stay, true).isSuccess());
        // The default is false this time, so only an explicit confirmed:true satisfies the wait.
        TestSupport.await(() -> activity(stay).optBoolean("confirmed", false));

        // Confirming the place one is at starts a confirmed stay there, and keeps its Wi-Fi
        // fingerprint, taken at the best fix of the next GPS session.
        shadowOf(mApp.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("office", "00:11:22:33:44:55", "[WPA2]", -55, 2412)));
        // The scan results set just above must already be in place, as the fingerprint is read
        // from them.
        assertTrue(mRecognizer.confirmCurrentPlace(office, true).isSuccess());
        // Waits for any activity in the list whose JSON text carries "source":"user", the stay
        // that the confirmation starts.
        TestSupport.await(() -> TestSupport.call(mServer, "GET", "/v1/activities", null).toString().contains("\"source\":\"user\""));
        // Robolectric's idleFor runs main-looper tasks due within the next second before the
        // location fix is fed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(TestSupport.fix(office, 20));
        // Thirty more seconds of looper time let delayed work of the GPS session run, which is
        // when the fingerprint gets stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // getWIFIValues gives null until the fingerprint exists, so this waits for the write.
        TestSupport.await(() -> PlacesDB.getWIFIValues(mApp, office.getUniqueId()) != null);
        // The stored BSSID must be the one from the shadow scan result.
        assertEquals("00:11:22:33:44:55", PlacesDB.getWIFIValues(mApp, office.getUniqueId()).get(0).getBSSID());
    }

    @Test
    public void twoThreadsThatOpenANewPlacesDatabaseAtOnceBothWrite() throws Exception {
        // Another writer holds the new (still empty) database for half a second, by when both
        // threads have found it new.
        SQLiteDatabase other = mApp.openOrCreateDatabase("places06.db", Context.MODE_PRIVATE, null);
        // The open transaction on the same file keeps the two writer threads waiting on the new,
        // empty database.
        other.beginTransactionNonExclusive();
        List<Thread> writers = new ArrayList<>();
        for (String placeId : new String[] {"home", "work"}) {
            // Each thread stores one scan with the same BSSID under its own place id, so both rows
            // must survive for the test to pass.
            Thread writer = new Thread(() -> PlacesDB.addWifiScans(mApp, PlacesDB.ScanType.CONFIRM, placeId, placeId, 50, 0,
                    TestSupport.LAT, TestSupport.LNG, List.of(new ScanResult("00:11:22:33:44:55", "office", 2412, -55))));
            writer.start();
            writers.add(writer);
        }
        // Half a second gives both threads time to find the database new before the other
        // connection lets go.
        Thread.sleep(500);
        // Ending without setTransactionSuccessful rolls the other connection's transaction back,
        // so it writes nothing itself.
        other.endTransaction();
        other.close();
        for (Thread writer : writers) {
            writer.join();
        }
        // Both ids must have Wi-Fi values; a lost write from either thread leaves one of them
        // null.
        assertNotNull(PlacesDB.getWIFIValues(mApp, "home"));
        assertNotNull(PlacesDB.getWIFIValues(mApp, "work"));
    }

    @Test
    public void findsTheCurrentPlace() {
        Place cafe = TestSupport.createPlace(mRecognizer, "Cafe", TestSupport.LAT, TestSupport.LNG);
        TestSupport.createPlace(mRecognizer, "Park", TestSupport.LAT + 0.01, TestSupport.LNG);

        TestSupport.Places current = new TestSupport.Places();
        // true only means the request was accepted; the answer comes once a location fix arrives.
        assertTrue(mRecognizer.getCurrentPlace(current));
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(TestSupport.fix(cafe, 30));
        // The park lies about 1.1 km north, so the fix at the cafe must yield the cafe alone.
        assertEquals("Cafe", current.await().get(0).getName());
        assertEquals(1, current.await().size());
    }

    @Test
    public void loadsTheCategories() {
        List<Category> categories = new ArrayList<>();
        // Both failure callbacks do nothing, so on failure the list stays empty and the poll below
        // never sees a category.
        mRecognizer.loadCategories(new WebListener<List<Category>>() {
            @Override
            public void sendWebSuccess(List<Category> result) {
                categories.addAll(result);
            }

            @Override
            public void sendWebFailure(WebException e) {
            }

            @Override
            public void sendWebFailure() {
            }
        });
        TestSupport.await(() -> !categories.isEmpty());
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.getName());
        }
        // containsAll allows extra categories; names.toString() puts the loaded names in the
        // failure message.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("Food", "Coffee", "Bus", "Shopping")));
    }
}
