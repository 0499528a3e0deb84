/*
 * Adds cache-success, cache-failure and no-change callbacks to the web result callbacks.
 */
package com.elrilor.android.sdk.http;

public interface WebAndCacheListener<Result> extends WebListener<Result>{
    void sendCacheSuccess(Result result);
    void sendCacheFailure();
    void sendNoChange(Result result);
}
