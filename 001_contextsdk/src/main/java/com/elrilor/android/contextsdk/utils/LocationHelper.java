package com.elrilor.android.contextsdk.utils;

import android.location.Location;

/**
 * Picks the better of two location fixes.
 */
public class LocationHelper {
    /** A fix this much newer replaces an older one whatever their accuracy. */
    private static final long SIGNIFICANTLY_NEWER_MS = 2 * 60 * 1000;
    /** A newer fix from the same provider may be up to this many meters less accurate. */
    private static final float SIGNIFICANTLY_LESS_ACCURATE_METERS = 200f;

    private LocationHelper() {
    }

    /**
     * Returns whichever of the two fixes is better: the candidate when there is no current best,
     * when it is much newer, when it is more accurate, when it is newer and not less accurate, or
     * when it is newer, from the same provider and not much less accurate.
     *
     * @param currentBest the best fix so far, may be null
     * @param candidate the new fix
     */
    public static Location getBetterLocation(Location currentBest, Location candidate) {
        if (currentBest == null) {
            return candidate;
        }
        long timeDelta = candidate.getTime() - currentBest.getTime();
        if (timeDelta > SIGNIFICANTLY_NEWER_MS) {
            return candidate;
        } else if (timeDelta < -SIGNIFICANTLY_NEWER_MS) {
            return currentBest;
        }
        float accuracyDelta = candidate.getAccuracy() - currentBest.getAccuracy();
        boolean isNewer = timeDelta > 0;
        boolean sameProvider = candidate.getProvider() == null ? currentBest.getProvider() == null
                : candidate.getProvider().equals(currentBest.getProvider());
        if (accuracyDelta < 0
                || (isNewer && accuracyDelta == 0)
                || (isNewer && sameProvider && accuracyDelta <= SIGNIFICANTLY_LESS_ACCURATE_METERS)) {
            return candidate;
        }
        return currentBest;
    }
}
