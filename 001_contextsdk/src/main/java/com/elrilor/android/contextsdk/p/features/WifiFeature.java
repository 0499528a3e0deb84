/*
 * Scores how much the visible Wi-Fi access points changed between two observations, keyed by
 * BSSID. Each access point seen only once adds 1. Each one seen in both adds its absolute level
 * change divided by 100. The sum is divided by the number of distinct access points across both
 * observations.
 */
package com.elrilor.android.contextsdk.p.features;

import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.WifiObservation;
import com.elrilor.android.contextsdk.p.observation.WifiReading;

public class WifiFeature {

    private WifiObservation mWifiObservation;

    public WifiFeature(WifiObservation wifiObs) {
        mWifiObservation = wifiObs;
    }

    public double deriveFeature(Observation previousObservation)
            throws IllegalArgumentException {
        if (!(previousObservation instanceof WifiObservation)) {
            throw new IllegalArgumentException("Need to pass an WifiObservation to derive of same type");
        }

        WifiObservation previousWifiObservation = (WifiObservation) previousObservation;

        double totalDiff = 0;

        // With no current readings the score is the maximum of 1, and the previous readings are
        // ignored.
        if (mWifiObservation.getWifiResults().isEmpty()) {
            System.out.println("No wifi readings in observation");
            return 1;
        }

        // Go through each of the current readings to find the difference from the previous
        int numSameReadings = 0;
        for (WifiReading reading : mWifiObservation.getWifiResults()) {
            boolean hadSameReading = false;
            for (WifiReading previousReading : previousWifiObservation.getWifiResults()) {
                // Only the first matching previous reading is used, because the loop breaks once a
                // BSSID is matched.
                if (reading.getBssid().equals(previousReading.getBssid())) {
                    numSameReadings++;
                    hadSameReading = true;
                    totalDiff += Math.abs(reading.getLevel() - previousReading.getLevel()) / 100.0;
                    break;
                }
            }

            if (!hadSameReading) {
                // A current access point missing from the previous scan counts as a full change.
                totalDiff++;
            }
        }

        // Go through each of the previous readings to count those missing from the current readings
        for (WifiReading previousReading : previousWifiObservation.getWifiResults()) {
            boolean hadSameReading = false;
            for (WifiReading reading : mWifiObservation.getWifiResults()) {
                if (reading.getBssid().equals(previousReading.getBssid())) {
                    hadSameReading = true;
                }
            }

            if (!hadSameReading) {
                // A previous access point missing from the current scan also counts as a full
                // change.
                totalDiff++;
            }
        }

        // Readings that appear in both scans would otherwise be counted twice, so the matches are
        // subtracted once. The count cannot be zero here because the current scan is non-empty.
        int totalNumberReadings = previousWifiObservation.getWifiResults().size() +
                mWifiObservation.getWifiResults().size() - numSameReadings;
        // Example: current A -50 and B -70, previous A -60 and C -80. A adds 10/100 = 0.1, B adds
        // 1 and C adds 1, for 2.1 in total. There are 2 + 2 - 1 = 3 readings, so the result is
        // 0.7.
        return totalDiff / totalNumberReadings;

    }
}
