/*
 * Wraps a JSON object as a named parcelable item carrying explanation and description strings,
 * read once at construction and exposed through getters.
 */
package com.elrilor.android.sdk.apiobjects;

import org.json.JSONException;
import org.json.JSONObject;

public class Trait extends JsonParcelableWithName {

    private final String mExplanation;
    private final String mDescription;

    /**
     * Both keys are required, since getString throws JSONException when either is missing.
     */
    public Trait(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mExplanation = jsonObject.getString("explanation");
        mDescription = jsonObject.getString("description");
    }

    public String getExplanation() {
        return mExplanation;
    }

    public String getDescription() {
        return mDescription;
    }
}
