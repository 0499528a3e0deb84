package com.elrilor.android.sdk.p.observation.fingerprints;

import com.elrilor.android.contextsdk.p.observation.AudioObservation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The features of a stretch of ambient sound that tell a place by its sound: the time-domain
 * features, the power spectrum and the magnitudes of its frequency bins, as 001's AudioObservation
 * computes them.
 */
public class AcousticObservationFingerPrint {

    private final AudioObservation mFeatures;

    /**
     * @param samples the signal, one value per 16 bit sample at 44100 Hz
     */
    public AcousticObservationFingerPrint(double[] samples) {
        mFeatures = new AudioObservation(samples, System.currentTimeMillis());
    }

    public AcousticObservationFingerPrint(JSONObject json) throws JSONException {
        mFeatures = new AudioObservation(json);
    }

    public JSONObject toJson() throws JSONException {
        return mFeatures.toJson(null);
    }
}
