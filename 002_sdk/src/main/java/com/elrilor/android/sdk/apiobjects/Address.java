/*
 * Address wraps an API JSON object: the constructor reads five string fields from it once, and the
 * object is kept as the backing store. Getters return those cached fields. The formatting methods
 * join the non-empty parts into display text. Parceling writes only the JSON text, and CREATOR
 * passes it back through the constructor, so a round trip re-derives every field from the same
 * JSON.
 */
package com.elrilor.android.sdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of the Address model from the API
 */
public class Address implements Parcelable {

    private static final String KEY_STREET = "street";
    private static final String KEY_POSTAL_CODE = "postalCode";
    private static final String KEY_STATE_PROVINCE = "stateProvince";
    private static final String KEY_CITY = "city";
    private static final String KEY_COUNTRY = "country";

    /**
     * Backing JSON, kept so writeToParcel can serialize the object whole; getters read the cached
     * fields below, not this object.
     */
    private final JSONObject mJsonObject;

    private final String mCountry;
    private final String mCity;
    private final String mPostalCode;
    private final String mStateProvince;
    private final String mStreet;

    /**
     * A key that is absent or set to JSON null leaves its field null rather than failing, so every
     * field here is optional.
     */
    public Address(JSONObject jsonObject) throws JSONException {
        mJsonObject = jsonObject;
        mCountry = getStringOrNull(KEY_COUNTRY, jsonObject);
        mCity = getStringOrNull(KEY_CITY, jsonObject);
        mPostalCode = getStringOrNull(KEY_POSTAL_CODE, jsonObject);
        mStateProvince = getStringOrNull(KEY_STATE_PROVINCE, jsonObject);
        mStreet = getStringOrNull(KEY_STREET, jsonObject);
    }

    /**
     * With org.json, putting a null value leaves the key absent, so a null argument makes the
     * matching getter return null.
     */
    public static Address newInstance(String street,
                                      String city,
                                      String state,
                                      String postalCode,
                                      String country) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_STREET, street);
        json.put(KEY_CITY, city);
        json.put(KEY_STATE_PROVINCE, state);
        json.put(KEY_POSTAL_CODE, postalCode);
        json.put(KEY_COUNTRY, country);
        return new Address(json);
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCity() {
        return mCity;
    }

    /**
     * mCity, stateProvince like San Francisco, CA. Either field can be
     * null or the empty String; in either of those cases only the other
     * will be used.
     *
     * @return mCity, stateProvince
     */
    public String getCityState() {
        // City "Springfield" and an empty state give "Springfield"; adding "ST" gives
        // "Springfield, ST"; both empty give "".
        if (TextUtils.isEmpty(mCity)) {
            if (TextUtils.isEmpty(mStateProvince)) {
                return "";
            } else {
                return mStateProvince;
            }
        }

        if (TextUtils.isEmpty(mStateProvince)) {
            return mCity;
        }

        return new StringBuilder(mCity)
                .append(", ")
                .append(mStateProvince)
                .toString();
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getStateProvince() {
        return mStateProvince;
    }

    public String getStreet() {
        return mStreet;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * <p>The format of the returned string will be like:</p>
     * <pre>
     * 12 Example St.
     * Springfield, ST 00000
     * </pre>
     */
    @Override
    public String toString() {
        return toStringInternal(true);
    }

    /**
     * <p>The format of the returned string will be like:</p>
     * <pre>
     * 12 Example St., Springfield, ST 00000
     * </pre>
     */
    public String toOneLineString() {
        return toStringInternal(false);
    }

    /**
     * Shared by toString and toOneLineString; only the separator after the street differs. For
     * example, "12 Example St.", "Springfield", "ST" and "00000" give "12 Example
     * St.\nSpringfield, ST 00000" with a newline, or with ", " in its place otherwise.
     */
    private String toStringInternal(boolean addNewline) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getStreet())) {
            sb.append(getStreet());
            // Separate the street from the rest of the address
            if (sb.length() != 0) {
                if (addNewline) {
                    sb.append('\n');
                } else {
                    sb.append(", ");
                }
            }
        }

        if (!TextUtils.isEmpty(getCity())) {
            sb.append(getCity());
            // The comma follows the city only when a state or postal code comes after it, so a
            // city alone yields just "Springfield".
            if (!TextUtils.isEmpty(getStateProvince()) || !TextUtils.isEmpty(getPostalCode())) {
                sb.append(", ");
            }
        }
        if (!TextUtils.isEmpty(getStateProvince())) {
            sb.append(getStateProvince()).append(' ');
        }
        if (!TextUtils.isEmpty(getPostalCode())) {
            sb.append(getPostalCode());
        }

        if (sb.length() == 0) {
            return "";
        }
        return sb.toString();
    }

    /**
     * isNull is true both for a missing key and for an explicit JSON null; otherwise optString
     * turns non-string values to text, so a numeric postal code still arrives as a String.
     */
    private String getStringOrNull(String key, JSONObject jsonObject) {
        final String value;
        if (jsonObject.isNull(key)) {
            value = null;
        } else {
            value = jsonObject.optString(key, null);
        }
        return value;
    }

    /**
     * Only city, state and postal code are checked, so an address holding just a street counts as
     * empty.
     */
    public boolean isEmpty(){
        return (TextUtils.isEmpty(mCity) &&
                TextUtils.isEmpty(mStateProvince) &&
                TextUtils.isEmpty(mPostalCode));

    }

    @Override
    public int describeContents() {
        // Nothing parcelable here
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON text is written; createFromParcel must read it back with a single
        // readString to stay in step.
        dest.writeString(getJsonObject().toString());
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            try {
                // A bad or missing JSON string surfaces as IllegalArgumentException, since Creator
                // cannot throw checked exceptions.
                return new Address(getJsonObjectFromParcel(source));
            } catch (JSONException e) {
                // yikes, that shouldn't ever happen
                throw new IllegalArgumentException("Parcel contained invalid JSON string", e);
            }
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    public JSONObject getJsonObject() {
        return mJsonObject;
    }

    /**
     * A null or empty string is rejected before parsing, so an unwritten slot gives a clear
     * JSONException instead of a parse error.
     */
    protected static JSONObject getJsonObjectFromParcel(Parcel source) throws JSONException {
        // Retrieve our backing JSON object
        String jsonStr = source.readString();
        if (TextUtils.isEmpty(jsonStr)) {
            throw new JSONException("No JSON string stored in the Parcel");
        }

        return new JSONObject(jsonStr);
    }
}
