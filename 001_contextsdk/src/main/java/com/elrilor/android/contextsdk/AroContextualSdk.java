package com.elrilor.android.contextsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;

import com.elrilor.android.contextsdk.apiobjects.BaseActivity;
import com.elrilor.android.contextsdk.apiobjects.Category;
import com.elrilor.android.contextsdk.apiobjects.GeoUri;
import com.elrilor.android.contextsdk.apiobjects.Person;
import com.elrilor.android.contextsdk.apiobjects.Place;
import com.elrilor.android.contextsdk.apiobjects.Trait;
import com.elrilor.android.contextsdk.apiobjects.UserAccount;
import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.SecurePreferences;
import com.elrilor.android.contextsdk.p.api.ApiHelper;
import com.elrilor.android.contextsdk.p.collector.sensors.LocationCollector;
import com.elrilor.android.contextsdk.p.collector.sensors.SensorAsyncCollector;
import com.elrilor.android.contextsdk.p.movement.AccelerometerMatcher;
import com.elrilor.android.contextsdk.p.observation.LocationObservation;
import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.OnNewObservationListener;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.elrilor.android.contextsdk.service.CollectorPolicyType;
import com.elrilor.android.contextsdk.service.CollectorService;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Entry point for accessing the Aro Context SDK.
 * 
 * <strong>Requires Permissions<strong/>
 * <ul>
 * <li>android.permission.INTERNET</li>
 * <li>android.permission.ACCESS_FINE_LOCATION</li>
 * </ul>
 *
 * on the Context provided in the constructor for the SDK to work.
 */
public class AroContextualSdk {
    /**
     * The constructor stores its arguments under these keys so newInternalInstance can rebuild the
     * SDK without them.
     */
    private static final String PREFS_KEY_APPLICATION_ID = "prefsKeyApplicationId";
    private static final String PREFS_KEY_BASE_URL = "prefsKeyBaseUrl";

    private final Context mContext;
    private final String mApplicationId;
    private final ApiHelper mApiHelper;

    /**
     * Common motion types.
     * <ul>
     *     <li>Still: Standing still</li>
     *     <li>Walking: Walking anywhere</li>
     *     <li>Running: Running fast</li>
     *     <li>Slow_Vehicle: On a bus or in slow traffic</li>
     *     <li>Fast_Vehicle: Driving with a smooth speed</li>
     * </ul>
     */
    public enum MotionState {
        STILL,
        WALKING,
        RUNNING,
        SLOW_VEHICLE,
        FAST_VEHICLE
    }

    /**
     * Constructor for the Aro SDK
     * 
     * @param context
     *            Context for the application that uses ContextualSdk.  Can be an application Context.
     * @param applicationId
     *            the application ID
     * @param baseUrl
     *            url for the SDK to send requests to Aro services.
     */
    public AroContextualSdk(Context context, String applicationId, String baseUrl) {
        // Null checks come first so the isEmpty and startsWith calls below never see null.
        if (context == null) throw new NullPointerException("Null context passed to ContextSdk");
        if (applicationId == null) throw new NullPointerException("Null applicationId passed to ContextSdk");
        if (baseUrl == null) throw new NullPointerException("Null serverUrl passed to ContextSdk");
        if (applicationId.isEmpty()) throw new IllegalArgumentException("Empty application ID passed to ContextSdk");

        if (!baseUrl.startsWith("https://")) {
            throw new IllegalArgumentException("Invalid serverUrl passed to ContextSdk: " + baseUrl);
        }

        // Permissions are checked at construction, so a missing one fails here rather than at the
        // first request or location fix.
        if (PackageManager.PERMISSION_GRANTED !=
                context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET)) {
            throw new SecurityException("Cannot create AroContextualSdk; INTERNET permission required.");
        }

        if (PackageManager.PERMISSION_GRANTED != context.checkCallingOrSelfPermission(android.Manifest
                .permission
                .ACCESS_FINE_LOCATION)) {
            throw new SecurityException("Cannot create AroContextualSdk; ACCESS_FINE_LOCATION permission required.");
        }

