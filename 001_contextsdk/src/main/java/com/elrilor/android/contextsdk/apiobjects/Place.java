/*
 * Models a place parsed from JSON, with a nested Builder that assembles that JSON for a new place.
 * The Builder constructors check the name and location, and the setters check and normalize
 * optional values. build() writes them into a JSONObject and hands it to the same constructor used
 * for parsed and parcelled data. That constructor reads the attributes and walks getLinks() for
 * category ids. The favorite time is the one field changed after construction: setAsFavorite
 * updates both it and the stored JSON.
 */
package com.elrilor.android.contextsdk.apiobjects;

import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.contextsdk.utils.DateTimeUtils;
import com.elrilor.android.contextsdk.utils.JsonUtils;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Place} is a representation of an ApiObject with the Resource name of
 * "place".
 */
public class Place extends JsonParcelableWithName {

    @SuppressWarnings("unused")
    private static final String TAG = "Place";
    /**
     * Sentinel for "not a favorite", shared by setFavoritedAt, the constructor, isFavorite and
     * setAsFavorite.
     */
    private static final long NOT_FAVORITED = -1;

    /**
     * Required method to instantiate objects implementing Parcelable
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

        @Override
        public Place createFromParcel(Parcel source) {
            // Rebuilds through the JSON constructor. Invalid JSON, or JSON without a usable
            // location, becomes an IllegalArgumentException.
            try {
                JSONObject jsonObject = JsonParcelable.getJsonObjectFromParcel(source);
                return new Place(jsonObject);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
            }
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Numeric fields use -1 to mean "not set", and build() writes only positive values, plus a
     * rating of zero. String
     * fields left null are omitted, except favoritedAt and roles, which are always written.
     */
    public static class Builder {

        String mBuilderName;
        Address mBuilderAddress;
        String mBuilderAlias;
        String mBuilderCreatedTime;
        String mBuilderFavoritedAt;
        String mBuilderLastVisited;
        String mBuilderLocation;
        String mBuilderPhone;
        /**
         * Boxed so that null can mean "not set". In that case build() omits public, and the
         * constructor's default of true applies.
         */
        Boolean mBuilderIsPublic;
        double mBuilderRadiusInMeters = -1.0;
        double mBuilderRating = -1.0;
        int mBuilderRecentMinutes = -1;
        int mBuilderRecentStays = -1;
        /**
         * Holds the array exactly as setRoles left it, after that method has capitalized its
         * entries in place.
         */
        String[] mBuilderRoles;
        int mBuilderTotalMinutes = -1;
        int mBuilderTotalStays = -1;
        String mBuilderUrl;

        /**
         * Constructor for the mandatory attributes of a Place
         * @param name Name of the Place
         * @param locationUri Location of the Place
         */
        public Builder(final String name, final String locationUri) {
            // Null and empty inputs fail differently: null throws NullPointerException, and an
            // empty string throws IllegalArgumentException.
            if (name == null) {
                throw new NullPointerException("name cannot be null");
            }
            if (name.isEmpty()) {
                throw new IllegalArgumentException("name cannot be an empty String");
            }
            if (locationUri == null) {
                throw new NullPointerException("location cannot be null");
            }
            if (locationUri.isEmpty()) {
                throw new IllegalArgumentException("location cannot be an empty String");
            }

            try {
                // Ensure it parses correctly; the GeoUri itself is not kept
                new GeoUri(locationUri);
            } catch (ParseException e) {
                // The checked ParseException is wrapped in an unchecked IllegalArgumentException
                // with its cause kept.
                throw new IllegalArgumentException("Invalid location passed", e);
            }

            mBuilderName = name;
            mBuilderLocation = locationUri;
        }

        /**
         * Constructor for the mandatory attributes of a Place
         * @param name Name of the Place
         * @param location Location of the Place
         */
        public Builder(final String name, final GeoUri location) {
            if (name == null) {
                throw new NullPointerException("name cannot be null");
            }
            if (name.isEmpty()) {
                throw new IllegalArgumentException("name cannot be an empty String");
            }
            if (location == null) {
                throw new NullPointerException("location cannot be null");
            }

            mBuilderName = name;
            // Kept as the GeoUri's string form, which the Place constructor later passes back to
            // the GeoUri string constructor.
            mBuilderLocation = location.toString();
        }
        /**
         * Constructor for the mandatory attributes of a Place
         * @param name Name of the Place
         * @param location Location of the Place
         */
        public Builder(final String name, final Location location) {
            if (name == null) {
                throw new NullPointerException("name cannot be null");
            }
            if (name.isEmpty()) {
                throw new IllegalArgumentException("name cannot be an empty String");
            }
            if (location == null) {
                throw new NullPointerException("location cannot be null");
            }

            mBuilderName = name;
            // The Location is converted through GeoUri and kept as a string, like the other
            // constructors do.
            mBuilderLocation = new GeoUri(location).toString();
        }

