/*
 * Rebuilds Observation subclasses from their JSON text. It reads the type key, maps that string to
 * an ObservationType, and dispatches to the matching subclass's JSON constructor. The enum holds
 * the type string each observation writes in toJson and offers the reverse lookup. Unrecognized
 * strings map to UNKNOWN, which, like MOVEMENT and TRANSITION, has no case in the switch and
 * yields null after a warning is logged.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/*
This factory parses the json representation of an observation back into an Observation
 */
public class ObservationFactory {

    private static final String TAG = "ObservationFactory";

    public static Observation makeObservationFromJsonString(String asJson) throws JSONException {
        String type = "";
        // Malformed text or a missing type key throws JSONException before any dispatch.
        JSONObject json = new JSONObject(asJson);
        Observation observation;
        ObservationType observationType = ObservationType.getObservationType(json.getString(Observation.KEY_TYPE));
        type = observationType.getType();
        switch (observationType) {
            case ACCELEROMETER:
                observation = new AccelerometerObservation(json);
                break;
            case AGGREGATE_SENSOR_CHANGE:
                observation = new AggregateSensorChangeObservation(json);
                break;
            case AMBIENT_LIGHT:
                observation = new AmbientLightObservation(json);
                break;
            case AUDIO:
                observation = new AudioObservation(json);
                break;
            case BATTERY:
                observation = new BatteryObservation(json);
                break;
            case DEVICE_STATUS:
                observation = new DeviceStatusObservation(json);
                break;
            case GYROSCOPE:
                observation = new GyroscopeObservation(json);
                break;
            case LOCATION:
                observation = new LocationObservation(json);
                break;
            case MAGNETOMETER:
                observation = new MagnetometerObservation(json);
                break;
            case MOTIONSTATE:
                observation = new MotionObservation(json);
                break;
            case PRESSURE:
                observation = new PressureObservation(json);
                break;
            case PRIVACY:
                observation = new PrivacyModeObservation(json);
                break;
            case PROXIMITY:
                observation = new ProximityObservation(json);
                break;
            case WIFI:
                observation = new WifiObservation(json);
                break;
            default:
                // UNKNOWN has an empty type string, so the whole JSON text is logged when the type
                // was unrecognized, while MOVEMENT or TRANSITION log only their type name.
                if (type != null && !type.isEmpty()) {
                    Log.w(TAG, "Failed to parse json into Observation, " + type);
                } else {
                    Log.w(TAG, "Failed to parse json into Observation, " + asJson);
                }
                // Callers must handle a null result for unsupported types; an exception is thrown
                // only for malformed JSON or by a subclass constructor.
                observation = null;
                break;
        }
        return observation;
    }


    public enum ObservationType {
        ACCELEROMETER("Accelerometer"),
        AGGREGATE_SENSOR_CHANGE("AggregateSensorChange"),
        AMBIENT_LIGHT("AmbientLight"),
        AUDIO("Audio"),
        BATTERY("Battery"),
        DEVICE_STATUS("DeviceStatus"),
        GYROSCOPE("Gyroscope"),
        LOCATION("Location"),
        MAGNETOMETER("Magnetometer"),
        MOTIONSTATE("MotionState"),
        MOVEMENT("Movement"),
        PRESSURE("Pressure"),
        PRIVACY("Privacy"),
        PROXIMITY("Proximity"),
        TRANSITION("Transition"),
        WIFI("Wifi"),
        /**
         * Fallback with an empty string; Observation.toJson rejects it, so it is never written as
         * a type.
         */
        UNKNOWN("");

        private String mType;

        ObservationType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }

        /**
         * Matches case-sensitively by a linear scan over the constants; for example Location maps
         * to LOCATION, while location, null or an empty string maps to UNKNOWN.
         */
        public static ObservationType getObservationType(String type) {
            if (type != null && !type.isEmpty()) {
                for (ObservationType t : ObservationType.values()) {
                    if (type.equals(t.mType)) {
                        return t;
                    }
                }
            }
            return UNKNOWN;
        }
    }
}
