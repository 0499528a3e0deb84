/*
 * Makes an API object Parcelable by keeping its whole JSON and sending that JSON through the
 * Parcel as a single string. The constructor keeps the JSONObject and its links array.
 * writeToParcel writes the JSON, putting in a placeholder id when getId() returns null. A subclass
 * CREATOR, such as Category's, reads the string back with getJsonObjectFromParcel and passes it to
 * its own constructor, which removes the placeholder again. Static helpers flatten string arrays
 * and group links by relation, and the constants name the JSON keys that subclasses read.
 */
package com.elrilor.android.sdk.apiobjects;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a base class for Parcelable JSON objects. It provides the ability
 * for subclasses to be parcelable while still making it as easy as possible
 * to add new fields to them as required.
 */
@SuppressLint("ParcelCreator")
public abstract class JsonParcelable extends BaseApiObject implements Parcelable {
    
    /**
     * Constructs the object from its JSON form. A placeholder id is removed
     * from the stored JSON object.
     */
    public JsonParcelable(JSONObject jsonObject) throws JSONException {
        // The base class gets the object before the placeholder check, so it sees the placeholder
        // id.
        super(jsonObject);
        mJsonObject = jsonObject;
        // This is null when the JSON has no links array, so callers such as Category and Person
        // test it for null before looping.
        mJsonArrayLinks = mJsonObject.optJSONArray(KEY_LINKS);
        // The superclass has already received the object with the placeholder id. Removing it also
        // changes the caller's JSONObject. writeToParcel puts the placeholder back into the parcel.
        if (mJsonObject.getString("id").equals("PLACEHOLDER_ID")) {
            mJsonObject.remove("id");
        }
    }

