/*
 * Answers place, activity and trait queries for UserPlaceInformant callers by starting
 * asynchronous requests through ActivityApi, PlaceApi, PersonApi and TraitsApi, each built from
 * the recognizer's PlaceManagerFacilities. Every query method first requires those facilities to
 * be set and throws IllegalStateException otherwise. Results reach the caller only through the
 * supplied listener, converted by Utils or by AROPlaceSearcher.PlaceListListener. The boolean
 * return means a request was started or a cached answer was delivered, and it is false only when a
 * WebException is thrown synchronously. Favorite-place lookups may be answered from the
 * FavoritePlacesManager cache, and frequently-visited and trait results are first passed to their
 * notifiers.
 */
package com.elrilor.android.sdk;

import android.location.Location;
import android.util.Log;

import com.elrilor.android.sdk.api.ActivityApi;
import com.elrilor.android.sdk.api.PersonApi;
import com.elrilor.android.sdk.api.PlaceApi;
import com.elrilor.android.sdk.api.TraitsApi;
import com.elrilor.android.sdk.apiobjects.Activity;
import com.elrilor.android.sdk.apiobjects.Person;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.apiobjects.StayActivity;
import com.elrilor.android.sdk.apiobjects.Trait;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.elrilor.android.sdk.p.FavoritePlacesManager;
import com.elrilor.android.sdk.p.FrequentlyVisitedPlaceNotifier;
import com.elrilor.android.sdk.p.RoleNotifier;
import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.listener.ActivityResultListener;
import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.listener.TraitResultListener;
import com.lge.ia.place.type.ResultStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers user place, activity and trait queries through the ARO web APIs.
 */
public class AROUserPlaceInformant implements UserPlaceInformant {

    private static final String TAG = "AROUserPlaceInformant";

    /**
     * Mirrors the build flag so the trait-count debug log below runs only in debug builds.
     */
    private static final boolean DEBUG = BuildConfig.DEBUG;

    /**
     * Shared source of the facilities, context, event listener and closed state. Every query reads
     * the facilities from it at call time rather than at construction, so they only need to be set
     * before the first query.
     */
    private final AROPlaceRecognizer mAroPlaceRecognizer;

    public AROUserPlaceInformant(AROPlaceRecognizer aroPlaceRecognizer) {
        mAroPlaceRecognizer = aroPlaceRecognizer;
    }

    /**
     * Fetches all activities, with their places, that fall in the last days days. It returns true
     * once the request is queued, and the listener is called later from the web callback.
     */
    @Override
    public boolean getAllActivities(int days, final ActivityResultListener activityResultListener) {
        // Same guard as every query method: with no facilities no API object can be built, so the
        // call fails at once instead of reaching the listener.
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getAllActivities");
        }

        // Make sure days is valid
        if (days <= 0) {
            throw new IllegalArgumentException("Days value must be a positive int, received: " + days);
        }

