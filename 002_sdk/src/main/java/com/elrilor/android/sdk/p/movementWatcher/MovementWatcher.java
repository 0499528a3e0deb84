package com.elrilor.android.sdk.p.movementWatcher;

import android.location.Location;
import android.util.Log;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.debug.ReadingsDB;
import com.elrilor.android.sdk.p.db.AROObservationUploader;
import com.elrilor.android.sdk.p.db.ObservationDb;
import com.elrilor.android.sdk.p.db.PlacesDB;
import com.elrilor.android.sdk.p.observation.LocationObservation;
import com.elrilor.android.sdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.lge.ia.place.ActivitySensor;
import com.lge.ia.place.MovementSensor;
import com.lge.ia.place.WIFISensor;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ScanResult;
import com.lge.ia.place.type.WifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MovementWatcher implements ActivitySensor.ActivityEventListener, MovementSensor.MovementEventListener
{

    /**
     * Tag for the Android log; the log method below writes to ReadingsDB instead.
     */
    private static final String TAG = MovementWatcher.class.getSimpleName();

    private static final boolean DEBUG = true;

    /**
     * Meters per second in one mile per hour; the Movement speeds are given in mph and multiplied
     * by this.
     */
    private static final double METERS_PER_SECOND = 0.44704;
    /**
     * A watched place counts as near once its sized distance (distance minus the place's radius)
     * drops below 80 m.
     */
    private static final double DISTANCE_METERS_TO_NOTIFY = 80;
    /**
     * 96 m, used only by getDistanceToNotify to size the GPS delay after a place has been
     * notified.
     */
    private static final double DISTANCE_METERS_TO_LEAVE = DISTANCE_METERS_TO_NOTIFY * 1.2;
    /**
     * When the second nearest place is also within 50 m of sized distance, the nearest one is
     * chosen by WiFi scan scores instead of by distance alone.
     */
    private static final double CHECK_FINGERPRINT_DISTANCE = 50;
    private static final double DISTANCE_METERS_TO_LOG_WIFI = DISTANCE_METERS_TO_NOTIFY * 0.9375; // 75M
    /**
     * Step count for the step watcher in the UNKNOWN and STILL states, set far lower than the 50
     * steps of the moving states.
     */
    private static final int DISTANCE_METERS_TO_NOTIFY_WHEN_STILL = 5;

    /**
     * Always true as written, so every log call stores a reading in ReadingsDB.
     */
    static final boolean LOGGING = DEBUG & true;
    private AROPlaceRecognizer mPlaceRecognizer;

    /**
     * Current movement state; it decides whether GPS is sampled and which step and vibration
     * settings apply.
     */
    private Movement mState;
    private ActivitySensor mActivitySensor;
    private MovementSensor mMovementSensor;
    /**
     * True while a step registration made by setupMotionWatcher is outstanding; onMovement and
     * cancelWatchers reset it.
     */
    private AtomicBoolean mWaitingForMovement = new AtomicBoolean();

    private LocationHandler mLocationHandler;
    private VibrationHandler mVibrationHandler;
    /**
     * Millisecond timestamp taken on the first Init and passed with every reading and to both
     * handlers.
     */
    private long mCurLot;

    /**
     * Copy-on-write list, so the loops over it run on a snapshot and are not disturbed when
     * entries are added or removed during a notification.
     */
    private CopyOnWriteArrayList<WatchedPlace> mWatchedPlaces = new CopyOnWriteArrayList<>();


    /**
     * Private constructor; the only instance is built by SingletonHolder on first access.
     */
    private MovementWatcher()
    {
        mState = Movement.UNKNOWN;

    }


    @Override
    protected void finalize() throws Throwable
    {
        log("MovementWatcher finalize");
        super.finalize();
    }

    /**
     * Holder class, so the instance is created lazily and once, when getInstance first touches
     * INSTANCE.
     */
    private static class SingletonHolder
    {
        public final static MovementWatcher INSTANCE = new MovementWatcher();
    }

    /**
     * Every call runs Init again, which stores the recognizer passed in; the handlers and the
     * timestamp are created only on the first call.
     */
    public static MovementWatcher getInstance(AROPlaceRecognizer placeRecognizer)
    {
        MovementWatcher ret = SingletonHolder.INSTANCE;

        ret.Init(placeRecognizer);
        return ret;
    }

    private void Init(AROPlaceRecognizer placeRecognizer)
    {
        mPlaceRecognizer = placeRecognizer;
        // Zero only before the first Init, so the START reading and the timestamp are written once
        // per process.
        if (mCurLot == 0)
        {
            mCurLot = System.currentTimeMillis();
            ReadingsDB.addReading(placeRecognizer.getContext(), "START", "MovementWatcher", mCurLot, mCurLot);
        }
        // The handlers keep the recognizer and timestamp from the first call even when later calls
        // pass a different recognizer.
        if (mVibrationHandler == null)
        {
            mVibrationHandler = new VibrationHandler(mPlaceRecognizer, mCurLot, mMovementListener);
        }
        if (mLocationHandler == null)
        {
            mLocationHandler = new LocationHandler(mPlaceRecognizer, mCurLot, mBestLocationListener);
        }
    }

    /**
     * Requires Init to have run, because it reads the context from mPlaceRecognizer.
     */
    private void log(String message)
    {
        if (LOGGING)
        {
            ReadingsDB.addReading(mPlaceRecognizer.getContext(), "MovementWatcher", message, System.currentTimeMillis(), mCurLot);
        }
    }


    /**
     * Movement states with their speed, the divider that splits the time to the goal into GPS
     * samples, whether GPS is used, the delay before a vibration test and the step count for the
     * step watcher.
     */
    private enum Movement
    {
        /**
         *                      MPH      Divider 	Testformovement
         */
        UNKNOWN(0.0, 1, false, 10, DISTANCE_METERS_TO_NOTIFY_WHEN_STILL),
        STILL(0.0, 1, false, 20, DISTANCE_METERS_TO_NOTIFY_WHEN_STILL),
        ON_FOOT(3.0, 2, true, 0, 50),
        ON_MOVING(5.0, 2, true, 0, 50),
        ON_BICYCLE(10.0, 3, true, 0, 50),
        IN_VEHICLE(30.0, 4, true, 0, 50);

        private final double mMetersPerSecond;
        private final long mDistanceDivider;
        private final boolean mNeedsGPS;
        private final long mTestForMovement;
        private final int mMotionSteps;

        /**
         * @param mph
         * @param distanceDivider how many steps to reach the goal
         * @param needsGPS
         * @param testForMovementSeconds when no motion detected test for movement after this amount of seconds
         * @param motionSteps when no GPS is on setup for motion
         */
        Movement(double mph, long distanceDivider, boolean needsGPS, long testForMovementSeconds, int motionSteps)
        {
            // Speeds are kept in meters per second, e.g. ON_FOOT at 3 mph becomes 3 × 0.44704 =
            // 1.34112 m/s; the test delay is converted from seconds to milliseconds.
            mMetersPerSecond = mph * METERS_PER_SECOND;
            mDistanceDivider = distanceDivider;
            mNeedsGPS = needsGPS;
            mTestForMovement = testForMovementSeconds * 1000L;
            mMotionSteps = motionSteps;
        }

        public boolean needsGPS()
        {
            return mNeedsGPS;
        }

        /**
         * Exactly the states without GPS (UNKNOWN and STILL) count as still.
         */
        public boolean isStill()
        {
            return !mNeedsGPS;
        }

        public int getMotionSteps()
        {
            return mMotionSteps;
        }

        public long getTestForMovementDelay()
        {
            return mTestForMovement;
        }

        /**
         * Milliseconds until the next GPS fix: the time to cover metersToGoal at this state's
         * speed, divided by the divider, and never less than 20 s. For 100 m ON_FOOT: 100000 /
         * 1.34112 ≈ 74564 ms, / 2 ≈ 37282 ms; IN_VEHICLE: 100000 / 13.4112 ≈ 7456 ms, / 4 ≈ 1864
         * ms, raised to 20000 ms. A zero or negative distance also yields 20 s, and the still
         * states return NO_GPS.
         */
        public long getGPSSampleTime(double metersToGoal)
        {
            switch (this)
            {
            case IN_VEHICLE:
            case ON_BICYCLE:
            case ON_MOVING:
            case ON_FOOT:
                long millisToGoal = (long) ((1000 * metersToGoal) / mMetersPerSecond);
                return Math.max(millisToGoal / mDistanceDivider, 20 * 1000L);
            default:
                return LocationHandler.NO_GPS;
            }
        }
    }

    /**
     * Called when a place's geofence is entered: starts watching the place with its straight
     * distance from the given location and its stored radius.
     */
    public synchronized void onEntered(Place place, Location location)
    {
        float[] distance = new float[1];
        Location.distanceBetween(place.getLatitude(), place.getLongitude(), location.getLatitude(), location.getLongitude(), distance);

        log(String.format("GEO FENCE Entered %s %.3f M", place.getName(), distance[0]));

        double radius = PlacesDB.getSizeRadius(mPlaceRecognizer.getContext(), place.getUniqueId());
        WatchedPlace watchedPlace = new WatchedPlace(place, distance[0], radius);
        Log.d(TAG, "Distance to watched place " + watchedPlace.getDistance() + " (" + watchedPlace.mPlace.getName() + ")");
        mWatchedPlaces.add(watchedPlace);
        // The activity sensor is registered only when the first watched place appears; later
        // entries reuse it.
        if (mWatchedPlaces.size() == 1)
        {
            registerWatchers();
        }

        // A still state would only cancel GPS in checkState, so the state is forced to moving
        // first; handleLocation then reaches checkState through mNearestPlaceListener and
        // schedules GPS.
        if (mState.isStill())
        {
            mState = Movement.ON_MOVING;
        }
        handleLocation(location);

    }

    /**
     * Called when a place's geofence is left; places not in the list are ignored.
     */
    public synchronized void onLeaved(Place place, Location location)
    {
        log(String.format("GEO FENCE Leave %s", place.getName()));
        WatchedPlace watchedPlace = findWatchedPlace(place.getUniqueId());
        if (watchedPlace != null)
        {
            // A place that was reported as near gets its leave notice now, because it leaves the
            // list and no later fix would report it.
            if (watchedPlace.hasNotified())
            {
                mPlaceRecognizer.notifyLeaveNearPlace(watchedPlace.mPlace);
                log(String.format("Forced Leave on %s", place.getName()));

            }
            // Removing the last watched place stops the activity sensor, the step sensor, the
            // vibration test and GPS.
            mWatchedPlaces.remove(watchedPlace);
            if (mWatchedPlaces.isEmpty())
            {
                cancelWatchers();
            }
        }

    }

    /**
     * The user is at this place: it is watched as if its geofence had been entered at its centre,
     * and notified as the near place, so that leaving it is watched and reported too.
     */
    public synchronized void declareEnteredPlace(Place place)
    {
        log("declareEnteredPlace " + place.getName());
        WatchedPlace watchedPlace = findWatchedPlace(place.getUniqueId());
        if (watchedPlace == null)
        {
            // A place not yet watched is added at distance 0 with its stored radius, so its sized
            // distance starts at minus the radius and it counts as nearest until a fix says
            // otherwise.
            watchedPlace = new WatchedPlace(place, 0, PlacesDB.getSizeRadius(mPlaceRecognizer.getContext(), place.getUniqueId()));
            mWatchedPlaces.add(watchedPlace);
            if (mWatchedPlaces.size() == 1)
            {
                registerWatchers();
            }
        }
        // Every other notified place gets a leave notice before this one is notified, so only one
        // place is reported as near at a time; an already notified place is left as is.
        if (!watchedPlace.hasNotified())
        {
            notifiyLeaveAllOthers(watchedPlace);
            notifiyEnter(watchedPlace);
        }
    }

    /**
     * When the user confirms a place as correct, a separate location handler takes a fix right
     * away and the WiFi scan taken there is saved as a fingerprint of the place; a rejection is
     * only logged.
     */
    public void confirmCurrentPlace(final Place place, boolean correct)
    {
        log("confirmCurrentPlace " + place.getName() + " " + correct);
        if (correct)
        {
            // Uses its own handler and listener, so this fix does not go through handleLocation
            // and does not disturb the main GPS schedule.
            LocationHandler locationHandler = new LocationHandler(mPlaceRecognizer, mCurLot, new LocationHandler.BestLocationListener()
            {
                @Override
                public void onBestLocation(LocationHandler locHandler, Location location)
                {
                    if (location != null)
                    {
                        log("updateWifiFingerPrints");
                        updateWifiFingerPrints(place, location);
                    }
                }
            });
            // A delay of 0 asks for the fix at once.
            locationHandler.getBestLocation(0L);
        }
    }

    /**
     * Linear search by the place's unique id; returns null when the place is not watched.
     */
    private WatchedPlace findWatchedPlace(String refId)
    {
        for (WatchedPlace compare : mWatchedPlaces)
        {
            if (compare.mPlace.getUniqueId().equals(refId))
            {
                return compare;
            }
        }
        return null;
    }


    /**
     * Only the activity sensor is started here; the step sensor is obtained later by
     * setupMotionWatcher.
     */
    private void registerWatchers()
    {
        if (mActivitySensor == null)
        {
            mActivitySensor = mPlaceRecognizer.getPlaceManagerFacilities().getActivitySensor();
            mActivitySensor.register(this);
        }
    }

    /**
     * Stops all movement tracking; the activity sensor is dropped and fetched again by the next
     * registerWatchers.
     */
    private void cancelWatchers()
    {
        if (mActivitySensor != null)
        {
            mActivitySensor.unregister();
            mActivitySensor = null;
        }
        // The step sensor is unregistered but kept, and setupMotionWatcher registers it again
        // later.
        if (mMovementSensor != null)
        {
            mMovementSensor.unregister();
        }
        // Clearing the flag lets the next setupMotionWatcher register steps again.
        mWaitingForMovement.set(false);
        mVibrationHandler.cancel();
        mLocationHandler.cancel();
    }


    /**
     * Maps the recognized activity to a Movement state; any activity not listed below is treated
     * as still.
     */
    @Override
    public synchronized void onActivityChanged(ActivitySensor.ActivityType activityType)
    {
        Log.d(TAG, "onActivityChanged: " + activityType.name());
        log(String.format("onActivityChanged %s", activityType.name()));

        // Any pending vibration test is cancelled first, so only the one started by the new
        // activity can report.
        mVibrationHandler.cancel();

        switch (activityType)
        {
        // For an unclear activity the state stays the same and an immediate vibration test
        // decides, through mMovementListener, whether the user moves.
        case TILTING:
        case UNKNOWN:
            mLocationHandler.cancel(); // don't confuse us with old coordinates
            mVibrationHandler.testForMovement(0L);
            return;
        case IN_VEHICLE:
            setState(Movement.IN_VEHICLE);
            break;
        case ON_BICYCLE:
            setState(Movement.ON_BICYCLE);
            break;
        case ON_FOOT:
            setState(Movement.ON_FOOT);
            break;
        default:
            setState(Movement.STILL);
            break;
        }
    }

    /**
     * Switching from a GPS state to a still one takes one last fix at once and keeps a step
     * watcher at the old state's step count (50), so a short stop is followed by a final position
     * and renewed movement is still noticed.
     */
    private void setState(Movement newState)
    {
        if (mState.needsGPS() && newState.isStill())
        {
            log("Going to still State " + newState.name() + " from " + mState.name());
            mLocationHandler.getBestLocation(0L);
            // The state is changed only after these calls, so the step count comes from the moving
            // state; checkState is not run on this path.
            setupMotionWatcher(mState.getMotionSteps());
            mState = newState;
        }
        else
        {
            // Any other change, including setting the same state again, goes through checkState.
            mState = newState;
            log("Set State " + mState.name());
            checkState();
        }
    }

    /**
     * Schedules the next sensing step for the current state: a GPS fix plus a step watcher while
     * moving, a vibration test while still.
     */
    private void checkState()
    {
        if (mState.needsGPS())
        {
            WatchedPlace place = getNearestPlace();
            if (place != null)
            {
                double distanceToNotify = place.getDistanceToNotify();
                log(String.format("GPS Sample time for %.3f meters", distanceToNotify));
                // Uses the nearest place by sized distance; e.g. a place 70 m away not yet
                // notified ON_FOOT gives about 26 s before the next fix.
                mLocationHandler.getBestLocation(mState.getGPSSampleTime(distanceToNotify));
                setupMotionWatcher(mState.getMotionSteps());
            }
            else
            {
                // No watched place remains, so all watchers are stopped.
                cancelWatchers();
            }
        }
        else
        {
            // GPS is stopped while still; the vibration test runs after 10 s in UNKNOWN or 20 s in
            // STILL.
            mLocationHandler.cancel();
            mVibrationHandler.testForMovement(mState.getTestForMovementDelay());
        }
    }

    /**
     * Every fix from geofence entry or the main location handler passes through here: it is stored
     * as an observation, uploads are started, distances are refreshed and the nearest place is
     * decided.
     */
    public synchronized void handleLocation(Location location)
    {
        Log.d(TAG, "New location: " + location.toString());

        // The observation is stored with the device's current default time zone id.
        String tz = TimeZone.getDefault().getID();
        LocationObservation loc = new LocationObservation(location, tz);
        ArrayList<Observation> locs = new ArrayList<>();
        locs.add(loc);
        ObservationDb.addObservations(mPlaceRecognizer.getContext(), locs);
        AROObservationUploader.uploadAllObservations(mPlaceRecognizer);

        {
            // One array is reused as the output buffer of every distance computation.
            float[] distance = new float[1];
            for (WatchedPlace compare : mWatchedPlaces)
            {
                compare.updateDistance(location.getLatitude(), location.getLongitude(), distance);
            }
            // The result goes to mNearestPlaceListener, which may report enter or leave and then
            // calls checkState.
            getNearestPlace(mNearestPlaceListener);
        }

    }

    /**
     * Receives the place chosen as nearest, or null when no place is watched.
     */
    public interface NearestPlaceListener
    {
        void onNearestPlace(WatchedPlace place);
    }

    /**
     * Smallest sized distance wins, and on a tie the earlier entry in the list stays; returns null
     * for an empty list.
     */
    private WatchedPlace getNearestPlace()
    {
        WatchedPlace ret = null;
        for (WatchedPlace place : mWatchedPlaces)
        {
            if (ret == null || ret.sizedDistance() > place.sizedDistance())
            {
                ret = place;
            }
        }
        return ret;
    }

    /**
     * May answer right away or later: with two or more places whose two nearest are both close,
     * the answer comes from a WiFi scan on another thread.
     */
    private void getNearestPlace(final NearestPlaceListener nearestPlaceListener)
    {
        if (mWatchedPlaces.size() == 0)
        {
            nearestPlaceListener.onNearestPlace(null);
        }
        else if (mWatchedPlaces.size() == 1)
        {
            nearestPlaceListener.onNearestPlace(mWatchedPlaces.get(0));
        }
        else
        {
            ArrayList<WatchedPlace> nears = getNearestPlaces();

            WatchedPlace place1 = nears.get(0);
            WatchedPlace place2 = nears.get(1);

            // The nearest place always has the smaller sized distance, so checking the second one
            // means both are within 50 m.
            if (place2.sizedDistance() < CHECK_FINGERPRINT_DISTANCE)
            {
                bestOfTwoPlaces(place1, place2, nearestPlaceListener);
            }
            else
            {
                nearestPlaceListener.onNearestPlace(place1);
            }

        }

    }


    /**
     * Chooses between the two nearest places by comparing a fresh WiFi scan with the stored
     * fingerprints of each place; without fingerprints for both, the nearer place1 is used.
     */
    private void bestOfTwoPlaces(final WatchedPlace place1, final WatchedPlace place2, final NearestPlaceListener nearestPlaceListener)
    {
        final List<PlacesDB.WIFIValue> bsids1 = PlacesDB.getWIFIValues(mPlaceRecognizer.getContext(), place1.mPlace.getUniqueId());
        final List<PlacesDB.WIFIValue> bsids2 = PlacesDB.getWIFIValues(mPlaceRecognizer.getContext(), place2.mPlace.getUniqueId());

        // Both lists must exist; an empty list is allowed and simply scores 0.
        if (bsids1 != null && bsids2 != null)
        {
            log("getNearestPlace bestOfTwoPlaces using wifi fingerprints");
            WIFISensor wifiSensor = mPlaceRecognizer.getPlaceManagerFacilities().getWIFISensor();
            wifiSensor.request(new WIFISensor.ScanResultListener()
            {
                @Override
                public void onScan(final WifiInfo wifiInfo)
                {
                    // Scoring runs on the database executor, after handleLocation has returned.
                    ExecutorServiceHelper.executeDatabase(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int score1 = 0;
                            int score2 = 0;
                            for (PlacesDB.WIFIValue wifi : bsids1)
                            {
                                score1 += score("Place1", wifi, wifiInfo.scanResultList);
                            }

                            for (PlacesDB.WIFIValue wifi : bsids2)
                            {
                                score2 += score("Place2", wifi, wifiInfo.scanResultList);
                            }

                            log(String.format("Checking WIFI Scores place1 = %d  place2 = %d", score1, score2));
                            // The listener changes state and notifications, so it runs under the
                            // same lock as the synchronized entry points.
                            synchronized (MovementWatcher.this)
                            {
                                // A tie goes to place1, the one with the smaller sized distance.
                                if (score2 > score1)
                                {
                                    nearestPlaceListener.onNearestPlace(place2);
                                }
                                else
                                {
                                    nearestPlaceListener.onNearestPlace(place1);
                                }
                            }

                        }

                        // Points for one stored access point: 1 for each scan entry with the same
                        // BSSID and, if that entry is stronger than −70 dBm, 6, 4 or 2 more when
                        // its level is within 15, 25 or 35 of the stored level. E.g. stored −60,
                        // scanned −55: 1 + 6 = 7; scanned −75: only 1.
                        private int score(String txt, PlacesDB.WIFIValue wifi, List<ScanResult> scanResults)
                        {
                            int score = 0;
                            for (ScanResult scan : scanResults)
                            {
                                if (scan.BSSID.equals(wifi.getBSSID()))
                                {
                                    score++;
                                    if (scan.level > -70)
                                    {
                                        int diff = Math.abs(scan.level - wifi.getLevel());
                                        if (diff < 15)
                                        {
                                            score += 6;
                                        }
                                        else if (diff < 25)
                                        {
                                            score += 4;
                                        }
                                        else if (diff < 35)
                                        {
                                            score += 2;
                                        }
                                    }
                                }
                            }
                            return score;
                        }
                    });
                }
            });
        }
        else
        {
            log("getNearestPlace bestOfTwoPlaces no fingerprints");
            nearestPlaceListener.onNearestPlace(place1);

        }
    }

    /**
     * Returns all watched places ordered by ascending sized distance.
     */
    private ArrayList<WatchedPlace> getNearestPlaces()
    {
        ArrayList<WatchedPlace> nears = new ArrayList<WatchedPlace>();
        for (WatchedPlace place : mWatchedPlaces)
        {
            if (nears.size() == 0)
            {
                nears.add(place);
            }
            else
            {
                insertNearest(nears, place);
            }
        }
        return nears;
    }

    /**
     * Inserts before the first entry that is strictly farther, so places at equal distance keep
     * the list's order; the farthest go to the end.
     */
    private void insertNearest(ArrayList<WatchedPlace> nears, WatchedPlace place)
    {
        double dist = place.sizedDistance();
        final int N = nears.size();
        for (int i = 0; i < N; i++)
        {
            if (nears.get(i).sizedDistance() > dist)
            {
                nears.add(i, place);
                return;
            }
        }
        nears.add(place);
    }

    /**
     * Registers the step sensor for the given number of steps; its answer comes back as
     * onMovement.
     */
    private void setupMotionWatcher(int steps)
    {
        // Only one step registration is outstanding at a time; onMovement or cancelWatchers clears
        // the flag before a new one can be made.
        if (!mWaitingForMovement.getAndSet(true))
        {
            log(String.format("setupMotionWatcher at %d steps", steps));
            if (mMovementSensor == null)
            {
                mMovementSensor = mPlaceRecognizer.getPlaceManagerFacilities().getMovementSensor();
            }
            mMovementSensor.register(this, steps);
        }
    }


    /**
     * Steps were detected: the flag is cleared so a new step registration can be made, and the
     * state is applied again.
     */
    @Override
    public synchronized void onMovement(double stepsDistance)
    {
        Log.d(TAG, "onMovement: " + stepsDistance);
        log(String.format("onMovement %.3f", stepsDistance));
        mWaitingForMovement.set(false);

        // A still state is replaced by ON_MOVING, so the setState below takes the checkState path
        // and schedules GPS.
        if (!mState.needsGPS())
        {
            mState = Movement.ON_MOVING; // assume movement at 5 mph
        }
        setState(mState);
    }

    private final NearestPlaceListener mNearestPlaceListenerGoingStill = new NearestPlaceListener()
    {
        @Override
        public void onNearestPlace(WatchedPlace nearestPlace)
        {
            if (DEBUG && nearestPlace != null)
            {
                if (nearestPlace.sizedDistance() < DISTANCE_METERS_TO_NOTIFY)
                {
                    if (!nearestPlace.hasNotified())
                    {
                        notifiyLeaveAllOthers(nearestPlace);
                        notifiyEnter(nearestPlace);
                    }
                }
                else
                {
                    notifiyLeaveAllOthers(null); // leave all
                }
                log(String.format("Going still with nearest place at %.3f meters", nearestPlace.getDistance()));
                mLocationHandler.getBestLocation(0L);
                setupMotionWatcher(mState.getMotionSteps());
            }
            else
            {
                mLocationHandler.cancel();
            }
        }
    };

    /**
     * Applies a nearest place decision: below 80 m of sized distance a place not yet notified is
     * entered and the others are left; at 80 m or more every notified place is left. E.g. A at 60
     * m not notified, B notified: B gets a leave notice, A an enter notice.
     */
    private final NearestPlaceListener mNearestPlaceListener = new NearestPlaceListener()
    {
        @Override
        public void onNearestPlace(WatchedPlace nearestPlace)
        {
            if (nearestPlace != null)
            {
                // A place already notified and still within range produces no new notice.
                if (nearestPlace.sizedDistance() < DISTANCE_METERS_TO_NOTIFY)
                {
                    if (!nearestPlace.hasNotified())
                    {
                        notifiyLeaveAllOthers(nearestPlace);
                        notifiyEnter(nearestPlace);
                    }
                }
                else
                {
                    notifiyLeaveAllOthers(null); // leave all
                }
            }
            else
            {
                mLocationHandler.cancel();
            }
            // Always followed by checkState, so each fix schedules the next sensing step.
            checkState();
        }
    };


    /**
     * Fixes from the main location handler are passed to handleLocation; a null result is ignored.
     */
    private LocationHandler.BestLocationListener mBestLocationListener = new LocationHandler.BestLocationListener()
    {
        @Override
        public void onBestLocation(LocationHandler locHandler, Location location)
        {
            if (location != null)
            {
                handleLocation(location);
            }
        }
    };

    /**
     * Result of a vibration test: movement takes a still state to ON_MOVING, and no movement sets
     * STILL.
     */
    private VibrationHandler.MovementListener mMovementListener = new VibrationHandler.MovementListener()
    {
        @Override
        public void onActivityChanged(double metersPerSec)
        {
            // Runs under the instance lock like the other entry points that change mState.
            synchronized (MovementWatcher.this)
            {
            if (metersPerSec > 0)
            {
                if (mState.isStill())
                {
                    setState(Movement.ON_MOVING);
                }
                else
                {
                    // speedup a bit now we know we have some movement
                    checkState();
                }
            }
            else
            {
                // Setting STILL again while already still goes through checkState, which cancels
                // GPS and schedules another vibration test after 20 s.
                setState(Movement.STILL);
            }
            }
        }
    };

    /**
     * Sends a leave notice for every notified place except the given one; with null every notified
     * place is left.
     */
    private void notifiyLeaveAllOthers(WatchedPlace nearestPlace)
    {
        for (WatchedPlace place : mWatchedPlaces)
        {
            if (place.hasNotified() && place != nearestPlace)
            {
                notifiyLeave(place);
            }
        }
    }

    /**
     * The flag is cleared before notifying, so the place can be entered again later.
     */
    private void notifiyLeave(WatchedPlace nearestPlace)
    {
        nearestPlace.setNotified(false);

        mPlaceRecognizer.notifyLeaveNearPlace(nearestPlace.mPlace);
        log(String.format("NOTIFY LeavePlace at %s %.3f M", nearestPlace.mPlace.getName(), nearestPlace.getDistance()));
    }

    private void notifiyEnter(WatchedPlace nearestPlace)
    {
        nearestPlace.setNotified(true);

        // The raw distance to the place's centre is reported, not the sized distance used for the
        // decision.
        mPlaceRecognizer.notifyNearPlace(nearestPlace.mPlace, (float) nearestPlace.getDistance());
        log(String.format("NOTIFY NearPlace at %s %.3f M", nearestPlace.mPlace.getName(), nearestPlace.getDistance()));

    }

    private void logLocation(Location loc)
    {
        LocationHandler.logLocation(mPlaceRecognizer.getContext(), loc, mCurLot);
    }


    /**
     * One watched place with its last measured distance to its centre, its stored radius and
     * whether it is currently reported as near.
     */
    private class WatchedPlace
    {
        private Place mPlace;
        private double mDistance;
        private boolean mNearestNotified;
        private double mSizeRadius;

        WatchedPlace(Place place, double distance, double sizeRadius)
        {
            mPlace = place;
            mDistance = distance;
            mSizeRadius = sizeRadius;
        }

        /**
         * Writes the distance from the given point to the place's centre into the caller's buffer
         * and keeps its first element.
         */
        private void updateDistance(double latitude, double longitude, float[] results)
        {
            Location.distanceBetween(latitude, longitude, mPlace.getLatitude(), mPlace.getLongitude(), results);
            mDistance = results[0];
        }

        public void setNotified(boolean nearestNotified)
        {
            mNearestNotified = nearestNotified;
        }

        public boolean hasNotified()
        {
            return mNearestNotified;
        }

        /**
         * Distance from the edge of the place rather than its centre; negative when inside the
         * radius. E.g. 120 m with a 50 m radius gives 70 m, which is below the 80 m limit.
         */
        public double sizedDistance()
        {
            return mDistance - mSizeRadius;
        }

        public double getDistance()
        {
            return mDistance;
        }

        /**
         * Distance used to size the next GPS delay: for a notified place the room left before 96 m
         * (e.g. 96 − 30 = 66 m), otherwise the sized distance itself.
         */
        public double getDistanceToNotify()
        {
            if (mNearestNotified)
            {
                // already notified, we want it confirmed once we are out of range
                return DISTANCE_METERS_TO_LEAVE - sizedDistance();
            }
            else
            {
                return sizedDistance();
            }

        }

    }

    /**
     * Saves a WiFi scan as a CONFIRM fingerprint for the place, only when the fix is within 80 m
     * of the place's centre.
     */
    private void updateWifiFingerPrints(final Place place, final Location current)
    {
        float[] distance = new float[1];
        Location.distanceBetween(current.getLatitude(), current.getLongitude(), place.getLatitude(), place.getLongitude(), distance);

        // The straight distance to the centre is used here, not the sized distance.
        if (distance[0] <= DISTANCE_METERS_TO_NOTIFY)
        {
            log(String.format("WifiFingerPrints for %s at %.3f M", place.getName(), distance[0]));

            final float[] results = distance;
            WIFISensor wifiSensor = mPlaceRecognizer.getPlaceManagerFacilities().getWIFISensor();
            wifiSensor.request(new WIFISensor.ScanResultListener()
            {
                @Override
                public void onScan(final WifiInfo wifiInfo)
                {
                    // The scan result is written on the database executor, so the sensor callback
                    // does not wait for the database.
                    ExecutorServiceHelper.executeDatabase(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            log("Saving WIFI scanresults for " + place.getName());
                            List<ScanResult> scanResults = wifiInfo.scanResultList;
                            // The distance is stored truncated to whole meters, together with the
                            // coordinates of the fix and all scan results.
                            PlacesDB.addWifiScans(mPlaceRecognizer.getContext(), PlacesDB.ScanType.CONFIRM, place.getUniqueId(), place.getName(), -1.0, (int) results[0], current.getLatitude(), current.getLongitude(), scanResults);
                        }
                    });
                }
            });
        }
        else
        {
            log(String.format("Skipping WifiFingerPrints for %s at %.3f M", place.getName(), distance[0]));

        }

    }
}