    /**
     * Zero means the parcel carries no file descriptors; only a string is written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the same instance that was passed to the constructor, not a copy, so changes made
     * through it are seen by the caller and by later writeToParcel calls.
     */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }
    
    public JSONArray getLinks() {
        return mJsonArrayLinks;
    }
    
    /**
     * The constructor calls getString("id"), which throws when the key is absent. Adding a
     * placeholder when there is no id keeps the rebuild from the parcel from failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JSONObject json = getJsonObject();
        if (getId() == null) {
            try {
                // The toString round trip makes a copy, so the placeholder is added to the copy
                // and the stored object keeps no id.
                json = new JSONObject(json.toString()).put(KEY_ID, PLACEHOLDER_ID);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        dest.writeString(json.toString());
    }
    
    /**
     * A null or empty string becomes a JSONException, which the subclass CREATORs wrap in
     * IllegalArgumentException.
     */
    protected static JSONObject getJsonObjectFromParcel(Parcel in) throws JSONException {
        String json = in.readString();
        if(TextUtils.isEmpty(json)) {
            throw new JSONException("No JSON string stored in the Parcel");
        }
        return new JSONObject(json);
    }

    /**
     * Takes an array of JSON strings and returns the the array of Strings
     */
    protected static String[] parseStringArray(JSONArray array) {
        // Empty input gives null rather than a zero-length array, so callers must check for null.
        if (array == null || array.length() <= 0) {
            return null;
        }

        String[] stringArray = new String[array.length()];
        for (int i = 0; i < stringArray.length; i++) {
            // optString turns non-string elements into text, so [1, "a"] becomes {"1", "a"}; a
            // null element comes back as "null", not as a Java null.
            stringArray[i] = array.optString(i);
        }
        return stringArray;
    }

    /**
     * Takes a {@link JSONArray} of related links and returns a map that maps the link's
     * relationship to the URLs and metaData information. The key is the link relation and the value is a
     * list of {@link MetaLink} objects. 
     */
    protected static Map<String, List<MetaLink>> parseRelatedLinks(JSONArray linksArray) {

        // The result is null when there is no links array, but an empty map when the array exists
        // and has no usable entries.
        Map<String, List<MetaLink>> linkRelationToLinkMap = null;

        if (linksArray == null) {
            return linkRelationToLinkMap;
        }

        linkRelationToLinkMap = new HashMap<String, List<MetaLink>>();
        for (int i = 0; i < linksArray.length(); i++) {
            JSONObject curLink = linksArray.optJSONObject(i);
            if (curLink != null) {
                String rel = curLink.optString(KEY_RELATION);
                String href = curLink.optString(KEY_HREF);
                // Entries that are not objects, or that lack rel or href, are dropped without any
                // error.
                if (TextUtils.isEmpty(rel) || TextUtils.isEmpty(href)) {
                    continue;
                }

                // add the link href to the holder of links

                if (!linkRelationToLinkMap.containsKey(rel)) {
                    // Links that share a rel go into one list in array order. For example, two
                    // entries with rel "Home" and hrefs h1 and h2 give "Home" mapped to [h1, h2].
                    linkRelationToLinkMap.put(rel, new ArrayList<MetaLink>());
                }
                MetaLink metaLink = new MetaLink();
                metaLink.linkHref = href;
                // Despite its name, this field holds the meta JSONObject itself, or null when the
                // link has none.
                metaLink.metaDataJsonString = curLink.optJSONObject(KEY_META);
                linkRelationToLinkMap.get(rel).add(metaLink);

            }

        }
        return linkRelationToLinkMap;
    }

    /**
     * A class to encapsulate MetaLinks
     */
    protected static class MetaLink {
        String linkHref;
        JSONObject metaDataJsonString;
    }

    /**
     * Shared with whoever built this object, because the constructor stores the reference and may
     * remove its id.
     */
    private final JSONObject mJsonObject;
    private final JSONArray mJsonArrayLinks;

    public static final String KEY_ACCOUNT_CREATED = "accountCreated";
    public static final String KEY_ACTIVITIES = "activities";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_ALL_FAVORITE = "allFavorite";
    public static final String KEY_ALL_FREQUENT = "allFrequent";
    public static final String KEY_ALIAS = "alias";
    public static final String KEY_AVERAGE_TRAVEL_MINUTES = "avgTravelMinutes";
    public static final String KEY_CATEGORIES = "categories";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_COUNTS = "counts";
    public static final String KEY_CREATED = "created";
    public static final String KEY_CONFIRMED = "confirmed";
    public static final String KEY_CURRENT = "current";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_EXPLANATION = "explanation";
    public static final String KEY_DISTANCE_IN_METERS = "distanceInMeters";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_BUSINESS_HOURS = "businessHours";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_FACTS = "facts";
    public static final String KEY_FAVORITE = "favorite";
    public static final String KEY_FAVORITED_AT = "favoritedAt";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_FREQUENT = "frequent";
    public static final String KEY_HREF = "href";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_LAST_VISITED = "lastVisited";
    public static final String KEY_LIMIT = "limit";
    public static final String KEY_LINKS = "links";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER_OBSERVED = "numObserved";
    public static final String KEY_PERSON = "person";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_PLACE = "place";
    public static final String KEY_PLACES = "places";
    public static final String KEY_PARENT_CATEGORY = "parentCategory";
    public static final String KEY_PEOPLE = "people";
    public static final String KEY_PLURAL_NAME = "pluralName";
    public static final String KEY_PRIMARY_CATEGORY = "primaryCategory";
    public static final String KEY_PUBLIC = "public";
    public static final String KEY_RADIUS_IN_METERS = "radiusInMeters";
    public static final String KEY_RELATION = "rel";
    public static final String KEY_RATING = "rating";
    public static final String KEY_RECENT = "recent";
    public static final String KEY_RECENT_MINUTES = "recentMinutes";
    public static final String KEY_RECENT_STAYS = "recentStays";
    /**
     * Has the same value as KEY_LIMIT, so both names read the same JSON field.
     */
    public static final String KEY_REQUEST_LIMIT = "limit";
    public static final String KEY_ROLES = "roles";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_SPEED_METERS_PER_SECOND = "speedMetersPerSecond";
    public static final String KEY_START_TIME = "startTime";
    public static final String KEY_SUB_CATEGORY = "subCategory";
    public static final String KEY_TIMES = "times";
    public static final String KEY_TOTAL_MINUTES = "totalMinutes";
    public static final String KEY_TOTAL_STAYS = "totalStays";
    public static final String KEY_TYPE = "type";
    public static final String KEY_RESULTS = "results";
    public static final String KEY_BODY = "body";
    public static final String KEY_WEB_URL = "webURL";
    /**
     * Person makes one list for each role here. The entries are looked up by position through
     * WORK_IDX and HOME_IDX, so reordering this array changes which role those indexes select.
     */
    public static final String[] KEY_ALL_ROLES = {"Work","Home","HomeCandidate","WorkCandidate","NotHome","NotWork"};
    /**
     * Index into KEY_ALL_ROLES: 0 selects "Work", and HOME_IDX's 1 selects "Home".
     */
    public static final int WORK_IDX = 0;
    public static final int HOME_IDX = 1;
    public static final String KEY_TRAIT = "trait";
    public static final String KEY_TRANSITION_TO = "transitionTo";
    public static final String KEY_META = "meta";
    
}
