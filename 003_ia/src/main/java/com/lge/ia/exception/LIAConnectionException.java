/*
 * Checked exception raised when a connection to a task cannot be set up. Its message comes from a
 * given string, from one of the Type constants, or from another exception's localized message.
 */
package com.lge.ia.exception;

public class LIAConnectionException extends Exception {
    private static final long serialVersionUID = 6700697376100628771L;

    /**
     * Each constant pairs a numeric code with a fixed explanatory text. Only the text reaches the
     * exception, through the Type constructor of the outer class.
     */
    public enum Type {
        FAIL_TO_FIND_TASK_SDK_CLASS(
                1, "Can not find task SDK class. Please check that is included in the task jar file or not."),
        FAIL_TO_FIND_LIA_SERVICE(2,
                "Can not find LGIntelligentAgent(com.lge.ia) apk. Please check whether that is " + "installed or not."),
        FAIL_TO_INSTANTIATE_TASK_SDK(3,
                "Can not instantiate(InstantiationException). Please check task SDK constructor is accessible."),
        FAIL_TO_FIND_TASK_SDK_CONSTRUCTOR(4,
                "Cann not find Default Constructor of task SDK(IllegalAccessException)."
                        + " Please check the default constructor of task SDK is visible or not."),
        FAIL_TO_LOAD_TASK_SDK_CLASS(5,
                "Can not load the task SDK class. Please check whether task SDK class is included in"
                        + " the jar file or not."),
        FAIL_TO_LOAD_MANIFEST_PACKAGE_NAME(6,
                "Can not load the manifest package name(which is null or is not started with "
                        + "com.lge.ia.xxx). Please check whether getManifestPackageName() method of the task "
                        + "SDK class is implemented."),
        FAIL_TO_START_SERVICE(7,
                "Can not start the target service(startService()=false). Please check whether that "
                        + "task apk is installed or not."),
        FAIL_TO_BIND_SERVICE(8,
                "Can not bind the target service(bindService()=false). Please check whether that "
                        + "task apk is installed of not");

        /**
         * Numeric code set by each constant; nothing in this file reads it.
         */
        private int type;
        private String message;

        Type(int type, String message) {
            this.type = type;
            this.message = message;
        }

        /**
         * Private, yet the enclosing exception class can still call it because Type is nested
         * inside it.
         */
        private String getMessage() {
            return message;
        }
    }

    /**
     * Leaves the message null.
     */
    public LIAConnectionException(){

    }

    public LIAConnectionException(String message){
        super(message);
    }

    public LIAConnectionException(Type exceptionType) {
        super(exceptionType.getMessage());
    }

    /**
     * Copies only the localized message of e. e is not attached as the cause, so getCause()
     * returns null and e's stack trace is not kept.
     */
    public LIAConnectionException(Exception e){
        super(e.getLocalizedMessage());
    }


}
