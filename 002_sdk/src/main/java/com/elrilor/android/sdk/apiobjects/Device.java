package com.elrilor.android.sdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object to represent a device returned by the API.
 */
public class Device extends JsonParcelableWithName {

    public Device(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * Overrides the hook with false for devices, as Activity does.
     */
    @Override
    protected boolean nameIsRequired() {
        return false;
    }
}
