/*
 * Helpers for Robolectric tests that drive an AROPlaceRecognizer against a local AroServer.
 * startServer must run first, because newRecognizer points the recognizer at that server's base
 * URL and wires in the Android facilities and an Events recorder. Tests then create places through
 * the recognizer, feed it Location fixes from fix, and block in await while the main looper is
 * pumped until a recorded event or result appears. postStay and call reach the server over plain
 * HTTP, bypassing the recognizer. Places and Events turn the recognizer's callbacks into values
 * that await can poll.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.lge.ia.place.facility.AndroidPlaceManagerFacilities;
import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.stubs.aro.AroServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The recognizer as the place manager joins it (the application context, the stand-in's base URL,
 * 004's Android facilities and an event listener), and waiting for what it reports.
 */
final class TestSupport {
    /**
     * Default coordinates shared by tests, in decimal degrees.
     */
    static final double LAT = 37.5665;
    static final double LNG = 126.9780;

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private TestSupport() {
    }

    /** Starts the ARO server stand-in with a fresh store, trusted by this JVM. */
    static AroServer startServer() throws Exception {
        // The trust store properties are set before the server starts. The base URL is not built
        // here; callers read it later from getBaseUrl.
        AroServer.setTrustStoreProperties();
        return AroServer.start(0);
    }

