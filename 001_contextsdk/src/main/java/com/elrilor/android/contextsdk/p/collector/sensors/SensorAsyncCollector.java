package com.elrilor.android.contextsdk.p.collector.sensors;

/**
 * Describes the interface that needs to be implemented by data collectors in
 * this sdk.
 * 
 */
public interface SensorAsyncCollector {
    /**
     * Each collector shown returns a fixed, class-specific NAME constant.
     */
    public String getCollectorName();

    // results are delivered asynchronously to the listener
    public void startCollecting();

    // stops collecting and releases the underlying sensor or receiver
    public void stopCollecting();
}
