/*
 * Process-wide cache of favorite places keyed by place id, held in one lazily created instance.
 * getFavoritePlaces returns null until setFavoritePlaces has run once, then a copy of the current
 * values; add and remove edit the map whether or not it has been set.
 */
package com.elrilor.android.sdk.p;

import com.elrilor.android.sdk.apiobjects.Place;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class FavoritePlacesManager {
    private final Map<String, Place> mPlaceMap;
    
    private final AtomicBoolean mHasBeenSet;
    
    private FavoritePlacesManager() {
        mPlaceMap = new ConcurrentHashMap<String, Place>();
        mHasBeenSet = new AtomicBoolean(false);
    }
    
    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * creates INSTANCE once even under concurrent calls.
     */
    private static class SingletonHolder {
        static final FavoritePlacesManager INSTANCE = new FavoritePlacesManager();
    }
    
    public static FavoritePlacesManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
    
    public void addFavoritePlace(Place place) {
        // A place with an id already present replaces the earlier entry.
        mPlaceMap.put(place.getId(), place);
    }

    public void removeFavoritePlace(String placeId) {
        mPlaceMap.remove(placeId);
    }

    public List<Place> getFavoritePlaces() {
        if (!mHasBeenSet.get()) {
            return null;
        }
        // A new list each call, so callers cannot change the map through it.
        return new ArrayList<Place>(mPlaceMap.values());
    }

    public void setFavoritePlaces(Collection<Place> places) {
        mPlaceMap.clear();
        // A null or empty collection still marks the cache set, so getFavoritePlaces then returns
        // an empty list rather than null.
        mHasBeenSet.set(true);
        if (places == null || places.isEmpty()) {
            return;
        }
        for (Place place : places) {
            mPlaceMap.put(place.getId(), place);
        }
    }
}
