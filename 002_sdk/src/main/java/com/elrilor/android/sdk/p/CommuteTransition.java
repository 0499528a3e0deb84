package com.elrilor.android.sdk.p;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.elrilor.android.sdk.apiobjects.JsonParcelable;
import com.elrilor.android.sdk.apiobjects.PlaceTransitionLink;
import com.lge.ia.place.type.Place;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CommuteTransition extends AbstractTransition implements Parcelable {
    private static final String TAG = CommuteTransition.class.getSimpleName();
    
    private final static boolean DEBUG = false;
    
    public final static long NONE = -1;

    private final long mTransitionTimestamp;
    
    private final String mEndingPlaceId;

    private static final String T1 = "[{\"href\":\"https:\\/\\/api.example\\/v1\\/places\\/0cefd99b-7a77-4128-b48f-3f74979b8eb2\",\"meta\":{\"times\":[\"Mon 6:15\",\"Wed 6:15\",\"Fri 6:30\"],\"numObserved\":3,\"avgTravelMinutes\":[34,26,26],\"counts\":[1,1,1]},\"rel\":\"transitionTo\"},{\"href\":\"https:\\/\\/api.example\\/v1\\/places\\/ddab216f-c934-40aa-b94d-db4646ff2e77\",\"meta\":{\"times\":[\"Tue 6:15\"],\"numObserved\":1,\"avgTravelMinutes\":[35],\"counts\":[1]},\"rel\":\"transitionTo\"},{\"href\":\"https:\\/\\/api.example\\/v1\\/places\\/9446f5f2-871c-4d66-9b58-297a7b21bf97\",\"meta\":{\"times\":[\"Sat 6:00\",\"Sat 6:30\"],\"numObserved\":2,\"avgTravelMinutes\":[25,31],\"counts\":[1,1]},\"rel\":\"transitionTo\"},{\"href\":\"https:\\/\\/api.example\\/v1\\/places\\/257678a9-59ce-4266-a100-9d8d8179750f\",\"meta\":{\"times\":[\"Sat 17:00\"],\"numObserved\":1,\"avgTravelMinutes\":[16],\"counts\":[1]},\"rel\":\"transitionTo\"}]";
    
    private static final String T2 = "[{\"href\":\"https:\\/\\/api.example\\/v1\\/places\\/4dfc056d-b2a7-4593-8b44-a8f07cbaa8d4\",\"meta\":{\"times\":[\"Mon 19:00\",\"Fri 20:00\",\"Sat 13:00\"],\"numObserved\":3,\"avgTravelMinutes\":[33,30,28],\"counts\":[1,1,1]},\"rel\":\"transitionTo\"}]";
    
    private static final String T3 = "[{\"href\":\"https:\\/\\/api.example\\/v1\\/places\\/4dfc056d-b2a7-4593-8b44-a8f07cbaa8d4\",\"meta\":{\"times\":[\"Mon 21:15\",\"Thu 20:00\",\"Sat 11:30\"],\"numObserved\":3,\"avgTravelMinutes\":[28,26,28],\"counts\":[1,1,1]},\"rel\":\"transitionTo\"}]";
    
    public CommuteTransition(Context context, Place startingPlace, boolean allowFakes) {
        super(startingPlace);
        Context appContext = context.getApplicationContext();
        Set<String> transitionToPlaceIds = null;
        List<String> roles = startingPlace.getRoles();
        // if there are no roles, then we can't possibly have a commute situation
        if (roles == null || roles.isEmpty()) {
            mTransitionTimestamp = NONE;
            mEndingPlaceId = null;
            return;
        }
        boolean isHomeToWork = false;
        if (roles.contains(JsonParcelable.KEY_ALL_ROLES[1])) {
            // figure out next possible transpotition time based on a list of work place ids
            RoleNotifier roleNotifier = new RoleNotifier(appContext);
            transitionToPlaceIds = roleNotifier.getWorkPlaceIds();
            isHomeToWork = true;
        } else if (roles.contains(JsonParcelable.KEY_ALL_ROLES[0])) {
            // figure out next possible transpotition time based on a list of home place ids
            RoleNotifier roleNotifier = new RoleNotifier(appContext);
            transitionToPlaceIds = roleNotifier.getHomePlaceIds();
        }
        // hopefully, there should be at least one transition
        if (transitionToPlaceIds == null || transitionToPlaceIds.isEmpty()) {
            mTransitionTimestamp = NONE;
            mEndingPlaceId = null;
            return;
        }

        List<PlaceTransitionLink> placeTransitions = getPlaceTransitions(context, startingPlace.getUniqueId());
        
        /* 
         * If there are no place transitions, then we can't possibly have a commute situation
         * However, there *is* one scenario where it's possible and reasonable to have a commute
         * situation, and that's if the user is starting at home and we know they have a job, but
         * we don't have enough statistical data yet to predict that they go to work
         */
        if (placeTransitions == null) {
            if (allowFakes && isHomeToWork) {
                // fake as best we can
                Iterator<String> itr = transitionToPlaceIds.iterator();
                if (itr.hasNext()) {
                    mEndingPlaceId = itr.next();
                    
                    Time pretendTime = new Time();
                    pretendTime.setToNow();
                    // next 7 o'clock, today or tomorrow
                    if (pretendTime.hour >= 7) {
                        pretendTime.set(0, 0, 7, pretendTime.monthDay + 1,
                                pretendTime.month, pretendTime.year);
                    } else {
                        pretendTime.set(0, 0, 7, pretendTime.monthDay,
                                pretendTime.month, pretendTime.year);
                    }
                    mTransitionTimestamp = pretendTime.normalize(true);
                    return;
                }
            }
            mTransitionTimestamp = NONE;
            mEndingPlaceId = null;
            return;
        }
        
        long fastestTransitionTime = -1; // assume there's no possible transition
        String fastestPlaceId = null;
        for (String transitionToPlaceId : transitionToPlaceIds) {
            long transitionTime = PlaceTransitionLink.getTimeUntilTransition(transitionToPlaceId, placeTransitions);
            if (transitionTime > 0 && (transitionTime < fastestTransitionTime || fastestTransitionTime == NONE)) {
                fastestTransitionTime = transitionTime;
                fastestPlaceId = transitionToPlaceId;
            }
        }
        if (fastestTransitionTime > 0) {
            mTransitionTimestamp = System.currentTimeMillis() + fastestTransitionTime;
            mEndingPlaceId = fastestPlaceId;
        } else {
            mTransitionTimestamp = NONE;
            mEndingPlaceId = null;
        }
    }
    
    private CommuteTransition(Parcel parcel) {
        super(Place.fromJSON(parcel.readString()));
        mTransitionTimestamp = parcel.readLong();
        String placeId = null;
        if (mTransitionTimestamp > 0) {
            placeId = parcel.readString();
        }
        mEndingPlaceId = placeId;
    }

    // Unsure whether next place is useful to an API consumer, but it is inarguably
    // nice to have.
    public String getEndingPlaceId() {
        return mEndingPlaceId;
    }

    public long getMillisUntilTransition() {
        return mTransitionTimestamp - System.currentTimeMillis();
    }

    public long getTransitionTimestamp() {
        return mTransitionTimestamp;
    }

    public boolean hasFutureTransition() {
        if (getMillisUntilTransition() > 0) {
            return true;
        }
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getStartingPlace().toJSON());
        dest.writeLong(mTransitionTimestamp);
        if (mTransitionTimestamp > 0) {
            dest.writeString(mEndingPlaceId);
        }
    }

    public static final Parcelable.Creator<CommuteTransition> CREATOR = new Parcelable.Creator<CommuteTransition>() {
        @Override
        public CommuteTransition createFromParcel(Parcel source) {
            return new CommuteTransition(source);
        }

        @Override
        public CommuteTransition[] newArray(int size) {
            return new CommuteTransition[size];
        }
    };
}
