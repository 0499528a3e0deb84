package com.elrilor.android.contextsdk.p.features.behavior;

import com.elrilor.android.contextsdk.p.features.AccelerometerFeatures;
import com.elrilor.android.contextsdk.p.observation.AccelerometerObservation;

/**
 * This class will provide the behavioral inference for the Stationary Activity.  The
 * class is instantiated with the <code>AccelerometerFeatures</code> from an Observation
 * feature, and will determine the probability that the devices sensors are in an
 * 'at rest' state.
 */
public class StationaryDetectorFeature {
    /**
     * Mean and standard deviation of the total accelerometer PSD.
     */
    private static final double PSD_TOTAL_VALUE = 368.87;
    private static final double PSD_TOTAL_VALUE_STD_DEV = 297.5390;

    private AccelerometerFeatures mAccelFeature;
    private double probabilityStationary;

    public StationaryDetectorFeature(AccelerometerFeatures accelFeature) {
        mAccelFeature = accelFeature;

        // Threshold is the PSD total mean plus 1.5 standard deviations
        if (mAccelFeature.getTotalPsdValue() <= 815.1785) {
            // The threshold literal equals 368.87 + 1.5 × 297.5390 = 815.1785. It does not read
            // the constants, so it must be edited by hand if they change. The probability is only
            // ever 0 or 1.
            probabilityStationary = 1;
        } else {
            probabilityStationary = 0;
        }
    }

    public double getProbabilityOfBehavior() {
        return probabilityStationary;
    }

    public enum StationaryFrequencyBinValues {
        ACCEL_f_1_10(AccelerometerObservation.AccelFrequencyBin.f1_8, 0.01, 0.05),
        ACCEL_f_10_20(AccelerometerObservation.AccelFrequencyBin.f10_20, 0.01, 0.05);

        /**
         * @param freqBin The accelerometer frequency bin.
         * @param mean    The mean for the bin.
         * @param stdDev  The standard deviation for the bin.
         */
        StationaryFrequencyBinValues(AccelerometerObservation.AccelFrequencyBin freqBin, double mean, double stdDev) {
        }
    }
}
