/*
 * Builds a difference feature between two audio observations. It subtracts the previous power
 * spectrum from this one bin by bin. It pairs frequency bins whose bounds match and subtracts
 * their average magnitudes. It subtracts the mean, median and standard deviation of the time
 * domain. The differences are packed into a new AudioObservation wrapped in a new AudioFeature,
 * and neither input is changed.
 */
package com.elrilor.android.contextsdk.p.features;

import com.elrilor.android.contextsdk.p.features.generic.DerivableFeature;
import com.elrilor.android.contextsdk.p.features.generic.FrequencyBinMagnitudeFeature;
import com.elrilor.android.contextsdk.p.features.generic.TimeDomainFeatures;
import com.elrilor.android.contextsdk.p.observation.AudioObservation;
import com.elrilor.android.contextsdk.p.observation.Observation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioFeature implements DerivableFeature {
    /**
     * The observation treated as the newer side of each difference; deriveFeature reads it and
     * never reassigns it.
     */
    private AudioObservation mAudioObservation;

    public AudioFeature(AudioObservation audio) {
        mAudioObservation = audio;
    }

    private AudioFeature(double[] diffWelchPsd) {
    }

    public AudioObservation getAudioObservation() {
        return mAudioObservation;
    }

    @Override
    public AudioFeature deriveFeature(DerivableFeature previousFeature) {
        return null;
    }

    @Override
    public AudioFeature deriveFeature(Observation previousObservation) {
        // Null also fails this instanceof test, so a null previous observation throws here rather
        // than a NullPointerException later.
        if (!(previousObservation instanceof AudioObservation)) {
            throw new IllegalArgumentException("Need to pass an Audio Observation to derive of same type");
        }

        final AudioObservation previousAudio = (AudioObservation) previousObservation;

        // Find the PSD differences
        double[] nextWelchPsd = mAudioObservation.getAudioPowerSpectrum();
        double[] previousWelchPsd = previousAudio.getAudioPowerSpectrum();
        // The result length follows this observation's spectrum, so the previous spectrum must be
        // at least as long or indexing it throws ArrayIndexOutOfBoundsException.
        double[] diffPsd = new double[nextWelchPsd.length];

        for (int i = 0; i < diffPsd.length; i++) {
            diffPsd[i] = nextWelchPsd[i] - previousWelchPsd[i];
        }


        // Find the frequency bin magnitude diffs of matching bins and sort them
        List<FrequencyBinMagnitudeFeature> diffFreqBins = new ArrayList<>();

        // Every pair of bins is compared, so the cost is the product of the two bin counts. A bin
        // present in only one observation produces no entry, and a bin that matches several others
        // yields one entry per match.
        for (FrequencyBinMagnitudeFeature pFreqBin : previousAudio.getFrequencyMagnitudeBins()) {
            for (FrequencyBinMagnitudeFeature freqBin : mAudioObservation.getFrequencyMagnitudeBins()) {
                // Bounds are doubles, so they are compared within a tolerance rather than with ==.
                // For example 10.0004 and 10.0 match, while 10.002 and 10.0 do not.
                double epsilon = 0.001;
                if (Math.abs(freqBin.getLowerFrequencyBound() - pFreqBin.getLowerFrequencyBound()) < epsilon
                        && Math.abs(freqBin.getUpperFrequencyBound() - pFreqBin.getUpperFrequencyBound()) < epsilon) {

                    double magnitudeDiff = freqBin.getAverageBinnedMagnitude() - pFreqBin.getAverageBinnedMagnitude();
                    // The stored bounds are taken from this observation's bin, and the magnitude
                    // is newer minus older.
                    diffFreqBins.add(new FrequencyBinMagnitudeFeature(freqBin.getLowerFrequencyBound(), freqBin.getUpperFrequencyBound(), magnitudeDiff));
                }
            }
        }

        // Sorts by FrequencyBinMagnitudeFeature's natural ordering, so the output order does not
        // depend on the order of the input lists.
        Collections.sort(diffFreqBins);

        // Find the time domain diffs
        TimeDomainFeatures nextTimeDomain = mAudioObservation.getTimeDomainFeature();
        TimeDomainFeatures previousTimDomain = previousAudio.getTimeDomainFeature();
        // Each field is newer minus older, so the standard deviation difference can be negative,
        // for example 0.2 - 0.5 = -0.3.
        TimeDomainFeatures diffTimeDomainFeatures = new TimeDomainFeatures(nextTimeDomain.getMean() - previousTimDomain.getMean(),
                nextTimeDomain.getMedian() - previousTimDomain.getMedian(),
                nextTimeDomain.getStandardDeviation() - previousTimDomain.getStandardDeviation());

        AudioObservation diffAudioObs = new AudioObservation(diffTimeDomainFeatures, diffPsd, diffFreqBins);
        return new AudioFeature(diffAudioObs);
    }
}
