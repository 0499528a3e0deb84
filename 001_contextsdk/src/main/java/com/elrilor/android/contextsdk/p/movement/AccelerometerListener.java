/*
 * Fills three-axis accelerometer ring buffers and, each time they fill, turns every axis into a
 * 256-bin spectrum: a Welch average of four overlapping 512-point FFTs. The three spectra are
 * added together, summed overall and grouped into 16 bands with a total and a mean each, then sent
 * to an OnSampleListener. In the mode set by the matching-listener constructor, the buffers are
 * twice as long and raw copies go to an OnMatchingSampleListener. processSamples runs the same
 * spectral pipeline on caller arrays.
 */
package com.elrilor.android.contextsdk.p.movement;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.util.Arrays;

public class AccelerometerListener implements SensorEventListener {
	public interface OnMatchingSampleListener{
		void onMatchingSampleComplete(double[] XRingBuffer, double[] YRingBuffer, double[] ZRingBuffer);
	}

	public interface OnSampleListener {
		void onSampleComplete(double[] output, double measurmentTotal, double[] mean, double[] total);
	}

	private OnSampleListener mOnSampleListener;

	private OnMatchingSampleListener mOnMatchingSampleListener;

	/**
	 * Set by the constructor that ran. True sends raw buffer copies to mOnMatchingSampleListener;
	 * false runs processSample.
	 */
	private boolean mWideSample;

	/**
	 * FFT length
	 */
	private static final int FFT_LENGTH = 512;

	/**
	 * Length of input buffer
	 */
	public static final int BUFFER_SIZE = 550;

	/**
	 * Number of segments in Welch method
	 */
	private static final int FFT_SEGMENTS = 4;

	/**
	 * Number of frequency bins in the output
	 */
	public static final int DESCRETE_FREQS = 16;

	/**
	 * Overlap between segments
	 */
	private final int OVERLAP = 137;

	/**
	 * Array for the front of ring buffers
	 */
	private double[] mXRingBuffer, mYRingBuffer, mZRingBuffer;

	/**
	 * 550 in normal mode and 1100 in wide mode.
	 */
	private int mCurBufferSize;

	/**
	 * Counter for ring buffer position
	 */
	private int mCurBuffer;

	/**
	 * Only resets the write position, so the next callback waits for a full buffer of new
	 * readings. Older values are overwritten before they are read again.
	 */
	public void cancel() {
		mCurBuffer = 0;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	AccelerometerListener(OnSampleListener onSampleListener) {
		mOnSampleListener = onSampleListener;
		mWideSample = false;
		mCurBufferSize = BUFFER_SIZE;
		mXRingBuffer = new double[mCurBufferSize];
		mYRingBuffer = new double[mCurBufferSize];
		mZRingBuffer = new double[mCurBufferSize];
	}

	AccelerometerListener(OnMatchingSampleListener onMatchingSampleListener) {
		mOnMatchingSampleListener = onMatchingSampleListener;
		mWideSample = true;
		mCurBufferSize = BUFFER_SIZE * 2;
		mXRingBuffer = new double[mCurBufferSize];
		mYRingBuffer = new double[mCurBufferSize];
		mZRingBuffer = new double[mCurBufferSize];
	}


	/**
	 * Bands for mesurments. Hardcoded for 256 freq bins.
	 */
	private static final int[] STARTS = {3, 7, 12, 18, 25, 33, 41, 51, 63, 77, 92, 110, 130, 154, 181, 212};
	/**
	 * Band i covers indices STARTS[i] up to but not including ENDS[i], so band 0 is 3 to 7 and
	 * band 15 is 212 to 254. MIDS is read only by getXPos.
	 */
	private static final int[] MIDS = {5, 10, 15, 22, 29, 38, 47, 58, 71, 86, 102, 122, 144, 170, 199, 233};
	private static final int[] ENDS = {8, 13, 19, 26, 34, 43, 53, 65, 79, 95, 113, 134, 158, 186, 218, 255};

	/**
	 * Integer scaling of band i's middle index onto 0 to width. For width 1080 and i = 0 it gives
	 * 1080 * 5 / 255 = 21.
	 */
	public static int getXPos(int i, int width) {
		return width * MIDS[i] / 255;
	}


	/**
	 * Put data into ring buffer, if filled hand it off for processing
	 */
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		mXRingBuffer[mCurBuffer] = values[0];
		mYRingBuffer[mCurBuffer] = values[1];
		mZRingBuffer[mCurBuffer] = values[2];

		// Advances and wraps the write position. Writing index 549 in normal mode gives 550 % 550
		// = 0, which marks the buffer as full.
		mCurBuffer = ++mCurBuffer % mCurBufferSize;

		if (mCurBuffer == 0) {
			if (mWideSample) {
				// Passes copies so that later readings cannot change the arrays the listener
				// holds.
				mOnMatchingSampleListener.onMatchingSampleComplete(Arrays.copyOf(mXRingBuffer, mCurBufferSize),
						Arrays.copyOf(mYRingBuffer, mCurBufferSize),
						Arrays.copyOf(mZRingBuffer, mCurBufferSize));
			}
			else {
				processSample();
			}
		}
	}

