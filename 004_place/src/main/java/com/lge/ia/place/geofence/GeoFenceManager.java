/*
 * Keeps a bounded set of platform geofences around the places nearest the device and turns their
 * enter and leave callbacks into place events. Setup starts with a location request; the returned
 * fix becomes the center, reminder, favorite and frequently visited places are gathered into a
 * candidate list, sorted by distance, and the nearest 70 percent of the geofence limit are
 * registered together with one large boundary fence around the center. Leaving that boundary, or
 * hitting the limit when adding a place, clears everything and starts again. Entered places are
 * tracked in a set so the observer, the declare listener and the broken/out handler learn of each
 * entry, exit, first entry and last exit. Most state-changing methods are synchronized on this
 * instance.
 */
package com.lge.ia.place.geofence;

import android.location.Location;

import com.lge.ia.place.BlackListFilter;
import com.lge.ia.place.GeoFenceObserver;
import com.lge.ia.place.GeoFencer;
import com.lge.ia.place.LocationProvider;
import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.factory.ScheduledExecutorFactory;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.log.Logger;
import com.lge.ia.place.manager.relay.DeclarePlaceEventListener;
import com.lge.ia.place.manager.relay.GeofenceRegistrationListener;
import com.lge.ia.place.reminder.PlaceReminder;
import com.lge.ia.place.type.LocationAccuracy;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The Class GeoFenceManager.
 *
 */
