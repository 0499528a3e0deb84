/*
 * Wraps a device's JSON response as a Parcelable whose name is optional; parceling stores the JSON
 * as one string, and CREATOR rebuilds the object by running the constructor on that string again.
 */
package com.elrilor.android.contextsdk.apiobjects;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Device extends JsonParcelableWithName {

    public Device(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }


    @Override
    protected boolean nameIsRequired() {
        // Returning false makes the base constructor use optString, so a missing name gives null
        // instead of a JSONException.
        return false;
    }


	// JsonParcelable.CREATOR:
    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        public Device createFromParcel(Parcel parcel) {
            try {
                return new Device(getJsonObjectFromParcel(parcel));
            } catch(JSONException ex) {
                throw new IllegalArgumentException("Parcel contained invalid JSON string", ex);
            }
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
