package com.elrilor.android.contextsdk.apiobjects;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * writeToParcel stores only the JSON string. Every concrete subclass must declare a CREATOR that
 * rebuilds itself through getJsonObjectFromParcel.
 */
@SuppressLint("ParcelCreator") // Subclasses are required to have CREATOR fields
public abstract class JsonParcelable extends BaseApiObject implements Parcelable {

	// Special Aro SDK Fields:
	public static final String KEY_TYPE = "type";
	public static final String KEY_RESULTS = "results";
	public static final String KEY_BODY = "body";


	// All keys reference the Aro SDK REST API fields
	public static final String KEY_HREF = "href";
	public static final String KEY_LINKS = "links";
	public static final String KEY_RELATION = "rel";
	public static final String KEY_SELF = "self";
	public static final String KEY_LIMIT = "limit";
	public static final String KEY_ACCOUNT_CREATED = "accountCreated";
	public static final String KEY_ALIAS = "alias";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_FIRST_NAME = "firstName";
	public static final String KEY_LAST_NAME = "lastName";
	public static final String KEY_NAME = "name";
	public static final String KEY_PLURAL_NAME = "pluralName";
	public static final String KEY_NUMBER_OBSERVED = "numObserved";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_CREATED = "created";
    public static final String KEY_META = "meta";
    public static final String KEY_PERSON = "person";
    public static final String KEY_PEOPLE = "people";
    public static final String KEY_RATING = "rating";
    public static final String KEY_RECENT = "recent";


    // All roles for a User: //
    public static final String KEY_ROLES = "roles";
    public static final String KEY_WORK = "Work";
    public static final String KEY_HOME = "Home";

    /**
     * Holds the two main role names followed by four further role strings.
     */
    public static final String[] KEY_ALL_ROLES = {KEY_WORK, KEY_HOME, "HomeCandidate", "WorkCandidate", "NotHome", "NotWork"};


	/** A keyword to fetch all favorites! */
	public static final String KEY_ALL_FAVORITE = "allFavorite";
	/** A keyword to fetch all FREQUENT locations. */
	public static final String KEY_ALL_FREQUENT = "allFrequent";


	/** Key for whatever location (Place) you are currently at. */
	public static final String KEY_CURRENT = "current";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_PLACE = "place";
	public static final String KEY_PLACES = "places";
	public static final String KEY_RECENT_STAYS = "recentStays";
	public static final String KEY_RECENT_MINUTES = "recentMinutes";

	public static final String KEY_BUSINESS_HOURS = "businessHours";

	public static final String KEY_ACTIVITY = "activity";
	/** A collection of {@link #KEY_ACTIVITY} objects. */
	public static final String KEY_ACTIVITIES = "activities";

	public static final String KEY_CATEGORY = "category";
	/** A list of categories. */
	public static final String KEY_CATEGORIES = "categories";
	public static final String KEY_PRIMARY_CATEGORY = "primaryCategory";
	/** Link relation naming the parent of a category. */
	public static final String KEY_PARENT_CATEGORY = "parentCategory";
	/** Link relation naming a child of a category. */
	public static final String KEY_SUB_CATEGORY = "subCategory";


	public static final String KEY_DISTANCE_IN_METERS = "distanceInMeters";
	public static final String KEY_RADIUS_IN_METERS = "radiusInMeters";
	public static final String KEY_SPEED_METERS_PER_SECOND = "speedMetersPerSecond";


	public static final String KEY_CONFIRMED = "confirmed";
	public static final String KEY_PUBLIC = "public";


	public static final String KEY_AVERAGE_TRAVEL_MINUTES = "avgTravelMinutes";
	public static final String KEY_LAST_VISITED = "lastVisited";
	public static final String KEY_TOTAL_STAYS = "totalStays";
	public static final String KEY_TOTAL_MINUTES = "totalMinutes";
	public static final String KEY_COUNTS = "counts";
	public static final String KEY_FACTS = "facts";
	public static final String KEY_FAVORITED_AT = "favoritedAt";
	public static final String KEY_FAVORITE = "favorite";
	public static final String KEY_FREQUENT = "frequent";
	public static final String KEY_SOURCE = "source";
	public static final String KEY_TRANSITION_TO = "transitionTo";


	public static final String KEY_START_TIME = "startTime";
	public static final String KEY_END_TIME = "endTime";


	public static final String KEY_EXPLANATION = "explanation";


	// Data:
	public static final String KEY_TIMES = "times";
	public static final String KEY_TRAIT = "trait";
	public static final String KEY_TRAITS = "traits";

	public static final String KEY_UV_INDEX = "uvIndex";
	public static final String KEY_UV_ALERT = "uvAlert";
	public static final String KEY_WEB_URL = "webURL";

    /**
     * Keeps the caller's JSONObject itself. Later changes to it show up in getJsonObject,
     * getStringRepresentation and the parcel output.
     */
    private final JSONObject mJsonObject;
    private final JSONArray mJsonArrayLinks;

    public JsonParcelable(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mJsonObject = jsonObject;
        // Null when "links" is missing or not an array. Subclasses must handle that case.
        mJsonArrayLinks = jsonObject.optJSONArray(KEY_LINKS);
    }


	@Override
	public int describeContents() {
		// Nothing special to describe.
		return 0;
	}


    /** Returns a JSONObject which describes this object response from the Aro API */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * Returns a JSONArray of all links describing relationships with other Aro
     * objects, or null if there are none.
     */
    public JSONArray getLinks() {
        return mJsonArrayLinks;
    }

    /**
     * Stringified JSONObject.
     */
    @Override
    public String getStringRepresentation() {
        return getJsonObject().toString();
    }


    /**
     * Adds this object (as a JSON String) to the Parcel
     * @param out The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    public void writeToParcel(Parcel out, int flags) {
        // The whole response travels as one string. On unparceling, the subclass constructor
        // re-derives every field from it. The placeholder id removed by BaseApiObject is put back.
        JSONObject json = getJsonObject();
        if (wasLocallyCreated()) {
            try {
                json = new JSONObject(json.toString()).put(KEY_ID, VALUE_ID_LOCALLY_CREATED);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        out.writeString(json.toString());
    }


    /**
     * This method assumes the current position of the Parcel contains a String
     * describing a {@link org.json.JSONObject} containing the response data
     * of what was returned from the Aro API.
     *
     * @param parcel to read JSONObject string from
     * @return a new JSONObject created from a String
     * @throws org.json.JSONException if the String read from the Parcel is
     * NULL, EMPTY, or not a JSONObject
     */
    protected static JSONObject getJsonObjectFromParcel(Parcel parcel) throws JSONException {
        String jsonStringFromParcel = parcel.readString();
        // Null and "" both throw JSONException. Text that is not a JSON object throws from the
        // JSONObject constructor.
        if(TextUtils.isEmpty(jsonStringFromParcel)) {
            throw new JSONException("No JSON string stored in the Parcel");
        }
        JSONObject jsonObject = new JSONObject(jsonStringFromParcel);
        return jsonObject;
    }

    /** A short convenience method to convert a JSONArray which may be null; returns null if it is null or empty. */
    protected static String[] parseStringArray(JSONArray jsonArray) {
        // Both a null and an empty array give null, never an empty array. Elements are read with
        // optString, so non-string values come back as text.
        if(jsonArray == null) return null;

        int length = jsonArray.length();
        if(length <= 0) return null;

        String[] strings = new String[length];
        for(int i=0; i<length; i++) {
            strings[i] = jsonArray.optString(i);
        }
        return strings;
    }
}
