package com.lge.polaris.lis.core.common.liamessage.base.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * This class indicates exception that might occur in the process of making a message.
 * 
 */
public class MessageBuildingException extends Exception {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 4082639696827468476L;

    // description of exception.
    /** error code of a specific error. **/
    private String errorCode;
    /** error message of a specific error. **/
    private String errorMessage;
    /** additionalInfo made for this MessgeBuildingException. **/
    private String additionalInfo;

    /**
     * Error code for domain-related error.
     */
    public static final String DOMAIN_ERROR = "LMBE_100";

    /**
     * Error code for service-action-related error.
     */
    public static final String SERVICE_ACTION_ERROR = "LMBE_200";

    /**
     * Error code for service inputs-related error.
     */
    public static final String SERVICE_INPUTS_ERROR = "LMBE_300";

    /**
     * Shared by all subclasses, which add their own codes from static blocks. A code is explained
     * only once its class is initialised. Codes must be unique across subclasses, or a later put
     * replaces the earlier text.
     */
    protected static Map<String, String> exceptionExplainedMap = new HashMap<String, String>();
    static {
        exceptionExplainedMap.put(DOMAIN_ERROR, "Information on domain is not available.");

        exceptionExplainedMap.put(SERVICE_ACTION_ERROR, "Information on service action is not available.");

        exceptionExplainedMap.put(SERVICE_INPUTS_ERROR, "Information on service inputs is not valid.");
    }

    /**
     * Constructor.
     * @param anErrorCode : errorCode string.
     * @param anAdditionalInfo : additionalInfo string.
     */
    public MessageBuildingException(String anErrorCode, String anAdditionalInfo) {
        this.errorCode = anErrorCode;
        // An unregistered code leaves errorMessage null, and reportException then prints "null"
        // for it.
        if (exceptionExplainedMap.containsKey(this.errorCode)) {
            errorMessage = exceptionExplainedMap.get(this.errorCode);
        }
        // A null info leaves the field null, which reportException uses to skip that line.
        if (anAdditionalInfo != null) {
            this.additionalInfo = anAdditionalInfo;
        }

        // Reporting happens in the constructor, so every instance writes to standard error when
        // created, whether or not it is thrown.
        reportException();
    }

    /**
     * reports the exception to the outside.
     */
    public void reportException() {
        System.err.println("Additional Exception Information");
        System.err.println("Error code is " + this.errorCode);
        System.err.println(this.errorMessage);
        if (this.additionalInfo != null) {
            System.err.println(this.additionalInfo);
        }
    }

}
