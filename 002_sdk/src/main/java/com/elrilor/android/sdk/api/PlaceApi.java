/*
 * Client for the place resource of a web API under the base URL's /v1/places path. Each public
 * method turns its arguments into a URL plus name-value query pairs or a JSON body. It passes them
 * to the inherited GET, POST or PUT helpers, together with a builder that turns the JSON reply
 * into Place or PlaceTransitionLink objects for the listener. Most search variants go through one
 * private searchForPlaces, which adds only the parameters whose values are set, and every write
 * goes through editPlace, which PUTs to the place's own path.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.contextsdk.utils.Utils;
import com.elrilor.android.sdk.apiobjects.GeoUri;
import com.elrilor.android.sdk.apiobjects.Place;
import com.elrilor.android.sdk.apiobjects.PlaceTransitionLink;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.elrilor.android.sdk.p.ReverseGeocoder;
import com.lge.ia.place.PlaceManagerFacilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceApi extends BaseApiWithGetById<Place> {

    private static final String TAG = PlaceApi.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Sentinel for "no location given". It is the smallest positive double, not a negative number,
     * and callers compare it with exact equality, so only passing this constant itself suppresses
     * the location parameter.
     */
    private static final double NO_COORDINATES = Double.MIN_VALUE;

    /**
     * Any value of zero or below, this one included, makes searchForPlaces send no limit
     * parameter.
     */
    public static final int NO_LIMIT = -1;
    public static final int LIMIT = 30;

    /**
     * A radius of zero or less is not sent as radiusInMeters.
     */
    private static final int NO_RADIUS = 0;

    private static final String ENDPOINT_PLACES = "/v1/places";

    /**
     * Builds a single Place from the "place" entry of a reply; used for create, edit, bulk replies
     * and the base class's single-object lookups.
     */
    private static class PlaceBuilder extends ApiObjectBuilder<Place> {

        @Override
        protected Place createObject(JSONObject jsonObject) throws JSONException {
            return new Place(jsonObject);
        }

        @Override
        protected String getJsonKey() {
            return "place";
        }
    }

    /**
     * Builds a list of transition links from the "links" entry of a reply; only
     * getPlaceTransitionLinks uses it.
     */
    private static class PlaceTransitionLinksBuilder extends ApiObjectListBuilder<PlaceTransitionLink> {

        @Override
        protected PlaceTransitionLink createObject(JSONObject jsonObject) throws JSONException {
            return new PlaceTransitionLink(jsonObject);
        }

        @Override
        protected String getJsonKey() {
            return "links";
        }
    }

    /**
     * List counterpart of PlaceBuilder reading "places"; every GET listing and search in this
     * class parses its reply with it.
     */
    private static class PlacesBuilder extends ApiObjectListBuilder<Place> {

        @Override
        protected Place createObject(JSONObject jsonObject) throws JSONException {
            return new Place(jsonObject);
        }

        @Override
        protected String getJsonKey() {
            return "places";
        }
    }

    public PlaceApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }

    public PlaceApi(PlaceManagerFacilities pmf) {
        super(pmf);
    }

    /**
     * Public alias for editPlace: PUTs the whole place JSON to the place's own URL, and a place
     * without an id throws NullPointerException before any request.
     */
    public void modifyPlace(Context context, Place place, WebListener<Place> listener) throws WebException {
        editPlace(context, place, listener);
    }

    /**
     * POSTs the place's full JSON to the collection path with no query parameters; the reply is
     * parsed into a new Place for the listener.
     */
    public void createPlace(Context context, Place place, WebListener<Place> listener) {
        String uri = getBaseUrl() + ENDPOINT_PLACES;
        makePostRequest(context, uri, null, place.getJsonObject().toString(), new PlaceBuilder(), listener);
    }

    /**
     * Passing NO_COORDINATES for both values sends no location, and with isFavorite true the
     * allFavorite flag is used instead of favorite; NO_LIMIT and NO_RADIUS drop limit and radius,
     * so the query is just allFavorite=true.
     */
    public void getAllFavorites(Context context, WebListener<List<Place>> listener) throws WebException {
        searchForPlaces(context, NO_COORDINATES, NO_COORDINATES, NO_RADIUS, NO_LIMIT, null, null, null, true,
                false, listener);
    }

    /**
     * Sends only allFrequent=true, with no location, radius or limit, and does not go through
     * searchForPlaces.
     */
    public void getAllFrequentlyVisitedPlaces(Context context, WebListener<List<Place>> listener)
            throws WebException {
        String uri = getBaseUrl() + ENDPOINT_PLACES;
        List<NameValuePair> queryStuff = new ArrayList<NameValuePair>();
        queryStuff.add(new BasicNameValuePair("allFrequent", String.valueOf(true)));
        makeGetRequest(context, uri, queryStuff, new PlacesBuilder(), listener);
    }

    /**
     * Unlike searchForPlaces, the location here uses GeoUri's toStringComplete form, which needs
     * the Context; if either coordinate equals NO_COORDINATES only current=true is sent.
     */
    public void getLikelyCurrentPlaces(Context context, double lat, double lng,
            WebListener<List<Place>> listener) throws WebException {
        String uri = getBaseUrl() + ENDPOINT_PLACES;

        List<NameValuePair> queryStuff = new ArrayList<NameValuePair>();
        queryStuff.add(new BasicNameValuePair("current", String.valueOf(true)));

        if (lng != NO_COORDINATES && lat != NO_COORDINATES) {
            queryStuff.add(new BasicNameValuePair("location",
                    new GeoUri(lat, lng, GeoUri.ACCURACY_UNKNOWN).toStringComplete(context)));
        }
        makeGetRequest(context, uri, queryStuff, new PlacesBuilder(), listener);
    }

    /**
     * Sends only recent=true.
     */
    public void getRecentPlaces(Context context, WebListener<List<Place>> listener) {
        String uri = getBaseUrl() + ENDPOINT_PLACES;
        List<NameValuePair> queryStuff = new ArrayList<NameValuePair>();
        queryStuff.add(new BasicNameValuePair("recent", String.valueOf(true)));
        makeGetRequest(context, uri, queryStuff, new PlacesBuilder(), listener);
    }

    /**
     * With real coordinates, searchForPlaces sends favorite=true rather than allFavorite, and no
     * limit is sent.
     */
    public void searchForFavorites(Context context,
                                   double lat,
                                   double lng,
                                   int radiusMeters,
                                   WebListener<List<Place>> listener) throws WebException {
        searchForPlaces(context, lat, lng, radiusMeters, NO_LIMIT, null, null, null, true, false, listener);
    }

    /**
     * Sends frequent=true beside location, radius and limit; a maxResults of zero or less sends no
     * limit.
     */
    public void searchForFrequentlyVisited(Context context,
                                           double lat,
                                           double lng,
                                           int radiusMeters,
                                           int maxResults,
                                           WebListener<List<Place>> listener) throws WebException {
        searchForPlaces(context, lat, lng, radiusMeters, maxResults, null, null, null, false, true, listener);
    }

    /**
     * Plain nearby search with no name, category, favorite or frequent filter.
     */
    public void searchForPlaces(Context context, double lat, double lng, int radiusMeters,
                                int maxResults, WebListener<List<Place>> listener) throws WebException {
        searchForPlaces(context, lat, lng, radiusMeters, maxResults, null, null, null, false, false,
                listener);
    }

    public void searchForPlaces(Context context,
                                double lat,
                                double lng,
                                int radiusMeters,
                                String name,
                                WebListener<List<Place>> listener) throws WebException {
        // Caps results at LIMIT (30).
        searchForPlaces(context, lat, lng, radiusMeters, LIMIT, name, null, null, false, false, listener);
    }

    /**
     * categories may hold several comma-separated values; each one becomes its own categories
     * parameter.
     */
    public void searchForPlaces(Context context,
                                double lat,
                                double lng,
                                int radiusMeters,
                                int maxResults,
                                String categories,
                                WebListener<List<Place>> listener) throws WebException {
        searchForPlaces(context, lat, lng, radiusMeters, maxResults, null, categories, null, false, false, listener);
    }

    /**
     * Query builder for all searches; each parameter is added only when its value is set, so the
     * server sees only the filters the caller chose. Example: lat 37.5, lng 127.0, radiusMeters
     * 500, maxResults 30 and categories "cafe,bar" give location, radiusInMeters=500, limit=30,
     * categories=cafe and categories=bar.
     */
    private void searchForPlaces(Context context,
                                 double lat,
                                 double lng,
                                 int radiusMeters,
                                 int maxResults,
                                 String name,
                                 String categories,
                                 String[] roles,
                                 boolean isFavorite,
                                 boolean isFrequent,
                                 WebListener<List<Place>> listener) throws WebException {
        String uri = getBaseUrl() + ENDPOINT_PLACES;

        List<NameValuePair> queryStuff = new ArrayList<NameValuePair>();

        // Both coordinates must differ from the sentinel for a location to be sent, here in the
        // short GeoUri form.
        if (lng != NO_COORDINATES && lat != NO_COORDINATES) {
            queryStuff.add(new BasicNameValuePair("location", new GeoUri(lat, lng, GeoUri.ACCURACY_UNKNOWN).toStringShort()));
        }

        if (radiusMeters > 0) {
            queryStuff.add(new BasicNameValuePair("radiusInMeters", String.valueOf(radiusMeters)));
        }

        if (maxResults > 0) {
            queryStuff.add(new BasicNameValuePair("limit", String.valueOf(maxResults)));
        }

        if (isFavorite) {
            // Without coordinates, all favorites are requested
            if (lng == NO_COORDINATES) {
                queryStuff.add(new BasicNameValuePair("allFavorite", String.valueOf(isFavorite)));
            } else {
                queryStuff.add(new BasicNameValuePair("favorite", String.valueOf(isFavorite)));
            }
        }

        if (isFrequent) {
            queryStuff.add(new BasicNameValuePair("frequent", String.valueOf(isFrequent)));
        }

        if (!TextUtils.isEmpty(name)) {
            queryStuff.add(new BasicNameValuePair("name", name));
        }

        if (!TextUtils.isEmpty(categories)) {
            // The split does not trim, so "cafe, bar" yields "cafe" and " bar" with its leading
            // space.
            if (categories.contains(",")) {
                String[] catSet = categories.split(",");
                for (String oneCat : catSet) {
                    queryStuff.add(new BasicNameValuePair("categories", oneCat));
                }
            } else {
                queryStuff.add(new BasicNameValuePair("categories", categories));
            }
        }

        // Roles go as one parameter holding a JSON array string, such as ["home","work"], rather
        // than as repeated parameters.
        if (roles != null && roles.length > 0) {
            JSONArray roleJsonArray = new JSONArray(Arrays.asList(roles));
            queryStuff.add(new BasicNameValuePair("roles", roleJsonArray.toString()));
        }

        makeGetRequest(context, uri, queryStuff, new PlacesBuilder(), listener);
    }

    /**
     * The flag is set on the caller's Place object before the PUT, so that object stays changed
     * even if the request later fails; a JSON error becomes a bad-request WebException and no
     * request is made.
     */
    public void setPlaceAsFavorite(Context context, Place place, boolean favorite,
            WebListener<Place> listener) throws WebException {
        try {
            place.setAsFavorite(favorite);
        } catch (JSONException e) {
            throw new WebException(WebException.CODE_BAD_REQUEST, "JSONException trying to set favorite: "
                    + e.getMessage());
        }

        editPlace(context, place, listener);
    }

    /**
     * Works in two passes so the caller's collection is not changed while it is iterated. First,
     * each place that needs an address and has a location is reverse geocoded and a replacement is
     * built. Then each replacement is swapped into places and PUT to the server, so the collection
     * must support remove and add. Failures at any step are only logged, and PUT results arrive
     * later in a listener that only logs them.
     */
    public void updateUnknownPlaceAddress(Context context, Collection<Place> places) {
        Log.d("ARO", "Checking for unknown places");
        Log.d("ARO", "---------------------------");
        // Created lazily; it stays null when no place qualified, and the second pass is then
        // skipped.
        ArrayList<Place> slottablePlaces = null;
        for (Place p : places) {
            if (p.needsAddressLookup() == true) {
                Log.d("ARO", "Found unknown place " + p.getName() + " id=" + p.getId());
                GeoUri loc = p.getLocation();
                if (loc != null) {
                    Address a = ReverseGeocoder.getAddress(context, loc.getLatitude(), loc.getLongitude());
                    if (a != null) {
                        Log.d("ARO", "Got address " + a.getLocality() + " " + a.getCountryName());
                        Place newP = ReverseGeocoder.changeAddress(p, a);
                        if (newP != null) {
                            if (slottablePlaces == null) {
                                slottablePlaces = new ArrayList<Place>();
                            }
                            com.elrilor.android.sdk.apiobjects.Address adrs = p.getAddress();
                            if (adrs != null) {
                                Log.d("ARO", "Unknown place new address " + adrs.getStreet() + " "
                                        + adrs.getCityState());
                            } else {
                                Log.d("ARO", "Unknown place new address adrs=null");
                            }
                            slottablePlaces.add(newP);
                        } else {
                            Log.d("ARO", "Failed to make new place object");
                        }
                    } else {
                        Log.d("ARO", "Unknown place LAT LON has no address");
                    }
                } else {
                    Log.d("ARO", "Unknown place has no GEOURI");
                }
            }
        }
        if (slottablePlaces != null) {
            for (Place p : slottablePlaces) {
                // The swap happens before the PUT, so the collection holds the geocoded place even
                // if the edit throws or fails.
                replaceInPlaces(places, p);
                try {
                    editPlace(context, p, new WebListener<Place>() {

                        @Override
                        public void sendWebSuccess(Place object) {
                            Log.d("ARO", "Unknown place editPlace sendWebSuccess " + object.getId());
                        }

                        @Override
                        public void sendWebFailure(WebException ex) {
                            Log.d("ARO", "Unknown place editPlace sendWebFailure " + ex.getMessage());

                        }

                        @Override
                        public void sendWebFailure() {
                            Log.d("ARO", "Unknown place editPlace sendWebFailure");

                        }
                    });
                } catch (WebException e) {
                    Log.d("ARO", "Unknown place WebException " + e.getMessage());
                }
            }
        }

    }

    /**
     * Removes every element whose id equals the new place's id, duplicates included, then appends
     * the new place even if nothing matched; with a null or empty id the collection is left
     * unchanged.
     */
    private void replaceInPlaces(Collection<Place> places, Place newPlace) {
        String id = newPlace.getId();
        if (!TextUtils.isEmpty(id)) {
            Log.d("ARO", "Looking for unknown place to replace " + id);

            Iterator<Place> it = places.iterator();
            while (it.hasNext()) {
                Place p = it.next();
                if (id.equals(p.getId())) {
                    it.remove();
                    Log.d("ARO", "Found unknown place to replace " + id);
                }
            }
            places.add(newPlace);
        } else {
            Log.d("ARO", "New place does not have an id");
        }
    }

    /**
     * Turns each id into a full place URL and fetches them all with one bulk request; the listener
     * receives the parsed list.
     */
    public void makeBulkPlacesRequest(Context context,
            Collection<String> placeIduris,
            WebListener<List<Place>> listener) {
        List<String> placeLinkUris = new ArrayList<String>();
        for (String id : placeIduris) {
            String link = getBaseUrl() + ENDPOINT_PLACES + "/" + id;
            placeLinkUris.add(link);
        }
        makeBulkPlacesRequestWithLinks(context, placeLinkUris, listener);
    }

    /**
     * Asks for the place's outgoing links, filtered by rel=transitionTo.
     */
    public void getPlaceTransitionLinks(Context context, String placeId, WebListener<List<PlaceTransitionLink>> listener) {
        String uri = null;
        try {
            // Encodes the id so reserved characters cannot alter the path, e.g. "a b" becomes
            // "a%20b". UTF-8 support is required of every Java platform. If this catch ever ran, no
            // request would be made and the listener would not be called.
            uri = getBaseUrl() + ENDPOINT_PLACES + "/" + Utils.encodePathSegment(placeId) + "/" + "links";
        }
        catch( UnsupportedEncodingException unsupCharEx ) {
            return;
        }

        List<NameValuePair> queryStuff = new ArrayList<NameValuePair>();
        queryStuff.add(new BasicNameValuePair("rel", "transitionTo"));

        makeGetRequest( context, uri, queryStuff, new PlaceTransitionLinksBuilder(), listener );
    }

    /**
     * Builds a place's URL without making a request; if encoding fails it falls back to the raw id
     * rather than returning nothing.
     */
    public static String getPlaceHref (String placeId) {
        String uri = null;
        try {
            uri = getBaseUrl() + ENDPOINT_PLACES + "/" + Utils.encodePathSegment(placeId);
        }
        catch( UnsupportedEncodingException unsupEx ) {
            uri = getBaseUrl() + ENDPOINT_PLACES + "/" + placeId;
        }

        return uri;
    }

    /**
     * Supplies the base class with this class's resource path; the next override supplies its
     * single-object builder.
     */
    @Override
    protected String getEndpoint() {
        return ENDPOINT_PLACES;
    }

    @Override
    protected BaseApi.IApiObjectBuilder<Place> getSingularApiObjectBuilder() {
        return new PlaceBuilder();
    }

    /**
     * The id is checked first so a place without one gets no PUT at all; an encoding failure
     * reaches the caller wrapped in WebException.
     */
    private void editPlace(Context context, Place place, WebListener<Place> listener) throws WebException {
        if (place.getId() == null) {
            throw new NullPointerException("Cannot PUT to a Place with no ID: " + place.getName());
        }

        try {
            String uri = getBaseUrl() + ENDPOINT_PLACES + "/" + Utils.encodePathSegment(place.getId());
            makePutRequest(context, uri, null, place.getJsonObject().toString(), new PlaceBuilder(), listener);

        } catch (UnsupportedEncodingException e) {
            throw new WebException(e);
        }
    }

    /**
     * Each link becomes one JSON-encoded GET request message, and all messages go as a single
     * array to BulkApi, whose replies are parsed with PlaceBuilder. If building a message fails,
     * the error is printed and the loop stops. The array built so far is still sent, so the bulk
     * request then holds fewer entries than there are links.
     */
    private void makeBulkPlacesRequestWithLinks(Context context, Collection<String> links,
            WebListener<List<Place>> listener) {
        BulkApi bulkApi = new BulkApi(getWebRequestor());

        JSONArray placeRequestJSONArray = new JSONArray();
        try {
            for (String link : links) {
                placeRequestJSONArray
                        .put(new JSONObject(getRequestMessageInJSON(context, BaseApi.HttpRequestType.GET, link,
                                null, null, BaseApi.Conversion.NONE)));
            }
        } catch (WebException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bulkApi.makeBulkRequest(context, placeRequestJSONArray, new PlaceBuilder(), listener);
    }

}
