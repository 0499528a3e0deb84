/*
 * Classifies the device's current motion by recording linear acceleration and comparing windows of
 * it against fixed profiles of signal magnitude and a per-bin curve. runTest registers the
 * AccelerometerListener on the sensor. When that listener fills its buffers it calls
 * onMatchingSampleComplete, which unregisters and feeds overlapping windows back through
 * processSamples into mOnSampleListener. Each window votes for the MotionType that bestFit picks,
 * and mBestTypes keeps the vote count plus the lowest-error window per type. Once mTests windows
 * have reported, the type with most votes goes to the AccelerometerMatcherListener and mRunning is
 * cleared so another run can start.
 */
package com.elrilor.android.contextsdk.p.movement;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the buffer-complete callback of its own AccelerometerListener, so one instance owns a
 * whole measurement run.
 */
public class AccelerometerMatcher implements AccelerometerListener.OnMatchingSampleListener {
    private SensorManager mSensorManager;
    private AccelerometerListener mAccelerometerListener;
    private AccelerometerMatcherListener mAccelerometerMatcherListener;

    public AccelerometerMatcher(Context context, final AccelerometerMatcherListener accelerometerMatcherListener) {
        mAccelerometerMatcherListener = accelerometerMatcherListener;
        mAccelerometerListener = new AccelerometerListener(this);
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Each constant holds a speed in miles per hour, the mean and deviation of the window
     * magnitude, and a mean and deviation per frequency bin; bestFit walks these in declaration
     * order.
     */
    public enum MotionType {
        STILLxON_DESK("STILL.ON_DESK",0, 319.878,133.67, new double[]{0.68008,0.56339,0.54033,0.46684,0.42808,0.39195,0.38858,0.43086,0.39777,0.39354,0.38511,0.35789,0.34735,0.33942,0.33401,0.32625},new double[]{0.61852,0.34038,0.22931,0.13861,0.09300,0.07249,0.07465,0.13311,0.08918,0.08418,0.08358,0.05702,0.06469,0.07392,0.07802,0.08323}),
        STILLxIN_POCKET("STILL.IN_POCKET",0, 589.504,221.06, new double[]{1.65215,1.53359,1.25975,0.98318,0.70299,0.51993,0.41483,0.36032,0.31051,0.26138,0.24434,0.23248,0.22082,0.21504,0.20630,0.20369},new double[]{0.92018,0.63616,0.57241,0.51151,0.33739,0.21673,0.12926,0.10300,0.08321,0.09002,0.09948,0.11322,0.11881,0.12650,0.12811,0.12908}),
        STILLxIN_HAND("STILL.IN_HAND",0, 1409.242,930.172, new double[]{1.17057,1.30501,1.45665,1.30157,0.99014,0.79569,0.61580,0.52025,0.44141,0.32822,0.25524,0.20340,0.17723,0.15818,0.14732,0.13976},new double[]{0.54429,0.63315,0.65930,0.51028,0.35523,0.23493,0.16838,0.15533,0.15402,0.12874,0.09663,0.08179,0.08399,0.08958,0.09483,0.08926}),
        CAR_HIWAYxIN_POCKET("CAR_HIWAY.IN_POCKET",60,2050.635,377.446,new double[]{1.30981,1.44648,1.34078,1.08541,0.83543,0.90376,0.98890,0.78546,0.50696,0.46404,0.29498,0.18198,0.10965,0.08655,0.06064,0.05717},new double[]{0.19587,0.28723,0.27355,0.23039,0.13855,0.13100,0.15193,0.09937,0.12053,0.20311,0.06594,0.04884,0.03899,0.03181,0.02704,0.02232}),
        WALKINGxIN_HAND("WALKING.IN_HAND",3,  2092.479,1385.882,new double[]{1.37858,1.45047,1.51608,1.33415,1.08318,0.88134,0.67579,0.51566,0.37066,0.28382,0.22997,0.19440,0.16651,0.14275,0.12676,0.12005},new double[]{0.47709,0.43160,0.39039,0.30426,0.19038,0.15544,0.14528,0.14312,0.11584,0.10175,0.08547,0.06676,0.05488,0.04335,0.04022,0.04426}),
        BUSxIN_POCKET("BUS.IN_POCKET",15,2338.252,370.088,new double[]{1.33546,1.32698,1.20197,1.14834,1.09779,0.73201,0.64855,0.65380,0.63543,0.44541,0.33165,0.21025,0.13045,0.11037,0.07269,0.06365},new double[]{0.26618,0.28568,0.24627,0.21722,0.23631,0.12993,0.11435,0.18930,0.17549,0.10796,0.07968,0.05506,0.04848,0.05597,0.02733,0.02526}),
        BUSxIN_HAND("BUS.IN_HAND",15,3476.401,1048.814, new double[]{1.02468,0.99893,1.02012,1.11792,1.08117,0.99428,0.79967,0.65161,0.56805,0.42597,0.31007,0.23004,0.16351,0.12916,0.11188,0.10001},new double[]{0.29122,0.26190,0.21892,0.22332,0.20108,0.19155,0.14356,0.10790,0.11946,0.09699,0.07153,0.06001,0.06176,0.06301,0.06172,0.05961}),
        BUSxON_DESK("BUS.ON_SEAT",15,3974.329,505.814,new double[]{0.61037,0.51275,0.32170,0.22885,0.19956,0.25040,0.38687,0.43636,0.56081,0.60211,0.56430,0.50765,0.46248,0.32809,0.29308,0.22412},new double[]{0.14767,0.15074,0.13440,0.12797,0.11029,0.07973,0.09603,0.07272,0.06233,0.05557,0.05981,0.05797,0.06801,0.04912,0.03820,0.04330}),
        CAR_CITYxON_DESK("CAR_CITY.ON_SEAT",30, 4421.988,878.921, new double[]{0.73736,0.64525,0.50450,0.39034,0.35951,0.33094,0.32447,0.38151,0.45392,0.40350,0.34056,0.34774,0.38084,0.32414,0.43873,0.33969},new double[]{0.15534,0.14588,0.15280,0.15044,0.11019,0.07024,0.06620,0.06357,0.06651,0.06129,0.06954,0.07230,0.05294,0.05710,0.07171,0.07966}),
        WALKINGxIN_POCKET("WALKING.IN_POCKET",3,  5510.534,2838.414, new double[]{1.07076,1.04961,0.99236,0.89259,0.81629,0.74478,0.65779,0.56399,0.48743,0.41464,0.34577,0.29137,0.23968,0.20259,0.18116,0.16986},new double[]{0.50526,0.39311,0.30761,0.22929,0.17516,0.15857,0.13634,0.12175,0.10689,0.09819,0.08079,0.06890,0.05910,0.05729,0.05769,0.06012}),
        CAR_HIWAYxON_DESK("CAR_HIWAY.ON_SEAT",60,5667.477,1658.338, new double[]{0.55494,0.45906,0.37592,0.29438,0.27362,0.29721,0.33125,0.36218,0.40698,0.40904,0.39614,0.40025,0.38906,0.39034,0.40787,0.39293},new double[]{0.15231,0.12728,0.08990,0.05680,0.08291,0.06776,0.05640,0.05813,0.05732,0.04998,0.04839,0.07179,0.04499,0.05440,0.06357,0.08293}),
        RUNNINGxIN_POCKET("RUNNING.IN_POCKET",5,11682.414,1015.587,new double[]{0.51513,0.54051,0.59300,0.53342,0.53635,0.55041,0.54345,0.51027,0.46914,0.43714,0.41583,0.38325,0.34588,0.31164,0.28027,0.27057},new double[]{0.03752,0.04504,0.02939,0.03968,0.04210,0.03072,0.03262,0.02283,0.02020,0.00704,0.00399,0.01905,0.01825,0.01268,0.01683,0.01863});

        final String mDbName;
        public final double mMetersPerSec;
        final double mMagnitude;
        final double mMagnitudeDeviation;
        final double[] mFreqs;
        final double[] mFreqsDeviation;
        MotionType(final String dbName, final double mph, final double magnitude, final double magnitudeDeviation, final double[] freqs, final double[] freqsDeviation) {
            mDbName = dbName;
            // 0.44704 is the exact metres-per-second value of one mile per hour, so the 60 of
            // CAR_HIWAY becomes 26.8224.
            mMetersPerSec = mph*0.44704;
            mMagnitude = magnitude;
            mMagnitudeDeviation = magnitudeDeviation;
            mFreqs = freqs;
            mFreqsDeviation = freqsDeviation;
        }

        /**
         * Accepts only magnitudes strictly inside the mean plus or minus two deviations; for
         * STILLxON_DESK that is 319.878 ± 267.34, the open range 52.538 to 587.218, so 600 is
         * rejected and the endpoints themselves fail too.
         */
        public boolean withinMagnitude(final double magnitude) {
            if(magnitude > mMagnitude - (2 * mMagnitudeDeviation) && magnitude < mMagnitude + (2 * mMagnitudeDeviation)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Sums, over the first DESCRETE_FREQS bins, the squared difference from the profile
         * divided by that bin's deviation, then squared again, so large misses dominate and bins
         * with small deviation weigh more. For a bin with profile 0.68, value 0.58 and deviation
         * 0.5 the term is (0.01/0.5)^2 = 0.0004. normals and both profile arrays must hold at
         * least DESCRETE_FREQS entries.
         */
        double calcCurveError(final double[] normals) {
            double error = 0.0;
            for(int i = 0; i < AccelerometerListener.DESCRETE_FREQS; ++i) {
                error += Math.pow(Math.pow(mFreqs[i]-normals[i], 2)/mFreqsDeviation[i],2);
            }
            return error;
        }

        /**
         * Returns the magnitude-compatible type with the least curve error and writes that error
         * into error[0], which callers pass as a one-element array. If no type's range contains
         * the magnitude it returns null and leaves error[0] untouched.
         */
        public static MotionType bestFit(final double magnitude, final double[] normals, double[] error) {
            MotionType bestMotionType = null;
            for(final MotionType motionType: values()) {
                if(motionType.withinMagnitude(magnitude)) {
                    final double thisError = motionType.calcCurveError(normals);
                    // The first eligible type is taken unconditionally because error[0] holds no
                    // earlier value yet; the <= comparison means an exact tie goes to the later
                    // constant.
                    if(bestMotionType==null || thisError <= error[0]) {
                        error[0] = thisError;
                        bestMotionType = motionType;
                    }
                }
            }
            return bestMotionType;
        }
    }

    public interface AccelerometerMatcherListener {
        /**
         * samples, normals and power receive the winning window's points, mean and total; when
         * nothing matched, the type and arrays are null and magnitude is 0.0.
         */
        public void onMatch(final MotionType motionType, final double[] samples, final double magnitude, final double[] normals, final double[] power);
    }

    /**
     * Per-type tally: mCount counts windows that voted for the type, while the other fields keep
     * the single window with the lowest error so far.
     */
    private class SamplesMatch {
        int mCount;
        double[] mPoints;
        double mMagnitude;
        double[] mMean;
        double[] mTotal;

        double mError;

        public SamplesMatch(final int count, final double[] points, final double magnitude, final double[] mean, final double[] total, final double error) {
            mCount = count;
            mPoints = points;
            mMagnitude = magnitude;
            mMean = mean;
            mTotal = total;
            mError = error;
        }
    }

    /**
     * Keyed by voted type; cleared at the start of each buffer evaluation, after a result and on
     * cancel.
     */
    private Hashtable<MotionType, SamplesMatch> mBestTypes = new Hashtable<>();


    /**
     * Set by runTest and cleared after a result or cancel; the callbacks check it, so windows
     * reported while it is false are ignored.
     */
    private AtomicBoolean mRunning = new AtomicBoolean();
    /**
     * Both the number of windows awaited before deciding and the divisor of the window step; 4
     * gives a step of a quarter buffer, 1 a step of a whole buffer.
     */
    private int mTests = 4;
    public void runTest(final boolean fast) {
        // getAndSet turns a call made during a run into a no-op, so runs never overlap and mTests
        // cannot change mid-run.
        if(!mRunning.getAndSet(true)) {
            mTests = fast ? 1 : 4;
            // Unregistering first keeps the listener from being registered twice if an earlier
            // registration was left in place.
            mSensorManager.unregisterListener(mAccelerometerListener);
            final Sensor accel = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            mSensorManager.registerListener(mAccelerometerListener, accel, SensorManager.SENSOR_DELAY_FASTEST);
            mCount=0;
        }
    }

    /**
     * Stops the sensor and the listener, drops partial votes and lets runTest start again; windows
     * reported afterwards are ignored because mRunning is false.
     */
    public void cancel() {
        mSensorManager.unregisterListener(mAccelerometerListener);
        mAccelerometerListener.cancel();
        mBestTypes.clear();
        mRunning.set(false);
    }

    /**
     * Windows reported in the current evaluation, including those no type fitted; compared with
     * mTests to decide when to report.
     */
    int mCount = 0;
    public void onMatchingSampleComplete(final double[] xBuffer, final double[] yBuffer, final double[] zBuffer) {
        // The buffers are full, so sampling stops before the windows are processed, and votes and
        // count restart for this buffer.
        mSensorManager.unregisterListener(mAccelerometerListener);
        mBestTypes.clear();
        mCount = 0;
        // After cancel the buffers are discarded without evaluation.
        if(mRunning.get()) {
            // slide a 550-sample span over the buffer in mTests steps
            for(int offset = 0; offset < xBuffer.length-AccelerometerListener.BUFFER_SIZE; offset+=AccelerometerListener.BUFFER_SIZE/ mTests) {
                mAccelerometerListener.processSamples(xBuffer,yBuffer,zBuffer,offset,mOnSampleListener);
            }
        }
    }

    /**
     * Receives one window's results from processSamples and turns them into a vote.
     */
    private AccelerometerListener.OnSampleListener mOnSampleListener = new AccelerometerListener.OnSampleListener() {
        @Override
        public void onSampleComplete(final double[] points, final double magnitude, final double[] mean, final double[] total) {
            if(mRunning.get()) {
                // mean is passed through this call before matching, and the array as it stands
                // afterwards is what gets compared, stored and handed to onMatch.
                AccelerometerListener.normalizeMean(magnitude, mean);

                double[] error = new double[1];
                final MotionType motionType = MotionType.bestFit(magnitude, mean, error);
                // Counted even when bestFit returns null, so a run whose windows fit nothing still
                // reaches mTests and reports null.
                mCount++;
                if(motionType != null) {
                    SamplesMatch samplesMatch = mBestTypes.get(motionType);
                    if(samplesMatch==null) {
                        mBestTypes.put(motionType,new SamplesMatch(1, points, magnitude, mean, total, error[0]));
                    } else if(samplesMatch.mError>error[0]) {
                        mBestTypes.put(motionType, new SamplesMatch(samplesMatch.mCount + 1,points, magnitude, mean, total,error[0]));
                    } else {
                        // A worse window still adds a vote but keeps the earlier, better window's
                        // data.
                        samplesMatch.mCount++;
                    }
                }
                if(mCount== mTests) {
                    //find the best samples match based on the count of votes
                    final Set<MotionType> keys = mBestTypes.keySet();
                    int maxVotes = 0;
                    MotionType bestMotionType = null;
                    SamplesMatch bestMatch = null;
                    for(final MotionType mt: keys) {
                        final SamplesMatch candidate = mBestTypes.get(mt);
                        // The strict comparison keeps the first type reached on equal votes, and
                        // Hashtable iteration order is not defined, so ties between types fall to
                        // whichever comes first. For four windows voting 2, 1 and 1, the type with
                        // 2 wins.
                        if(maxVotes < candidate.mCount) {
                            maxVotes = candidate.mCount;
                            bestMotionType = mt;
                            bestMatch = candidate;
                        }
                    }

                    // State is reset before the callback, so the listener may call runTest again
                    // from within onMatch.
                    mBestTypes.clear();
                    mRunning.set(false);
                    if(bestMatch != null) {
                        mAccelerometerMatcherListener.onMatch(bestMotionType,bestMatch.mPoints,bestMatch.mMagnitude, bestMatch.mMean,bestMatch.mTotal);
                    } else {
                        // Reached when every window's magnitude fell outside all profile ranges.
                        mAccelerometerMatcherListener.onMatch(null,null,0.0,null,null);
                    }
                }
            }
        }
    };
}
