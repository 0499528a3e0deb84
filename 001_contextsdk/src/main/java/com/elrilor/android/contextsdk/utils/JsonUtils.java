package com.elrilor.android.contextsdk.utils;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for common JSON methods that our SDK may need
 */
public class JsonUtils {
    private JsonUtils() {
    }

    /**
     * Returns the String value stored in the given {@link JSONObject} with the given key, or null if:
     * -- the key is not found.
     * -- or the value is JSON null
     * <p>
     * Avoid the android.org.json.JSONObject.optString
     * and android.org.json.JSONObject.getString bugs
     * that return "null" if the key-value pair contains
     * a null value.
     */
    public static String getStringOrNull(String key, JSONObject json) {
        // A missing key and a JSON null both give null.
        if (!json.has(key)) {
            return null;
        } else if (json.isNull(key)) {
            return null;
        } else {
            // Non-string values come back in string form. For example, 5 becomes "5".
            return json.optString(key);
        }
    }

    /**
     * Returns a
     * {@link JSONObject}
     * constructed from a JSON String stored as a String
     * in a
     * {@link Parcel}
     *
     * @throws JSONException if no JSON string is stored or it cannot be parsed
     */
    public static JSONObject getJsonObjectFromParcel(Parcel in) throws JSONException {
        // Consumes the next string in the Parcel, so reads must follow the write order.
        String jsonString = in.readString();
        // Null and empty strings both fail the same way as unparsable text.
        if (TextUtils.isEmpty(jsonString)) {
            throw new JSONException("No JSON string stored in the Parcel");
        }
        return new JSONObject(jsonString);
    }
}
