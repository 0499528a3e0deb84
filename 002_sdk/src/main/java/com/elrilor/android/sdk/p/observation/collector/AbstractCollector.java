package com.elrilor.android.sdk.p.observation.collector;

import com.elrilor.android.sdk.p.observation.Observation;

/**
 * A source of observations that reports each one to an OnNewObservationListener until it is told
 * to stop.
 */
public abstract class AbstractCollector {

    public abstract void stopCollecting();

    public interface OnNewObservationListener {
        void onNewObservation(AbstractCollector collector, Observation observation);

        /**
         * No more observations will come from this collector.
         */
        void onObservationFinished(AbstractCollector collector);
    }
}
