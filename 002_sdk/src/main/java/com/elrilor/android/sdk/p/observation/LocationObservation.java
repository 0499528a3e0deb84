/*
 * Wraps an Android Location as an observation and converts it to and from JSON.
 * toPartialJSONObject writes the coordinates as a geo: string along with accuracy and provider. It
 * adds altitude, speed and bearing only when present. The JSON constructor reads the same keys
 * back through parseLocation, so both sides must agree on key names. The observation time is the
 * Location's own fix time.
 */
package com.elrilor.android.sdk.p.observation;

import android.location.Location;

import com.elrilor.android.sdk.apiobjects.GeoUri;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationObservation extends Observation {
    public static final String OBSERVATION_TYPE = "Location";

    private static final String LOCATION = "location";
    private static final String COORDINATE_PREFIX = "geo:";
    private static final String ACCURACY_METERS = "accuracyMeters";
    private static final String PROVIDER = "provider";
    private static final String ALTITUDE_METERS = "altitudeMeters";
    private static final String SPEED_METERS_PER_SECOND = "speedMetersPerSecond";
    private static final String BEARING_DEGREES = "bearingDegrees";

    private final Location mLocation;

    public LocationObservation(Location location, String timeZone) {
        super(timeZone);

        // Clamps a fix time that lies in the future to now, so a fix stamped 2000 ms ahead becomes
        // the current time. This changes the caller's Location object, which is kept by reference.
        location.setTime(Math.min(location.getTime(), System.currentTimeMillis()));
        mLocation = location;
    }

    public LocationObservation(JSONObject json) throws JSONException {
        super(json);

        // Throws JSONException when provider, location or accuracy is missing or malformed.
        mLocation = parseLocation(json);
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        StringBuilder sb = new StringBuilder();
        // Produces a string such as geo:52.5,13.4 from latitude 52.5 and longitude 13.4. This is
        // the form GeoUri parses on the way back in.
        sb.append(COORDINATE_PREFIX).append(mLocation.getLatitude()).append(',').append(mLocation.getLongitude());
        jsonData.put(LOCATION, sb.toString());
        jsonData.put(ACCURACY_METERS, (double) mLocation.getAccuracy());

        jsonData.put(PROVIDER, mLocation.getProvider());

        // Optional values are written only when the Location reports them, so readers must allow
        // these keys to be absent.
        if (mLocation.hasAltitude()) {
            jsonData.put(ALTITUDE_METERS, mLocation.getAltitude());
        }

        if (mLocation.hasSpeed()) {
            jsonData.put(SPEED_METERS_PER_SECOND, (double) mLocation.getSpeed());
        }

        if (mLocation.hasBearing()) {
            jsonData.put(BEARING_DEGREES, (double) mLocation.getBearing());
        }
        return jsonData;
    }

    @Override
    public long getObservationTime() {
        return mLocation.getTime();
    }

    @Override
    protected String getObservationType() {
        return OBSERVATION_TYPE;
    }

    private Location parseLocation(JSONObject json) throws JSONException {
        Location location = new Location(json.getString(PROVIDER));
        try {
            GeoUri locationUri = new GeoUri(json.getString(LOCATION));
            location.setLatitude(locationUri.getLatitude());
            location.setLongitude(locationUri.getLongitude());
        } catch (ParseException e) {
            // A malformed geo string is rethrown as JSONException, so callers handle a single
            // exception type.
            throw new JSONException("Invalid GeoUri: " + e.getMessage());
        }
        // getDouble throws if the key is missing, so accuracy is required. Altitude, speed and
        // bearing are guarded by has.
        location.setAccuracy((float) json.getDouble(ACCURACY_METERS));

        if (json.has(ALTITUDE_METERS)) {
            location.setAltitude(json.getDouble(ALTITUDE_METERS));
        }

        if (json.has(SPEED_METERS_PER_SECOND)) {
            location.setSpeed((float) json.getDouble(SPEED_METERS_PER_SECOND));
        }

        if (json.has(BEARING_DEGREES)) {
            location.setBearing((float) json.getDouble(BEARING_DEGREES));
        }

        // The time is taken through the base class's getTimestampFromJson, not from a key of this
        // class.
        location.setTime(getTimestampFromJson(json));

        return location;
    }

    @Override
    protected String getSensorVendor() {
        return null;
    }

    @Override
    protected String getSensorVersion() {
        return null;
    }
}