public class GeoFenceManager implements
        GeoFencer.GeoFencerEventListener,
        GeoFenceBrokenEvent {
    /**
     * The Constant TAG.
     */
    private static final String TAG = GeoFenceManager.class.getSimpleName();

    /**
     * Fallback boundary distance used when there are fewer candidates than the geofence limit; it
     * is compared directly with Location.distanceBetween results, which are in meters.
     */
    private static final float GEOFENCE_BOUNDARY_DISTANCE = 1000000.0f;

    /**
     * The geo fencer.
     */
    private GeoFencer geoFencer;

    /**
     * The observer.
     */
    private GeoFenceObserver observer;

    /**
     * The user place informant.
     */
    private UserPlaceInformant userPlaceInformant;

    /**
     * The reminder.
     */
    private PlaceReminder reminder;

    /**
     * The place map.
     */
    private ConcurrentMap<String, Place> placeMap;

    /**
     * The request id map.
     */
    private Map<String, String> requestIdMap;

    /**
     * The geo fence broken event.
     */
    private GeoFenceBrokenEvent geoFenceBrokenEvent;

    /**
     * The entered.
     */
    private Set<String> enteredPlaceSet;

    /**
     * The location provider.
     */
    private LocationProvider locationProvider;

    /**
     * radius (meter).
     */
    private float radiusMeter;

    /**
     * Told once per setup pass, as soon as both place lists have been counted in and before any
     * fence is registered.
     */
    private GeofenceRegistrationListener geofenceRegistrationListener;

    private DeclarePlaceEventListener declareEnteredPlaceListener;

    /**
     * Number of place-list results still awaited in the current setup pass: set to 2 on each
     * location fix, counted down by addPlaceList, and by onLocation for a lookup the informant
     * reports as not asynchronous. Registration runs only when a countdown in addPlaceList reaches
     * zero.
     */
    private int placeListenerCount;

    private BlackListFilter blackListFilter;

    private Logger logger;

    /**
     * executor.
     */
    private ScheduledExecutorService ses;

    /**
     * The pending retry, if any: failures while one is pending schedule no other.
     */
    private ScheduledFuture<?> retryFuture;

    /**
     * Center of location which is currently where.
     */
    private Location center;

    /**
     * Holds the same fix as center; the boundary fence and the distance sort read this one.
     */
    private Location currentLocation;

    /**
     * Distance from the center beyond which addPlace refuses new places; set during registration
     * in addPlaceList and also the basis of the boundary radius.
     */
    private float furthermostDistance;

    /**
     * Places gathered during one setup pass; seeded with reminder places, filled by addPlaceList
     * and set to null once registration is done.
     */
    private List<Place> geoFenceCandidateList;

    /**
     * Instantiates a new geo fence manager.
     *
     * @param geoFencer          the geo fencer
     * @param observerCriteria   the observer criteria
     * @param userPlaceInformant the user place informant
     */
    public GeoFenceManager(GeoFencer geoFencer,
                           GeoFenceObserver.Criteria observerCriteria,
                           UserPlaceInformant userPlaceInformant,
                           LocationProvider locationProvider,
                           GeoFenceBrokenEvent geoFenceBrokenEvent,
                           GeofenceRegistrationListener geofenceRegistrationListener,
                           DeclarePlaceEventListener declareEnteredPlaceListener,
                           BlackListFilter blackListFilter,
                           Logger logger) {
        Log.d(TAG, "constructor");
        this.ses = ScheduledExecutorFactory.get();
        this.geoFencer = geoFencer;
        // Only the observer and the radius come from the criteria; that radius is used for every
        // place fence but not for the boundary.
        this.observer = observerCriteria.getGeoFenceObserver();
        this.radiusMeter = observerCriteria.getRadiusMeter();
        this.userPlaceInformant = userPlaceInformant;
        this.locationProvider = locationProvider;
        this.placeMap = new ConcurrentHashMap<String, Place>();
        this.requestIdMap = new HashMap<String, String>();
        this.geoFenceBrokenEvent = geoFenceBrokenEvent;
        this.enteredPlaceSet = new HashSet<String>();
        this.blackListFilter = blackListFilter;
        this.geofenceRegistrationListener = geofenceRegistrationListener;
        this.declareEnteredPlaceListener = declareEnteredPlaceListener;
        this.logger = logger;
        Log.d(TAG, observerCriteria.toString());
        // Setup begins inside the constructor, so all collaborators must be ready before
        // construction; the reminder is read only when the location fix arrives, so one set after
        // that is used from the next setup pass on.
        initilizeGeoFence();
    }

    /**
     * Sets the reminder.
     *
     * @param reminder the new reminder
     */
    public void setReminder(PlaceReminder reminder) {
        this.reminder = reminder;
    }

    /**
     * re-start.
     */
    public synchronized void restart() {
        Log.d(TAG, "Restart GeoFence Manager!~");
        // clear empties requestIdMap, which lets initilizeGeoFence pass its started check and
        // request a fresh location.
        clear();
        initilizeGeoFence();
    }

    public boolean isStarted() {
        // The map also holds the boundary entry, so a manager with only the boundary registered
        // still counts as started.
        if (!requestIdMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Initilize geofence.
     */
    public synchronized void initilizeGeoFence() {
        // Returns early while any fence id is held, so repeated calls or retries do not stack
        // location requests.
        if (isStarted()) {
            // already started.
            return;
        }
        Log.d(TAG, "Initialize GeoFence Manager~!");
        logger.log("INIT_GEOFENCE", "");
        // The result arrives in locationEventListener, which drives the rest of setup.
        locationProvider.requestLocation(LocationAccuracy.HIGH, 500, locationEventListener);
    }

    /**
     * add Place.
     *
     * @param place the place
     * @return the string
     */
    private synchronized String addPlace(Place place) {
        Log.d(TAG, "addNewPlace : " + place.toString());
        // center stays null until the first location fix, so places added before then get no
        // fence.
        if (center == null) {
            Log.w(TAG, "unknow current location, addNewPlace fail");
            return null;
        }
        float[] distance = new float[2];
        // calculate distance between center and given place
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), center.getLatitude(),
                center.getLongitude(), distance);

        // Only places nearer than furthermostDistance are fenced: with a distance of 5000 and a
        // place 6000 away, null is returned and nothing is registered.
        if (distance[0] < furthermostDistance) {
            return addGeoFence(place);
        } else {
            Log.d(TAG, "far from here so that not added");
            return null;
        }
    }

    /**
     * add geo fence.
     *
     * @param place the place
     * @return the string
     */
    private String addGeoFence(Place place) {
        // The count includes the boundary entry. A full table triggers a complete restart instead
        // of evicting one fence, and this place is not added in this call.
        if (requestIdMap.size() >= geoFencer.getMaxGeofences()) {
            Log.d(TAG, "Full Geofence, need to be initialized!");
            restart();
            return null;
        }
        // Duplicates by unique id are skipped, so one place never holds two fences.
        if (placeMap.containsKey(place.getUniqueId())) {
            Log.d(TAG, "already added geofence for " + place.toString());
            return null;
        }
        Location location = new Location("geofence");
        location.setLatitude(place.getLatitude());
        location.setLongitude(place.getLongitude());

        // Enter and leave callbacks resolve the place through placeMap, so it is stored before
        // register; if no request id comes back the entry is removed again.
        placeMap.put(place.getUniqueId(), place);
        logger.log("ADD_GEOFENCE", String.format(
                "%s - %f/%f [%fmeter]", place.getName(), place.getLatitude(), place
                        .getLongitude(), radiusMeter));
        // register geofence
        String requestId = geoFencer
                .register(this, place.getUniqueId(), location, radiusMeter);


        if (requestId != null) {
            requestIdMap.put(place.getUniqueId(), requestId);
            Log.d(TAG, "Add GeoFence : " + place.getName() + " / requestId :" + requestId);
        } else {
            placeMap.remove(place.getUniqueId());
        }
        return requestId;
    }

    /**
     * Adds the new place.
     *
     * @param place the place
     */
    public synchronized void addGeofencePlace(Place place) {
        // addPlace returns null for an unknown center, a far place, a full table, a duplicate or a
        // failed registration; all of these are only logged here.
        String requestId = addPlace(place);
        if (requestId != null) {
            Log.d(TAG, "add geofence for place : " + place.toString());
        }
    }

    /**
     * Remove a place.
     *
     * @param uniqueId the unique id
     */
    public synchronized void removeGeofencePlace(String uniqueId) {
        // Only ids with a stored request id are handled; anything else is a no-op.
        if (requestIdMap.containsKey(uniqueId)) {

            Place place = placeMap.get(uniqueId);
            String requestId = requestIdMap.get(uniqueId);

            // A place the device is inside first gets a leave event, so the observer sees the
            // exit, and the out notification fires if it was the last entered place, before the
            // fence is unregistered.
            if (enteredPlaceSet.contains(uniqueId)) {
                onLeaved(requestId, uniqueId, null);
            }

            geoFencer.unregister(requestId);

            requestIdMap.remove(uniqueId);
            placeMap.remove(uniqueId);
            enteredPlaceSet.remove(uniqueId);
            Log.d(TAG, "remove geofence for place : " + (place != null ? place.toString() :
                    "unknown"));
        }
    }

    /**
     * Clear all geofences.
     */
    public synchronized void clear() {
        // Each place goes through removeGeofencePlace so entered places still produce leave
        // events; placeMap is a concurrent map, so removing from it during this loop does not
        // throw.
        for (String uniqueId : placeMap.keySet()) {
            Log.d(TAG, "About to call geoFencer.unregister - " + uniqueId);
            removeGeofencePlace(uniqueId);
        }
        // The boundary fence has no placeMap key, so it is unregistered here.
        String boundaryRequestId = requestIdMap.get("GeoFenceBoundary");
        if (boundaryRequestId != null) {
            geoFencer.unregister(boundaryRequestId);
        }
        if (retryFuture != null) {
            // Passing false lets a retry that is already running finish; a cancelled future counts
            // as done, so retry can schedule again later.
            retryFuture.cancel(false);
        }
        // These final clears also drop the boundary entry and anything removeGeofencePlace did not
        // reach.
        placeMap.clear();
        requestIdMap.clear();
        enteredPlaceSet.clear();
    }

    private synchronized void retry(long msec) {
        // At most one retry is pending; further failures while it waits are dropped rather than
        // pushing the time back.
        if (retryFuture != null && !retryFuture.isDone()) {
            return;
        }
        Log.d(TAG, "retry initilizeGeoFence after " + msec + " msec");
        retryFuture = ses.schedule(
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "retry initilizeGeoFence!");
                        // initilizeGeoFence returns at once if fences were registered in the
                        // meantime.
                        initilizeGeoFence();
                    }
                },
                msec, TimeUnit.MILLISECONDS);
    }

    /**
     * The location event listener
     */
    LocationProvider.LocationEventListener locationEventListener =
            new LocationProvider.LocationEventListener() {
                @Override
                public void onLocation(Location loc) {
                    // A missing fix, or one whose provider is named unknown, schedules a retry in
                    // ten minutes instead of registering anything.
                    if (loc == null || loc.getProvider().equals("unknown")) {
                        Log.w(TAG, "Can't get current location, it will re-try after 10 minutes");
                        logger.log("ERROR_GET_LOCATION",
                                "Can't get current location, it will re-try after 10 minutes");
                        retry(600000);
                    } else {
                        center = loc;
                        Log.d(TAG, "locationEventListener: onLocation - " + loc.toString());
                        currentLocation = loc;
                        // Two lists are expected, favorites and frequently visited places;
                        // registration waits until the count has been brought down for both.
                        placeListenerCount = 2;
                        // Reminder places form the start of the candidate list; without a reminder
                        // the list starts empty.
                        geoFenceCandidateList = reminder == null
                                ? new ArrayList<Place>() : reminder.getPlaces();

                        /**
                         * Get all favorite places
                         * and add them to geofence
                         */
                        boolean isAsyncCall = userPlaceInformant.getAllFavoritePlace(
                                new PlaceResultListener() {
                                    @Override
                                    public void onResultPlaces(ArrayList<Place> places, ResultStatus resultStatus) {
                                        if (resultStatus.isSuccess()) {
                                            Log.d(TAG, "Initialize GeoFence(Favorite) : " + places
                                                    .toString());
                                            // Favorites are added unfiltered; the frequently
                                            // visited list below is filtered, so a favorite is not
                                            // added a second time from that source.
                                            addPlaceList(places, false);
                                        } else {
                                            Log.w(TAG,
                                                    "Error get Places : " + resultStatus.toString
                                                            ());
                                            logger.log("ERROR_GET_ALLFP",
                                                    "Error get Places : " + resultStatus.toString
                                                            ());
                                            // On failure addPlaceList is skipped, so this list is
                                            // not counted down there; the scheduled retry requests
                                            // a new location if no fence is held by then.
                                            retry(600000);
                                        }
                                    }
                                });
                        // When the informant reports the call as not asynchronous, one expected
                        // result is counted down here.
                        if (!isAsyncCall) {
                            --placeListenerCount;
                        }

                        /**
                         * Get all frequently-visited places
                         * and add them to geofence
                         */
                        isAsyncCall = userPlaceInformant.getAllFrequentlyVisitedPlace(
                                new PlaceResultListener() {
                                    @Override
                                    public void onResultPlaces(ArrayList<Place> places, ResultStatus resultStatus) {
                                        if (resultStatus.isSuccess()) {
                                            Log.d(TAG, "Initialize GeoFence(FVP) : " + places
                                                    .toString());
                                            addPlaceList(places, true);
                                        } else {
                                            Log.w(TAG,
                                                    "Error get Places : " + resultStatus.toString
                                                            ());
                                            logger.log("ERROR_GET_ALLFVP",
                                                    "Error get Places : " + resultStatus.toString
                                                            ());
                                            retry(600000);
                                        }
                                    }
                                });
                        if (!isAsyncCall) {
                            --placeListenerCount;
                        }
                    }
                }
            };

    /**
     * Adds places to the geofence candidates and registers geofences once all lists arrived.
     * @param places place list.
     * @param excludeFavoritePlaces whether manager should exclude favorite and black-listed places when it add here.
     */
    private synchronized void addPlaceList(ArrayList<Place> places, boolean excludeFavoritePlaces) {

        // Null or empty lists add nothing but are still counted down below.
        if (places != null && !places.isEmpty()) {
            for (Place place : places) {
                if (place != null) {
                    if (excludeFavoritePlaces) {
                        // Filtering applies only to the frequently visited list: black-listed ids
                        // and favorites are skipped.
                        if (blackListFilter.isBlackList(place.getUniqueId())) {
                            Log.d(TAG, "Can't be GeoFenceCandidate = " + place.toString() + " becuase this is black-list");
                            continue;
                        }
                        if (place.isFavorite()) {
                            continue;
                        }
                    }
                    Log.d(TAG, "GeoFenceCandidate = " + place.toString());
                    geoFenceCandidateList.add(place);
                }
            }
        }

        // Returns until the last expected list arrives; only that call runs the registration below
        // over all gathered candidates.
        if (--placeListenerCount > 0) {
            return;
        }

        geofenceRegistrationListener.onGeofenceRegistration();

        /**
         * Sort places by distance
         */
        Collections.sort(geoFenceCandidateList, comparator);

        /**
         * set the boundary location and radius
         */
        float[] distanceRes = new float[2];
        // Worked case with a limit of 100: if 150 candidates are sorted, the 100th nearest sets
        // furthermostDistance, say 5000, and the boundary radius below becomes 4500; with fewer
        // than 100 candidates the fallback distance stays.
        furthermostDistance = GEOFENCE_BOUNDARY_DISTANCE;
        int maxGeofences = geoFencer.getMaxGeofences();
        if (geoFenceCandidateList.size() >= maxGeofences) {
            double longitude =
                    geoFenceCandidateList.get(maxGeofences - 1).getLongitude();
            double latitude =
                    geoFenceCandidateList.get(maxGeofences - 1).getLatitude();

            Location.distanceBetween(
                    currentLocation.getLatitude(), currentLocation.getLongitude(), latitude,
                    longitude, distanceRes);
            furthermostDistance = distanceRes[0];
        }

        // This local shadows the radiusMeter field; the field stays the radius of place fences,
        // while the boundary uses 90% of furthermostDistance.
        float radiusMeter = furthermostDistance * 0.9f;
        String loggingMsg = String.format("GeoFenceBoundary - %f,%f [%fmeter]",
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                radiusMeter);
        Log.d(TAG, loggingMsg);
        logger.log("ADD_GEOFENCE", loggingMsg);

        String requestId = geoFencer.register(geoFenceBoundaryListener, "GeoFenceBoundary",
                currentLocation, radiusMeter);
        // The boundary id is kept under a fixed key, which makes isStarted true even when no place
        // fence registers.
        requestIdMap.put("GeoFenceBoundary", requestId);

        /**
         * register geofences
         */
        int numOfPlaces70;
        // At most 70% of the limit, truncated, go to place fences: a limit of 100 allows 70,
        // leaving room in requestIdMap for the boundary and for later addGeofencePlace calls
        // before the full check restarts.
        if ((int) (geoFencer.getMaxGeofences() * 0.7) > geoFenceCandidateList.size()) {
            numOfPlaces70 = geoFenceCandidateList.size();
        } else {
            numOfPlaces70 = (int) (geoFencer.getMaxGeofences() * 0.7);
        }
        for (int i = 0; i < numOfPlaces70; i++) {
            // Candidates are taken nearest first; addGeoFence skips duplicates, so a place listed
            // twice gets only one fence.
            addGeoFence(geoFenceCandidateList.get(i));
        }

        // The list is released once registration ends; a new one is built on the next location
        // fix.
        geoFenceCandidateList.clear();
        geoFenceCandidateList = null;
        ses.execute(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        });
    }

    /**
     * Comparator. compares distance from current location, to sort places.
     */
    Comparator<Place> comparator = new Comparator<Place>() {
        @Override
        public int compare(Place p1, Place p2) {
            float[] distance = new float[2];
            float dist1, dist2;
            // Orders places by straight-line distance from currentLocation, nearest first; both
            // distances are recomputed on every comparison.
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    p1.getLatitude(), p1.getLongitude(), distance);
            dist1 = distance[0];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    p2.getLatitude(), p2.getLongitude(), distance);
            dist2 = distance[0];
            if (dist1 > dist2) {
                return 1;
            } else if (dist1 < dist2) {
                return -1;
            }
            return 0;
        }
    };

    /**
     * Geofence Boundary Listener.
     * It listens geofence boundary listener and re-initializes geofence candidates.
     */
    GeoFencer.GeoFencerEventListener geoFenceBoundaryListener =
            new GeoFencer.GeoFencerEventListener() {
                @Override
                public void onEntered(String requestId, String alias, Location registeredLocation) {
                }

                @Override
                public void onLeaved(String requestId, String alias, Location registeredLocation) {
                    Log.d(TAG, "GeoFence Boundary OUT - Initialize Geo-Fence");
                    // Leaving the boundary rebuilds everything around a fresh location fix; the
                    // boundary's enter and registration callbacks do nothing.
                    restart();
                }

                @Override
                public void onRegistered(String requestId, String alias, Location
                        registeredLocation, boolean succeed) {

                }
            };

    @Override
    public synchronized void onEntered(String requestId, String uniqueId, Location
            enteredLocation) {
        // Callbacks for ids no longer in placeMap are dropped without any notification.
        Place place = placeMap.get(uniqueId);
        if (place == null) {
            Log.w(TAG, "PlaceMap is missing for " + uniqueId);
            return;
        }
        /**
         * Set radius in place
         */
        place.setRadius(100.0f);
        Log.d(TAG, "GeoFence onEntered : " + place.toString());
        logger.log("ENTERED_GEOFENCE", String.format("%s - %f,%f",
                place.getName(), place.getLatitude(), place.getLongitude()));

        // Checked before the id is added, so the broken notification fires only on an entry made
        // while no other place is entered.
        if (enteredPlaceSet.isEmpty() && geoFenceBrokenEvent != null) {
            notifyGeoFenceBroken();
        }

        Log.d(TAG, "About to add geofence-entered-place-set : " + place.simpleString());
        enteredPlaceSet.add(uniqueId);

        // observer notify of place event
        Log.d(TAG, "About to onEntered : " + place.simpleString());
        // The observer gets the provider's last known location, not the location passed with the
        // callback.
        observer.onEntered(place, locationProvider.getLastLocation());
        Log.d(TAG, "onEntered OKAY : " + place.simpleString());

        // The declare listener is told after the observer.
        declareEnteredPlaceListener.onTime2DeclareEnteredPlace(place);
    }

    @Override
    public synchronized void onLeaved(String requestId, String uniqueId, Location leavedLocation) {
        Place place = placeMap.get(uniqueId);
        if (place == null) {
            Log.w(TAG, "PlaceMap is missing for " + uniqueId);
            return;
        }
        Log.d(TAG, "GeoFence onLeaved : " + place.toString());
        logger.log("LEAVED_GEOFENCE", String.format("%s - %f,%f",
                place.getName(), place.getLatitude(), place.getLongitude()));

        // The id is removed first, so the check below fires the out notification only when the
        // last entered place is left.
        enteredPlaceSet.remove(uniqueId);

        if (enteredPlaceSet.isEmpty() && geoFenceBrokenEvent != null) {
            notifyGeoFenceOut();
        }

        // observer notify of place event
        observer.onLeaved(place, locationProvider.getLastLocation());
    }

    /**
     * Registration callbacks for place fences are ignored.
     */
    @Override
    public void onRegistered(String requestId, String uniqueId, Location registeredLocation, boolean
                                     succeed) {
    }

    /**
     * Gets the entered list.
     *
     * @return the entered list
     */
    public synchronized ArrayList<Place> getEnteredList() {
        // Ids whose place is no longer in placeMap are skipped; the order follows the hash set,
        // not the order of entry.
        ArrayList<Place> enteredList = new ArrayList<Place>();
        for (String uniqueId : enteredPlaceSet) {
            Place p = placeMap.get(uniqueId);
            if (p == null) {
                continue;
            }
            enteredList.add(p);
        }
        return enteredList;
    }

    /**
     * Checks if is entered.
     *
     * @param uniqueId the unique id
     * @return true, if is entered
     */
    public synchronized boolean isEntered(String uniqueId) {
        Log.d(TAG, "isEntered - " + enteredPlaceSet.toString());
        return enteredPlaceSet.contains(uniqueId);
    }

    @Override
    public void notifyGeoFenceBroken() {
        // Both notifications pass straight to the injected handler; the callers in this class
        // check it for null first.
        geoFenceBrokenEvent.notifyGeoFenceBroken();
    }

    @Override
    public void notifyGeoFenceOut() {
        Log.d(TAG, "notifyGeoFenceOut!");
        geoFenceBrokenEvent.notifyGeoFenceOut();
    }
}
