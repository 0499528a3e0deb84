/*
 * Callback pair through which database requests return a typed result or an error message.
 */
package com.elrilor.android.contextsdk.p.db;

public interface DbRequestListener<Result> {

    void sendDbRequestSuccess(final Result returnObject);

    void sendDbRequestFailure(final String errorMsg);
}
