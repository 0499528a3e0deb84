package com.elrilor.android.contextsdk.p.observation;

import android.media.AudioFormat;

import com.elrilor.android.contextsdk.p.features.generic.FrequencyBinMagnitudeFeature;
import com.elrilor.android.contextsdk.p.features.generic.TimeDomainFeatures;
import com.elrilor.android.contextsdk.p.utils.SignalProcessingUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioObservation extends Observation {
	private static final String KEY_AUDIO_DATA = "AudioData";

	public static final int BYTES_PER_AUDIO_SAMPLE = 2;
	/**
	 * Five seconds of 16-bit mono at 44100 Hz is 220500 samples, or 441000 bytes.
	 */
	public static final int AUDIO_SAMPLING_FREQUENCY = 44100; // Hz
	public static final int AUDIO_FORMAT_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	public static final int AUDIO_RECORDING_DURATION = 5; // sec
	public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	
	
	/**
	 * This is the length of the FFT used for the Welch power spectrum.
	 */
	private static final int LENGTH_FFT_COMPUTE_AUDIO = 1024;

	// Frequency bins of interest for the audio
	public enum AudioFrequencyBin {

		/**
		 * These ranges overlap: 1000–3000 Hz falls in the first two bins, and 3500–5000 Hz lies
		 * inside 1000–6000 Hz. A frequency can therefore count toward more than one bin. All upper
		 * bounds stay below the 22050 Hz Nyquist limit.
		 */
		f10_3000(10.0, 3000.0),   //<-- lowest bin
		f1000_6000(1000.0, 6000.0),
		f3500_5000(3500.0, 5000.0);

		double mLowerFreq;
		double mUpperFreq;

		AudioFrequencyBin(double lower, double upper) {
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
	
	private static final String KEY_AUDIO_TIME_DOMAIN = "audioTimeDomain";
	private static final String KEY_AUDIO_FREQ_BINS = "audioFreqBins";
	private static final String KEY_AUDIO_WELCH_PSD = "audioWelchPsd";

	private List<FrequencyBinMagnitudeFeature> mFrequencyBins;
	private TimeDomainFeatures mTimeDomainFeature;

	private final double[] mWelchPsd;

	/**
	 * Any missing key throws JSONException.
	 */
	public AudioObservation(JSONObject json) throws JSONException {	
			super(json);
			mTimeDomainFeature = new TimeDomainFeatures(json.getJSONObject(KEY_AUDIO_TIME_DOMAIN));	
			mWelchPsd = fromJsonArray(json.getJSONArray(KEY_AUDIO_WELCH_PSD));
			
			mFrequencyBins = new ArrayList<FrequencyBinMagnitudeFeature>();
			JSONArray jArray = json.getJSONArray(KEY_AUDIO_FREQ_BINS);
			int length = jArray.length();
			for (int ii = 0; ii < length; ii++) {
				mFrequencyBins.add(new FrequencyBinMagnitudeFeature(jArray.getJSONObject(ii)));
			}
			Collections.sort(mFrequencyBins);
	}

	// We calculate the Time Domain, Frequency Domain and Power Spectrum
	public AudioObservation(double[] audioData, long timestamp) {
		super(timestamp);
		mTimeDomainFeature = new TimeDomainFeatures(audioData);
		mWelchPsd = SignalProcessingUtils.computeFftWelch(audioData, LENGTH_FFT_COMPUTE_AUDIO);	
		mFrequencyBins = new ArrayList<FrequencyBinMagnitudeFeature>();
		for (AudioFrequencyBin bin : AudioFrequencyBin.values()) {
			mFrequencyBins.add(new FrequencyBinMagnitudeFeature(mWelchPsd,
					AUDIO_SAMPLING_FREQUENCY, bin.mLowerFreq, bin.mUpperFreq));
		}
		Collections.sort(mFrequencyBins);
	}
	
	public AudioObservation(TimeDomainFeatures timeDomainFeature, double[] welchPsd,
			List<FrequencyBinMagnitudeFeature> frequencyBins) {
		super();
		mTimeDomainFeature = timeDomainFeature;
		mWelchPsd = welchPsd;
		mFrequencyBins = frequencyBins;
		// Sorts the caller's list in place, since it is stored by reference.
		Collections.sort(mFrequencyBins);
	}

	@Override
	public JSONObject toJson(JSONObject jsonData) throws JSONException {
		if (null == jsonData) {
			jsonData = new JSONObject();
		}
		jsonData.put(KEY_AUDIO_TIME_DOMAIN, mTimeDomainFeature.toJson());
		JSONArray jArray = new JSONArray();
		for (FrequencyBinMagnitudeFeature freqBin : mFrequencyBins) {
			jArray.put(freqBin.toJson());
		}
		jsonData.put(KEY_AUDIO_FREQ_BINS, jArray);
		jsonData.put(KEY_AUDIO_WELCH_PSD, toJsonArray(mWelchPsd));
		return super.toJson(jsonData);
	}

	@Override
	public ObservationFactory.ObservationType getObservationType() {
		return ObservationFactory.ObservationType.AUDIO;
	}

	public List<FrequencyBinMagnitudeFeature> getFrequencyMagnitudeBins() {
		return mFrequencyBins;
	}

	public TimeDomainFeatures getTimeDomainFeature() {
		return mTimeDomainFeature;
	}

	public double[] getAudioPowerSpectrum() {
		return mWelchPsd;
	}

	/**
	 * This methods does High-Byte, Low-Byte of Little Endian (LSB/LSB)
	 * conversion of the audio and gives back the a double[] array for FFT.
	 * 
	 * @param audioIn
	 * @param bytesPerSample
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static double[] convertAudioBytesToDouble(byte[] audioIn,
			int bytesPerSample) throws IllegalArgumentException {
		// The array must be longer than one sample. With bytesPerSample 2, a 2-byte array is
		// rejected.
		if (null == audioIn || audioIn.length <= bytesPerSample) {
			throw new IllegalArgumentException(
					"Passed byte array to convert to Double[] was null or empty in audio recording");
		}
		// A trailing partial sample is dropped; for example, 5 bytes give 2 samples.
		int lengthOut = audioIn.length / bytesPerSample;
		double[] audioOut = new double[lengthOut];
		int audioOutIndex = 0;
		double factor = 1;
		for (int ii = 0; ii < lengthOut; ii++) {
			byte lo = audioIn[ii * 2];
			byte hi = audioIn[ii * 2 + 1];
			// the low byte is unsigned, only the high byte carries the sign
			audioOut[audioOutIndex] = ((lo & 0xFF) + (256 * hi)) * factor;
			audioOutIndex++;
		}
		return audioOut;
	}

	/**
	 * This methods does High-Byte, Low-Byte of Little Endian (LSB/LSB)
	 * conversion of the audio and gives back the a double[] array for FFT.
	 * 
	 * @param audioBufferIn
	 * @param bytesPerSample
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static double[] convertAudioBytesToDouble(ByteBuffer audioBufferIn,
			int bytesPerSample) throws IllegalArgumentException {
		if (null == audioBufferIn || audioBufferIn.capacity() <= bytesPerSample) {
			throw new IllegalArgumentException(
					"Passed byte array to convert to Double[] was null or empty in audio recording");
		}
		int lengthOut = audioBufferIn.capacity();
		double[] audioBufferOut = new double[lengthOut / bytesPerSample];
		double factor = 1;
		int audioOutIndex = 0;
		// Reading moves the buffer's position to its limit, so the buffer is consumed. An odd
		// number of remaining bytes makes the second get throw BufferUnderflowException.
		while (audioBufferIn.hasRemaining()) {
			byte lo = audioBufferIn.get();
			byte hi = audioBufferIn.get();
			// the low byte is unsigned, only the high byte carries the sign
			audioBufferOut[audioOutIndex] = (lo & 0xFF) + (256 * hi) * factor;
			audioOutIndex++;
		}
		return audioBufferOut;
	}

}
