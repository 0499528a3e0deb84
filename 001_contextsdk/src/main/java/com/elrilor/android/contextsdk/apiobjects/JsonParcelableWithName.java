package com.elrilor.android.contextsdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses of this abstract class will create themselves from JSON and Parcels and will
 * contain a name variable that can be accessed from a getter method.  The constructor calls
 * {@link #nameIsRequired} to determine if {@link #mName} needs to be present.
 */
public abstract class JsonParcelableWithName extends JsonParcelable {
    private final String mName;


    /**
     * nameIsRequired runs during the superclass constructor. Overrides must not depend on subclass
     * fields, which are not yet assigned.
     */
    public JsonParcelableWithName(JSONObject json) throws JSONException {
        super(json);
        if(nameIsRequired()) {
            mName = json.getString(KEY_NAME);
        } else {
            // When the name is optional and missing, mName is null.
            mName = json.optString(KEY_NAME, null);
        }
    }


    public String getName() {
        return mName;
    }

    /**
     * To avoid throwing exceptions when the "name" field is missing, subclasses should override
     * this method to return {@code false} to indicate the {@code name} value is not required.
     *
     * @return {@code true} if and only if the subclass objects cannot be initialized
     *         if they do not provide a "name" field.
     */
    protected boolean nameIsRequired() {
        return true;
    }
}
