package com.elrilor.android.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.sdk.api.ActivityApi;
import com.elrilor.android.sdk.api.CategoryApi;
import com.elrilor.android.sdk.api.PersonApi;
import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.apiobjects.Activity;
import com.elrilor.android.sdk.apiobjects.Category;
import com.elrilor.android.sdk.apiobjects.Person;
import com.elrilor.android.sdk.apiobjects.PlaceTransitionLink;
import com.elrilor.android.sdk.apiobjects.StayActivity;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.elrilor.android.sdk.p.AROBroadcastReceiver;
import com.elrilor.android.sdk.p.AsyncSynchronizer;
import com.elrilor.android.sdk.p.CommuteTransition;
import com.elrilor.android.sdk.p.FavoritePlacesManager;
import com.elrilor.android.sdk.p.NextLikelyTransition;
import com.elrilor.android.sdk.p.RoleNotifier;
import com.elrilor.android.sdk.p.db.PlacesDB;
import com.elrilor.android.contextsdk.p.movement.AccelerometerMatcher;
import com.elrilor.android.sdk.p.movementWatcher.MovementWatcher;
import com.lge.ia.place.GeoFenceObserver;
import com.lge.ia.place.LocationProvider;
import com.lge.ia.place.PlaceManagerAssociation;
import com.lge.ia.place.PlaceManagerFacilities;
import com.lge.ia.place.PlaceRecognizer;
import com.lge.ia.place.PlaceSearcher;
import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.location.logging.LocationAndSensorLogger;
import com.lge.ia.place.log.Logger;
import com.lge.ia.place.network.aro.category.CategoryConvertor;
import com.lge.ia.place.type.LocationAccuracy;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

/**
 * The PlaceRecognizer implementation.  This provides the functionality for place recognition, the discovery of
 * information about the places, place searching and the logging of place readings.
 */
public class AROPlaceRecognizer implements PlaceRecognizer, PlaceManagerAssociation, GeoFenceObserver {

    private static final String TAG = "AROPlaceRecognizer";
    private static final boolean DEBUG = true;

    /**
     * Coarse movement states reported to AROMovementListener. They are derived from
     * AccelerometerMatcher motion types in requestCurrentAROMovement.
     */
    public enum AROMovement {
        STILL,
        WALKING,
        RUNNING,
        SLOW_VEHICLE,
        FAST_VEHICLE
    }

    public interface AROMovementListener {
        void onAROMovement(AROMovement movement);
    }

    private PlaceEventListener mPlaceEventListener;
    private Context mApplicationContext;
    /**
     * Field initializers run before the constructor body, so this searcher and the informant on
     * the field below receive `this` while mApplicationContext is still null.
     */
    private final AROPlaceSearcher mPlaceSearcher = new AROPlaceSearcher(this);
    private Logger mLogger;
    private PlaceManagerFacilities mPlaceManagerFacilities;
    private final AROUserPlaceInformant mUserPlaceInformant = new AROUserPlaceInformant(this);
    private AROBroadcastReceiver mAroBroadcastReceiver;
    private PendingIntent mAboutToLeavePendingIntent;
    private PendingIntent mCommuteTransitionPendingIntent;
    /**
     * Default lead time in minutes for commute notifications. It can be changed through
     * setConfigPreNotifyMinuteOnCommute.
     */
    private int mCommuteNotificationMinutes = 30;
    private String mNextMostLikelyPlaceId;
    private AtomicBoolean mIsClosed = new AtomicBoolean(false);

    // We will log observations every 10 minutes
    private static final int OBSERVATION_RECORDING_INTERVAL = 10 * 60 * 1000;
    // We will send the observations every 24 hours
    private static final int OBSERVATION_REPORTING_INTERVAL = 24 * 60 * 60 * 1000;

    private CategoryConvertor mCategoryConverter;

    /**
     * Constructor used for AROPlaceRecognizer
     *
     * @param context The application context
     */
    public AROPlaceRecognizer(Context context) {
        // Get the application context, or this could be wrapped with the wrong context
        this.mApplicationContext = context.getApplicationContext();
    }

    /**
     * Constructor used for AROPlaceRecognizer where you can set the base URL for the server
     *
     * @param context The application context
     * @param baseUrl The base URL for the server
     */
    @SuppressWarnings("unused")
    public AROPlaceRecognizer(Context context, String baseUrl) {
        // this(context) must run first in Java. BaseApi.setBaseUrl is a static call, so the URL
        // applies to every API client in the process, not just to this instance.
        this(context);
        BaseApi.setBaseUrl(baseUrl);
    }

    /**
     * Retrieve the application context as stored in this AROPlaceRecognizer
     *
     * @return The application context
     */
    public Context getContext() {
        return mApplicationContext;
    }

    @Override
    public void onEntered(Place place, Location location) {
        log("GEOFENCE_ON_ENTERED", "AROPlaceRecognizer - Place: " +
                        place.getName() + "; location: " + location.toString()
        );

        // MovementWatcher is told about every geofence entry, including temporary places, because
        // this call comes before the temporary-place return.
        MovementWatcher.getInstance(this).onEntered(place, location);

        // Don't look up transitions for temporary places
        if (place.isTemporary()) {
            return;
        }

        // If an onLeaved event fired previously and we predicted the next place ID, we can now fire onGoingTo
        if (mNextMostLikelyPlaceId != null && mNextMostLikelyPlaceId.equals(place.getUniqueId())) {
            // mPlaceEventListener must already be set through setEventListener; nothing in this
            // class checks it for null before calling it.
            mPlaceEventListener.onGoingTo(place);
            mNextMostLikelyPlaceId = null;
        }

        // Load the transition links for this place on enter and store them locally
        final String placeId = place.getUniqueId();
        new PlaceApi(mPlaceManagerFacilities).getPlaceTransitionLinks(mApplicationContext, placeId, new WebListener<List<PlaceTransitionLink>>() {
            @Override
            public void sendWebFailure() {
                if (DEBUG) {
                    Log.w(TAG, "Failed to load transitions for place " + placeId);
                }
            }

            @Override
            public void sendWebFailure(WebException e) {
                if (DEBUG) {
                    Log.w(TAG, "Failed to load transitions for place " + placeId + "; error " + e.getCode());
                }
            }

            @Override
            public void sendWebSuccess(List<PlaceTransitionLink> result) {
                // An empty response stores nothing, so transitions stored for this place earlier
                // stay in PlacesDB and notifyLeaveNearPlace still uses them.
                if (result.isEmpty()) {
                    if (DEBUG) {
                        Log.v(TAG, "Received no transitions for place " + placeId);
                    }
                    return;
                }

                // notifyLeaveNearPlace reads these stored transitions back on leave, so
                // predictions there depend on this call having succeeded on an earlier entry.
                PlacesDB.setPlaceTransitions(mApplicationContext, placeId, PlaceTransitionLink.getJSONArrayString(result));
            }
        });
    }

