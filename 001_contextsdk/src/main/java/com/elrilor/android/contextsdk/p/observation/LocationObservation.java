/*
 * Wraps an Android Location as an observation and converts it to and from JSON. The location
 * constructor pins the fix time to the observation timestamp. toJson writes the coordinates as a
 * geo URI string, plus accuracy, provider and any optional altitude, speed and bearing, then lets
 * the base class add the type and time fields. The JSON constructor reverses that and rebuilds a
 * Location whose time again equals the parsed timestamp.
 */
package com.elrilor.android.contextsdk.p.observation;

import android.location.Location;

import com.elrilor.android.contextsdk.apiobjects.GeoUri;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationObservation extends Observation {

    private static final String COORDINATE_PREFIX = "geo:";
    private static final String LOCATION = "location";
    private static final String ACCURACY_METERS = "accuracyMeters";
    private static final String PROVIDER = "provider";
    private static final String ALTITUDE_METERS = "altitudeMeters";
    private static final String SPEED_METERS_PER_SECOND = "speedMetersPerSecond";
    private static final String BEARING_DEGREES = "bearingDegrees";
    private final Location mLocation;


    public LocationObservation(Location location, String timezone) {
        // Clamps the fix time so it is never later than now; a fix stamped 5000 ms in the future
        // is recorded at the current clock time instead.
        super(Math.min(location.getTime(), System.currentTimeMillis()), timezone);
        // This writes back into the caller's Location object, so the caller sees the clamped time
        // too.
        location.setTime(getObservationTime()); // use the same time as the timestamp.
        mLocation = location;
    }

    public LocationObservation(JSONObject json) throws JSONException {
        super(json);
        mLocation = parseLocation(json);
    }

    public Location getLocation() {
        return mLocation;
    }

    @Override
    public JSONObject toJson(JSONObject jsonData) throws JSONException {
        if (jsonData == null) jsonData = new JSONObject();
        StringBuilder sb = new StringBuilder();
        // Produces a string such as geo:47.5,-122.3 from latitude 47.5 and longitude -122.3, which
        // parseLocation reads back through GeoUri.
        sb.append(COORDINATE_PREFIX)
                .append(mLocation.getLatitude())
                .append(',')
                .append(mLocation.getLongitude());
        jsonData.put(LOCATION, sb.toString());
        jsonData.put(ACCURACY_METERS, mLocation.getAccuracy());
        jsonData.put(PROVIDER, mLocation.getProvider());
        if (mLocation.hasAltitude()) {
            jsonData.put(ALTITUDE_METERS, mLocation.getAltitude());
        }
        if (mLocation.hasSpeed()) {
            jsonData.put(SPEED_METERS_PER_SECOND, mLocation.getSpeed());
        }
        if (mLocation.hasBearing()) {
            jsonData.put(BEARING_DEGREES, mLocation.getBearing());
        }
        return super.toJson(jsonData);
    }

    @Override
    public ObservationFactory.ObservationType getObservationType() {
        return ObservationFactory.ObservationType.LOCATION;
    }

    private Location parseLocation(JSONObject json) throws JSONException {
        Location l = new Location(json.getString(PROVIDER));
        try {
            GeoUri uri = new GeoUri(json.getString(LOCATION));
            l.setLatitude(uri.getLatitude());
            l.setLongitude(uri.getLongitude());
        } catch (ParseException e) {
            // Turns a malformed coordinate string into a JSONException, so callers of the JSON
            // constructor deal with a single failure type.
            throw new JSONException("Invalid GeoUri: " + e.getMessage());
        }
        l.setAccuracy((float)json.getDouble(ACCURACY_METERS));
        if (json.has(ALTITUDE_METERS)) {
            l.setAltitude(json.getDouble(ALTITUDE_METERS));
        }
        if (json.has(SPEED_METERS_PER_SECOND)) {
            l.setSpeed((float)json.getDouble(SPEED_METERS_PER_SECOND));
        }
        if (json.has(BEARING_DEGREES)) {
            l.setBearing((float)json.getDouble(BEARING_DEGREES));
        }
        // Gives the rebuilt Location the observation time, because toJson stores no separate fix
        // time, only the base timeObserved field.
        l.setTime(getObservationTime());
        return l;

    }
}
