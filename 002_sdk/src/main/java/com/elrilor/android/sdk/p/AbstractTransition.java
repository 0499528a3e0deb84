/*
 * Base of the transition types: keeps the place a transition starts from and gives subclasses the
 * stored transition links out of that place, read from PlacesDB as a JSON array string and parsed
 * into PlaceTransitionLink objects.
 */
package com.elrilor.android.sdk.p;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.sdk.apiobjects.PlaceTransitionLink;
import com.elrilor.android.sdk.p.db.PlacesDB;
import com.lge.ia.place.type.Place;

import java.util.List;

import org.json.JSONException;

public abstract class AbstractTransition {
    private static final String TAG = AbstractTransition.class.getSimpleName();

    private final Place mStartingPlace;
    
    public AbstractTransition(Place startingPlace) {
        mStartingPlace = startingPlace;
    }

    public Place getStartingPlace() {
        return mStartingPlace;
    }
    
    protected List<PlaceTransitionLink> getPlaceTransitions(Context context, String startingPlaceId) {
        String transitionsJson = PlacesDB.getPlaceTransitions(context, mStartingPlace.getUniqueId());
        // Absent or empty JSON, unparsable JSON (logged as a warning) and an empty parsed list all
        // return null, so callers need only one check.
        if (TextUtils.isEmpty(transitionsJson)) {
            return null;
        }
        List<PlaceTransitionLink> transitions;
        try {
            transitions = PlaceTransitionLink.getTransitionsFromJSONArrayString(transitionsJson);
        } catch (JSONException e) {
            Log.w(TAG, "Invalid JSON for transitions: " + e.getMessage());
            return null;
        }
        if (transitions == null || transitions.isEmpty()) {
            return null;
        }
        return transitions;
    }
}
