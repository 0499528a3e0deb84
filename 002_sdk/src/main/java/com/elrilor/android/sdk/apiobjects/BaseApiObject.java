package com.elrilor.android.sdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that represents a basic API object type.  It has some constants and common behaviors.
 */
public class BaseApiObject {
    /**
     * The id properties.
     */
    public static final String KEY_ID = "id";

    public static final String PLACEHOLDER_ID = "PLACEHOLDER_ID";

    private final String mId;

    /**
     * A missing id throws JSONException.
     */
    public BaseApiObject(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getString(KEY_ID);
    }

    /**
     * Retrieve the ID of this API object. Maybe <code>null</code> if it was created by ourselves
     * (i.e., this object doesn't exist in the API).
     */
    public String getId() {
        // The sentinel PLACEHOLDER_ID marks objects not yet in the API and is reported as null.
        if (mId.equals(PLACEHOLDER_ID)) {
            return null;
        }
        return mId;
    }
}