    @Override
    public void onLeaved(Place place, Location location) {
        log("GEOFENCE_ON_LEAVED", "AROPlaceRecognizer - Place: " +
                        place.getName() + "; location: " + location.toString()
        );

        MovementWatcher.getInstance(this).onLeaved(place, location);
    }

    @Override
    public ResultStatus declareEnteredPlace(Place place) {
        log("DECLARE ENTERED PLACE", "AROPlaceRecognizer - Place: " +
                        place.getName()
        );

        MovementWatcher.getInstance(this).declareEnteredPlace(place);
        // Success is returned after MovementWatcher is told, with no server call.
        return ResultStatus.ofSuccess();
    }

    @Override
    public void setPlaceManagerFacilities(PlaceManagerFacilities placeManagerFacilities) {
        // null is accepted and only logged. Most operations below then throw IllegalStateException
        // until facilities are set.
        if (placeManagerFacilities == null) {
            Log.w(TAG, "setPlaceManagerFacilities called with null");
        }
        this.mPlaceManagerFacilities = placeManagerFacilities;
    }

    @Override
    public PlaceManagerFacilities getPlaceManagerFacilities() {
        return mPlaceManagerFacilities;
    }

    @Override
    public PlaceSearcher getPlaceSearcher() {
        return mPlaceSearcher;
    }

