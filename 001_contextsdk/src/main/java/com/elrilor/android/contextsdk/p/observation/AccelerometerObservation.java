/*
 * Turns a window of three-axis accelerometer samples into compact features, or rebuilds those
 * features from JSON or from precomputed parts. The sample constructor averages each axis's
 * time-domain mean, median and standard deviation. It also sums the three per-axis Welch spectra
 * into one combined spectrum and measures every band of the nested enum against it. All three
 * construction paths end by sorting the bin list, and toJson writes the same three keys the JSON
 * constructor reads before handing the object to the base class.
 */
package com.elrilor.android.contextsdk.p.observation;

import com.elrilor.android.contextsdk.p.features.generic.FrequencyBinMagnitudeFeature;
import com.elrilor.android.contextsdk.p.features.generic.TimeDomainFeatures;
import com.elrilor.android.contextsdk.p.utils.SignalProcessingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Container to hold accelerometer data. The info and structure here is
 * analogous to {@link AudioObservation}.
 *
 */
public class AccelerometerObservation extends Observation {
	/**
	 * We sample at 64 Hz and record 5 seconds.
	 */
	public static int SAMPLING_FREQ = 64; // Hz
	public static int RECORD_LENGTH_SEC = 5;

	/**
	 * frequency bins of interest for accelerometer, equivalent to low-high -> 1-8, 10-20, 22-30
	 */
	public enum AccelFrequencyBin {
		/**
		 * Each bound pair is passed unchanged as band limits in Hz; at the 64 Hz rate the Nyquist
		 * limit is 32 Hz, so even the highest band, 22 to 30, fits below it.
		 */
		f1_8(1.0,8.0),   //<-- lowest bin


		f10_20(10.0, 20.0),
		f22_30(22.0, 30.0);

		double mLowerFreq;
		double mUpperFreq;

		AccelFrequencyBin(double lower, double upper) {
			mLowerFreq = lower;
			mUpperFreq = upper;
		}

		public double getLowerBound() {
			return mLowerFreq;
		}

		public double getUpperBound() {
			return mUpperFreq;
		}
	}	

	TimeDomainFeatures mTimeDomainFeatures;
	List<FrequencyBinMagnitudeFeature> mFrequencyBins;
	double[] mCombinedWelchPsd;

	private static final String KEY_ACCEL_TIME_DOMAIN = "audioTimeDomain";
	private static final String KEY_ACCEL_FREQ_BINS = "audioFreqBins";
	private static final String KEY_ACCEL_WELCH_PSD = "audioWelchPsd";
	// length for fft for accel
	private static final int LENGTH_FFT_COMPUTE_ACCEL = 216;

	/**
	 * Constructor
	 * @param timeDomainFeature
	 * @param welchPsd
	 * @param frequencyBins
	 */
	public AccelerometerObservation(TimeDomainFeatures timeDomainFeature, double[] welchPsd,
			List<FrequencyBinMagnitudeFeature> frequencyBins) {
		super();
		mTimeDomainFeatures = timeDomainFeature;
		mCombinedWelchPsd = welchPsd;
		mFrequencyBins = frequencyBins;
		// Sorts the caller's list in place, since it is stored by reference rather than copied;
		// the resulting order comes from FrequencyBinMagnitudeFeature's own comparison.
		Collections.sort(mFrequencyBins);
	}

	/**
	 * Constructor
	 * @param json
	 * @throws JSONException
	 */
	public AccelerometerObservation(JSONObject json) throws JSONException {
		super(json);
		mTimeDomainFeatures = new TimeDomainFeatures(json
				.getJSONObject(KEY_ACCEL_TIME_DOMAIN));
		mCombinedWelchPsd = fromJsonArray(json.getJSONArray(KEY_ACCEL_WELCH_PSD));
		mFrequencyBins = new ArrayList<FrequencyBinMagnitudeFeature>();
		JSONArray jArray = json.getJSONArray(KEY_ACCEL_FREQ_BINS);
		int length = jArray.length();
		for (int ii = 0; ii < length; ii++) {
			mFrequencyBins.add(new FrequencyBinMagnitudeFeature(jArray
					.getJSONObject(ii)));
		}
		// Sorting after reading means the order of entries in the stored JSON array does not
		// matter.
		Collections.sort(mFrequencyBins);
	}

