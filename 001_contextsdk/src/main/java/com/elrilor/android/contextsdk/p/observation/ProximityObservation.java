/*
 * Records a proximity sensor distance reading, stored under the range key. The convenience
 * constructors all lead into the five-argument one, filling in the current time and, when given a
 * Sensor, its vendor and version.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.hardware.Sensor;

import org.json.JSONException;
import org.json.JSONObject;

public class ProximityObservation extends Observation {
    private static final String KEY_PROXIMITY_DISTANCE = "range";
    /**
     * Kept as a double although readings arrive as float, so a value read from JSON keeps full
     * double precision.
     */
    private final double mProximityDistance;

    public ProximityObservation(float proximityDistance, Sensor sensor, String timezone) {
        this(proximityDistance, System.currentTimeMillis(), sensor.getVendor(), sensor.getVersion(), timezone);
    }

    public ProximityObservation(float proximityDistance, String vendor, int version, String timezone) {
        this(proximityDistance, System.currentTimeMillis(), vendor, version, timezone);
    }


    public ProximityObservation(float proximityDistance, long timestamp, String vendor, int version, String timezone) {
        // This constructor passes the time zone to the base class, so toJson writes it instead of
        // the device default.
        super(timestamp, vendor, version, timezone);
        mProximityDistance = proximityDistance;
    }

    public ProximityObservation(JSONObject json) throws JSONException {
        super(json);
        mProximityDistance = json.getDouble(KEY_PROXIMITY_DISTANCE);
    }

    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        if (jsonData == null)
            jsonData = new JSONObject();
        jsonData.put(KEY_PROXIMITY_DISTANCE, mProximityDistance);
        return super.toJson(jsonData);
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.PROXIMITY;
    }
}
