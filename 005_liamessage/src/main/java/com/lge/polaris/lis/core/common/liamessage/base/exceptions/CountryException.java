package com.lge.polaris.lis.core.common.liamessage.base.exceptions;

/**
 * This class indicates Country section related exception.
 * 
 */
public class CountryException extends MessageBuildingException {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = -2907834242004453992L;

    public static String UNSUPPORTED_COUNTRY = "LMBE_C_100";

    static {
        // Registered when this class is initialised, which always happens before its constructor
        // runs, so the superclass lookup finds this explanation.
        exceptionExplainedMap.put(UNSUPPORTED_COUNTRY,
                "You've set unsupported country or entered invalid format of country name.");
    }

    /**
     * Constructor.
     * @param errorCode : errorCode string.
     */
    public CountryException(String errorCode) {
        // No additional info is passed, so the report shows only the error code and its
        // explanation.
        super(errorCode, null);

    }

}