	/**
	 * Constructor
	 * @param timestamp
	 * @param accelData
	 */
	public AccelerometerObservation(long timestamp, double[][] accelData) {
		super(timestamp);
		// Rows 0, 1 and 2 of accelData are taken as the x, y and z axes; an array with fewer than
		// three rows throws ArrayIndexOutOfBoundsException.
		TimeDomainFeatures xtd = new TimeDomainFeatures(accelData[0]);
		TimeDomainFeatures ytd = new TimeDomainFeatures(accelData[1]);
		TimeDomainFeatures ztd = new TimeDomainFeatures(accelData[2]);
		// Each statistic is a plain average of the three per-axis values, e.g. means 0.1, 0.2 and
		// 9.8 give 10.1 / 3 ≈ 3.367; the averaged standard deviation is not the deviation of the
		// pooled samples.
		double avgMean = (xtd.getMean() + ytd.getMean() + ztd.getMean()) / 3.0;
		double avgMedian = (xtd.getMedian() + ytd.getMedian() + ztd.getMedian()) / 3.0;
		double avgStdDev = (xtd.getStandardDeviation() + ytd.getStandardDeviation() + ztd
				.getStandardDeviation()) / 3.0;
		mTimeDomainFeatures = new TimeDomainFeatures(avgMean, avgMedian, avgStdDev);

		mFrequencyBins = new ArrayList<FrequencyBinMagnitudeFeature>();

		// This way the FFTs are only computed once
		double[] x_fftWelchAccel = SignalProcessingUtils.computeFftWelch(accelData[0], LENGTH_FFT_COMPUTE_ACCEL);   // X
		double[] y_fftWelchAccel = SignalProcessingUtils.computeFftWelch(accelData[1], LENGTH_FFT_COMPUTE_ACCEL);   // Y
		double[] z_fftWelchAccel = SignalProcessingUtils.computeFftWelch(accelData[2], LENGTH_FFT_COMPUTE_ACCEL);   // Z
		// Summing bin by bin gives one spectrum with the x result's length; the y and z arrays
		// must be at least that long or the loop throws.
		mCombinedWelchPsd = new double[x_fftWelchAccel.length];
		for (int n =0; n < x_fftWelchAccel.length; n++){
			mCombinedWelchPsd[n] = x_fftWelchAccel[n] + y_fftWelchAccel[n] + z_fftWelchAccel[n];
		}

		// Read from the public, non-final static SAMPLING_FREQ, so reassigning that field changes
		// the rate used for every observation built afterwards.
		double samplingFrequency = SAMPLING_FREQ;

		for (AccelFrequencyBin bin: AccelFrequencyBin.values()) {
			mFrequencyBins.add(new FrequencyBinMagnitudeFeature(mCombinedWelchPsd,
					samplingFrequency, bin.mLowerFreq, bin.mUpperFreq));
		}
		Collections.sort(mFrequencyBins);

	}

	/**
	 * This is the observation type of accelerometer observation
	 * @return
	 */
	@Override
	public ObservationFactory.ObservationType getObservationType() {
		return ObservationFactory.ObservationType.ACCELEROMETER;
	}

	/**
	 * This method converts the observation to JSON format
	 * @param jsonData
	 * @return
	 * @throws JSONException
	 */
	@Override
	public JSONObject toJson(JSONObject jsonData) throws JSONException {
		if (null == jsonData) {
			jsonData = new JSONObject();
		}
		// Subclass keys are put first, then super.toJson adds the base fields to the same object;
		// a null argument starts a fresh object.
		jsonData.put(KEY_ACCEL_TIME_DOMAIN, mTimeDomainFeatures.toJson());
		JSONArray jArray = new JSONArray();
		for (FrequencyBinMagnitudeFeature freqBin : mFrequencyBins) {
			jArray.put(freqBin.toJson());
		}
		jsonData.put(KEY_ACCEL_FREQ_BINS, jArray);
		jsonData.put(KEY_ACCEL_WELCH_PSD, toJsonArray(mCombinedWelchPsd));
		return super.toJson(jsonData);
	}
	
	/**
	 * This method returns the model Time Domain
	 * @return
	 * 
	 */
	public TimeDomainFeatures getTimeDomainFeatures() {
		return mTimeDomainFeatures;
	}

	public List<FrequencyBinMagnitudeFeature> getFrequencyBinMagnitudeFeatures() {
		return mFrequencyBins;
	}
	
	/**
	 * Returns the stored array itself, so writes by a caller change this observation's spectrum
	 * and what toJson later emits.
	 */
	public double[] getWelchPsd(){
		return mCombinedWelchPsd;
	}
}
