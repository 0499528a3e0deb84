/*
 * Adds a name read from JSON to a parcelable base; the name is required unless a subclass
 * overrides the check.
 */
package com.elrilor.android.sdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParcelableWithName extends JsonParcelable {
    private final String mName;

    public JsonParcelableWithName(JSONObject jsonObject) throws JSONException {
        super(jsonObject);

        if (nameIsRequired()) {
            mName = jsonObject.getString(KEY_NAME);
        } else {
            // A missing key leaves the name null instead of throwing.
            mName = jsonObject.optString(KEY_NAME, null);
        }
    }

    public String getName() {
        return mName;
    }

    /**
     * Called during construction, before subclass fields are set.
     */
    protected boolean nameIsRequired() {
        return true;
    }
}
