package com.elrilor.android.sdk.p.observation;

import android.text.TextUtils;

import com.elrilor.android.sdk.Utils;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class that holds basic data about an observation made, an abstract class.
 */

public abstract class Observation {
    private static final String TIME_ZONE = "timeZone";
    private static final String SENSOR_VENDOR = "sensorVendor";
    private static final String SENSOR_VERSION = "sensorVersion";
    private static final String TYPE = "type";
    protected static final String TIME_OBSERVED = "timeObserved";

    protected abstract String getObservationType();

    protected abstract String getSensorVendor();

    protected abstract String getSensorVersion();

    protected abstract JSONObject toPartialJSONObject() throws JSONException;

    /**
     * Returns the timestamp, in milliseconds, of the observation.
     */
    public abstract long getObservationTime();

    /**
     * Returns all known properties about the observation from this instance in JSON format.
     */
    public String toFullJsonString() throws JSONException {
        // Subclass fields come first; the base class then puts type, overwriting any type key in
        // the partial object.
        JSONObject data = toPartialJSONObject();

        // Add type which comes from the implementing class
        String type = getObservationType();
        // This is an IllegalStateException, not a JSONException, so toString does not catch it.
        if (TextUtils.isEmpty(type)) {
            throw new IllegalStateException("Implementation of Observation " +
                    "does not return a valid type from getObservationType()");
        }
        data.put(TYPE, type);

        // Add time observed if it's not already present as a field in partial
        if (!data.has(TIME_OBSERVED)) {
            long timestamp = getObservationTime();
            // A negative timestamp leaves timeObserved out.
            if (timestamp >= 0) {
                data.put(TIME_OBSERVED, Utils.getDateTimeFromTimestamp(timestamp));
            }
        }

        // Add time zone if it's not an empty string
        String timeZone = getTimeZone();
        if (!TextUtils.isEmpty(timeZone)) {
            data.put(TIME_ZONE, timeZone);
        }

        // Add sensor vendor if it's not an empty string
        String vendor = getSensorVendor();
        if (!TextUtils.isEmpty(vendor)) {
            data.put(SENSOR_VENDOR, vendor);
        }

        // Add sensor version if it's not an empty string
        String version = getSensorVersion();
        if (!TextUtils.isEmpty(version)) {
            data.put(SENSOR_VERSION, version);
        }

        // Return the full json output.
        return data.toString();
    }

    /**
     * Returns observation data in a pre-formatted string with the observation type and JSON.
     * Returns a message about invalid JSON if JSONException occurs from toFullJsonString()
     */
    public String toString() {
        try {
            return getObservationType() + " " + toFullJsonString();
        } catch (JSONException e) {
            return getObservationType() + " with invalid JSON: " + e.getMessage();
        }
    }

    private final String mTimeZone;

    /**
     * Constructor called from subclasses to initialize what is common to all.
     */
    protected Observation() {
        // Null means the device default zone is looked up each time the observation is serialised.
        mTimeZone = null;
    }

    /**
     * Constructor called from subclasses to initialize what is common to all.
     * @param overrideTimezone Provide a null for the default, or Utils.validTimeZone.
     */
    protected Observation(String overrideTimezone) {
        if (overrideTimezone == null) {
            mTimeZone = null;
        } else if (Utils.isValidTimeZone(overrideTimezone)) {
            mTimeZone = overrideTimezone;
        } else {
            throw new IllegalArgumentException(overrideTimezone+" is not a valid timezone!");
        }
    }

    /**
     * Constructor called from subclasses to initialize what is common to all.
     * Can also be used to override timezone in JSON input.
     *
     * @param data JSONObject of data to be parsed to get base fields.
     */
    protected Observation(JSONObject data) {
        // A missing key leaves null, which falls back to the device default zone.
        mTimeZone = data.optString(TIME_ZONE, null);
    }

    /**
     * Defines how timezone is retrieve when used in toFullJsonString()
     */
    protected String getTimeZone() {
        return (mTimeZone != null) ? mTimeZone : TimeZone.getDefault().getID();
    }

    // Gets timestamp out of json
    protected long getTimestampFromJson(JSONObject json) throws JSONException {
        // Throws JSONException if the key is missing. Parse failures are converted to
        // JSONException as well, so callers handle one exception type.
        String timestampString = json.getString(TIME_OBSERVED);
        try {
            return Utils.getTimestampFromDateTime(timestampString);
        } catch (IllegalArgumentException e) {
            throw new JSONException("Invalid time observed: "+e.getMessage());
        }
    }
}
