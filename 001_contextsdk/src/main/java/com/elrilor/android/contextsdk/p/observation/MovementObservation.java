/*
 * Declares an empty class that holds no state and does not extend Observation.
 */
package com.elrilor.android.contextsdk.p.observation;

public class MovementObservation {
}
