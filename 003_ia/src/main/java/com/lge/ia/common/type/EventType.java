/*
 * Defines event codes, the Bundle keys for an event's code, payload and error cause, and factory
 * methods that wrap a payload into such a Bundle. Each factory makes a new outer Bundle, puts the
 * code under TYPE_KEY and nests the given Bundle under DATA_KEY; the two error factories also put
 * the cause string under ERROR_CAUSE_KEY. getString turns a code back into its constant name.
 */
package com.lge.ia.common.type;

import android.os.Bundle;

import java.util.HashMap;

public class EventType {

    public static final String TYPE_KEY = "EventType";

    public static final String DATA_KEY = "EventData";
    public static final String ERROR_CAUSE_KEY = "ErrorCause";

    /*
     * Event
     */
    public static final int EVENT_NONE = 0;
    public static final int EVENT_ACTION = 1;
    public static final int EVENT_RESULT = 2;
    public static final int EVENT_CHANGE_STATE = 3;
    public static final int EVENT_RESULT_MODALITY = 4;
    public static final int EVENT_RESULT_SERVICEDATA = 5;
    public static final int EVENT_SEND_COMMAND = 6;
    public static final int EVENT_SESSION_DISCONNECTED = 7;

    public static final int EVENT_RESULT_SUCCESS = 8;

    public static final int EVENT_TASK_DEFINED = 100;

    /**
     * The two error codes sit well apart from the ordinary codes 0 to 8 and from
     * EVENT_TASK_DEFINED (100).
     */
    public static final int EVENT_ERROR_RESULT = 99999;
    public static final int EVENT_ERROR_NETWORK = 100000;

    private static final HashMap<Integer, String> EVENTTYPE_MAPPINGS;

    static
    {
        EVENTTYPE_MAPPINGS = new HashMap<Integer, String>();

        EVENTTYPE_MAPPINGS.put(EventType.EVENT_NONE, "EVENT_NONE");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_ACTION, "EVENT_ACTION");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_RESULT, "EVENT_RESULT");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_CHANGE_STATE, "EVENT_CHANGE_STATE");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_RESULT_MODALITY, "EVENT_RESULT_MODALITY");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_RESULT_SERVICEDATA, "EVENT_RESULT_SERVICEDATA");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_SEND_COMMAND, "EVENT_SEND_COMMAND");
        EVENTTYPE_MAPPINGS.put(EventType.EVENT_SESSION_DISCONNECTED, "EVENT_SESSION_DISCONNECTED");
    }

    /**
     * Only codes 0 to 7 are mapped; EVENT_RESULT_SUCCESS, EVENT_TASK_DEFINED and both error codes
     * return null, as does any unknown int.
     */
    public static String getString(int index)
    {
        return EVENTTYPE_MAPPINGS.get(index);
    }

    /**
     * Fixed success code: makeNormalResultBundle(r) yields a Bundle with EventType 8 and r under
     * EventData; a null result is stored as null.
     */
    public static Bundle makeNormalResultBundle(Bundle result) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(EventType.TYPE_KEY, EventType.EVENT_RESULT_SUCCESS);
        resultBundle.putBundle(EventType.DATA_KEY, result);
        return resultBundle;
    }

    /**
     * Same shape as makeNormalResultBundle, but the caller chooses the code stored under TYPE_KEY.
     */
    public static Bundle makeSpecificResultBundle(int resultType, Bundle result) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt(EventType.TYPE_KEY, resultType);
        resultBundle.putBundle(EventType.DATA_KEY, result);
        return resultBundle;
    }

    /**
     * Error form with the fixed code EVENT_ERROR_RESULT (99999); the input Bundle goes under
     * DATA_KEY next to the cause string.
     */
    public static Bundle makeNormalErrorBundle(String cause, Bundle input) {
        Bundle errorBundle = new Bundle();
        errorBundle.putInt(EventType.TYPE_KEY, EventType.EVENT_ERROR_RESULT);
        errorBundle.putBundle(EventType.DATA_KEY, input);
        errorBundle.putString(EventType.ERROR_CAUSE_KEY, cause);
        return errorBundle;
    }

    /**
     * Like makeNormalErrorBundle but with a caller-chosen code, for example EVENT_ERROR_NETWORK
     * (100000).
     */
    public static Bundle makeSpecificErrorBundle(int errorType, String cause, Bundle input) {
        Bundle errorBundle = new Bundle();
        errorBundle.putInt(EventType.TYPE_KEY, errorType);
        errorBundle.putBundle(EventType.DATA_KEY, input);
        errorBundle.putString(EventType.ERROR_CAUSE_KEY, cause);
        return errorBundle;
    }
}
