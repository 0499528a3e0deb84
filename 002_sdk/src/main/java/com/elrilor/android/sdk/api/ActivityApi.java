/*
 * Wraps the "/v1/activities" endpoint: range queries for activities (optionally with their places
 * resolved), updating one activity by ID, and posting a stay activity for a place. Each method
 * builds a URL from getBaseUrl() plus the endpoint. It then hands that URL to an inherited request
 * helper, together with a builder that turns the reply into Activity objects and the caller's
 * listener. Lookups by ID come from the superclass, which uses getEndpoint() and
 * getSingularApiObjectBuilder() to build the path and parse the result. The two constructors
 * differ only in what they pass to the superclass.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.Utils;
import com.elrilor.android.sdk.apiobjects.Activity;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.apiobjects.StayActivity;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityApi extends BaseApiWithGetById<Activity> {
    
    public static final String TAG ="ActivityApi";
    private static final boolean DEBUG = true;

    /**
     * Parses a reply holding an array under the key "activities", turning each element into an
     * Activity through Activity.Factory.buildFromJSON.
     */
    private static class ActivitiesBuilder extends ApiObjectListBuilder<Activity> {
       @Override
       protected Activity createObject(JSONObject json) throws JSONException {
           return Activity.Factory.buildFromJSON(json);
       }

       @Override
       protected String getJsonKey() {
           return "activities";
       }
   }
    
    /**
     * Parses a reply holding one activity under the key "activity", using the same factory as
     * ActivitiesBuilder so list and single results are built alike.
     */
    private static class ActivityBuilder extends ApiObjectBuilder<Activity> {
        @Override
        protected Activity createObject(JSONObject json) throws JSONException {
            return Activity.Factory.buildFromJSON(json);
        }

        @Override
        protected String getJsonKey() {
            return "activity";
        }
   }
    
    /**
     * Shared by every request here and returned by getEndpoint(), so getById resolves to
     * "/v1/activities/<encoded id>".
     */
    private static final String ENDPOINT_ACTIVITIES = "/v1/activities";
    
    public ActivityApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }
    
    @SuppressWarnings("unused")
    public ActivityApi(PlaceManagerFacilities placeManagerFacilities) {
        super(placeManagerFacilities);
    }
    
    /**
     * Fetches activities between two timestamps; both are converted by
     * Utils.getDateTimeFromTimestamp and sent as the startTime and endTime query parameters.
     */
    public void getActivities(
            Context context,
            long beginTimestamp,
            long endTimestamp,
            int limit,
            final WebListener<List<Activity>> activitiesListener) {

        String url = getBaseUrl() + ENDPOINT_ACTIVITIES;

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("startTime", Utils.getDateTimeFromTimestamp(beginTimestamp)));
        queryParams.add(new BasicNameValuePair("endTime", Utils.getDateTimeFromTimestamp(endTimestamp)));
        
        // The limit is sent only when positive; with limit 0 or a negative value the request
        // carries just startTime and endTime.
        if (limit > 0)
            queryParams.add(new BasicNameValuePair("limit", String.valueOf(limit)));

        makeGetRequest(context, url, queryParams, new ActivitiesBuilder(), activitiesListener);
    }
    
    /**
     * Same range query as getActivities but without a limit, and the caller only hears of success
     * after the places of stay activities are loaded.
     */
    public void getActivitiesWithPlaces(
            Context context,
            long beginTimestamp,
            long endTimestamp,
            final WebListener<List<Activity>> activitiesListener) {

        String url = getBaseUrl() + ENDPOINT_ACTIVITIES;

        List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
        queryParams.add(new BasicNameValuePair("startTime", Utils.getDateTimeFromTimestamp(beginTimestamp)));
        queryParams.add(new BasicNameValuePair("endTime", Utils.getDateTimeFromTimestamp(endTimestamp)));

        // The caller's listener is wrapped rather than passed directly, so the parsed list can be
        // intercepted before it reaches the caller.
        makeGetRequest(context, url, queryParams, new ActivitiesBuilder(),
            new WebListener<List<Activity>>() {
                @Override
                public void sendWebFailure() {
                    activitiesListener.sendWebFailure();
                }

                @Override
                public void sendWebFailure(WebException e) {
                    activitiesListener.sendWebFailure(e);
                }

                @Override
                public void sendWebSuccess(List<Activity> result) {
                    // The caller's listener is handed to StayActivity.loadPlacesForStayActivities
                    // with this API's requestor, so the success callback is delivered from there
                    // rather than here.
                    StayActivity.loadPlacesForStayActivities(result, ActivityApi.this.getWebRequestor(), activitiesListener);
                }
            }
        );
    }
    
    /**
     * Precondition: the activity must already have an ID, otherwise a NullPointerException is
     * thrown before any request. The ID becomes one encoded path segment, e.g. "a b/c" becomes
     * "a%20b%2Fc".
     */
    public void updateActivity(
            Context context,
            Activity activity, 
            final WebListener<Activity> activityListener) throws WebException {
        
        if (activity.getId() == null) {
            throw new NullPointerException(
                    "Cannot PUT to an Activity with no ID: " + activity.getDescription());
        }

        try {
            String url = getBaseUrl() + ENDPOINT_ACTIVITIES + '/' + com.elrilor.android.contextsdk.utils.Utils.encodePathSegment(activity.getId());
            
    
            // No query parameters; the body is the activity's JSON, and the reply is parsed by
            // ActivityBuilder from the "activity" key.
            makePutRequest(
                    context,
                    url, 
                    null, 
                    activity.getJsonObject().toString(),  
                    new ActivityBuilder(), 
                    activityListener);
        } catch (UnsupportedEncodingException e) {
            // An unsupported encoding is rethrown to the caller as a WebException, whereas the
            // superclass's getById reports it through the listener instead.
            throw new WebException(e);
        }
    }
    
    /**
     * Posts the activity that StayActivity.getNowStayActivity builds for the given place to the
     * collection endpoint.
     */
    public void postNowActivity(Context context, 
            Place place, 
            final WebListener<Void> listener) {

        
        StayActivity stay = StayActivity.getNowStayActivity(place);
        
        String url = getBaseUrl() + ENDPOINT_ACTIVITIES;
        
        // No builder is passed; the listener's type is Void, so there is no result type to parse
        // into.
        makePostRequest(context, url, null, stay.getJsonObject().toString(), null, listener);
    }

    @Override
    protected String getEndpoint() {
        return ENDPOINT_ACTIVITIES;
    }

    /**
     * Returns a new ActivityBuilder on each call, so getById results are read from the "activity"
     * key.
     */
    @Override
    protected BaseApi.IApiObjectBuilder<Activity> getSingularApiObjectBuilder() {
        return new ActivityBuilder();
    }
}
