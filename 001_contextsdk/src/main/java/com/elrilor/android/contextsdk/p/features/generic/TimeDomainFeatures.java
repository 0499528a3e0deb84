/*
 * Holds the mean, median and standard deviation of a time-domain signal. These are computed from a
 * sample array through SignalProcessingUtils, passed in directly, or read back from the JSON that
 * toJson writes under the same three keys.
 */
package com.elrilor.android.contextsdk.p.features.generic;

import com.elrilor.android.contextsdk.p.utils.SignalProcessingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeDomainFeatures {

    private static final String KEY_MEAN = "timeDomainMean";
    private static final String KEY_MEDIAN = "timeDomainMedian";
    private static final String KEY_STD_DEV = "timeDomainStdDev";

    double mMean;
    double mMedian;
    double mStandardDeviation;

    public TimeDomainFeatures(double mean, double median, double standardDev) {
        this.mMean = mean;
        this.mMedian = median;
        this.mStandardDeviation = standardDev;
    }

    public TimeDomainFeatures(JSONObject source) throws JSONException {
        mMean = source.getDouble(KEY_MEAN);
        mMedian = source.getDouble(KEY_MEDIAN);
        mStandardDeviation = source.getDouble(KEY_STD_DEV);
    }

    /**
     * The mean is computed first because it is passed into the standard deviation call. Reversing
     * the two steps would pass the field's default of 0.0.
     */
    public TimeDomainFeatures(double[] signal) {
        mMean = SignalProcessingUtils.computeMeanFromSample(signal);
        mMedian = SignalProcessingUtils.computeMedianFromSample(signal);
        mStandardDeviation = SignalProcessingUtils.computeStdDevFromSample(signal, mMean);
    }

    public double getMean() { return mMean; }
    public double getMedian() { return  mMedian; }
    public double getStandardDeviation() { return mStandardDeviation; }

    public JSONObject toJson() throws JSONException {
        JSONObject output = new JSONObject();
        output.put(KEY_MEAN,mMean);
        output.put(KEY_MEDIAN, mMedian);
        output.put(KEY_STD_DEV, mStandardDeviation);

        return output;
    }


}
