/*
 * Web request callbacks: success with a result, failure with or without an exception.
 */
package com.elrilor.android.sdk.http;

public interface WebListener<Result> {
    void sendWebSuccess(Result result);
    void sendWebFailure(WebException pe);
    void sendWebFailure();
}