        // Create start and stop times
        final long stopTime = System.currentTimeMillis();
        // The L suffix makes the product long. As an int, days = 25 would give 2,160,000,000 ms
        // and overflow Integer.MAX_VALUE (2,147,483,647). For days = 3 the window starts
        // 259,200,000 ms before now.
        final long startTime = stopTime - days*86400000L;
        ActivityApi activityApi = new ActivityApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
        // Success converts the ARO activities to listener activities through Utils, using the
        // recognizer for the conversion.
        activityApi.getActivitiesWithPlaces(null, startTime, stopTime, new WebListener<List<Activity>>() {
            @Override
            public void sendWebSuccess(List<Activity> result) {
                // Return the activities to the listener
                activityResultListener.onResultActivities(Utils.getLgeActivitiesForAroActivities(mAroPlaceRecognizer, result), ResultStatus.ofSuccess());
            }

            // Both failure overloads report NETWORK_DISCONNECTED whatever the web error code was.
            // The code is only logged.
            @Override
            public void sendWebFailure(WebException e) {
                // Error loading activities, return failure to the listener
                activityResultListener.onResultActivities(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                Log.w(TAG, "Failed to load activities: "+e.getCode());
            }

            @Override
            public void sendWebFailure() {
                // Error loading activities, return failure to the listener
                activityResultListener.onResultActivities(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                Log.w(TAG, "Failed to load activities");
            }
        });

        // Return true - web request was started
        return true;
    }

    /**
     * Returns the user's favorite places, preferring the FavoritePlacesManager cache over a
     * network fetch.
     */
    @Override
    public boolean getAllFavoritePlace(final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getAllFavoritePlace");
        }

        // Check cache
        List<Place> cachedFavPlaces = FavoritePlacesManager.getInstance().getFavoritePlaces();
        // Any non-null cached list, even an empty one, is answered synchronously on the caller's
        // thread before this method returns, and no request is made.
        if(null != cachedFavPlaces) {
            // Return the cached favorite places
            placeResultListener.onResultPlaces(Utils.getLgePlacesForAroPlacesConvertUnknown(mAroPlaceRecognizer, cachedFavPlaces), ResultStatus.ofSuccess());
            return true;
        }

        // A WebException raised while building or starting the request makes the listener receive
        // a failure and the method return false. Callers therefore get both a failure callback and
        // a false result.
        try {
            AROPlaceSearcher.PlaceListListener placesListListener = new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener);
            // Flags the listener as handling the favorites list before the request is started, so
            // the flag is in place when the response arrives.
            placesListListener.setIsFavoritesList();
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            placeApi.getAllFavorites(null, placesListListener);
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for getAllFavoritePlace "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Fetches all frequently visited places through a PlaceListListener subclass that sees the raw
     * ARO result before it is converted and delivered.
     */
    @Override
    public boolean getAllFrequentlyVisitedPlace(final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getAllFrequentlyVisitedPlace");
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            placeApi.getAllFrequentlyVisitedPlaces(null, new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener) {
                @Override
                public void sendWebSuccess(List<Place> result) {
                    // Before returning the response we intercept the response and record the current frequently
                    // visited places
                    FrequentlyVisitedPlaceNotifier.processFrequentlyVisitedPlaceList(mAroPlaceRecognizer, result);

                    super.sendWebSuccess(result);
                }
            });
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for getAllFrequentlyVisitedPlace "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Resolves traits in two chained requests: first the person list, then a bulk trait lookup for
     * the first person's trait IDs. Returns true once the first request is queued.
     */
    @Override
    public boolean getAllTraits(final TraitResultListener traitResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getAllTraits");
        }

        // Get the person object
        PersonApi personApi = new PersonApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
        personApi.getPeople(mAroPlaceRecognizer.getContext(), new WebListener<List<Person>>() {
            @Override
            public void sendWebSuccess(List<Person> result) {
                // If result is empty that is a problem
                if (result.isEmpty()) {
                    Log.w(TAG, "Received no Person objects");
                    sendWebFailure();
                    return;
                }

                // Get the first result
                Person person = result.get(0);

                // Inform the RoleNotifier of the person
                RoleNotifier.processPerson(mAroPlaceRecognizer.getContext(), mAroPlaceRecognizer, person);

                // The first person has already been passed to RoleNotifier, which happens even
                // when trait loading later fails. A person with no trait IDs is answered with an
                // empty success list, and the second request is skipped.
                List<String> personId = person.getTraitIds();
                if (personId.isEmpty()) {
                    // Return an empty list back to the listener, a valid case
                    traitResultListener.onResultTraits(new ArrayList<>(), ResultStatus.ofSuccess());
                    return;
                }

                // Nested request, so the trait listener is invoked only after both web calls
                // complete.
                TraitsApi traitsApi = new TraitsApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
                traitsApi.makeBulkTraitsRequest(mAroPlaceRecognizer.getContext(), personId, new WebListener<List<Trait>>() {
                    @Override
                    public void sendWebSuccess(List<Trait> result) {
                        if (DEBUG) Log.d(TAG, "Received traits results, count: "+ result.size());
                        // Return all LGE Traits in the listener
                        traitResultListener.onResultTraits(Utils.getLgeTraitsForAroTraits(result), ResultStatus.ofSuccess());
                    }

                    // Failures of the inner trait request and of the outer person request below
                    // all report NETWORK_DISCONNECTED. Only the log text tells them apart.
                    @Override
                    public void sendWebFailure(WebException e) {
                        // Problem loading traits
                        traitResultListener.onResultTraits(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                        Log.w(TAG, "Failed to load traits: " +e.getCode());
                    }

                    @Override
                    public void sendWebFailure() {
                        // Problem loading traits
                        traitResultListener.onResultTraits(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                        Log.w(TAG, "Failed to load traits");
                    }
                });
            }

            @Override
            public void sendWebFailure(WebException e) {
                traitResultListener.onResultTraits(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                Log.w(TAG, "Failed to load Person for traits: "+e.getCode());
            }

            @Override
            public void sendWebFailure() {
                traitResultListener.onResultTraits(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
                Log.w(TAG, "Failed to load Person for traits");
            }
        });

        // Return success
        return true;
    }

    /**
     * Returns the distinct places visited in the last days days. Exactly 7 uses a dedicated
     * recent-places request, and any other positive value derives the places from activities.
     */
    @Override
    public boolean getAllVisitedPlace(int days, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling getAllVisitedPlace");
        }

        // Make sure days is valid
        if (days <= 0) {
            throw new IllegalArgumentException("Days value must be a positive int, received: " + days);
        }

        // Only the value 7 takes this path. For example, 6 or 8 both fall through to the
        // activity-based collection below.
        if (days == 7) {
            // Use a web call to get the recent places
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            placeApi.getRecentPlaces(mAroPlaceRecognizer.getContext(), new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener));

            // Return success
            return true;
        }

        // Otherwise collect the places from the activities in the time range
        final long stopTime = System.currentTimeMillis();
        // Same window arithmetic as getAllActivities, with the long multiplication guarding
        // against int overflow.
        final long startTime = stopTime - days*86400000L;
        ActivityApi activityApi = new ActivityApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
        activityApi.getActivitiesWithPlaces(null, startTime, stopTime, new WebListener<List<Activity>>() {
            @Override
            public void sendWebSuccess(List<Activity> result) {
                // Extract the places out of the activities and return them to the listener
                Map<String, Place> placeMap = new HashMap<>();
                // Keying by place ID removes duplicates. For example, three stays at home and one
                // at work produce two places, and for a repeated ID the later stay's Place
                // replaces the earlier one. Activities that are not StayActivity are ignored.
                for (Activity activity : result) {
                    if (activity instanceof StayActivity) {
                        StayActivity stayActivity = (StayActivity)activity;
                        placeMap.put(stayActivity.getPlaceId(), stayActivity.getPlace());
                    }
                }

                // Return place list to the callback
                placeResultListener.onResultPlaces(Utils.getLgePlacesForAroPlacesConvertUnknown(mAroPlaceRecognizer, placeMap.values()), ResultStatus.ofSuccess());
            }

            // Unlike the other queries, this path reports SERVER_INTERNAL_ERROR on either failure
            // overload.
            @Override
            public void sendWebFailure(WebException e) {
                Log.w(TAG, "Failed to load activities/places: "+e.getCode());
                // Inform the listener that a call has failed
                placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.SERVER_INTERNAL_ERROR));
            }

            @Override
            public void sendWebFailure() {
                Log.w(TAG, "Failed to load activities/places");
                // Inform the listener that a call has failed
                placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.SERVER_INTERNAL_ERROR));
            }
        });

        // Return true - web request was started
        return true;
    }

    /**
     * Delegates to the recognizer, so the informant and recognizer share one event listener.
     */
    @Override
    public PlaceEventListener getPlaceEventListener() {
        return mAroPlaceRecognizer.getPlaceEventListener();
    }

    /**
     * Closed state belongs to the recognizer; this informant keeps none of its own.
     */
    @Override
    public boolean isClosed() {
        return mAroPlaceRecognizer.isClosed();
    }

    /**
     * Always fetches all favorites from the network without consulting the cache. The alias and
     * count are handed to the listener, which setMatchesAlias switches into alias-matching mode
     * before the request starts.
     */
    @Override
    public boolean searchFavoritePlaceByAliasAndCount(String alias, int count, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling searchFavoritePlaceByAliasAndCount");
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            AROPlaceSearcher.PlaceListListener placesListListener = new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener, alias, count);
            placesListListener.setMatchesAlias();
            placeApi.getAllFavorites(null, placesListListener);
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for getAllFavoritePlace "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Searches favorites around a point, passing -1 in the radius position. The count goes to the
     * listener with a null alias rather than to the API.
     */
    @Override
    public boolean searchFavoritePlaceByLocationAndCount(double lat, double lng, int count, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling searchFavoritePlaceByLocationAndCount");
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            // The count is applied by the listener to the returned list, whereas the
            // frequently-visited search below passes its count to the API itself.
            placeApi.searchForFavorites(null, lat, lng, -1, new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener, null, count));
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for searchFavoritePlaceByLocationAndCount "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Searches frequently visited places around a point. Here count is sent in the request and -1
     * fills the radius position.
     */
    @Override
    public boolean searchFrequentlyVisitedPlaceByLocationAndCount(double lat, double lng, int count, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling searchFrequentlyVisitedPlaceByLocationAndCount");
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            placeApi.searchForFrequentlyVisited(null, lat, lng, -1, count, new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener));
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for searchFrequentlyVisitedPlaceByLocationAndCount "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Finds favorites matching an alias, using the cache when present. The value argument is not
     * read, and the listener gets -1 as its count.
     */
    @Override
    public boolean searchFavoritePlaceByAlias(String alias, double value, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling searchFavoritePlaceByAlias");
        }

        // The listener is built before the cache check so that the cached and network paths share
        // the same alias-matching configuration.
        AROPlaceSearcher.PlaceListListener placesListListener = new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener, alias, -1);
        placesListListener.setMatchesAlias();

        // Check cache
        List<Place> cachedFavPlaces = FavoritePlacesManager.getInstance().getFavoritePlaces();
        if(null != cachedFavPlaces) {
            // Return the cached favorite places
            placesListListener.setUsesCachedResults();
            placesListListener.sendWebSuccess(cachedFavPlaces);
            return true;
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            placeApi.getAllFavorites(null, placesListListener);
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for getAllFavoritePlace "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Finds favorites within radius of a point. When the cache exists it filters and sorts
     * locally, and otherwise it asks the API with the radius truncated to an int.
     */
    @Override
    public boolean searchFavoritePlaceByLocation(double lat, double lng, double radius, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling searchFavoritePlaceByLocation");
        }

        AROPlaceSearcher.PlaceListListener placesListListener = new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener);

        // Check cache
        List<Place> cachedFavPlaces = FavoritePlacesManager.getInstance().getFavoritePlaces();
        if(null != cachedFavPlaces) {
            // Filter the cached favorites to be within the radius
            Location searchLocation = new Location("network");
            searchLocation.setLatitude(lat);
            searchLocation.setLongitude(lng);

            List<Place> foundPlaceList = new ArrayList<>();
            for (Place place : cachedFavPlaces) {
                // Inclusive bound: a place exactly radius meters away is kept.
                if(radius >= place.getLocation().toLocation().distanceTo(searchLocation)) {
                    foundPlaceList.add(place);
                }
            }

            // An empty result is still delivered below as a success with an empty list. Only
            // sorting is skipped.
            if(!foundPlaceList.isEmpty()) {
                // Sort by distance to center, ascending
                final Location finalSearchLocation = searchLocation;
                Collections.sort(foundPlaceList, new Comparator<Place>() {
                    @Override
                    public int compare(Place lhs, Place rhs) {
                        // The float difference is mapped to its sign instead of being cast to int.
                        // Casting would turn a difference of 0.4 m into 0 and treat unequal
                        // distances as ties.
                        float diff = lhs.getLocation().toLocation().distanceTo(finalSearchLocation) - rhs.getLocation().toLocation().distanceTo(finalSearchLocation);
                        if(diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        } else return 0;
                    }
                });
            }

            // Return the cached favorite places found within the radius
            placesListListener.setUsesCachedResults();
            // The cached, filtered list goes through the same listener conversion as a network
            // result, so callers get the same place format either way.
            placesListListener.sendWebSuccess(foundPlaceList);
            return true;
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            // The cast truncates the radius, for example 150.9 becomes 150 meters. The cached path
            // above compares against the untruncated double, so the two paths can differ at the
            // boundary.
            placeApi.searchForFavorites(null, lat, lng, (int)radius, placesListListener);
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for searchFavoritePlaceByLocationAndCount "+e.getCode());
            return false;
        }

        return true;
    }

    /**
     * Always a network search with no cache. The radius is truncated to an int and -1 fills the
     * count position, the reverse of searchFrequentlyVisitedPlaceByLocationAndCount.
     */
    @Override
    public boolean searchFrequentlyVisitedPlaceByLocation(double lat, double lng, double radius, final PlaceResultListener placeResultListener) {
        if (mAroPlaceRecognizer.getPlaceManagerFacilities() == null) {
            throw new IllegalStateException("PlaceManagerFacilities was not set before calling searchFrequentlyVisitedPlaceByLocation");
        }

        try {
            PlaceApi placeApi = new PlaceApi(mAroPlaceRecognizer.getPlaceManagerFacilities());
            placeApi.searchForFrequentlyVisited(null, lat, lng,(int) radius, -1, new AROPlaceSearcher.PlaceListListener(mAroPlaceRecognizer.getContext(), placeResultListener));
        } catch (WebException e) {
            // Return failed
            placeResultListener.onResultPlaces(null, ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
            Log.w(TAG, "Failed web request for searchFrequentlyVisitedPlaceByLocation "+e.getCode());
            return false;
        }

        return true;
    }
}
