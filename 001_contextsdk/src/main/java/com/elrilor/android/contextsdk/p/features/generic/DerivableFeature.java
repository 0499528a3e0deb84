/*
 * Declares a feature that yields a new feature from either an observation or another feature.
 */
package com.elrilor.android.contextsdk.p.features.generic;

import com.elrilor.android.contextsdk.p.observation.Observation;

public interface DerivableFeature {
    DerivableFeature deriveFeature(Observation observation);

    DerivableFeature deriveFeature(DerivableFeature feature);
}
