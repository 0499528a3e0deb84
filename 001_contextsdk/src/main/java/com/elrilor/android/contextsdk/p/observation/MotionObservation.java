/*
 * Records a motion state together with a speed in meters per second. It writes the state by its
 * enum name and the speed as a number, and rebuilds both from JSON through the enum's name lookup.
 */
package com.elrilor.android.contextsdk.p.observation;

import com.elrilor.android.contextsdk.AroContextualSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MotionObservation extends Observation {
    private final AroContextualSdk.MotionState mMotion;
    private final float mMetersPerSecond;

    private static final String KEY_MOTION_STATE = "motionState";
    private static final String KEY_MOTION_SPEED = "motionSpeed";

    public MotionObservation(AroContextualSdk.MotionState motion, float metersPerSecond, long timestamp, String vendor, int version, String timezone) {
        super(timestamp, vendor, version);

        this.mMotion = motion;
        this.mMetersPerSecond = metersPerSecond;
    }

    public MotionObservation(JSONObject json) throws JSONException {
        super(json);
        // Enum valueOf throws IllegalArgumentException, not JSONException, if the stored name
        // matches no MotionState constant.
        mMotion = AroContextualSdk.MotionState.valueOf(json.getString(KEY_MOTION_STATE));
        // The speed round-trips through JSON as a double and is narrowed back to float here.
        mMetersPerSecond = (float)json.getDouble(KEY_MOTION_SPEED);
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.MOTIONSTATE;
    }

    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        if (jsonData == null) {
            jsonData = new JSONObject();
        }
        jsonData.put(KEY_MOTION_STATE, mMotion.name());
        jsonData.put(KEY_MOTION_SPEED, mMetersPerSecond);
        return super.toJson(jsonData);
    }
}