        public Place build() throws JSONException {
            // The builder fields are package-visible, so a null name is replaced with an empty
            // string before it is written.
            if (mBuilderName == null) {
                mBuilderName = "";
            }

            JSONObject jo = new JSONObject();
            // Every built Place carries this same fixed id.
            jo.put("id", "_SDK_NEW_RESOURCE");
            jo.put("name", mBuilderName);
            if (mBuilderAddress != null) {
                jo.put("address", mBuilderAddress.getJsonObject());
            }
            if (mBuilderAlias != null) {
                jo.put("alias", mBuilderAlias);
            }
            if (mBuilderCreatedTime != null) {
                jo.put("created", mBuilderCreatedTime);
            }
            // An unset favorite time is written as an explicit JSON null, which the constructor's
            // isNull check turns into NOT_FAVORITED.
            if (mBuilderFavoritedAt == null) {
                jo.put("favoritedAt", JSONObject.NULL);
            } else {
                jo.put("favoritedAt", mBuilderFavoritedAt);
            }
            if (mBuilderIsPublic != null) {
                jo.put("public", mBuilderIsPublic.booleanValue());
            }

            // These string fields skip both null and empty values, while alias and created above
            // skip only null.
            if (!TextUtils.isEmpty(mBuilderLastVisited)) {
                jo.put("lastVisited", mBuilderLastVisited);
            }
            // Location is always written. Every constructor sets it, and the Place constructor
            // throws without it.
            jo.put("location", mBuilderLocation);
            if (!TextUtils.isEmpty(mBuilderPhone)) {
                jo.put("phone", mBuilderPhone);
            }

            // Zero and the -1 default are both left out, except that a rating of zero, which
            // setRating(0.0) accepts, is written.
            if (mBuilderRadiusInMeters > 0) {
                jo.put("radiusInMeters", mBuilderRadiusInMeters);
            }
            if (mBuilderRating >= 0) {
                jo.put("rating", mBuilderRating);
            }
            if (mBuilderRecentMinutes > 0) {
                jo.put("recentMinutes", mBuilderRecentMinutes);
            }
            if (mBuilderRecentStays > 0) {
                jo.put("recentStays", mBuilderRecentStays);
            }
            // An unset roles array becomes an empty JSON array, so the roles key is always
            // present.
            if (mBuilderRoles != null) {
                JSONArray rolesArray = new JSONArray();
                for (String role : mBuilderRoles) {
                    rolesArray.put(role);
                }
                jo.put("roles", rolesArray);
            } else {
                jo.put("roles", new JSONArray());
            }
            if (mBuilderTotalMinutes > 0) {
                jo.put("totalMinutes", mBuilderTotalMinutes);
            }
            if (mBuilderTotalStays > 0) {
                jo.put("totalStays", mBuilderTotalStays);
            }
            if (!TextUtils.isEmpty(mBuilderUrl)) {
                jo.put("webURL", mBuilderUrl);
            }

            // Built and parsed Places go through one constructor, so they are read by the same
            // rules and defaults.
            return new Place(jo);
        }

        public Builder setAddress(Address addr) {
            mBuilderAddress = addr;
            return this;
        }

        public Builder setAlias(String alias) {
            mBuilderAlias = alias;
            return this;
        }

