package com.elrilor.android.sdk.p.observation;

import android.media.AudioFormat;

import com.elrilor.android.sdk.p.observation.fingerprints.AcousticObservationFingerPrint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the observation of ambient acoustic signals from the environment.
 * Microphone input is sometime referred to PCM stream
 * Audio is recorded in the following format PCM 16 bit Mono recording at 44100Hz
 */

public class AcousticObservation extends Observation {
    private static final String OBSERVATION_TYPE = "Acoustic";

    /* RAW microphone data recording PCM 16bit Mono data at 44100Hz */
    public static final int BYTES_PER_AUDIO_SAMPLE = 2;
    /**
     * 5 seconds at this rate, 2 bytes per sample and mono gives 441000 bytes.
     */
    public static final int AUDIO_SAMPLING_FREQUENCY = 44100;
    public static final int AUDIO_FORMAT_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    /**
     * In milliseconds.
     */
    public static final int AUDIO_RECORDING_DURATION = 5000; //5 seconds
    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    // JSON field names
    private static final String KEY_AUDIO_OBSERVATION_FINGERPRINT = "audioObservationFingerPrint";
    private static final String TIME_STAMP_MILLIS = "keyTimeStampMills";

    private AcousticObservationFingerPrint mAcousticObservationFingerPrint;
    private long mTimestamp;

    /**
     * This creates an Acoustic Observation and its observation fingerprint.
     *
     * @param audio An array pre-processed audio input signal
     * @throws IllegalArgumentException malformed input
     */
    public AcousticObservation(double[] audio) throws IllegalArgumentException {
        super("");
        if (audio == null || audio.length == 0) {
            throw new IllegalArgumentException("Raw audio signal was null or empty, Observation cannot be created");
        }

        mAcousticObservationFingerPrint = new AcousticObservationFingerPrint(audio);
        // Time of construction, not of the recording itself.
        mTimestamp = System.currentTimeMillis();

    }

    /**
     * AcousticObservation ctor for audio data as a byte array.
     *
     * @param rawBytesAudioIn An array of bytes of audio input signal
     * @throws IllegalArgumentException malformed input
     */
    public AcousticObservation(byte[] rawBytesAudioIn, String timezone) throws IllegalArgumentException {
        // The timezone is checked by the base class, and an unrecognised one throws
        // IllegalArgumentException.
        super(timezone);
        if (rawBytesAudioIn == null || rawBytesAudioIn.length == 0) {
            throw new IllegalArgumentException("Raw audio signal was null or empty, Observation cannot be created");
        }

        /** convert the byte array of PCM 16 bit audio to double representation */
        double[] audio = convertAudioBytesToDouble(rawBytesAudioIn, BYTES_PER_AUDIO_SAMPLE);

        mAcousticObservationFingerPrint = new AcousticObservationFingerPrint(audio);
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * Creates an acoustic observation from the json string
     *
     * @param data the json to be made into an AcousticObservation
     * @throws JSONException
     */
    public AcousticObservation(JSONObject data) throws JSONException {
        // The base class reads timeZone from the JSON. getTimeZone below returns null, so it is
        // never written back out.
        super(data);
        mAcousticObservationFingerPrint = new AcousticObservationFingerPrint(data.getJSONObject(KEY_AUDIO_OBSERVATION_FINGERPRINT));
        // Throws JSONException if either key is missing.
        mTimestamp = data.getLong(TIME_STAMP_MILLIS);
    }


    /**
     * This returns the fingerprint
     *
     * @return fingerprint of the observation
     */
    public AcousticObservationFingerPrint getObservationFingerPrint() {
        return mAcousticObservationFingerPrint;
    }

    protected JSONObject toPartialJSONObject() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put(KEY_AUDIO_OBSERVATION_FINGERPRINT, mAcousticObservationFingerPrint.toJson());
        // Raw millis under this key. Because partial output has no timeObserved, the base class
        // also adds a formatted timeObserved.
        jsonData.put(TIME_STAMP_MILLIS, mTimestamp);
        return jsonData;
    }

    @Override
    public long getObservationTime() {
        return mTimestamp;
    }

    protected String getObservationType() {
        return OBSERVATION_TYPE;
    }

    @Override
    protected String getSensorVendor() {
        return null;
    }

    @Override
    protected String getSensorVersion() {
        return null;
    }

    /**
     * Returning null means toFullJsonString never writes a time zone for acoustic observations,
     * whichever constructor was used.
     */
    @Override
    protected String getTimeZone() {
        return null;
    }

    /* converts 16 bit little-endian samples to double values */
    public static double[] convertAudioBytesToDouble(byte [] audioIn, int BYTES_PER_SAMPLE) throws IllegalArgumentException{
        // Input must be longer than one sample; a single 2-byte sample is rejected.
        if(audioIn == null || audioIn.length <= BYTES_PER_SAMPLE)
            throw new IllegalArgumentException("Passed byte array to convert to Double[] was null or empty in audio recording");

        // An odd trailing byte is dropped by integer division.
        int length = audioIn.length/BYTES_PER_SAMPLE;
        double[] audioOut = new double[length];

        for(int index = 0; index < audioOut.length; ++index)
        {
            byte b0 = audioIn[2*index];
            byte b1 = audioIn[2*index + 1];
            // The low byte comes first. With b0 = 0x34 and b1 = 0x12, 52 + 4608 gives 4660
            // (0x1234).
            audioOut[index] =  (b0 & 0xFF) + (b1<<8);
        }
        return audioOut;
    }
}
