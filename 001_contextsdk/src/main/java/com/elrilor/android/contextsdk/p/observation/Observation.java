/*
 * Defines the shared base for sensor observations: a timestamp, an optional sensor vendor and
 * version, and an optional time zone, plus JSON conversion that subclasses extend. Each subclass's
 * toJson fills its own fields into a JSONObject and then calls this toJson, which adds the type
 * string, vendor, version, formatted observation time and time zone. The JSON constructor reads
 * the same common keys back. Two comparators order observations by timestamp, and static helpers
 * convert double arrays to and from JSON arrays.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.text.TextUtils;

import com.elrilor.android.contextsdk.utils.DateTimeUtils;

import java.util.Comparator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class of all observations.
 */

public abstract class Observation {

    public static final String KEY_TYPE = "type";
    private static final String SENSOR_VENDOR = "sensorVendor";
    private static final String SENSOR_VERSION = "sensorVersion";
    private static final String TIME_ZONE = "timeZone";

    protected static final String TIME_OBSERVED = "timeObserved";

    private final String mTimeZone;
    private final String mVendor;
    /**
     * -1 marks an absent version; it is never written to JSON, and getSensorVersion returns null
     * for it.
     */
    private final int mVersion;
    protected final long mTimestamp;



    /**
     * Base Class for Observations.
     * Any new observation should have its own subclass and have an enum added to ObservationType
     */
    public Observation() {
        this.mTimestamp = System.currentTimeMillis();
        this.mTimeZone = null;
        this.mVendor = null;
        this.mVersion = -1;
    }

    public Observation(long timestamp) {
        this(timestamp, null, -1, null);
    }

    public Observation(long timestamp, String timezone) {
        this(timestamp, null, -1, timezone);
    }

    public Observation(long timestamp, String vendor, int version) {
        this(timestamp, vendor, version, null);
    }

    public Observation(long timestamp, String vendor, int version, String timezone) {
        this.mTimestamp = timestamp;
        this.mVendor = vendor;
        this.mVersion = version;
        this.mTimeZone = timezone;
    }

    public Observation(JSONObject json) throws JSONException {
        this.mTimestamp = DateTimeUtils.getTimestampFromDateTime(json.getString(TIME_OBSERVED));
        // optString with a null fallback leaves the zone null when the key is absent, so
        // getTimeZone then reports the device default.
        this.mTimeZone = json.optString(TIME_ZONE, null);
        this.mVendor = json.optString(SENSOR_VENDOR, null);
        this.mVersion = json.optInt(SENSOR_VERSION, -1);
    }

    // This must always be overridden.
    public abstract ObservationFactory.ObservationType getObservationType();


    @Override
    public String toString() {
        try {
            return getObservationType().getType() + " " + toJson(null).toString();
        } catch (JSONException e) {
            return getObservationType() + " with invalid JSON: " + e.getMessage();
        }
    }

    protected String getTimeZone() {
        // Falls back to the device's default zone ID, so serialized JSON normally carries a zone
        // even when none was given; subclasses can override this and return null to drop the key.
        return mTimeZone != null ? mTimeZone : TimeZone.getDefault().getID();
    }

    public String getSensorVendor() {
        return mVendor;
    }

    public String getSensorVersion() {
        if (mVersion == -1) {
            return null;
        }
        return "" + mVersion;
    }

    public long getObservationTime() {
        return mTimestamp;
    }

    /*
    This can be called multiple times; if toJson fails it will likely be an exception based on type
    issues wrong types, which indicates an implementation error.

    Note: by default this sets the observed time to mTimestamp.
     */
    public JSONObject toJson(JSONObject observationJson) throws JSONException {
        if (observationJson == null) {
            observationJson = new JSONObject();
        }

        String type = getObservationType().getType();
        // Guards against a subclass returning the UNKNOWN type, whose string is empty; that case
        // is treated as a programming error rather than a JSON error.
        if (type == null || type.isEmpty()) {
            throw new IllegalStateException("Implementation of Observation does not return a valid type from getObservationType()");
        }

        observationJson.put(Observation.KEY_TYPE, type);
        if (mVendor != null) {
            observationJson.put(SENSOR_VENDOR, mVendor);
        }
        if (mVersion != -1) {
            observationJson.put(SENSOR_VERSION, mVersion);
        }

        // Only non-negative timestamps are written; the JSON constructor reads timeObserved with
        // getString, which throws when the key is absent.
        if (mTimestamp >= 0)
            observationJson.put(TIME_OBSERVED, DateTimeUtils.getDateTimeFromTimestamp(mTimestamp));

        String tmp = getTimeZone();
        if (!TextUtils.isEmpty(tmp)) {
            observationJson.put(TIME_ZONE, tmp);
        }
        return observationJson;
    }

    public static class ObservationSortByTime implements Comparator<Observation> {
        @Override
        public int compare(Observation o1, Observation o2) {
            // Compares explicitly instead of subtracting, which avoids long-to-int overflow; equal
            // timestamps compare as 0.
            if (o1.mTimestamp == o2.mTimestamp) {
                return 0;
            } else if (o1.mTimestamp < o2.mTimestamp) {
                return -1;
            }
            return 1;
        }
    }

    public static class ObservationSortByTimeDescending implements Comparator<Observation> {
        @Override
        public int compare(Observation o1, Observation o2) {
            if (o1.mTimestamp == o2.mTimestamp) {
                return 0;
            } else if (o1.mTimestamp < o2.mTimestamp) {
                // Reverses the ascending order so newer observations come first.
                return 1;
            }
            return -1;
        }
    }

    // The below methods are common to various implementations of observations.
    protected static JSONArray toJsonArray(double[] record) throws JSONException {
        JSONArray jArray = new JSONArray();
        for (double mag : record) {
            jArray.put(mag);
        }
        return jArray;
    }

    protected static double[] fromJsonArray(JSONArray json) throws JSONException{
        // Both a null and an empty array yield null rather than a zero-length array.
        if(json == null) return null;

        int length = json.length();
        if(length <= 0) return null;


        double [] values = new double[length];

        for(int i =0; i < length; i++){
            // getDouble throws JSONException when an element cannot be read as a number.
            values[i] = json.getDouble(i);
        }

        return values;
    }
}
