/*
 * Builds and runs requests to the activities endpoint and parses the JSON into BaseActivity
 * objects. It can also make a second bulk request that attaches Place objects to stay activities.
 * Builder turns start time, end time and limit into query parameters and passes them, with the now
 * and addPlaces flags, to the request. When addPlaces is set, execute, getById and getByIds wrap
 * the caller's handler, so the first result passes through loadPlacesForStayActivities before the
 * caller hears of it. A failure from either request goes straight to the caller. The activities
 * are changed in place, so the caller gets back the same list, object or map that held them.
 */
package com.elrilor.android.contextsdk;

import android.os.Looper;

import com.elrilor.android.contextsdk.apiobjects.BaseActivity;
import com.elrilor.android.contextsdk.apiobjects.Place;
import com.elrilor.android.contextsdk.apiobjects.StayActivity;
import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.api.ApiHelper;
import com.elrilor.android.contextsdk.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivityRequest extends BaseApiRequest<BaseActivity> {
    
    public static final String ENDPOINT_ACTIVITIES = "/v1/activities";
    
    /**
     * Set by Builder.setGetNow. Only execute reads it; getById and getByIds never check it.
     */
    private final boolean mNow;
    /**
     * When true, each of the three read methods puts a wrapping handler in front of the caller's
     * handler.
     */
    private final boolean mAddPlaces;
    
    /**
     * Response keys are "activities" for a list and "activity" for a single object. Each parsed
     * activity comes from BaseActivity.Factory, so its runtime class is what the later instanceof
     * StayActivity checks see.
     */
    private static class ActivityBuilder extends ApiObjectBuilder<BaseActivity> {

        @Override
        protected BaseActivity createObject(JSONObject jsonObject) throws JSONException {
            return BaseActivity.Factory.buildFromJSON(jsonObject);
        }

        @Override
        protected String getJsonKeyPlural() {
            return "activities";
        }

        @Override
        protected JSONObject getSingleJsonObject(JSONObject response) throws JSONException {
            return response.getJSONObject("activity");
        }
        
    }
    
    /**
     * Used by Builder.build, which always passes a list, possibly empty.
     */
    BaseActivityRequest(ApiHelper apiHelper, List<NameValuePair> queryParams, boolean now, boolean addPlaces) {
        super(apiHelper, queryParams);
        mNow = now;
        mAddPlaces = addPlaces;
    }
    
    BaseActivityRequest(ApiHelper apiHelper, boolean now, boolean addPlaces) {
        super(apiHelper);
        mNow = now;
        mAddPlaces = addPlaces;
    }

    @Override
    protected String getEndpointPath() {
        return ENDPOINT_ACTIVITIES;
    }

    @Override
    protected ApiObjectBuilder<BaseActivity> getApiObjectBuilder() {
        return new ActivityBuilder();
    }
    
    @Override
    public void execute(final WebResultHandler<List<BaseActivity>> webResultHandler) {
        // A request built with setGetNow fails here synchronously, before any network call is
        // made.
        if (mNow) {
            throw new RuntimeException("Not yet supporting getting the Now... sorry");
        }
        
        if (mAddPlaces) {
            // The wrapper posts to the main looper, not to the caller handler's looper. The list
            // is passed both as the activities to scan and as the result handed on.
            WebResultHandler<List<BaseActivity>> innerHandler = new WebResultHandler<List<BaseActivity>>(Looper.getMainLooper()) {

                @Override
                protected void onWebFailure(WebException webException) {
                    webResultHandler.sendWebFailure(webException);
                }

                @Override
                protected void onWebSuccess(List<BaseActivity> result) {
                    loadPlacesForStayActivities(result, result, webResultHandler);
                }
            };
            super.execute(innerHandler);
        } else {
            super.execute(webResultHandler);
        }
    }
    
    @Override
    public void getById(String id, final WebResultHandler<BaseActivity> webResultHandler) {
        // A single activity is wrapped in a singleton list for scanning, but the object passed on
        // is the activity itself.
        super.getById(id, !mAddPlaces ? webResultHandler : new WebResultHandler<BaseActivity>(webResultHandler.getLooper()) {
            @Override
            protected void onWebFailure(WebException webException) {
                webResultHandler.sendWebFailure(webException);
            }

            @Override
            protected void onWebSuccess(BaseActivity result) {
                loadPlacesForStayActivities(Collections.singletonList(result), result, webResultHandler);
            }
        });
    }

    @Override
    public void getByIds(Collection<String> ids, final WebResultHandler<Map<String, BaseActivity>> webResultHandler) {
        // The base map holds null for IDs that were not loaded. A null value fails instanceof
        // StayActivity, so it is skipped in the scan and stays in the map.
        super.getByIds(ids, !mAddPlaces ? webResultHandler : new WebResultHandler<Map<String, BaseActivity>>(webResultHandler.getLooper()) {
            @Override
            protected void onWebFailure(WebException webException) {
                webResultHandler.sendWebFailure(webException);
            }

            @Override
            protected void onWebSuccess(Map<String, BaseActivity> result) {
                loadPlacesForStayActivities(result.values(), result, webResultHandler);
            }
        });
    }

    /**
     * Changes the StayActivity objects in place and passes the result that holds them on. One
     * bulk request covers every place ID.
     */
    private <R> void loadPlacesForStayActivities(final Collection<BaseActivity> activities, final R resultHolder, final WebResultHandler<R> webResultHandler) {
        // The set removes duplicates. Three stays at the same place give one ID and one entry in
        // the bulk request.
        Set<String> placeIds = new HashSet<String>();
        
        // Find all of the StayActivities to fetch their places
        for (BaseActivity activity : activities) {
            if (activity instanceof StayActivity) {
                StayActivity stayActivity = (StayActivity) activity;
                placeIds.add(stayActivity.getPlaceId());
            }
        }
        
        // This early success also keeps the empty set away from getByIds, which throws
        // IllegalArgumentException on an empty ID collection.
        if (placeIds.isEmpty()) {
            // There were no stay activities to get places for so send the success to the webResultHandler
            webResultHandler.sendWebSuccess(resultHolder);
            return;
        }
        
        // The place lookup answers on the same looper as the handler it will notify.
        new PlaceRequest(getApiHelper()).getByIds(placeIds, new WebResultHandler<Map<String, Place>>(webResultHandler.getLooper()) {

            @Override
            protected void onWebFailure(WebException webException) {
                webResultHandler.sendWebFailure(webException);
            }

            @Override
            public void onWebSuccess(Map<String, Place> result) {
                Set<Map.Entry<String, Place>> places = result.entrySet();
                for (Map.Entry<String, Place> placeEntry : places) {
                    String id = placeEntry.getKey();
                    Place place = placeEntry.getValue();
                    
                    // A null place is skipped, so stays whose place was not returned keep whatever
                    // place they had.
                    if (place != null) {
                        // Every activity is scanned for each place. A place shared by several
                        // stays is set on each of them, at a cost of places times activities
                        // comparisons.
                        for (BaseActivity activity : activities) {
                            if (activity instanceof StayActivity) {
                                StayActivity stayActivity = (StayActivity) activity;
                                if (stayActivity.getPlaceId().equals(id)) {
                                    stayActivity.setPlace(place);
                                }
                            }
                        }
                    }
                }
                
                // Success is sent only after every returned place has been assigned.
                webResultHandler.sendWebSuccess(resultHolder);
            }
        });
    }
    
    /**
     * Builder for constructing a {@link BaseActivityRequest}.
     */
    public static class Builder {
        /**
         * The String fields stay null until their setters run. addParamIfNotNull drops nulls, so
         * unset values are never sent.
         */
        final ApiHelper mApiHelper;
        String mStartTime;
        String mEndTime;
        String mLimit;
        boolean mNow;
        boolean mAddPlaces;
        
        Builder(ApiHelper apiHelper) {
            mApiHelper = apiHelper;
        }
        
        /**
         * Construct a new {@link BaseActivityRequest} according to specified parameters.
         * This {@link Builder} can be reused to create additional
         * {@link BaseActivityRequest} objects with different parameters.
         * @return The new request.
         */
        public BaseActivityRequest build() {
            List<NameValuePair> params = new ArrayList<>();
            // With mNow set, start time, end time and limit are left out and the list stays empty.
            if (!mNow) {
                addParamIfNotNull(params, "startTime", mStartTime);
                addParamIfNotNull(params, "endTime", mEndTime);
                addParamIfNotNull(params, "limit", mLimit);
            }
            return new BaseActivityRequest(mApiHelper, params, mNow, mAddPlaces);
        }
        
        /**
         * Specify the earliest date/time that should be included in the list of Activities.
         * @param UTCStartTime UTC time in milliseconds from the epoch (January 1, 1970).
         * @return This Builder.
         */
        public Builder setStartTime(long UTCStartTime) {
            // Milliseconds are turned into the string form that DateTimeUtils produces, and that
            // string is what goes into the startTime parameter.
            this.mStartTime = DateTimeUtils.getDateTimeFromTimestamp(UTCStartTime);
            return this;
        }
        
        /**
         * Specify the last date/time that should be included in the list of Activities.
         * @param UTCEndTime UTC time in milliseconds from the epoch (January 1, 1970).
         * @return This Builder.
         */
        public Builder setEndTime(long UTCEndTime) {
            this.mEndTime = DateTimeUtils.getDateTimeFromTimestamp(UTCEndTime);
            return this;
        }
        
        /**
         * Specify that this request should also make a follow-up request to load the Places
         * associated with any {@link StayActivity} results.
         * @return This Builder.
         */
        public Builder addPlaces() {
            this.mAddPlaces = true;
            return this;
        }
        
        /**
         * Besides making build leave out parameters, this makes execute on the built request
         * throw.
         */
        public Builder setGetNow() {
            this.mNow = true;
            return this;
        }
        
        public Builder setLimit(int limit) {
            // Inclusive range: 1 and 100 are accepted and stored as "1" and "100"; 0 or 101 throw
            // and leave the earlier value unchanged.
            if (limit >= 1 && limit <= 100) {
                this.mLimit = String.valueOf(limit);
                return this;
            } else {
                throw new IllegalArgumentException("BaseActivityRequest.builder setLimit must be 1 to 100");
            }
        }
    }

}
