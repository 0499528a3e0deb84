/*
 * Checked exception that carries an integer code beside the usual message and cause. Public codes
 * cover HTTP statuses 400 to 503 plus two negative values. Constructors without a code fall back
 * to CODE_RESPONSE_ERROR, and getMessage puts the code in front of the text.
 */
package com.elrilor.android.sdk.http;

public class WebException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * These codes are private, so callers can't name them and can only pass the same int values.
     */
    private static final int CODE_NO_CONNECTION 			= 1;
    private static final int CODE_INVALID_REQUEST			= 4;
    private static final int CODE_RETRY						= 5;

    public static final int CODE_BAD_REQUEST				= 400;
    public static final int CODE_UNAUTHORIZED				= 401;
    public static final int CODE_FORBIDDEN					= 403;
    public static final int CODE_NOT_FOUND					= 404;
    public static final int CODE_CONFLICT					= 409;
    public static final int CODE_SERVER_ERROR				= 500;
    public static final int CODE_TEMPORARY_SERVER_ERROR		= 503;

    /**
     * Negative values keep clear of the HTTP status range above. -1 is the default for every
     * constructor that takes no code.
     */
    public static final int CODE_RESPONSE_ERROR 			= -1;
    public static final int CODE_MISSING_CREDENTIALS		= -2;

    /**
     * Set once in each constructor and never changed, since there is no setter.
     */
    private final int mCode;

    public WebException() {
        super();
        mCode = CODE_RESPONSE_ERROR;
    }

    public WebException(int code) {
        super();
        mCode = code;
    }

    public WebException(int code, String detailMessage) {
        super(detailMessage);
        mCode = code;
    }

    public WebException(Throwable throwable) {
        super(throwable);
        mCode = CODE_RESPONSE_ERROR;
    }

    public WebException(int code, Throwable throwable) {
        super(throwable);
        mCode = code;
    }

    public WebException(int code, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * With no detail message this gives "WebException 404: null", because super.getMessage() is
     * null then. With a cause-only constructor it shows the cause's toString().
     */
    @Override
    public String getMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("WebException ");
        sb.append(mCode);
        sb.append(": ");
        sb.append(super.getMessage());
        return sb.toString();
    }

}
