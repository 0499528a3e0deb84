/*
 * Declares the callbacks a collector uses to deliver each new observation, signal that it has
 * finished, and report that observations are unavailable, permanently or not.
 */
package com.elrilor.android.contextsdk.p.observation;

import com.elrilor.android.contextsdk.p.collector.sensors.SensorAsyncCollector;

public interface OnNewObservationListener {
    void onNewObservation(SensorAsyncCollector collector, Observation reading);
    void onObservationFinished(SensorAsyncCollector collector);
    void onObservationUnavailable(SensorAsyncCollector collector, boolean isPermanent);
}
