/*
 * Reports places that have newly joined the frequently visited list. The incoming list's ids are
 * compared with the id set stored in SecurePreferences; places whose id is not stored are sent to
 * the recognizer's PlaceEventListener after conversion by Utils, and the incoming ids become the
 * new stored set. The static entry point is synchronized on the class, so concurrent calls do not
 * interleave this read-compare-write.
 */
package com.elrilor.android.sdk.p;

import android.content.Context;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.Utils;
import com.elrilor.android.sdk.apiobjects.Place;
import com.lge.ia.place.listener.PlaceEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FrequentlyVisitedPlaceNotifier {
    private static final String TAG = FrequentlyVisitedPlaceNotifier.class.getSimpleName();

    private final static boolean DEBUG = false;
    
    private final static String PREF_KEY_FVP = "frequentlyVisitedPlaceIds";

    private final SecurePreferences mSecurePreferences;

    /**
     * A fresh instance is made per call; the stored id set is the only state kept between calls.
     */
    private FrequentlyVisitedPlaceNotifier(Context context) {
        mSecurePreferences = new SecurePreferences(context.getApplicationContext());
    }

    public static synchronized void processFrequentlyVisitedPlaceList(AROPlaceRecognizer placeRecognizer, List<Place> frequentlyVisitedPlaces) {
        PlaceEventListener listener = placeRecognizer.getPlaceEventListener();
        Context context = placeRecognizer.getContext();
        FrequentlyVisitedPlaceNotifier frequentlyVisitedPlaceNotifier = new FrequentlyVisitedPlaceNotifier(
                context);
        List<Place> newFrequentlyVisitedPlaces = frequentlyVisitedPlaceNotifier
                .getNewFrequentlyVisitedPlaces(frequentlyVisitedPlaces);
        // The listener is called only when at least one place is new.
        if (!newFrequentlyVisitedPlaces.isEmpty()) {
            listener.onNewFrequentlyVisitedPlace(Utils.getLgePlacesForAroPlacesConvertUnknown(placeRecognizer, newFrequentlyVisitedPlaces));
        }
    }

    private List<Place> getNewFrequentlyVisitedPlaces(List<Place> frequentlyVisitedPlaces) {
        List<Place> newFrequentlyVisitedPlaces = new ArrayList<Place>();
        if (frequentlyVisitedPlaces == null || frequentlyVisitedPlaces.isEmpty()) {
            return newFrequentlyVisitedPlaces;
        }
        // Null when nothing has been stored yet, so on the first call every place counts as new.
        Set<String> oldFrequentlyVisitedPlaceIds = mSecurePreferences.getStringSet(PREF_KEY_FVP, null);
        Set<String> newFrequentlyVisitedPlaceIds = new HashSet<String>(frequentlyVisitedPlaces.size());
        for (Place place : frequentlyVisitedPlaces) {
            if (oldFrequentlyVisitedPlaceIds == null || !oldFrequentlyVisitedPlaceIds.contains(place.getId())) {
                newFrequentlyVisitedPlaces.add(place);
            }
            // Every incoming id is collected, new or not, so the stored set mirrors the latest
            // list: stored {a,b} with incoming [b,c] reports [c] and stores {b,c}.
            newFrequentlyVisitedPlaceIds.add(place.getId());
        }
        // With nothing new the stored set is left as is, even if places dropped out: stored {a,b}
        // with incoming [a] writes nothing, so b stays stored and is not reported if it returns.
        if (newFrequentlyVisitedPlaces.isEmpty()) {
            return newFrequentlyVisitedPlaces;
        }
        mSecurePreferences.put(PREF_KEY_FVP, newFrequentlyVisitedPlaceIds);
        return newFrequentlyVisitedPlaces;
    }
}