        public Builder setFavoritedAt(long timeInUtcEpochMillis) {
            // Only -1 clears the value; any other number is turned into a date-time string by
            // DateTimeUtils.
            if (timeInUtcEpochMillis == NOT_FAVORITED) {
                mBuilderFavoritedAt = null;
            } else {
                mBuilderFavoritedAt =
                        DateTimeUtils.getDateTimeFromTimestamp(timeInUtcEpochMillis);
            }
            return this;
        }
        public Builder setPhone(String phone) {
            mBuilderPhone = phone;
            return this;
        }
        public Builder setRadiusInMeters(double radiusInMeters) {
            // Only -1 or a value above zero passes. For example, 0 or -2 throws and 2.5 is kept.
            // NaN also throws, because NaN > 0 is false.
            if (radiusInMeters != -1.0 && !(radiusInMeters > 0)) {
                throw new IllegalArgumentException("radiusInMeters should be >0" +
                        " to set a value or -1 to clear the value; received "
                        + radiusInMeters);
            }
            mBuilderRadiusInMeters = radiusInMeters;
            return this;
        }
        public Builder setRating(double rating) {
            // -1 is a magic number used to clear the rating
            if (rating != -1.0 && (!(rating >= 0.0) || !(rating <= 5.0))) {
                throw new IllegalArgumentException("rating should be from 0 to 5 inclusive "
                        + "or -1 to clear; received: " + rating );
            }
            mBuilderRating = rating;
            mBuilderRating = rating;
            return this;
        }
        public Builder setRoles(String[] roles) {
            if (roles != null) {
                for (int i = 0; i < roles.length; i++) {
                    // A null or empty entry throws with its index. Entries before it have already
                    // been capitalized by then.
                    if (TextUtils.isEmpty(roles[i])) {
                        throw new IllegalArgumentException("Invalid empty or null role passed" +
                                " in roles array at position " + i + " - " + roles);
                    }
                    // Capitalize the first letter
                    if (roles[i].length() == 1) {
                        roles[i] = Character.toUpperCase(roles[i].charAt(0)) + "";
                    } else {
                        roles[i] = Character.toUpperCase(roles[i].charAt(0))
                                + roles[i].substring(1);
                    }
                }
            }
            mBuilderRoles = roles;
            return this;
        }
        public Builder setUrl(String url) {
            mBuilderUrl = url;
            return this;
        }
    }

    private final Address mAddress;
    private final String mAlias;
    private final String[] mBusinessHours;
    private final Set<String> mCategoryIds = new HashSet<String>();
    private final String mCreated;
    /**
     * The one field reassigned after construction, holding epoch milliseconds or -1. setAsFavorite
     * keeps it in step with the JSON.
     */
    private long mFavoritedAt;
    private final String mLastVisited;
    private final GeoUri mLocation;
    private final String mPrimaryCategoryId;
    private final String mPhone;
    private final boolean mIsPublic;
    private final double mRadiusInMeters;
    private final double mRating;
    private final int mRecentMinutes;
    private final int mRecentStays;
    private final String[] mRoles;
    private final int mTotalMinutes;
    private final int mTotalStays;
    private final Uri mUrl;

    public Place(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        // address is optional, but when present it must be a JSON object, or getJSONObject throws.
        if (jsonObject.has("address")) {
            mAddress = new Address(jsonObject.getJSONObject("address"));
        } else {
            mAddress = null;
        }
        mAlias = JsonUtils.getStringOrNull("alias", jsonObject);
        mBusinessHours = parseStringArray(jsonObject.optJSONArray("businessHours"));
        mCreated = JsonUtils.getStringOrNull("created", jsonObject);
        // isNull is true both for a missing key and for JSON null, so either gives NOT_FAVORITED.
        // An empty string does too, and so does an unparseable date-time, which is also logged.
        if (jsonObject.isNull("favoritedAt")) {
            mFavoritedAt = NOT_FAVORITED;
        } else {
            String favoritedAt = jsonObject.optString("favoritedAt", null);
            if (TextUtils.isEmpty(favoritedAt)) {
                mFavoritedAt = NOT_FAVORITED;
            } else {
                try {
                    mFavoritedAt = DateTimeUtils.getTimestampFromDateTime(favoritedAt);
                } catch (IllegalArgumentException e) {
                    Log.d(TAG, "Invalid datetime for favoritedAt: " + favoritedAt);
                    mFavoritedAt = NOT_FAVORITED;
                }
            }
        }
        mLastVisited = JsonUtils.getStringOrNull("lastVisited", jsonObject);
        try {
            // location is required. A missing key throws from getString, and a GeoUri
            // ParseException is rethrown as a JSONException that carries only the message.
            mLocation = new GeoUri(jsonObject.getString("location"));
        } catch (ParseException e) {
            throw new JSONException(e.getMessage());
        }
        mPhone = JsonUtils.getStringOrNull("phone", jsonObject);
        // public defaults to true when absent.
        mIsPublic = jsonObject.optBoolean("public", true);
        // optDouble returns NaN for a missing key. So a Place built without a radius or rating
        // reports NaN here, not -1.
        mRadiusInMeters = jsonObject.optDouble("radiusInMeters");
        mRating = jsonObject.optDouble("rating");
        // Missing counters read as 0.
        mRecentMinutes = jsonObject.optInt("recentMinutes", 0);
        mRecentStays = jsonObject.optInt("recentStays", 0);
        mRoles = parseStringArray(jsonObject.optJSONArray("roles"));
        mTotalMinutes = jsonObject.optInt("totalMinutes", 0);
        mTotalStays = jsonObject.optInt("totalStays", 0);
        // optString returns an empty string when webURL is absent, so mUrl is parsed from ""
        // rather than left null.
        mUrl = Uri.parse(jsonObject.optString("webURL"));

        // Parse out the categories/primaryCategory
        String primaryCategoryId = null;
        // Unlike in Person, a link missing rel or href throws JSONException out of the constructor
        // here. The primary category's id also goes into mCategoryIds. If several primaryCategory
        // links appear, the last one wins.
        JSONArray links = getLinks();
        if (links != null) {
            for (int i = 0, len = links.length(); i < len; i++) {
                JSONObject linkObj = links.getJSONObject(i);
                String rel = linkObj.getString("rel");
                if ("primaryCategory".equals(rel)) {
                    String href = linkObj.getString("href");
                    String id = ApiObjectLink.getIdFromHref(href);
                    primaryCategoryId = id;
                    mCategoryIds.add(id);
                } else if ("category".equals(rel)) {
                    String href = linkObj.getString("href");
                    String id = ApiObjectLink.getIdFromHref(href);
                    mCategoryIds.add(id);
                }
            }
        }
        mPrimaryCategoryId = primaryCategoryId;
    }

