/*
 * Defines return codes, the Bundle keys for a return code and its data, and getString for turning
 * a code back into its constant name. Zero means none, 1 means OK and every error code is
 * negative, so testing code < 0 covers every failure listed here.
 */
package com.lge.ia.common.type;

import java.util.HashMap;

public class ReturnType {

    public static final String TYPE_KEY = "ReturnType";

    public static final String DATA_KEY = "ReturnData";

    public static final int RETURN_TYPE_NONE = 0;
    public static final int RETURN_TYPE_OK = 1;

    /**
     * Error codes count down from -1 to -8; a new one would take -9 and needs its own put in the
     * static block below to get a name.
     */
    public static final int RETURN_TYPE_ERROR = -1;
    public static final int RETURN_TYPE_ERROR_TIMEOUT = -2;
    public static final int RETURN_TYPE_ERROR_INVALID = -3;
    public static final int RETURN_TYPE_ERROR_NULL = -4;
    public static final int RETURN_TYPE_ERROR_NOT_SUPPORT = -5;
    public static final int RETURN_TYPE_ERROR_NOT_DEFINED = -6;
    public static final int RETURN_TYPE_ERROR_NOT_IMPLEMENTED = -7;
    public static final int RETURN_TYPE_ERROR_NOT_CONNECTED = -8;

    private static final HashMap<Integer, String> CONFIGTYPE_MAPPINGS;

    static
    {
        CONFIGTYPE_MAPPINGS = new HashMap<Integer, String>();

        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_NONE, "RETURN_TYPE_NONE");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_OK, "RETURN_TYPE_OK");

        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR, "RETURN_TYPE_ERROR");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_TIMEOUT, "RETURN_TYPE_ERROR_TIMEOUT");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_INVALID, "RETURN_TYPE_ERROR_INVALID");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_NULL, "RETURN_TYPE_ERROR_NULL");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_NOT_SUPPORT, "RETURN_TYPE_ERROR_NOT_SUPPORT");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_NOT_DEFINED, "RETURN_TYPE_ERROR_NOT_DEFINED");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_NOT_IMPLEMENTED, "RETURN_TYPE_ERROR_NOT_IMPLEMENTED");
        CONFIGTYPE_MAPPINGS.put(ReturnType.RETURN_TYPE_ERROR_NOT_CONNECTED, "RETURN_TYPE_ERROR_NOT_CONNECTED");
    }

    /**
     * Reads the map named CONFIGTYPE_MAPPINGS, which holds all ten codes of this class; any other
     * int returns null.
     */
    public static String getString(int index)
    {
        return CONFIGTYPE_MAPPINGS.get(index);
    }
}
