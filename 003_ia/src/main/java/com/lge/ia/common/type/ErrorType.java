/*
 * Holds a single error code, ERROR_NONE, and getString, which maps a code to its constant name
 * through a static map and returns null for any other code.
 */
package com.lge.ia.common.type;

import java.util.HashMap;

public class ErrorType {

    public static final int ERROR_NONE = 0;

    private static final HashMap<Integer, String> ERRORTYPE_MAPPINGS;

    static
    {
        ERRORTYPE_MAPPINGS = new HashMap<Integer, String>();

        ERRORTYPE_MAPPINGS.put(ErrorType.ERROR_NONE, "ERROR_NONE");
    }

    public static String getString(int index)
    {
        return ERRORTYPE_MAPPINGS.get(index);
    }
}
