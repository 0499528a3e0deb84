/*
 * Holds one frequency band of a spectrum array: its lower and upper bound in Hz and the average of
 * the array entries inside it. The array constructor clamps the bounds to half the sampling
 * frequency, scales them to indices against the array length and averages the slice between them.
 * The other constructors take the three values directly or from JSON.
 */
package com.elrilor.android.contextsdk.p.features.generic;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyBinMagnitudeFeature implements Comparable<FrequencyBinMagnitudeFeature> {
    private static final String KEY_FREQ_LOWER_BOUND = "freqBinLowerBound";
    private static final String KEY_FREQ_UPPER_BOUND = "freqBinUpperBound";
    private static final String KEY_AVG_BINNED_MAG = "avgBinnedMag";

    double mFrequencyLowerBound; // Hz
    double mFrequencyUpperBound; // Hz

    double mAvgBinnedMagnitude;

    /**
     * Assumes psdData spans 0 Hz up to half of samplingFrequency over its length. The bound check
     * runs before clamping, so two bounds above that limit pass it and then collapse to the same
     * value.
     */
    public FrequencyBinMagnitudeFeature(double[] psdData, double samplingFrequency, double freqLowerBound, double freqUpperBound) throws IllegalArgumentException {
        if (psdData == null || psdData.length <= 0 || freqLowerBound >= freqUpperBound) {
            throw new IllegalArgumentException("Attempted to create a Frequency bin with improper parameters");
        }

        mFrequencyLowerBound = freqLowerBound;
        mFrequencyUpperBound = freqUpperBound;

        double nyquistFreq = samplingFrequency / 2.0;
        if (mFrequencyLowerBound > nyquistFreq) mFrequencyLowerBound = nyquistFreq;
        if (mFrequencyUpperBound > nyquistFreq) mFrequencyUpperBound = nyquistFreq;

        // Example: 256 entries sampled at 50 Hz give a 25 Hz limit, so a 5 to 10 Hz bin maps to
        // floor(51.2) = 51 and floor(102.4) = 102. A bound clamped to the limit maps to
        // psdData.length, which the exclusive loop end never reads.
        int psdLowerBoundIndex = (int)Math.floor(((mFrequencyLowerBound / (nyquistFreq)) * psdData.length));
        int psdUpperBoundIndex = (int)Math.floor(((mFrequencyUpperBound / (nyquistFreq)) * psdData.length));
        double rollingSum = 0.0;

        for (int index = psdLowerBoundIndex; index < psdUpperBoundIndex; index++) {
            rollingSum += psdData[index];
        }

        // A bin narrower than one index, or one whose bounds were both clamped, leaves an empty
        // range and gets 0.0 instead of a division by zero. In the example above, the 51 entries
        // at indices 51 to 101 are averaged.
        if (psdUpperBoundIndex-psdLowerBoundIndex != 0) {
            mAvgBinnedMagnitude = rollingSum / (psdUpperBoundIndex - psdLowerBoundIndex);
        } else {
            mAvgBinnedMagnitude = 0.0;
        }
    }

    /**
     * Stores the values as given, with none of the checks or clamping of the array constructor.
     */
    public FrequencyBinMagnitudeFeature(double freqLowerBound, double freqUpperBound, double magnitude) {
        this.mFrequencyLowerBound = freqLowerBound;
        this.mFrequencyUpperBound = freqUpperBound;
        this.mAvgBinnedMagnitude = magnitude;
    }

    public FrequencyBinMagnitudeFeature(JSONObject source) throws JSONException {
        mFrequencyLowerBound = source.getDouble(KEY_FREQ_LOWER_BOUND);
        mFrequencyUpperBound = source.getDouble(KEY_FREQ_UPPER_BOUND);
        mAvgBinnedMagnitude = source.getDouble(KEY_AVG_BINNED_MAG);
    }

    public double getLowerFrequencyBound() { return mFrequencyLowerBound; }
    public double getUpperFrequencyBound() { return mFrequencyUpperBound; }
    public double getAverageBinnedMagnitude() { return mAvgBinnedMagnitude; }


    @Override
    public int compareTo(FrequencyBinMagnitudeFeature o) {
        // Bins count as equal when both bounds match within 0.001 Hz. Otherwise they are ordered
        // by lower bound, then by upper bound, and magnitude is never compared.
        double epsilon = 0.001;
        if (
                ((Math.abs(o.mFrequencyLowerBound - mFrequencyLowerBound) < epsilon)) &&
                        (Math.abs(o.mFrequencyUpperBound - mFrequencyUpperBound) < epsilon )) {
            return 0;
        }
        else {
            int lowerCompare = Double.compare(mFrequencyLowerBound, o.mFrequencyLowerBound);
            if (lowerCompare != 0) {
                return lowerCompare;
            }
            else {
                return Double.compare(mFrequencyUpperBound, o.mFrequencyUpperBound);
            }
        }
    }

    /**
     * Writes the same three keys that the JSON constructor reads, so a bin survives a round trip.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject output = new JSONObject();

        output.put(KEY_FREQ_LOWER_BOUND, mFrequencyLowerBound);
        output.put(KEY_FREQ_UPPER_BOUND, mFrequencyUpperBound);
        output.put(KEY_AVG_BINNED_MAG, mAvgBinnedMagnitude);

        return output;
    }
}
