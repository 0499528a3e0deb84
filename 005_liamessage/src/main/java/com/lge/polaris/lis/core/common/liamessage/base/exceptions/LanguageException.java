package com.lge.polaris.lis.core.common.liamessage.base.exceptions;

/**
 * This class indicates Language section related exception.
 * 
 */
public class LanguageException extends MessageBuildingException {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 796551048323813361L;

    /** indicating LanguageException due to unsupported language. */
    public static String UNSUPPORTED_LANGUAGE = "LMBE_L_100";

    static {
        // Registered when this class is initialised, which always happens before its constructor
        // runs, so the superclass lookup finds this explanation.
        exceptionExplainedMap.put(UNSUPPORTED_LANGUAGE,
                "You've set unsupported language or entered invalid language.");
    }

    /**
     * Constructor.
     * @param errorCode : errorCode string.
     */
    public LanguageException(String errorCode) {
        // No additional info is passed, so only the code and its explanation are reported.
        super(errorCode, null);

    }
}