        // The application context is kept, so holding the SDK does not keep an Activity alive.
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
        mApiHelper = new ApiHelper(mContext, baseUrl);
        // Every construction overwrites the stored ID and URL, so the most recently built instance
        // decides what newInternalInstance restores.
        SecurePreferences prefs = new SecurePreferences(context);
        prefs.put(PREFS_KEY_APPLICATION_ID, mApplicationId);
        prefs.put(PREFS_KEY_BASE_URL, baseUrl);
    }

    /**
     * Accessor for the Context used by this SDK.
     * @return
            the Context used by this SDK.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get the current location.
     *
     * @param currentLocationListener
     *            the interface that if implemented will return the current location.
     */
    public void getCurrentLocation(final CurrentLocationListener currentLocationListener) {
        // Must run on a thread with a Looper. Otherwise it throws before any collection starts.
        if (Looper.myLooper() == null) throw new RuntimeException("getCurrentLocation can only be called from the UI thread or a thread with a Looper");
        OnNewObservationListener locationListener = new OnNewObservationListener() {
            @Override
            public void onNewObservation(SensorAsyncCollector collector, Observation obs) {
                // Assumes LocationCollector only delivers LocationObservation. Any other type
                // would fail with ClassCastException.
                LocationObservation locationObservation = (LocationObservation) obs;
                Location location = locationObservation.getLocation();
                // Collection stops at the first fix, so the listener receives one location per
                // call.
                collector.stopCollecting();
                currentLocationListener.onCurrentLocation(new GeoUri(location));
            }

            @Override
            public void onObservationFinished(SensorAsyncCollector collector) {
                //NO_OP
            }

            @Override
            public void onObservationUnavailable(SensorAsyncCollector collector, boolean shouldRetry) {
                // On unavailability the listener gets null, and shouldRetry is not acted on.
                // Callers must handle a null GeoUri.
                collector.stopCollecting();
                currentLocationListener.onCurrentLocation(null);
            }
        };

        LocationCollector locationCollector = new LocationCollector(mContext, locationListener);
        locationCollector.startCollecting();
    }

    /**
     * Get the @link{BaseActivity} object with the given id.
     *
     * @param id
     *            the id of the BaseActivity object requested.
     * @param webResultHandler
     *            the handler to receive the result.
     */
    public void getBaseActivity(String id, WebResultHandler<BaseActivity> webResultHandler) {
        if (id == null) throw new NullPointerException("id cannot be null");
        if (id.isEmpty()) throw new IllegalArgumentException("id cannot be empty");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");

        BaseActivityRequest request = new BaseActivityRequest(mApiHelper, false, true);
        request.getById(id, webResultHandler);
    }

    /**
     * Gets a {@link Map} of existing BaseActivities by id. If an id provided is not a valid ID
     * on the server and the request is constructed to ignore NOT FOUND errors no failure will happen,
     * and the {@link Map} provided to onWebSuccess will include only the BaseActivities that exist and
     * their id as the key.  For example, assuming you requested BaseActivities with ids {1, 2, 3, 4} and
     * servers BaseActivity ids are [1, 4] the Map provided to onWebSuccess(Map) would only contain
     * the BaseActivities with ids 1 and 4, with Strings "1" and "4" respectively as keys.
     *
     * @param ids
     *            list of ids based on which the required objects should be filtered.
     * @param webResultHandler
     *            {@link WebResultHandler<Map<String, BaseActivity>>} to receive success or failure based on the request.
     */
    public void getBaseActivities(Collection<String> ids, WebResultHandler<Map<String,
            BaseActivity>> webResultHandler) {
        if (ids == null) throw new NullPointerException("ids cannot be null");
        // An empty collection is answered with an empty map and no request is made.
        if (ids.isEmpty()) {
            webResultHandler.sendWebSuccess(new HashMap<String, BaseActivity>());
            return;
        }
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");

        BaseActivityRequest request = new BaseActivityRequest(mApiHelper, false, true);
        request.getByIds(ids, webResultHandler);
    }

    /**
     * Get the @link{Category} object with the given id.
     *
     * @param id
     *            the id of the Category object requested.
     * @param webResultHandler
     *            the handler to receive the result.
     */
    public void getCategory(String id, final WebResultHandler<Category> webResultHandler) {
        if (id == null) throw new NullPointerException("id cannot be null");
        if (id.isEmpty()) throw new IllegalArgumentException("id cannot be empty");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");

        CategoryRequest request = new CategoryRequest(mApiHelper);
        request.getById(id, webResultHandler);
    }

    /**
     * Gets an {@link Map} of existing @link{Categories} by id.
     * If an id provided is not a valid ID on the server and the request is constructed to ignore
     * NOT FOUND errors no failure will happen, and the {@link Map} provided to onWebSuccess will include only the
     * @link{Categories} that exist and their id as the key.
     * For example, assuming you requested @link{Categories} with ids {1, 2, 3, 4} and servers
     * @link{Categories} ids are [1, 4] the {@Link Map} provided to onWebSuccess(Map) would only contain
     * the @link{Categories} with ids 1 and 4, with Strings "1" and "4" respectively as keys.
     *
     * @param ids
     *            list of ids based on which the required objects should be filtered.
     * @param webResultHandler
     *            {@link WebResultHandler<Map<String, Category>>} to receive success or failure based on the request.
     */
    public void getCategories(Collection<String> ids, WebResultHandler<Map<String,
            Category>> webResultHandler) {
        if (ids == null) throw new NullPointerException("ids cannot be null");
        // An empty collection is answered with an empty map and no request is made.
        if (ids.isEmpty()) {
            webResultHandler.sendWebSuccess(new HashMap<String, Category>());
            return;
        }
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");

        CategoryRequest request = new CategoryRequest(mApiHelper);
        request.getByIds(ids, webResultHandler);
    }

    /**
     * Get the information about the anonymous user.
     *
     * @param webResultHandler
     *            the handler to receive the result.
     */
    public void getMe(WebResultHandler<Person> webResultHandler) {
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PersonRequest request = new PersonRequest(mApiHelper);
        request.getMe(webResultHandler);
    }

    /**
     * Get the @link{Person} object with the given id.
     *
     * @param id
     *            the id of the Person object requested.
     * @param webResultHandler
     *            the handler to receive the result.
     */
    public void getPerson(String id, WebResultHandler<Person> webResultHandler) {
        if (id == null) throw new NullPointerException("id cannot be null");
        if (id.isEmpty()) throw new IllegalArgumentException("id cannot be empty");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PersonRequest request = new PersonRequest(mApiHelper);
        request.getById(id, webResultHandler);
    }

    /**
     * Gets an {@link Map} of existing @link{Persons} by id.
     * If an id provided is not a valid ID on the server and the request is constructed to ignore NOT FOUND errors no failure will happen, and the {@link Map} provided to onWebSuccess will include only the @link{Persons} that exist and their id as the key.
     * For example, assuming you requested @link{Persons} with ids {1, 2, 3, 4} and servers @link{Persons} ids are [1, 4] the {@Link Map} provided to onWebSuccess(Map) would only contain the @link{Persons} with ids 1 and 4, with Strings "1" and "4" respectively as keys.
     *
     * @param ids
     *            list of ids based on which the required objects should be filtered.
     * @param webResultHandler
     *            {@link WebResultHandler<Map<String, Person>>} to receive success or failure based on the request.
     */
    public void getPeople(Collection<String> ids, WebResultHandler<Map<String,
            Person>> webResultHandler) {
        if (ids == null) throw new NullPointerException("ids cannot be null");
        // An empty collection is answered with an empty map and no request is made.
        if (ids.isEmpty()) {
            webResultHandler.sendWebSuccess(new HashMap<String, Person>());
            return;
        }

        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PersonRequest request = new PersonRequest(mApiHelper);
        request.getByIds(ids, webResultHandler);
    }

    /**
     * Get the @link{Place} object with the given id.
     *
     * @param id
     *            the id of the Place object requested.
     * @param webResultHandler
     *            the handler to receive the result.
     */
    public void getPlace(String id, final WebResultHandler<Place> webResultHandler) {
        if (id == null) throw new NullPointerException("id cannot be null");
        if (id.isEmpty()) throw new IllegalArgumentException("id cannot be empty");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PlaceRequest request = new PlaceRequest(mApiHelper);
        request.getById(id, webResultHandler);
    }

    /**
     * Saves a @link{Person}.
     *
     * @link{Person} will be saved after this call.
     * @param person
     *            a @link{Person}
     * @param webResultHandler
     *            {@link WebResultHandler<Person>} to receive success or failure based on saving the person.
     */
    public void savePerson(Person person, WebResultHandler<Person> webResultHandler) {
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PersonRequest request = new PersonRequest(mApiHelper);
        // The person is passed to PersonRequest without a null check here.
        request.save(person, webResultHandler);
    }

    /**
     * Gets a {@link Map} of existing @link{Place}s by id.
     *
     * @param ids
     *            list of ids based on which the required objects should be filtered.
     * @param webResultHandler
     *            {@link WebResultHandler<Map<String, Place>>} to receive success or failure based on the request.
     */
    public void getPlaces(Collection<String> ids, WebResultHandler<Map<String,
            Place>> webResultHandler) {
        if (ids == null) throw new NullPointerException("ids cannot be null");
        // An empty collection is answered with an empty map and no request is made.
        if (ids.isEmpty()) {
            webResultHandler.sendWebSuccess(new HashMap<String, Place>());
            return;
        }

        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PlaceRequest request = new PlaceRequest(mApiHelper);
        request.getByIds(ids, webResultHandler);
    }

    /**
     * Saves a @link{Place}.
     *
     * @link{Place} will be saved after this call.
     * @param place
     *            a @link{Place}
     * @param webResultHandler
     *            {@link WebResultHandler<Place>} to receive success or failure based on saving the place.
     */
    public void savePlace(Place place, WebResultHandler<Place> webResultHandler) {

        if (place == null) throw new NullPointerException("Place cannot be null");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        PlaceRequest request = new PlaceRequest(mApiHelper);
        request.save(place, webResultHandler);
    }

    /**
     * Get @link{Trait} object with the traitId.
     *
     * @param traitId
     *            the traitId of the @link{Trait} requested.
     * @param webResultHandler
     *            the handler to receive the result.
     */
    public void getTrait(String traitId, WebResultHandler<Trait> webResultHandler) {
        if (traitId == null) throw new NullPointerException("id cannot be null");
        if (traitId.isEmpty()) throw new IllegalArgumentException("id cannot be empty");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        TraitRequest request = new TraitRequest(mApiHelper);
        request.getById(traitId, webResultHandler);
    }

    /**
     * Gets a map of existing @link{Traits} by traitId.
     *
     * If a traitId provided is not a valid traitId on the server no failure will happen, and the map provided to onWebSuccess will include only the @link{Traits} that exist and their id as the key.
     * For example, assuming you requested @link{Traits} with traitIds {1, 2, 3} and the server only has traitIds [1, 3], the map provided to onWebSuccess(Map) would only contain the @link{Traits} with ids 1 and 3.
     *
     * @param traitIds
     *            list of traitIds based on which the required objects should be fetched.
     * @param webResultHandler
     *            {@link WebResultHandler<Map<String,Trait>>} to receive success or failure based on the request.
     */
    public void getTraits(List<String> traitIds, WebResultHandler<Map<String,
            Trait>> webResultHandler) {
        if (traitIds == null) throw new NullPointerException("ids cannot be null");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");
        // The handler is checked before the empty short-circuit, so a null handler always throws
        // here.
        if (traitIds.isEmpty()) {
            webResultHandler.sendWebSuccess(new HashMap<String, Trait>());
            return;
        }

        TraitRequest request = new TraitRequest(mApiHelper);
        request.getByIds(traitIds, webResultHandler);
    }

    /**
     * Retrieves the traits of the given person.
     *
     * @param person
     *            a person object.
     * @param webResultHandler
     *            {@link WebResultHandler<Map<String,Trait>>} to receive success or failure based on the request.
     */
    public void getTraits(Person person, WebResultHandler<Map<String,
            Trait>> webResultHandler) {
        if (person == null) throw new NullPointerException("Person cannot be null");
        if (webResultHandler == null) throw new NullPointerException("WebResultHandler cannot be null");

        // A person's traits are looked up through its trait IDs. No IDs yields an empty map
        // without a request.
        List<String> traitIds = person.getTraitIds();

        if (traitIds.isEmpty()) {
            webResultHandler.sendWebSuccess(new HashMap<String, Trait>());
            return;
        }

        // Delegates to the ID-list overload, which repeats the null and empty checks.
        getTraits(traitIds, webResultHandler);
    }

    /**
     * Starts the background data collector that collects data and sends it to Aro.
     *
     * @param collectorPolicyType
     *            the collector policy to use.
     */
    public void startCollector(final CollectorPolicyType collectorPolicyType) {
        // The start is handed to ExecutorServiceHelper instead of running on the caller's thread.
        ExecutorServiceHelper.executeGeneral(new Runnable() {
            @Override
            public void run() {
                CollectorService.startJustActivated(mContext, collectorPolicyType);
            }
        });
    }


    /**
     * Starts the background data collector that collects data and sends it to Aro using the default collector policy.
     */
    public void startCollector () {
        // Same as above, but with CollectorService's default policy.
        ExecutorServiceHelper.executeGeneral(new Runnable() {
            @Override
            public void run() {
                CollectorService.startJustActivated(mContext);
            }
        });
    }

    /**
     * Stops the background data collector.
     */
    public void stopCollector() {
        // Unlike the start methods, this calls CollectorService directly on the caller's thread.
        CollectorService.stopCollecting(mContext);
    }

    /**
     * Gets a {@link "BaseActivityRequest.Builder"} used to make multiple call politely.
     * @(see BaseActivityRequest.Builder)
     * @return {@link "BaseActivityRequest.Builder"}
     */
    public BaseActivityRequest.Builder getBaseActivityRequestBuilder() {
        // Builders share this instance's ApiHelper, so they use its base URL and current user
        // token.
        return new BaseActivityRequest.Builder(mApiHelper);
    }

    /**
     * Gets a {@link "CategoryRequest.Builder"} used to make multiple call politely.
     * @(see CategoryRequest.Builder)
     * @return {@link "CategoryRequest.Builder"}
     */
    public CategoryRequest.Builder getCategoryRequestBuilder() {
        return new CategoryRequest.Builder(mApiHelper);
    }

    /**
     * Gets a {@link "PlaceRequest.Builder"} used to make multiple call politely.
     * @(see PlaceRequest.Builder)
     * @return {@link "PlaceRequest.Builder"}
     */
    public PlaceRequest.Builder getPlaceRequestBuilder() {
        return new PlaceRequest.Builder(mApiHelper);
    }

    /**
     * If the user has been previously created true will be returned, otherwise false.
     *
     * @return true if the user is created.  False otherwise.
     */
    public boolean isUserCreated() {
        // True only once a UserAccount has been saved to SecurePreferences, which createUser does
        // on success.
        return UserAccount.isSaved(new SecurePreferences(mContext));
    }

    /**
     * Interface to implement when creating the user account using {@link #createUser(OnUserCreatedListener)}.
     */
    public interface OnUserCreatedListener {
        public abstract void onUserCreatedSuccess(String refreshToken);
        public abstract void onUserCreatedFailure(WebException webException);
    }

    /**
     * Generates a new anonymous user.  You should only call this method if {@link #isUserCreated()} is false.
     * @param creationListener
     *            listener that will be notified on success or failure.
     */
    public void createUser(final OnUserCreatedListener creationListener) {
        // Results are delivered through the main Looper, whatever thread createUser was called
        // from.
        new AccessTokenRequest(mApiHelper).generateUser(mApplicationId, new WebResultHandler<UserAccount>(Looper.getMainLooper()) {
            @Override
            protected void onWebSuccess(UserAccount model) {
                // The account is saved and the ApiHelper switches to the access token before the
                // listener runs. The listener therefore sees an SDK already using the new token.
                SecurePreferences prefs = new SecurePreferences(mContext);
                model.saveToPreferences(prefs);
                mApiHelper.setUserToken(model.getAccessToken());
                // Only the refresh token is handed to the caller. The access token stays inside
                // the SDK.
                creationListener.onUserCreatedSuccess(model.getRefreshToken());
            }

            @Override
            protected void onWebFailure(WebException exception) {
                // On failure nothing is saved, and the request token remains the application ID
                // set by generateUser.
                creationListener.onUserCreatedFailure(exception);
            }
        });
    }

    /**
     * Listener used by {@link #getCurrentMovement(MovementListener, boolean)}
     */
    public interface MovementListener {
        void onMovement(MotionState state, double estimatedMph, double[] accelMean);
    }


    /**
     * Gets the current movement of the device (which may or may not be the phone).
     * This call requires the test to be a running, asynchronous process.
     *
     * This should be called from the UI thread or a thread with a Looper.  This will immediately return.
     *
     * @param movementListener the listener which will receive the movement info
     * @param fast passed through to the accelerometer test run.
     */
    public void getCurrentMovement(final MovementListener movementListener, final boolean fast) {
        // A null listener is rejected with IllegalArgumentException before any test starts.
        if (movementListener == null) throw new IllegalArgumentException("getCurrentMovement requires an MovementListener");

        // Maps the detailed motion types reported by the matcher onto the public motion states.
        AccelerometerMatcher accelerometerMatcher = new AccelerometerMatcher(mContext, new AccelerometerMatcher.AccelerometerMatcherListener() {
            @Override
            public void onMatch(AccelerometerMatcher.MotionType motionType, double[] samples, double magnitude, double[] averages, double[] power) {
                // A MotionType with no case here, or null when nothing matched, produces no callback.
                if (motionType == null) return;
                // The third argument is the spectral magnitude; the estimate is the type's speed.
                double mph = motionType.mMetersPerSec / 0.44704;
                switch (motionType) {
                    case STILLxIN_HAND:
                    case STILLxIN_POCKET:
                    case STILLxON_DESK: {
                        movementListener.onMovement(MotionState.STILL, mph, averages);
                        break;
                    }
                    case WALKINGxIN_HAND:
                    case WALKINGxIN_POCKET: {
                        movementListener.onMovement(MotionState.WALKING, mph, averages);
                        break;
                    }
                    case RUNNINGxIN_POCKET: {
                        movementListener.onMovement(MotionState.RUNNING, mph, averages);
                        break;
                    }
                    case BUSxIN_POCKET:
                    case BUSxIN_HAND:
                    case BUSxON_DESK:
                    // City driving with the device on a desk counts as a slow vehicle, together
                    // with bus travel.
                    case CAR_CITYxON_DESK: {
                        movementListener.onMovement(MotionState.SLOW_VEHICLE, mph, averages);
                        break;
                    }
                    // Only highway driving maps to FAST_VEHICLE.
                    case CAR_HIWAYxIN_POCKET:
                    case CAR_HIWAYxON_DESK: {
                        movementListener.onMovement(MotionState.FAST_VEHICLE, mph, averages);
                        break;
                    }
                }
            }
        });

        // The result arrives later through onMatch. fast is passed through unchanged.
        accelerometerMatcher.runTest(fast);
    }

    /**
     * Uploads observations to the Aro backend data store.
     *
     * @param observations JSONArray
     * @param webResultHandler optional - for callbacks when the upload succeeds or fails.
     *                         This value can be null.
     */
    public void uploadObservations(JSONArray observations, WebResultHandler<Void> webResultHandler) {
        // The handler may be null, as documented; then the outcome goes to one that ignores it.
        ObservationRequest observationClient = new ObservationRequest(mApiHelper);
        observationClient.upload(observations, webResultHandler != null ? webResultHandler : new WebResultHandler<Void>(Looper.getMainLooper()) {
            @Override
            protected void onWebFailure(WebException we) {
            }

            @Override
            protected void onWebSuccess(Void obj) {
            }
        });
    }

    public String getObjectUrl(String path, String objectId) {
        // The URL is built by this instance's ApiHelper, so it uses the base URL given at
        // construction.
        return mApiHelper.getObjectUrl(path, objectId);
    }

    /**
     * An interface for using with @link{getCurrentLocation(CurrentLocationListener)}.
     * Implement this interface if you want to receive the current location.
     */
    public interface CurrentLocationListener {
        /**
         * This will be called after getCurrentLocation(Listener) has received the current location.
         * This can return null.
         * @param location the current location
         */
        void onCurrentLocation(GeoUri location);
    }

    /**
     * Creates an internal instance of the Aro Contextual SDK for internal Aro Services to use.  This is only useful if the SDK
     * has been initialized once in the package.
     *
     * @param context used to create the Aro Contextual SDK.
     * @return the SDK instance, or null if no application ID or server URL has been stored.
     */
    public static AroContextualSdk newInternalInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        // Uses the application context, matching the preferences the constructor writes.
        SecurePreferences sp = new SecurePreferences(context.getApplicationContext());

        // These values are written only by the constructor, so both are empty until an instance
        // has been built once.
        String applicationId = sp.getString(PREFS_KEY_APPLICATION_ID);
        String serverUrl = sp.getString(PREFS_KEY_BASE_URL);

        // Only return an instance in case the applicationId is there.  This ensures
        // the developer has initialized the SDK at least once on the device.
        if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(serverUrl)) {
            // The constructor runs its full checks again, so this can still throw
            // SecurityException if a permission is no longer granted. It also rewrites the same
            // stored values.
            return new AroContextualSdk(context, applicationId, serverUrl);
        } else {
            return null;
        }
    }
}
