/*
 * Gives the pressure change between two observations as this reading minus the previous one, so
 * rising pressure yields a positive value.
 */
package com.elrilor.android.contextsdk.p.features;

import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.PressureObservation;

public class PressureFeature {
    private PressureObservation mPressureObservation;

    public PressureFeature(PressureObservation pressureObservation) {
        mPressureObservation = pressureObservation;
    }

    public double deriveFeature(Observation previousObservation)
            throws IllegalArgumentException {
        // Any other Observation subtype, or null, throws IllegalArgumentException.
        if (!(previousObservation instanceof PressureObservation)) {
            throw new IllegalArgumentException("Need to pass an PressureObservation to derive of same type");
        }


        PressureObservation pObs = (PressureObservation) previousObservation;
        // For example, 1013.0 now and 1012.5 before give 0.5.
        return mPressureObservation.getPressure() - pObs.getPressure();
    }
}