    /**
     * Returns the Robolectric application with these permissions granted on its shadow. Code under
     * test that checks them therefore sees them as held.
     */
    static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        return app;
    }

    /**
     * The facilities and the listener are set before the recognizer is returned, so the events
     * list already receives every event it reports. Each call grants the permissions again through
     * app().
     */
    static AROPlaceRecognizer newRecognizer(AroServer server, Events events) {
        Application app = app();
        AROPlaceRecognizer recognizer = new AROPlaceRecognizer(app, server.getBaseUrl());
        recognizer.setPlaceManagerFacilities(new AndroidPlaceManagerFacilities(app));
        recognizer.setEventListener(events);
        return recognizer;
    }

    /** A place the server knows, with a 50 m radius, made through the recognizer; roles may be empty. */
    static Place createPlace(AROPlaceRecognizer recognizer, String name, double lat, double lng, String... roles) {
        Place place = new Place("new", name, lat, lng);
        place.setRadius(50);
        if (roles.length > 0) {
            // List.of gives an immutable list, so it is copied into an ArrayList before the Place
            // gets it.
            place.setRoles(new ArrayList<>(List.of(roles)));
        }
        Places created = new Places();
        assertTrue(recognizer.createPlace(place, created).isSuccess());
        // get(0) throws if a successful result carries no places.
        return created.await().get(0);
    }

    /** A fix at a place, meters north of it. */
    static Location fix(Place place, double metersNorth) {
        // Each call is stamped with the current time, so every fix reads as fresh.
        Location location = new Location("gps");
        // One degree of latitude is about 111195 m, so 50 m north adds 50 / 111195 ≈ 0.00045°.
        // Longitude stays the same, so the fix lies due north.
        location.setLatitude(place.getLatitude() + metersNorth / 111195.0);
        location.setLongitude(place.getLongitude());
        // The 10 m accuracy is a fixed value here.
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    static void await(Callable<Boolean> condition) {
        try {
            // The deadline is 20000 ms of wall-clock time. Thread.sleep(10) is the loop's update
            // step, so it runs only after a failed check.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                // idle() runs every task queued on the main looper so far, on this thread.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
            }
        } catch (Exception e) {
            // fail() sits outside the try, and its AssertionError is not an Exception, so a
            // timeout is never wrapped a second time.
            throw new AssertionError(e);
        }
        // This line is reached only when the deadline passes without the condition ever returning
        // true.
        fail("timed out");
    }

    /** Stores an activity on the stand-in, as the server's own recognition would. */
    static JSONObject postStay(AroServer server, String placeId, long start, long end) throws Exception {
        JSONObject stay = new JSONObject().put("type", "stay").put("description", "Stay").put("source", "server")
                .put("startTime", Utils.getDateTimeFromTimestamp(start))
                .put("links", new JSONArray().put(new JSONObject().put("rel", "place").put("href", "/v1/places/" + placeId)));
        if (end > 0) {
            stay.put("endTime", Utils.getDateTimeFromTimestamp(end));
        }
        // The POST goes straight to the server, so the recognizer learns of this stay only through
        // its own requests.
        return call(server, "POST", "/v1/activities", stay.toString()).getJSONObject("activity");
    }

    /** What the stand-in answers to one call. */
    static JSONObject call(AroServer server, String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        // A null body sends nothing, which suits calls with no payload.
        if (body != null) {
            connection.setDoOutput(true);
            // Closing the stream ends the request body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Keeps the result of one place request. */
    static final class Places implements PlaceResultListener {
        /**
         * Both fields are volatile because the callback may run on another thread than the one
         * that polls in await. mStatus stays null until a result arrives.
         */
        volatile ArrayList<Place> mPlaces;
        volatile ResultStatus mStatus;

        @Override
        public void onResultPlaces(ArrayList<Place> places, ResultStatus resultStatus) {
            // mPlaces is written before mStatus. A reader that sees mStatus non-null through the
            // volatile read is therefore also guaranteed to see mPlaces.
            mPlaces = places;
            mStatus = resultStatus;
        }

        /** The places of a successful result. */
        ArrayList<Place> await() {
            TestSupport.await(() -> mStatus != null);
            // The status string becomes the failure message when the result is not a success.
            assertTrue(String.valueOf(mStatus), mStatus.isSuccess());
            return mPlaces;
        }
    }

    /** Notes each event as "kind name[,name...]". */
    static final class Events implements PlaceEventListener {
        /**
         * Callbacks may append from other threads while await scans the list, and
         * CopyOnWriteArrayList allows both at once. Entries are never cleared, so an event
         * recorded earlier satisfies every later await for the same string.
         */
        final List<String> mEvents = new CopyOnWriteArrayList<>();

        /**
         * The match is against the whole entry, for example "entered Home" for one place named
         * Home.
         */
        void await(String event) {
            TestSupport.await(() -> mEvents.contains(event));
        }

        /**
         * Joins the names with commas, so Home and Office give "Home,Office". A null list gives an
         * empty string.
         */
        private static String names(List<Place> places) {
            List<String> names = new ArrayList<>();
            for (Place place : places == null ? new ArrayList<Place>() : places) {
                names.add(place.getName());
            }
            return String.join(",", names);
        }

        @Override
        public void onEntered(List<Place> places, float meters) {
            // The distance in meters is not recorded.
            mEvents.add("entered " + names(places));
        }

        @Override
        public void onLeaved(Place place, List<Place> nextPlaces) {
            // Gives "left Home for Office", or just "left Home" when nextPlaces is null. An empty
            // list gives "left Home for " with a trailing space.
            mEvents.add("left " + place.getName() + (nextPlaces == null ? "" : " for " + names(nextPlaces)));
        }

        @Override
        public void onGoingTo(Place place) {
            mEvents.add("going to " + place.getName());
        }

        @Override
        public void onAboutToLeave(Place place) {
            mEvents.add("about to leave " + place.getName());
        }

        @Override
        public void onCommute(Place startingPlace, Place endingPlace) {
            mEvents.add("commute " + startingPlace.getName() + " to " + endingPlace.getName());
        }

        @Override
        public void onRegisteredFavoritePlace(Place place, ResultStatus resultStatus) {
            // The status is appended through its toString.
            mEvents.add("favorite " + place.getName() + " " + resultStatus);
        }

        @Override
        public void onDetectRoleChanged(List<Place> places) {
            mEvents.add("roles " + names(places));
        }

        @Override
        public void onNewFrequentlyVisitedPlace(List<Place> places) {
            mEvents.add("frequent " + names(places));
        }
    }
}