    @Override
    public ResultStatus registerFavoritePlace(Place place) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling registerFavoritePlace");
        }

        return favoriteOrUnfavoritePlace(place, true);
    }

    @Override
    public void setEventListener(PlaceEventListener placeEventListener) {
        this.mPlaceEventListener = placeEventListener;
    }

    @Override
    public void notifyNearPlace(Place place, float meters) {
        Log.d(TAG, "Notifying PlaceEventListener onEntered for " + place.getName());
        // The listener expects a list, so the single place is wrapped in one.
        List<Place> list = new ArrayList<Place>();
        list.add(place);

        // Log the onEntered event
        log("PLACE_ON_ENTERED", "AROPlaceRecognizer - User has entered " + place.getName());
        mPlaceEventListener.onEntered(list, meters);

        // Temporary places can't have transitions, so no need to spend the effort
        if (place.isTemporary()) {
            Log.d(TAG, "onEntered place is temporary");
            return;
        }

        // Now set the alarm for the next onAboutToLeave event
        NextLikelyTransition nextLikelyTransition = new NextLikelyTransition(mApplicationContext, place);

        // If this place has a future transition which isn't a commute, schedule onAboutToLeave for it
        if (nextLikelyTransition.hasFutureTransition() && !nextLikelyTransition.isCommute()) {
            Log.d(TAG, "Should notify onAboutToLeave of transition between " + place.getName() + " and " + nextLikelyTransition.getEndingPlaceId() + " at " + nextLikelyTransition.getTransitionTimestamp());

            // Initialize the BroadcastReceiver that will handle alarm events if it isn't already
            if (mAroBroadcastReceiver == null) {
                mAroBroadcastReceiver = AROBroadcastReceiver.getRegisteredInstance(mApplicationContext, this);
            }

            // Schedule an AlarmManager event to fire the onAboutToLeave event at the estimated time
            mAboutToLeavePendingIntent = AROBroadcastReceiver.getAboutToLeaveBroadcastPendingIntent(mApplicationContext, nextLikelyTransition);
            AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes a wall-clock time in epoch milliseconds and wakes the device.
            // AlarmManager.set may deliver the alarm late on recent Android releases.
            am.set(AlarmManager.RTC_WAKEUP, nextLikelyTransition.getTransitionTimestamp(), mAboutToLeavePendingIntent);
        }

        // Get the commute transition.  Only places with roles have commute transitions
        List<String> roles = place.getRoles();
        // getRoles() may return null here, and both null and empty skip commute scheduling.
        if (roles != null && !roles.isEmpty()) {
            CommuteTransition commuteTransition = new CommuteTransition(mApplicationContext, place, false);

            // Notify the configured number of minutes before the actual commute start time
            final long transitionTime = commuteTransition.getTransitionTimestamp() - mCommuteNotificationMinutes * 60000L;

            // If the transition time is still in the future, go ahead and notify of the commute
            if (transitionTime > System.currentTimeMillis()) {
                Log.d(TAG, "Should notify onCommute of transition between " + place.getName() + " and " + commuteTransition.getEndingPlaceId() + " at " + transitionTime);

                // We want to get the ending Place object to send along as arguments to the onCommute event and before that we need to get the ending Place
                mPlaceSearcher.getPlace(commuteTransition.getEndingPlaceId(), new PlaceResultListener() {
                    @Override
                    public void onResultPlaces(ArrayList<Place> places, ResultStatus resultStatus) {
                        // Make sure the Place request was successful
                        if (places == null || places.isEmpty()) {
                            Log.w(TAG, "Failed to load Place information for commuteTransition endingPlace");
                            return;
                        }
                        // Only the first returned place is used as the commute destination.
                        Place endingPlace = places.get(0);

                        // Schedule an AlarmManager event to fire the onCommute event
                        if (mAroBroadcastReceiver == null) {
                            mAroBroadcastReceiver = AROBroadcastReceiver.getRegisteredInstance(mApplicationContext, AROPlaceRecognizer.this);
                        }
                        // Get the PendingIntent to fire the onCommute broadcast
                        mCommuteTransitionPendingIntent = AROBroadcastReceiver.getCommuteBroadcastPendingIntent(mApplicationContext, commuteTransition, endingPlace);

                        // Set the AlarmManager on the commute broadcast
                        AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
                        am.set(AlarmManager.RTC_WAKEUP, transitionTime, mCommuteTransitionPendingIntent);
                        Log.d(TAG, "Commute from " + commuteTransition.getStartingPlace().getName() + " to " + endingPlace.getName() + " estimated to occur at " + transitionTime);
                    }
                });
            }
        }
    }

    @Override
    public void notifyLeaveNearPlace(final Place place) {
        // Log the onLeaved event
        log("PLACE_ON_LEAVED", "AROPlaceRecognizer - User has left " + place.getName());

        // If the place is temporary, there should be no transitions, so save the trouble and just notify listener
        if (place.isTemporary()) {
            // A null list of next places tells the listener that no destination is predicted.
            // Every exit path below reports onLeaved exactly once, either right away or from the
            // network callback.
            mPlaceEventListener.onLeaved(place, null);
            return;
        }

        // Cancel any pending about-to-leave and commute alarms
        cancelTransitionAlarms();

        // Get all the latest PlaceTransitionLinks for this place
        String transitionJson = PlacesDB.getPlaceTransitions(mApplicationContext, place.getUniqueId());

        // If this place doesn't have any PlaceTransitionLinks, we can stop
        if (TextUtils.isEmpty(transitionJson)) {
            mPlaceEventListener.onLeaved(place, null);
            return;
        }

        // Convert the JSON string to PlaceTransitionLink objects
        try {
            // The JSON comes from PlacesDB as written in onEntered. If it can't be parsed, the
            // catch below still reports onLeaved with no predictions.
            List<PlaceTransitionLink> lastOnLeavedTransitions = PlaceTransitionLink.getTransitionsFromJSONArrayString(transitionJson);

            // Ensure there are transitions that got loaded from the JSON and interpreted
            if (lastOnLeavedTransitions.isEmpty()) {
                mPlaceEventListener.onLeaved(place, null);
                return;
            }

            // Get the most likely next Place objects out of the transitions
            List<String> nextPlaceIds = PlaceTransitionLink.getMostLikelyNextPlaceIds(lastOnLeavedTransitions);

            // If there are no likely next places, stop now
            if (nextPlaceIds == null) {
                mPlaceEventListener.onLeaved(place, null);
                return;
            }

            // onLeaved is notified once the network call below has completed

            // Remember the most likely next place so onGoingTo can be fired when it is entered
            mNextMostLikelyPlaceId = nextPlaceIds.get(0);

            // Make a bulk network call to load the transition LGE Place objects
            new PlaceApi(mPlaceManagerFacilities).makeBulkPlacesRequest(mApplicationContext, nextPlaceIds, new WebListener<List<com.elrilor.android.sdk.apiobjects.Place>>() {
                @Override
                public void sendWebFailure() {
                    Log.w(TAG, "Failed to load places for transitions");
                    mPlaceEventListener.onLeaved(place, null);
                }

                @Override
                public void sendWebFailure(WebException e) {
                    Log.w(TAG, "Failed to load places for transitions: " + e.getMessage());
                    mPlaceEventListener.onLeaved(place, null);
                }

                @Override
                public void sendWebSuccess(List<com.elrilor.android.sdk.apiobjects.Place> result) {
                    // Convert the ARO Place objects to LGE Place objects
                    mPlaceEventListener.onLeaved(place, Utils.getLgePlacesForAroPlaces(result));
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "Invalid JSON for transitions: " + e.getMessage());
            mPlaceEventListener.onLeaved(place, null);
        }
    }

    @Override
    public ResultStatus unregisterFavoritePlace(Place place) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling unregisterFavoritePlace");
        }

        return favoriteOrUnfavoritePlace(place, false);
    }

    @Override
    public ResultStatus unregisterFavoritePlace(String uniqueId) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling unregisterFavoritePlace");
        }

        // Remove the old ID from the favorites manager right away
        FavoritePlacesManager.getInstance().removeFavoritePlace(uniqueId);

        // Make a network call to get the Place object using the provided ID
        new PlaceApi(mPlaceManagerFacilities).getById(mApplicationContext, uniqueId, new WebListener<com.elrilor.android.sdk.apiobjects.Place>() {
            @Override
            public void sendWebFailure() {
                Log.w(TAG, "Failed to get place for unregistering as favorite");
            }

            @Override
            public void sendWebFailure(WebException e) {
                Log.w(TAG, "Failed to get place for unregistering as favorite: " + e.getCode());
            }

            @Override
            public void sendWebSuccess(com.elrilor.android.sdk.apiobjects.Place place) {
                try {
                    // setPlaceAsFavorite can throw WebException synchronously, so it is caught
                    // here in addition to the failure callbacks.
                    new PlaceApi(mPlaceManagerFacilities).setPlaceAsFavorite(mApplicationContext, place, false, new WebListener<com.elrilor.android.sdk.apiobjects.Place>() {
                        @Override
                        public void sendWebSuccess(com.elrilor.android.sdk.apiobjects.Place place) {
                            Log.d(TAG, "Success unregistering as favorite: " + place.getName());
                        }

                        @Override
                        public void sendWebFailure(WebException e) {
                            Log.w(TAG, "Failed to update place for unregistering as favorite: " + e.getCode());
                        }

                        @Override
                        public void sendWebFailure() {
                            Log.w(TAG, "Failed to update place for unregistering as favorite");
                        }
                    });
                } catch (WebException e) {
                    Log.w(TAG, "Failed to update place for unregistering as favorite: " + e.getCode());
                }
            }
        });

        // Errors of the asynchronous unregistering are only logged, so just return success
        return ResultStatus.ofSuccess();
    }

    @Override
    public ResultStatus addRole(Place place, String role) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling addRole");
        }

        // Convert the role string from something understandable by humans to one that is understandable by the API
        role = Utils.getRoleFromString(role);

        // Add the role to the list and then submit the Place object to the API
        List<String> roles = place.getRoles();
        if (roles == null) {
            roles = new ArrayList<String>();
            place.setRoles(roles);
        }

        // If the role is already present, no reason to do anything
        if (roles.contains(role)) {
            return ResultStatus.ofSuccess();
        }
        // The caller's Place is modified in place, and then sent to the server synchronously by
        // modifyPlace.
        roles.add(role);

        return modifyPlace(place);
    }

    @Override
    public boolean getRoleInfo(final String role, final PlaceResultListener placeListener) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getRoleInfo");
        }

        // Only perform the null check if DEBUG is set
        if (DEBUG && placeListener == null) {
            throw new NullPointerException("PlaceResultListener cannot be null");
        }

        final String newRole;

        // A null role is passed through unchanged, and the log below treats it as a request for
        // every role.
        if (role == null) {
            newRole = null;
            if (DEBUG) {
                Log.d(TAG, "Received request for role info about all roles");
            }
        } else {
            newRole = Utils.getRoleFromString(role);
            if (DEBUG) {
                Log.d(TAG, "Received request for role info about " + newRole);
            }
        }

        new PersonApi(mPlaceManagerFacilities).getPeople(mApplicationContext, new WebListener<List<Person>>() {
            @Override
            public void sendWebSuccess(List<Person> peopleList) {
                // Ensure we received a Person response
                if (peopleList.isEmpty()) {
                    if (DEBUG) {
                        Log.w(TAG, "Received no Person objects");
                    }
                    // An empty people list is reported through the no-argument failure path, so
                    // the listener receives NETWORK_DISCONNECTED.
                    sendWebFailure();
                    return;
                }
                // Only the first Person in the response is used.
                Person person = peopleList.get(0);

                // Let the RoleNotifier process the roles of this person
                RoleNotifier.processPerson(mApplicationContext, AROPlaceRecognizer.this, person);

                List<String> placeIds = person.getPlaceIdsByRole(newRole);
                if (placeIds == null || placeIds.isEmpty()) {
                    if (DEBUG) {
                        Log.d(TAG, "There are no places for " + (newRole == null ? "any role" : newRole));
                    }
                    // Having no places for the role counts as success and returns an empty list,
                    // not null.
                    placeListener.onResultPlaces(new ArrayList<Place>(), ResultStatus.ofSuccess());
                    return;
                }

                // We need to load places by ID
                new PlaceApi(mPlaceManagerFacilities).makeBulkPlacesRequest(mApplicationContext, placeIds, new WebListener<List<com.elrilor.android.sdk.apiobjects.Place>>() {
                    @Override
                    public void sendWebFailure() {
                        if (DEBUG) {
                            Log.w(TAG, "Failed to load roles");
                        }
                        placeListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                    }

                    @Override
                    public void sendWebFailure(WebException e) {
                        if (DEBUG) {
                            Log.w(TAG, "Failed to load roles: " + e.getCode());
                        }
                        placeListener.onResultPlaces(null, ResultStatus.ofFail(Utils.getCauseForWebException(e)));
                    }

                    @Override
                    public void sendWebSuccess(List<com.elrilor.android.sdk.apiobjects.Place> places) {
                        if (DEBUG) {
                            Log.d(TAG, "Result of places for role size: " + places.size());
                        }
                        placeListener.onResultPlaces(Utils.getLgePlacesForAroPlacesConvertUnknown(AROPlaceRecognizer.this, places), ResultStatus.ofSuccess());
                    }
                });
            }

            @Override
            public void sendWebFailure(WebException e) {
                if (DEBUG) {
                    Log.w(TAG, "Failed request for Person object when looking for Roles: " + e.getCode());
                }
                placeListener.onResultPlaces(null, ResultStatus.ofFail(Utils.getCauseForWebException(e)));
            }

            @Override
            public void sendWebFailure() {
                if (DEBUG) {
                    Log.w(TAG, "Failed request for Person object when looking for Roles");
                }
                placeListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            }
        });

        // Always returns true. The actual result, success or failure, reaches placeListener
        // asynchronously.
        return true;
    }

    @Override
    public ResultStatus modifyRoleInfo(Place place, String role) {
        return ResultStatus.ofFail(ResultStatus.Cause.NOT_IMPLEMENTED);
    }

    @Override
    public ResultStatus removeRole(Place place, String role) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling removeRole");
        }

        // Convert the role string from something understandable by humans to one that is understandable by the API
        role = Utils.getRoleFromString(role);

        // Remove the role from the list and then submit the Place object to the API
        List<String> roles = place.getRoles();
        // remove returns false when the role is absent. modifyPlace is still called in that case,
        // so the place is resubmitted unchanged.
        if ((roles == null || !roles.remove(role)) && DEBUG) {
            Log.w(TAG, "Attempt to remove role of " + role + " from " + place + " but that role is not set!");
        }

        return modifyPlace(place);
    }

    @Override
    public ResultStatus changeCurrentPlace(Place oldPlace, final Place newPlace) {
        // The oldPlace argument is completely ignored

        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling changeCurrentPlace");
        }

        // Get the current Activity so that we can change the place ID of any stay
        new ActivityApi(mPlaceManagerFacilities).getById(mApplicationContext, "@now", new WebListener<Activity>() {
            @Override
            public void sendWebFailure() {
                Log.w(TAG, "Failed to get Activity for changeCurrentPlace");
                // If the current activity can't be fetched, a new stay at newPlace is posted
                // instead of changing an existing one.
                createStayAndPost(newPlace);
            }

            @Override
            public void sendWebFailure(WebException e) {
                Log.w(TAG, "Failed to get Activity for changeCurrentPlace: " + e.getCode());
                createStayAndPost(newPlace);
            }

            @Override
            public void sendWebSuccess(final Activity activity) {
                // If the activity isn't a Stay, then we need to post a new Stay
                if (!(activity instanceof StayActivity)) {
                    Log.w(TAG, "Current activity is not a stay");
                    createStayAndPost(newPlace);
                    return;
                }
                if (DEBUG) {
                    Log.d(TAG, "Current activity is a stay, updating place");
                }

                // The activity is a stay, we can change the place
                StayActivity stay = (StayActivity) activity;
                // stay and activity are the same object, so the updated place ID is what
                // updateActivity sends.
                stay.setPlaceId(newPlace.getUniqueId());
                try {
                    new ActivityApi(mPlaceManagerFacilities).updateActivity(mApplicationContext, activity, new WebListener<Activity>() {
                        @Override
                        public void sendWebFailure() {
                            Log.w(TAG, "Failed to update Activity for changed Place");
                        }

                        @Override
                        public void sendWebFailure(WebException e) {
                            Log.w(TAG, "Failed to update Activity for changed Place: " + e.getCode());
                        }

                        @Override
                        public void sendWebSuccess(Activity activity) {
                            if (DEBUG) {
                                Log.d(TAG, "Updated Activity for changed Place: " + activity.getDescription());
                            }
                        }
                    });
                } catch (WebException e) {
                    Log.w(TAG, "Failed to update Activity for changed Place: " + e.getCode());
                }
            }
        });

        // Success is returned before any network call completes. Failures are only logged.
        return ResultStatus.ofSuccess();
    }

    @Override
    public ResultStatus changePlaceLog(String placeLogId, final Place place) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling changePlaceLog");
        }

        final String newPlaceId = place.getUniqueId();
        new ActivityApi(mPlaceManagerFacilities).getById(mApplicationContext, placeLogId, new WebListener<Activity>() {
            @Override
            public void sendWebFailure() {
                Log.w(TAG, "Failed to get Activity for confirming");
            }

            @Override
            public void sendWebFailure(WebException e) {
                Log.w(TAG, "Failed to get Activity for confirming: " + e.getCode());
            }

            @Override
            public void sendWebSuccess(final Activity activity) {
                // Change the place ID of the activity
                if (!(activity instanceof StayActivity)) {
                    // Only stay activities carry a place ID here, so any other activity type is
                    // left unchanged.
                    Log.w(TAG, "Changing a non stay activity's place is not supported");
                    return;
                }
                StayActivity stay = (StayActivity) activity;
                stay.setPlaceId(newPlaceId);

                try {
                    new ActivityApi(mPlaceManagerFacilities).updateActivity(mApplicationContext, activity, new WebListener<Activity>() {
                        @Override
                        public void sendWebFailure() {
                            Log.w(TAG, "Failed to update Activity for changed Place");
                        }

                        @Override
                        public void sendWebFailure(WebException e) {
                            Log.w(TAG, "Failed to update Activity for changed Place: " + e.getCode());
                        }

                        @Override
                        public void sendWebSuccess(Activity activity) {
                            if (DEBUG) {
                                Log.d(TAG, "Updated Activity for changed Place: " + activity.getDescription());
                            }
                        }
                    });
                } catch (WebException e) {
                    Log.w(TAG, "Failed to update Activity for changed Place: " + e.getCode());
                }
            }
        });

        return ResultStatus.ofSuccess();
    }

    @Override
    public ResultStatus confirmCurrentPlace(final Place place, final boolean flag) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling confirmCurrentPlace");
        }

        // Get the MovementWatcher instance and tell it the place has been confirmed.
        MovementWatcher.getInstance(this).confirmCurrentPlace(place, flag);

        if (flag) {
            // A confirmed place starts a new stay. An unconfirmed one instead clears the confirmed
            // flag on the current stay.
            createStayAndPost(place);
        } else {
            // If the user indicated the place is not correct, we need to remove confirmed from the current log
            new ActivityApi(mPlaceManagerFacilities).getById(mApplicationContext, "@now", new WebListener<Activity>() {
                @Override
                public void sendWebFailure() {
                    Log.w(TAG, "Failed to get current activity to unconfirm");
                }

                @Override
                public void sendWebFailure(WebException e) {
                    Log.w(TAG, "Failed to get current activity to unconfirm: " + e.getCode());
                }

                @Override
                public void sendWebSuccess(Activity activity) {
                    if (!(activity instanceof StayActivity)) {
                        if (DEBUG) {
                            Log.d(TAG, "Current activity is not a stay; not unconfirming");
                        }
                        return;
                    }

                    activity.setConfirmed(false);
                    try {
                        new ActivityApi(mPlaceManagerFacilities).updateActivity(mApplicationContext, activity, new WebListener<Activity>() {
                            @Override
                            public void sendWebSuccess(Activity activity) {
                                Log.w(TAG, "Successfully unconfirmed activity");
                            }

                            @Override
                            public void sendWebFailure(WebException e) {
                                Log.w(TAG, "Failed to unconfirm activity: " + e.getCode());
                            }

                            @Override
                            public void sendWebFailure() {
                                Log.w(TAG, "Failed to unconfirm activity");
                            }
                        });
                    } catch (WebException e) {
                        Log.w(TAG, "Failed to unconfirm activity: " + e.getCode());
                    }
                }
            });
        }

        return ResultStatus.ofSuccess();
    }

    @Override
    public ResultStatus confirmPlaceLog(final String placeLogId, final boolean flag) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling confirmPlaceLog");
        }

        new ActivityApi(mPlaceManagerFacilities).getById(mApplicationContext, placeLogId, new WebListener<Activity>() {
            @Override
            public void sendWebFailure() {
                Log.w(TAG, "Failed to get Activity for confirming");
            }

            @Override
            public void sendWebFailure(WebException e) {
                Log.w(TAG, "Failed to get Activity for confirming: " + e.getCode());
            }

            @Override
            public void sendWebSuccess(Activity activity) {
                // Unlike confirmCurrentPlace, this sets the flag on any activity type, not only on
                // stays.
                activity.setConfirmed(flag);
                try {
                    new ActivityApi(mPlaceManagerFacilities).updateActivity(mApplicationContext, activity, new WebListener<Activity>() {
                        @Override
                        public void sendWebFailure() {
                            Log.w(TAG, "Failed to update Activity for confirmation");
                        }

                        @Override
                        public void sendWebFailure(WebException e) {
                            Log.w(TAG, "Failed to update Activity for confirmation: " + e.getCode());
                        }

                        @Override
                        public void sendWebSuccess(Activity activity) {
                            if (DEBUG) {
                                Log.d(TAG, "Updated Activity for confirmation: " + activity.getDescription());
                            }
                        }
                    });
                } catch (WebException e) {
                    Log.w(TAG, "Failed to update Activity for confirmation: " + e.getCode());
                }
            }
        });

        return ResultStatus.ofSuccess();
    }

    @Override
    public ResultStatus createPlace(Place place, final PlaceResultListener listener) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling createPlace");
        }

        // Use an AsyncSynchronizer so that this call is synchronous
        final AsyncSynchronizer asyncSynchronizer = new AsyncSynchronizer();

        try {
            // Request that the place is created
            com.elrilor.android.sdk.apiobjects.Place aroPlace = Utils.getAroPlaceForLgePlace(place, true);
            new PlaceApi(mPlaceManagerFacilities).createPlace(mApplicationContext, aroPlace, new WebListener<com.elrilor.android.sdk.apiobjects.Place>() {
                @Override
                public void sendWebFailure() {
                    Log.w(TAG, "Failed to create place");
                    listener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.SERVER_INTERNAL_ERROR));
                    asyncSynchronizer.setFailureResult(null);
                }

                @Override
                public void sendWebFailure(WebException e) {
                    Log.w(TAG, "Failed to create place: " + e.getCode());
                    listener.onResultPlaces(null, ResultStatus.ofFail(Utils.getCauseForWebException(e)));
                    asyncSynchronizer.setFailureResult(e);
                }

                @Override
                public void sendWebSuccess(com.elrilor.android.sdk.apiobjects.Place place) {
                    Log.v(TAG, "Created Place: " + place.getName() + "(" + place.getId() + ")");

                    ArrayList<Place> result = new ArrayList<Place>();
                    result.add(Utils.getLgePlaceForAroPlace(place));
                    listener.onResultPlaces(result, ResultStatus.ofSuccess());

                    if (place.isFavorite()) {
                        FavoritePlacesManager.getInstance().addFavoritePlace(place);
                    }

                    asyncSynchronizer.setSuccessResult(place);
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "Error creating ARO Place: " + e.getMessage());
            return ResultStatus.ofFail(ResultStatus.Cause.UNEXPECTED_ARGUMENT, "Error creating ARO Place: " + e.getMessage());
        }

        // This call is synchronous
        asyncSynchronizer.await();
        return asyncSynchronizer.getResultStatus("Error creating ARO Place");
    }

    @Override
    public ResultStatus modifyPlace(Place place) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling modifyPlace");
        }

        // Use an AsyncSynchronizer so that this call is synchronous
        final AsyncSynchronizer asyncSynchronizer = new AsyncSynchronizer();

        try {
            // Request that the place is modified
            com.elrilor.android.sdk.apiobjects.Place aroPlace = Utils.getAroPlaceForLgePlace(place, false);
            new PlaceApi(mPlaceManagerFacilities).modifyPlace(mApplicationContext, aroPlace, new WebListener<com.elrilor.android.sdk.apiobjects.Place>() {
                @Override
                public void sendWebFailure() {
                    Log.w(TAG, "Failed to modify place");
                    asyncSynchronizer.setFailureResult(null);
                }

                @Override
                public void sendWebFailure(WebException e) {
                    Log.w(TAG, "Failed to modify place: " + e.getCode());
                    asyncSynchronizer.setFailureResult(e);
                }

                @Override
                public void sendWebSuccess(com.elrilor.android.sdk.apiobjects.Place place) {
                    Log.v(TAG, "Modified Place: " + place.getName());

                    if (place.isFavorite()) {
                        FavoritePlacesManager.getInstance().addFavoritePlace(place);
                    }

                    asyncSynchronizer.setSuccessResult(place);
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "Error modifying ARO Place: " + e.getMessage());
            return ResultStatus.ofFail(ResultStatus.Cause.UNEXPECTED_ARGUMENT, "Error modifying ARO Place: " + e.getMessage());
        } catch (WebException e) {
            Log.w(TAG, "Error modifying ARO Place: " + e.getMessage());
            return ResultStatus.ofFail(Utils.getCauseForWebException(e), "Error modifying ARO Place: " + e.getMessage());
        }

        // This call is synchronous
        asyncSynchronizer.await();
        return asyncSynchronizer.getResultStatus("Error modifying ARO Place");
    }

    /**
     * This takes care of either favoriting place or unfavoriting a place.
     *
     * @param place         The place being favorited or unfavorited
     * @param isNewFavorite True if favoriting the place, false if unfavoriting a place
     * @return The ResultStatus of submitting the request
     */
    private ResultStatus favoriteOrUnfavoritePlace(final Place place, final boolean isNewFavorite) {
        if (DEBUG) {
            Log.d(TAG, "favoriteOrUnfavoritePlace called ");
            Log.d(TAG, "place has ID of '" + place.getUniqueId() + "'");
        }

        // Fix up the dates in the Place object quickly
        if (isNewFavorite) {
            place.setCreatedDate(System.currentTimeMillis());
        } else {
            // -1 is written as the created date when unfavoriting. Favoriting stamps the current
            // wall-clock time.
            place.setCreatedDate(-1);
        }
        place.setFavorite(isNewFavorite);

        // Get the ARO Place object so it can have the correct additional favorite flag set on it
        com.elrilor.android.sdk.apiobjects.Place aroPlace;
        try {
            aroPlace = Utils.getAroPlaceForLgePlace(place, false);
        } catch (JSONException e) {
                Log.w(TAG, "Failed to get ARO Place: " + e.getMessage());
                e.printStackTrace();
                return ResultStatus.ofFail(ResultStatus.Cause.UNEXPECTED_ARGUMENT, "Failed to get ARO Place: " + e.getMessage());
        }

        // Don't worry about asynchronous load of data, update the local list of favorites to avoid chance of user confusion
        if (isNewFavorite) {
            FavoritePlacesManager.getInstance().addFavoritePlace(aroPlace);
        } else {
            FavoritePlacesManager.getInstance().removeFavoritePlace(place.getUniqueId());
        }

        // Submit the call to actually favorite/unfavorite
        try {
            new PlaceApi(getPlaceManagerFacilities()).setPlaceAsFavorite(mApplicationContext, aroPlace, isNewFavorite,
                    new WebListener<com.elrilor.android.sdk.apiobjects.Place>() {
                        @Override
                        public void sendWebSuccess(com.elrilor.android.sdk.apiobjects.Place place1) {
                            // Set this place as a registered favorite
                            place.setFavorite(isNewFavorite);

                            // Call PlaceEventListener#onRegisteredFavoritePlace only if this was a "favorite place" event
                            if (isNewFavorite) {
                                // On success, onRegisteredFavoritePlace is fired only for
                                // favoriting. The failure callbacks below fire it for both
                                // favoriting and unfavoriting.
                                mPlaceEventListener.onRegisteredFavoritePlace(place, ResultStatus.ofSuccess());
                            }

                            if (isNewFavorite) {
                                Log.d(TAG, "Set favorite place: " + place.getName());
                            } else {
                                Log.d(TAG, "Unset favorite place: " + place.getName());
                            }

                            // The local list is reconciled with the favorite flag in the server's
                            // response, not with the requested value.
                            if (place1.isFavorite()) {
                                FavoritePlacesManager.getInstance().addFavoritePlace(place1);
                            } else {
                                FavoritePlacesManager.getInstance().removeFavoritePlace(place1.getId());
                            }
                        }

                        @Override
                        public void sendWebFailure(WebException e) {
                            Log.d(TAG, "Failed to set favorite place " + e.getCode());
                            mPlaceEventListener.onRegisteredFavoritePlace(place, ResultStatus.ofFail(Utils.getCauseForWebException(e)));
                        }

                        @Override
                        public void sendWebFailure() {
                            Log.d(TAG, "Failed to set favorite place");
                            mPlaceEventListener.onRegisteredFavoritePlace(place, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                        }
                    });
        } catch (WebException e) {
            // Only a synchronous WebException produces a failure result here. Asynchronous
            // failures are reported through onRegisteredFavoritePlace, and this method still
            // returns success.
            return ResultStatus.ofFail(Utils.getCauseForWebException(e));
        }

        return ResultStatus.ofSuccess();
    }

    /**
     * Call when completed using the PlaceRecognizer.  This cancels any pending alarms and drops the broadcast receiver.
     */
    public void close() {
        // The flag is atomic so isClosed() reads it correctly from other threads.
        mIsClosed.set(true);
        // Only the reference is dropped here. A later notifyNearPlace will obtain a registered
        // receiver again.
        mAroBroadcastReceiver = null;
        cancelTransitionAlarms();
    }

    /**
     * Cancels the pending about-to-leave and commute alarms, if any.
     */
    private void cancelTransitionAlarms() {
        if (mAboutToLeavePendingIntent != null) {
            AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mAboutToLeavePendingIntent);
            mAboutToLeavePendingIntent = null;
        }
        if (mCommuteTransitionPendingIntent != null) {
            AlarmManager am = (AlarmManager) mApplicationContext.getSystemService(Context.ALARM_SERVICE);
            am.cancel(mCommuteTransitionPendingIntent);
            mCommuteTransitionPendingIntent = null;
        }
    }

    /**
     * @return True if this AROPlaceRecognizer has already had close() called on it
     */
    public boolean isClosed() {
        return mIsClosed.get();
    }

    @Override
    public GeoFenceObserver.Criteria getGeoFenceObserverCriteria() {
        // Geofences requested by this recognizer use a 500 m radius.
        return new GeoFenceObserver.Criteria.Builder()
                .setRadiusMeter(500.0f)
                .build(this);
    }

    /**
     * Set the category converter used to translate between ARO and LGE category identifiers.  It is passed on to
     * the place searcher.
     *
     * @param converter The new converter
     * @see CategoryConvertor
     */
    public void setCategoryConverter(CategoryConvertor converter) {
        mCategoryConverter = converter;
        if (mPlaceSearcher != null) {
            mPlaceSearcher.setCategoryConverter(mCategoryConverter);
        }
    }

    @Override
    public boolean getCurrentPlace(final PlaceResultListener placeResultListener) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getCurrentPlace");
        }

        getPlaceManagerFacilities().getLocationProvider().requestLocation(LocationAccuracy.HIGH, 1000, new LocationProvider.LocationEventListener() {
            @Override
            public void onLocation(Location location) {
                // The coordinate overload's boolean result is ignored here. If that request
                // throws, the error is only logged and placeResultListener is never called.
                getCurrentPlace(location.getLatitude(), location.getLongitude(), placeResultListener);
            }
        });

        // The operation can start immediately, since the only delay is while waiting for a location fix
        return true;
    }

    @Override
    public boolean getCurrentPlace(double latitude, double longitude, final PlaceResultListener placeResultListener) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getCurrentPlace");
        }

        // Make the web request; the PlaceResultListener is called with the results
        try {
            // PlaceListListener converts the response and calls placeResultListener. The return
            // value only shows whether the request was started.
            new PlaceApi(getPlaceManagerFacilities()).getLikelyCurrentPlaces(mApplicationContext, latitude, longitude, new AROPlaceSearcher.PlaceListListener(mApplicationContext, placeResultListener));
            return true;
        } catch (WebException e) {
            Log.w(TAG, "Failed to load current place: " + e.getMessage());
            return false;
        }
    }

    @Override
    public UserPlaceInformant getUserPlaceInformant() {
        return mUserPlaceInformant;
    }

    @Override
    public LocationAndSensorLogger.Criteria getLocationAndSensorLoggingCriteria() {
        final AROObservationReceiver receiver = new AROObservationReceiver(this);
        // The reporting interval comes first and the recording interval second. 24 * 60 * 60 *
        // 1000 = 86,400,000 ms and 10 * 60 * 1000 = 600,000 ms, both well within int range.
        return new LocationAndSensorLogger.Criteria(OBSERVATION_REPORTING_INTERVAL, OBSERVATION_RECORDING_INTERVAL, receiver);
    }

    public PlaceEventListener getPlaceEventListener() {
        return mPlaceEventListener;
    }

    public void setLogger(Logger logger) {
        mLogger = logger;
    }

    /**
     * Log an event to the Logger, if one has been set.  The event name is prefixed with "ARO_".
     *
     * @param eventName The name of the event being logged
     * @param data      The data for the event
     */
    public void log(String eventName, String data) {
        if (mLogger == null) {
            return;
        }

        // Event names are prefixed, so GEOFENCE_ON_ENTERED is logged as ARO_GEOFENCE_ON_ENTERED.
        // Without a logger, events are silently dropped.
        mLogger.log("ARO_" + eventName, data);
    }

    /**
     * Change the minutes prior to an estimated leaving that a commute will be notified.
     *
     * @param minutes Number of minutes before the estimated leaving that the commute event will be sent, if one is likely.
     */
    public void setConfigPreNotifyMinuteOnCommute(int minutes) {
        // No range check is applied. 0 notifies at the estimated commute start, and 45 moves the
        // alarm 2,700,000 ms earlier. The new value only affects commutes scheduled on later
        // entries.
        mCommuteNotificationMinutes = minutes;
    }

    /**
     * Private helper for creating a stay and submitting it to the ActivityApi endpoint.
     *
     * @param place The place of the stay
     */
    private void createStayAndPost(Place place) {
        // Post a new stay with that place
        try {
            // Errors are only logged. Callers such as changeCurrentPlace and confirmCurrentPlace
            // have already returned success by this point.
            new ActivityApi(mPlaceManagerFacilities).postNowActivity(mApplicationContext, Utils.getAroPlaceForLgePlace(place, false), new WebListener<Void>() {
                @Override
                public void sendWebFailure() {
                    Log.w(TAG, "Failed to post a stay");
                }

                @Override
                public void sendWebFailure(WebException e) {
                    Log.w(TAG, "Failed to post a stay: " + e.getMessage());
                }

                @Override
                public void sendWebSuccess(Void aVoid) {
                    if (DEBUG) {
                        Log.d(TAG, "Successfully started a stay");
                    }
                }
            });
        } catch (JSONException e) {
            Log.w(TAG, "Failed to generate a stay: " + e.getMessage());
        }
    }

    public void loadCategories(final WebListener<List<Category>> listener) {
        if (mPlaceManagerFacilities == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling loadCategories");
        }

        try {
            new CategoryApi(mPlaceManagerFacilities).getAllCategories(mApplicationContext, new WebListener<List<Category>>() {
                @Override
                public void sendWebFailure() {
                    Log.w(TAG, "Failed to load categories");
                    // listener may be null. In that case the categories are fetched and the result
                    // is discarded.
                    if (listener != null) {
                        listener.sendWebFailure();
                    }
                }

                @Override
                public void sendWebFailure(WebException e) {
                    Log.w(TAG, "Failed to load categories: " + e.getCode());
                    if (listener != null) {
                        listener.sendWebFailure(e);
                    }
                }

                @Override
                public void sendWebSuccess(List<Category> categories) {
                    if (listener != null) {
                        listener.sendWebSuccess(categories);
                    }
                }
            });
        } catch (WebException e) {
            // A synchronous WebException is only logged, and listener is not called in this case.
            Log.w(TAG, "Failed to load categories: " + e.getCode());
        }
    }

    /**
     * Perform a request for the current movement state on the device.  This will call the provided AROMovementListener
     * when the data is available.
     *
     * @param movementListener The AROMovementListener which will receive the movement data
     */
    public void requestCurrentAROMovement(final AROMovementListener movementListener) {
        if (movementListener == null) {
            throw new IllegalArgumentException("requestCurrentAROMovement requires an AROMovementListener");
        }

        // Each request creates its own matcher. The listener is called from the matcher's
        // callback, not before this method returns.
        final AccelerometerMatcher accelerometerMatcher = new AccelerometerMatcher(mApplicationContext, new AccelerometerMatcher.AccelerometerMatcherListener() {
            @Override
            public void onMatch(AccelerometerMatcher.MotionType motionType, double[] points, double magnitude, double[] mean, double[] total) {
                // null: the readings matched no motion
                if (motionType == null) return;
                // Determine which AROMovement value to pass based on the MotionType
                switch (motionType) {
                    case STILLxIN_HAND:
                    case STILLxIN_POCKET:
                    case STILLxON_DESK:
                        movementListener.onAROMovement(AROMovement.STILL);
                        break;
                    case CAR_HIWAYxIN_POCKET:
                    case CAR_HIWAYxON_DESK:
                        movementListener.onAROMovement(AROMovement.FAST_VEHICLE);
                        break;
                    case WALKINGxIN_HAND:
                    case WALKINGxIN_POCKET:
                        movementListener.onAROMovement(AROMovement.WALKING);
                        break;
                    case RUNNINGxIN_POCKET:
                        movementListener.onAROMovement(AROMovement.RUNNING);
                        break;
                    case CAR_CITYxON_DESK:
                    case BUSxON_DESK:
                    case BUSxIN_POCKET:
                    case BUSxIN_HAND:
                        movementListener.onAROMovement(AROMovement.SLOW_VEHICLE);
                        break;
                }
            }
        });

        // Run the accelerometer test; the listener receives the matched motion
        accelerometerMatcher.runTest(false);
    }
}