	/**
	 * Same pipeline as processSample, but on caller arrays starting at offset, and it reports to
	 * the listener passed in rather than to the field.
	 */
	public void processSamples(double[] x, double[] y, double[] z, final int offset, final OnSampleListener onSampleListener) {
		ExecutorServiceHelper.executeDatabase(new Runnable() {
			@Override
			public void run() {
				double[] outputX = new double[256];
				double[] outputY = new double[256];
				double[] outputZ = new double[256];
				double[] fftWorkBuffer = new double[1024];
				double[] magnitude = new double[256];

				computeFftWelch(x, offset, outputX, fftWorkBuffer, magnitude);
				computeFftWelch(y, offset, outputY, fftWorkBuffer, magnitude);
				computeFftWelch(z, offset, outputZ, fftWorkBuffer, magnitude);

				double mesasurementTotal = 0;

				int N = outputX.length;
				for (int i = 0; i < N; i++) {
					outputX[i] += outputY[i];
					outputX[i] += outputZ[i];
					mesasurementTotal += outputX[i];
				}

				double[] total = new double[DESCRETE_FREQS], mean = new double[DESCRETE_FREQS];

				for (int i = 0; i < DESCRETE_FREQS; i++) {
					total[i] = 0;
					for (int j = STARTS[i]; j < ENDS[i]; j++) {
						total[i] += outputX[j];
					}
					mean[i] = total[i] / (ENDS[i] - STARTS[i]);
				}

				onSampleListener.onSampleComplete(outputX, mesasurementTotal, mean, total);
			}
		});
	}

