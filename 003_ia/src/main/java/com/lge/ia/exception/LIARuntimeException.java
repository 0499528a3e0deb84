/*
 * Unchecked exception with an optional message, so callers need not declare or catch it.
 */
package com.lge.ia.exception;

public class LIARuntimeException extends RuntimeException {
    private static final long serialVersionUID = 6700697376100628773L;

    public LIARuntimeException() {

    }

    public LIARuntimeException(String message) {
        super(message);
    }

}
