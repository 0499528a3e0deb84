/*
 * Records whether private mode is on as a single boolean under the private key, timestamped at
 * construction and rebuilt from JSON with getBoolean.
 */
package com.elrilor.android.contextsdk.p.observation;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyModeObservation extends Observation {
    private final boolean mPrivateModeOn;
    private static final String KEY_PRIVACY = "private";

    public PrivacyModeObservation(boolean isOn, String timezone) {
        super(System.currentTimeMillis());
        mPrivateModeOn = isOn;
    }

    public PrivacyModeObservation(JSONObject json) throws JSONException {
        super(json);
        // getBoolean also accepts the strings true and false, and throws JSONException when the
        // key is missing or holds another value.
        mPrivateModeOn = json.getBoolean(KEY_PRIVACY);
    }

    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        if (jsonData == null)
            jsonData = new JSONObject();
        jsonData.put(KEY_PRIVACY, mPrivateModeOn);
        return super.toJson(jsonData);
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.PRIVACY;
    }
}
