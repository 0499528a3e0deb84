/*
 * Immutable outcome made only through the three factories: a success carries no cause or message,
 * and a failure carries a cause and, optionally, a message.
 */
package com.lge.ia.place.type;

/**
 * The outcome of a place request: success, or a failure with its cause.
 */
public class ResultStatus {

	public enum Cause {
		UNINITIALIZED, DATABASE_FAIL, UNEXPECTED_ARGUMENT, NETWORK_DISCONNECTED,
		SERVER_INTERNAL_ERROR, AUTHORIZATION_FAIL, NOT_IMPLEMENTED
	}

	private final boolean success;
	private final Cause cause;
	private final String message;

	private ResultStatus(boolean success, Cause cause, String message) {
		this.success = success;
		this.cause = cause;
		this.message = message;
	}

	public static ResultStatus ofSuccess() {
		return new ResultStatus(true, null, null);
	}

	public static ResultStatus ofFail(Cause cause) {
		return new ResultStatus(false, cause, null);
	}

	public static ResultStatus ofFail(Cause cause, String message) {
		return new ResultStatus(false, cause, message);
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	public String toString() {
		if (success) {
			return "SUCCESS";
		}
		// For example, ofFail(Cause.NETWORK_DISCONNECTED, "timeout") prints "FAIL -
		// NETWORK_DISCONNECTED : timeout"; without a message, the part after the cause is left
		// off.
		return "FAIL - " + cause + (message != null ? " : " + message : "");
	}
}
