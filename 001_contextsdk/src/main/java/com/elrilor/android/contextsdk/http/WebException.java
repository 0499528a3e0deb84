/*
 * Carries an integer code alongside a normal exception: negative codes mark failures raised inside
 * the SDK, and codes from 400 up match HTTP status codes. Constructors that take no code use
 * CODE_RESPONSE_ERROR, and getMessage puts the stored code in front of whatever message the parent
 * class holds.
 */
package com.elrilor.android.contextsdk.http;

public class WebException extends Exception {

    private static final long   serialVersionUID            = 1L;

    /*
     * Internal Errors
     */
    public static final int     CODE_RESPONSE_ERROR         = -1;
    public static final int     CODE_MISSING_CREDENTIALS    = -2;
    public static final int     CODE_HOST_REDIRECT_BAD_DATA = -3;

    // HTTP error codes
    public static final int     CODE_BAD_REQUEST            = 400;
    public static final int     CODE_UNAUTHORIZED           = 401;
    public static final int     CODE_FORBIDDEN              = 403;
    public static final int     CODE_NOT_FOUND              = 404;
    public static final int     CODE_CONFLICT               = 409;

    public static final int     CODE_SERVER_ERROR           = 500;
    public static final int     CODE_TEMPORARY_SERVER_ERROR = 503;

    /**
     * Fixed at construction and read through getCode, so callers can branch on the kind of failure
     * without parsing the message.
     */
    private final int           mCode;

    public WebException() {
        mCode = CODE_RESPONSE_ERROR;
    }

    public WebException(int errorCode) {
        mCode = errorCode;
    }

    public WebException(int errorCode, String message) {
        super(message);
        mCode = errorCode;
    }

    public WebException(Throwable throwable) {
        super(throwable);
        mCode = CODE_RESPONSE_ERROR;
    }

    public WebException(int errorCode, Throwable throwable) {
        super(throwable);
        mCode = errorCode;
    }

    public WebException(int errorCode, String message, Throwable throwable) {
        super(message, throwable);
        mCode = errorCode;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        // For example, code 404 with message "missing" gives "WebException 404: missing". With no
        // message the parent returns null, so the text ends in "null". The Throwable-only
        // constructors get the cause's toString as their message.
        sb.append("WebException ").append(mCode).append(": ").append(super.getMessage());
        return sb.toString();
    }
}
