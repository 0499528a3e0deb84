package com.elrilor.android.contextsdk.p.features;

import com.elrilor.android.contextsdk.p.features.generic.DerivableFeature;
import com.elrilor.android.contextsdk.p.features.generic.FrequencyBinMagnitudeFeature;
import com.elrilor.android.contextsdk.p.features.generic.TimeDomainFeatures;
import com.elrilor.android.contextsdk.p.observation.AccelerometerObservation;
import com.elrilor.android.contextsdk.p.observation.Observation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps one accelerometer observation. deriveFeature returns a new feature whose observation holds
 * this observation minus the previous one.
 */
public class AccelerometerFeatures implements DerivableFeature {
    private AccelerometerObservation mAccelerometerObservation;

    public AccelerometerFeatures(AccelerometerObservation accel) {
        mAccelerometerObservation = accel;
    }

    public AccelerometerObservation getAccelerometerObservation() {
        return mAccelerometerObservation;
    }

    /**
     * Sums every Welch PSD value. StationaryDetectorFeature compares this total against its
     * threshold. An empty PSD gives 0.
     */
    public double getTotalPsdValue() {
        double sumTotal = 0;
        for (double val : mAccelerometerObservation.getWelchPsd()) {
            sumTotal += val;
        }

        return sumTotal;
    }

    @Override
    public AccelerometerFeatures deriveFeature(DerivableFeature previousFeature) {
        // Only another AccelerometerFeatures can be unwrapped. A null argument also fails this
        // check and throws.
        if (!(previousFeature instanceof AccelerometerFeatures)) {
            throw new IllegalArgumentException("Need to pass an AccelerometerFeature to the deriveFeature");
        }

        return deriveFeature(((AccelerometerFeatures) previousFeature).mAccelerometerObservation);
    }

    /**
     * Derives the differences between this feature's observation and the given one.
     * The parameter type can't be narrowed to an AccelerometerObservation, so the
     * runtime type is checked instead.
     *
     * @param previousObservation Observation of the same type as the implementing class,
     *                            in this case an AccelerometerObservation.
     * @return feature holding the differences between the two observations
     * @throws IllegalArgumentException if the observation is not an AccelerometerObservation
     */
    @Override
    public AccelerometerFeatures deriveFeature(Observation previousObservation) {
        // The compiler won't let us restrict the Generic Type for this method to a
        // AccelerometerObservation so we have to double check the runtime type.
        if (!(previousObservation instanceof AccelerometerObservation)) {
            throw new IllegalArgumentException("Need to pass an Accelerometer Observation to derive of same type");
        }

        AccelerometerObservation previousAccelerometerObs = (AccelerometerObservation) previousObservation;

        // Find the PSD differences
        double[] nextWelchPsd = mAccelerometerObservation.getWelchPsd();
        double[] previousWelchPsd = previousAccelerometerObs.getWelchPsd();
        // The result length follows the current PSD. If the previous PSD is shorter, this throws
        // ArrayIndexOutOfBoundsException. If it is longer, its extra values are ignored.
        double[] diffPsd = new double[nextWelchPsd.length];

        for (int i = 0; i < diffPsd.length; i++) {
            diffPsd[i] = nextWelchPsd[i] - previousWelchPsd[i];
        }

        // Find the frequency bin magnitude diffs of matching bins and sort them
        List<FrequencyBinMagnitudeFeature> diffFreqBins = new ArrayList<>();

        // A bin is kept only when both of its bounds lie within 0.001 of a bin in the other
        // observation. Bins found in only one observation are dropped. The bounds are taken from
        // the current bin. If a bin matches more than one bin on the other side, each match adds
        // an entry.
        for (FrequencyBinMagnitudeFeature pFreqBin : previousAccelerometerObs.getFrequencyBinMagnitudeFeatures()) {
            for (FrequencyBinMagnitudeFeature freqBin : mAccelerometerObservation.getFrequencyBinMagnitudeFeatures()) {
                double epsilon = 0.001;
                if (Math.abs(freqBin.getLowerFrequencyBound() - pFreqBin.getLowerFrequencyBound()) < epsilon
                        && Math.abs(freqBin.getUpperFrequencyBound() - pFreqBin.getUpperFrequencyBound()) < epsilon) {

                    double magnitudeDiff = freqBin.getAverageBinnedMagnitude() - pFreqBin.getAverageBinnedMagnitude();
                    diffFreqBins.add(new FrequencyBinMagnitudeFeature(freqBin.getLowerFrequencyBound(), freqBin.getUpperFrequencyBound(), magnitudeDiff));
                }
            }
        }

        // Sorts by the natural ordering of FrequencyBinMagnitudeFeature, so the result order does
        // not depend on either input's order.
        Collections.sort(diffFreqBins);

        // Find the time domain diffs
        TimeDomainFeatures nextTimeDomain = mAccelerometerObservation.getTimeDomainFeatures();
        TimeDomainFeatures previousTimDomain = previousAccelerometerObs.getTimeDomainFeatures();
        // Each statistic is current minus previous, so positive values mean an increase since the
        // previous observation.
        TimeDomainFeatures diffTimeDomainFeatures = new TimeDomainFeatures(nextTimeDomain.getMean() - previousTimDomain.getMean(),
                nextTimeDomain.getMedian() - previousTimDomain.getMedian(),
                nextTimeDomain.getStandardDeviation() - previousTimDomain.getStandardDeviation());

        AccelerometerObservation diffAccelObs = new AccelerometerObservation(diffTimeDomainFeatures, diffPsd, diffFreqBins);
        return new AccelerometerFeatures(diffAccelObs);
    }
}
