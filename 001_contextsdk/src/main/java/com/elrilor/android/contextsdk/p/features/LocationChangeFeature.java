/*
 * Measures how far the device moved between two location observations. It returns the distance
 * from this observation's location to the previous one, computed by distanceTo.
 */
package com.elrilor.android.contextsdk.p.features;

import com.elrilor.android.contextsdk.p.observation.LocationObservation;

public class LocationChangeFeature {
    private LocationObservation mLocationObservation;

    public LocationChangeFeature(LocationObservation locationObservation) {
        mLocationObservation = locationObservation;
    }

    public double deriveFeature(LocationObservation previousObservation)
            throws IllegalArgumentException {
        // A null argument fails this test and throws IllegalArgumentException instead of a
        // NullPointerException.
        if (!(previousObservation instanceof LocationObservation)) {
            throw new IllegalArgumentException("Need to pass an Location Observation to derive of same type");
        }

        return mLocationObservation.getLocation().distanceTo(previousObservation.getLocation());
    }
}