	/**
	 * Compute the FFT of a copy of the buffers in the background and report the results
	 */
	private void processSample() {
		// Copies before queuing the work, so the sensor callback can keep overwriting the ring
		// buffers while the transform runs.
		final double[] XRingBuffer = Arrays.copyOf(mXRingBuffer, BUFFER_SIZE);
		final double[] YRingBuffer = Arrays.copyOf(mYRingBuffer, BUFFER_SIZE);
		final double[] ZRingBuffer = Arrays.copyOf(mZRingBuffer, BUFFER_SIZE);

		ExecutorServiceHelper.executeDatabase(new Runnable() {
			@Override
			public void run() {
				double[] outputX = new double[256];
				double[] outputY = new double[256];
				double[] outputZ = new double[256];
				double[] fftWorkBuffer = new double[1024];
				double[] magnitude = new double[256];

				// One work buffer and one magnitude array serve all three axes. This works because
				// computeFftWelch zeroes its output and computeFFTMagnitude rewrites both before
				// they are read.
				computeFftWelch(XRingBuffer, 0, outputX, fftWorkBuffer, magnitude);
				computeFftWelch(YRingBuffer, 0, outputY, fftWorkBuffer, magnitude);
				computeFftWelch(ZRingBuffer, 0, outputZ, fftWorkBuffer, magnitude);

				double mesasurementTotal = 0;
				int N = outputX.length;
				// Folds the Y and Z spectra into outputX, so the reported array is the summed
				// spectrum, and mesasurementTotal is the sum of its 256 bins.
				for (int i = 0; i < N; i++) {
					outputX[i] += outputY[i];
					outputX[i] += outputZ[i];
					mesasurementTotal += outputX[i];
				}

				double[] total = new double[DESCRETE_FREQS], mean = new double[DESCRETE_FREQS];

				for (int i = 0; i < DESCRETE_FREQS; i++) {
					total[i] = 0;
					for (int j = STARTS[i]; j < ENDS[i]; j++) {
						total[i] += outputX[j];
					}
					// Band 0 sums indices 3 to 7 and divides by 5.
					mean[i] = total[i] / (ENDS[i] - STARTS[i]);
				}

				mOnSampleListener.onSampleComplete(outputX, mesasurementTotal, mean, total);
			}
		});
	}


	/**
	 * Do the Welch method
	 */
	public void computeFftWelch(double[] XRingBuffer, int offset, double[] outputX, double[] fftWorkBuffer, double[] magnitude) {
		// Zeroed first because the segment magnitudes are added into outputX.
		Arrays.fill(outputX, 0);

		for (int i = 0; i < FFT_SEGMENTS; i++) {

			// Segments start at offset, +137, +274 and +411, so neighbouring 512-sample segments
			// share 375 samples.
			double[] segment = Arrays.copyOfRange(XRingBuffer, offset + (i * OVERLAP), (offset + (i * OVERLAP)) + FFT_LENGTH);

			computeFFTMagnitude(segment, fftWorkBuffer, magnitude);

			for (int j = 0; j < outputX.length; j++) {
				outputX[j] += magnitude[j];
			}
		}
		// Turns the sum into the average of the four segment spectra.
		for (int j = 0; j < outputX.length; j++) {
			outputX[j] /= FFT_SEGMENTS;
		}
	}

	/**
	 * Does the actual FFT
	 */
	public void computeFFTMagnitude(double[] XRingBuffer, double[] fftWorkBuffer, double[] magnitude) {
		// The work buffer holds 2 * FFT_LENGTH values because realForwardFull returns FFT_LENGTH
		// complex values as interleaved pairs. Only the first FFT_LENGTH real inputs are filled,
		// and the rest is zeroed.
		DoubleFFT_1D fft = new DoubleFFT_1D(FFT_LENGTH);
		Arrays.fill(fftWorkBuffer, 0);
		for (int i = 0; i < FFT_LENGTH; i++) {
			fftWorkBuffer[i] = XRingBuffer[i];
		}
		fft.realForwardFull(fftWorkBuffer);

		float v, re, im;

		for (int i = 0; i < FFT_LENGTH / 2; i++) {
			im = (float) fftWorkBuffer[2 * i];
			re = (float) fftWorkBuffer[2 * i + 1];

			// Magnitudes above 1 become 10 * log10(v), so v = 100 gives 20; values at or below 1
			// stay linear and never go negative.
			v = (float) Math.sqrt((re * re) + (im * im));

			if (v > 1) {
				magnitude[i] = (float) (10 * Math.log10(v));
			} else {
				magnitude[i] = v;
			}
		}
	}

	/**
	 * Normalize the mean
	 */
	public static void normalizeMean(double max, double[] mean) {
		// Rescales each mean in place to a percentage of max, so a mean equal to max becomes 100.
		// A max of 0 yields infinite or NaN entries.
		int N = mean.length;
		for (int i = 0; i < N; i++) {
			mean[i] = mean[i] / max * 100;
		}
	}
}
