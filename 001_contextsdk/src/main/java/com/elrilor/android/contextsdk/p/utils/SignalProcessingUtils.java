package com.elrilor.android.contextsdk.p.utils;

import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;

import java.util.Arrays;

public class SignalProcessingUtils {
    // Stats attributes
    static final int BYTES_PER_SAMPLE = 2;
    static final int FRAME_SIZE_POWERORDER = 12;

    static final double FREQ_FILTER_LOWER_BOUND = 0;
    static final double FREQ_FILTER_UPPER_BOUND = 7000;

    public static double computeMeanFromSample(double[] signal) {
        if (signal != null && signal.length > 0) {
            // Compute mean
            double totalSum = 0;
            for (double sample : signal) {
                totalSum += sample;
            }
            return totalSum / signal.length;
        }
        // Null or empty input returns -1.
        return -1;
    }

    // Assumes sample standard deviation (sum of squared error divided by N - 1)
    public static double computeStdDevFromSample(double[] signal) {
        double mean = computeMeanFromSample(signal);
        return computeStdDevFromSample(signal, mean);
    }

    // Sample standard deviation around the given mean.
    public static double computeStdDevFromSample(double[] signal, double mean) {
        if (signal != null && signal.length > 0) {
            // Compute standard deviation
            double sumSquaredError = 0;
            for (double sample : signal) {
                sumSquaredError += Math.pow(sample - mean, 2);
            }
            // Divides by N - 1, so a single sample gives 0/0, which is NaN.
            return Math.sqrt(sumSquaredError / (signal.length - 1));
        } else return -1;
    }

    public static double computeMedianFromSample(double[] signal) {
        if (signal != null && signal.length > 0) {
            // Sorting a clone leaves the caller's array order unchanged.
            double[] copy = signal.clone();
            Arrays.sort(copy);
            // For even lengths this picks the upper middle value without averaging. For example,
            // length 4 uses index 2.
            int midPointIndex = (int) Math.floor(copy.length / 2.0);
            return copy[midPointIndex];
        }
        return -1;
    }

    public static double computeMeanSquaredErrorBetweenPsd(double[] psdA, double[] psdB) {
        if (psdA.length != psdB.length) {
            return -1;
        }
        double mse = 0;
        double diff = 0;
        for (int i = 0; i < psdA.length; i++) {
            diff = psdA[i] - psdB[i];
            mse += diff * diff;
        }
        // Sum of squared differences, not divided by length. Arrays of different lengths return
        // -1.
        return mse;
    }

    public static double[] computeFftWelch(double[] signal, int fftLength) {
        return computeFftWelch(signal, fftLength, 0.7);
    }

    // Overlap represents the amount of overlap between windows,
    // as a value between 0 and 1.
    private static double[] computeFftWelch(double[] signal, int fftLength, double overlapAmount) {
        final int overlapPoints = (int) (fftLength * overlapAmount);
        // Hop between segment starts is fftLength - overlapPoints. For example, fftLength 1024 at
        // 0.7 overlap gives 716 overlap points and a 308 hop, so a 4096-sample signal yields 13
        // segments. A signal shorter than one hop gives 0 segments, and the averages below become
        // NaN.
        int fftSegments = (int) Math.floor(signal.length / (fftLength - overlapPoints));
        double[] segment = new double[fftLength];
        double[] segmentFft = new double[fftLength / 2];
        double[] runAvgFft = new double[fftLength / 2];

        // Split the signal into overlapping segments and average their FFT magnitudes
        for (int k = 0; k < fftSegments; k++) {
            // copyOfRange pads with zeros past the end of signal, so trailing segments may be
            // partly zero-filled.
            segment = Arrays.copyOfRange(signal,
                    k * (fftLength - overlapPoints),
                    (k * (fftLength - overlapPoints)) + fftLength);
            segmentFft = computeFFTMagnitude(segment);
            for (int i = 0; i < runAvgFft.length; i++) {
                runAvgFft[i] += segmentFft[i];
            }
        }
        for (int i = 0; i < runAvgFft.length; i++) {
            runAvgFft[i] /= fftSegments;
        }
        return runAvgFft;
    }

    public static double[] filterByFrequency(double[] fftMag, double samplingFrequency, double lowFreq, double highFreq) {
        // Bin index is freq / Nyquist * bins. For example, 7000 Hz at 16000 Hz sampling over 512
        // bins gives 448. highIndex is exclusive, and an out-of-range band returns null.
        int lowIndex = (int) (lowFreq / (samplingFrequency / 2) * fftMag.length);
        int highIndex = (int) (highFreq / (samplingFrequency / 2) * fftMag.length);

        if (lowIndex < 0 || lowIndex >= fftMag.length || highIndex <= 0 || highIndex > fftMag.length) {
            return null;
        }
        return Arrays.copyOfRange(fftMag, lowIndex, highIndex);
    }

    public static Double powerInFreqBand(double[] fftMag) {
        double sumMagn = 0;
        for (int i = 0; i < fftMag.length; i++) {
            sumMagn += fftMag[i];
        }
        return sumMagn;
    }

    public static double[] computeFFTMagnitude(double[] rawSignal) {
        // FFT: Copy into a 2*sigLength size array, since the full complex
        // result stores each value as an interleaved pair of parts.
        int sigLength = rawSignal.length;
        DoubleFFT_1D fft = new DoubleFFT_1D(sigLength);
        double[] interleaved = new double[2 * sigLength];
        // Copy the signal into the first half; the rest is filled by the transform
        for (int k = 0; k < sigLength; k++) {
            interleaved[k] = rawSignal[k];
        }
        // realForwardFull reads sigLength real values from the first half and fills the whole
        // array with interleaved complex pairs.
        fft.realForwardFull(interleaved);

        // Convert from interleaved complex values to magnitudes.
        // Taking first F/2 of array as it makes no sense to look at the redundant
        // data over Nyquist.
        double[] magnitude = new double[sigLength / 2];
        for (int k = 0; k < sigLength / 2; k++) {
            float imag = (float) interleaved[2 * k]; // even index of the pair
            float real = (float) interleaved[2 * k + 1]; // odd index of the pair
            // Both parts are squared and summed, so which one is taken as real does not change
            // magn.
            float magn = (float) Math.sqrt(real * real + imag * imag); // magnitude
            // Magnitudes above 1 are converted to a log10 (dB-like) scale.
            if (magn > 1) {
                magnitude[k] = (float) (10.0 * Math.log10(magn));
            } else {
                magnitude[k] = magn;
            }
        }
        return magnitude;
    }
}