    public Address getAddress() {
        return mAddress;
    }

    public String getAlias() {
        return mAlias;
    }

    /**
     * Returns the stored array itself, not a copy; getRoles does the same.
     */
    public String[] getBusinessHours() {
        return mBusinessHours;
    }

    /**
     * Returns the internal set, so changes a caller makes to it show up in this Place.
     */
    public Set<String> getCategoryIds() {
        return mCategoryIds;
    }

    public String getCreatedTime() {
        return mCreated;
    }

    /**
     * Gets the time which this Place was favorited, or -1 if it is not a favorite.
     * @return Time in UTC epoch milliseconds at which this place was favorited, or {@link #NOT_FAVORITED}
     */
    public long getFavoritedAt() {
        return mFavoritedAt;
    }

    public String getLastVisitedTime() {
        return mLastVisited;
    }

    public GeoUri getLocation() {
        return mLocation;
    }

    public String getPrimaryCategoryId() {
        return mPrimaryCategoryId;
    }

    public String getPhoneNumber() {
        return mPhone;
    }

    public double getRadiusInMeters() {
        return mRadiusInMeters;
    }

    public double getRating() {
        return mRating;
    }

    public int getRecentMinutes() {
        return mRecentMinutes;
    }

    public int getRecentStays() {
        return mRecentStays;
    }

    public String[] getRoles() {
        return mRoles;
    }

    public int getTotalMinutes() {
        return mTotalMinutes;
    }
    public int getTotalStays() {
        return mTotalStays;
    }

    public Uri getUrl() {
        return mUrl;
    }

    public boolean isFavorite() {
        // True for any stored time other than -1.
        return mFavoritedAt != NOT_FAVORITED;
    }

    public boolean isFrequent() {
        // Four or more recent stays count as frequent: 3 gives false and 4 gives true. A missing
        // recentStays reads as 0.
        return mRecentStays >= 4;
    }

    public boolean isPublic() {
        return mIsPublic;
    }

    /**
     * Sets an indicator of whether this Place should be considered a favorite place.
     * The change is made to this object's local JSON data.
     *
     * @param isFavorite <code>true</code> if this is a favorite place, <code>false</code> otherwise
     * @throws JSONException
     */
    public void setAsFavorite(boolean isFavorite) throws JSONException {
        // Asking for the current state does nothing, so favoriting an already favorite place keeps
        // its original time.
        if (isFavorite == isFavorite()) { //no change
            return;
        }
        if (isFavorite) {
            // The field and the JSON value are set together so that they agree. Clearing writes
            // JSON null, which the constructor reads back as not favorited.
            mFavoritedAt = System.currentTimeMillis();
            getJsonObject().put("favoritedAt", DateTimeUtils.getDateTimeFromTimestamp(mFavoritedAt));
        } else {
            mFavoritedAt = NOT_FAVORITED;
            getJsonObject().put("favoritedAt", JSONObject.NULL);
        }
    }

    @Override
    protected boolean nameIsRequired() {
        return false;
    }
}
