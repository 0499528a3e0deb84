/*
 * Predicts where the user will most likely go next from a starting place, when, and whether that
 * trip is a commute. The constructor reads the stored transition links through
 * getPlaceTransitions, picks the most likely next place id, turns that link's relative time into
 * an absolute timestamp, and checks the id against the home and work place id sets from
 * RoleNotifier. The result is Parcelable so it can ride as an Intent extra, as in
 * AROBroadcastReceiver's about-to-leave broadcast. A timestamp of -1 means no transition is known.
 */
package com.elrilor.android.sdk.p;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elrilor.android.sdk.apiobjects.PlaceTransitionLink;
import com.lge.ia.place.type.Place;

import java.util.List;
import java.util.Set;

public class NextLikelyTransition extends AbstractTransition implements Parcelable {
    /**
     * Absolute wall-clock milliseconds, or -1 when no transition is known.
     */
    private final long mTransitionTimestamp;

    private final String mEndingPlaceId;

    private final boolean mIsCommute;

    public NextLikelyTransition(Context context, Place startingPlace) {
        super(startingPlace);
        Context appContext = context.getApplicationContext();
        List<PlaceTransitionLink> placeTransitions = getPlaceTransitions(appContext,
                startingPlace.getUniqueId());
        /*
         * If there are no place transitions, then we can't possibly have a
         * commute situation
         */
        if (placeTransitions == null) {
            // All three fields are final, so each early return must assign every one first.
            mTransitionTimestamp = -1;
            mEndingPlaceId = null;
            mIsCommute = false;
            return;
        }

        // May be null or empty when no next place stands out; then there is no timestamp and no
        // commute.
        mEndingPlaceId = PlaceTransitionLink.getMostLikelyNextPlaceId(placeTransitions);
        if (TextUtils.isEmpty(mEndingPlaceId)) {
            mTransitionTimestamp = -1;
            mIsCommute = false;
            return;
        }
        // the link gives the time until the transition; store it as an absolute timestamp
        long timeUntilTransition = PlaceTransitionLink.getTimeUntilTransition(mEndingPlaceId,
                placeTransitions);
        // A positive relative time is added to the current time: 900000 ms from the link at time T
        // gives T + 900000; zero or negative gives -1.
        mTransitionTimestamp = timeUntilTransition > 0
                ? System.currentTimeMillis() + timeUntilTransition : -1;
        List<String> roles = startingPlace.getRoles();
        // The starting place's roles only gate the check, which then looks at the ending place; a
        // starting place with no roles is never a commute, even when the ending place is home.
        if (roles == null || roles.isEmpty()) {
            mIsCommute = false;
        } else {
            Set<String> transitionToPlaceIds = null;
            RoleNotifier roleNotifier = new RoleNotifier(appContext);
            // see if it's from or to home
            transitionToPlaceIds = roleNotifier.getHomePlaceIds();
            // Home is checked before work; a match in either set sets mIsCommute and returns.
            if (transitionToPlaceIds != null && transitionToPlaceIds.contains(mEndingPlaceId)) {
                mIsCommute = true;
                return;
            }
            // see if it's from or to work
            transitionToPlaceIds = roleNotifier.getWorkPlaceIds();
            if (transitionToPlaceIds != null && transitionToPlaceIds.contains(mEndingPlaceId)) {
                mIsCommute = true;
                return;
            }
            // at this point, it's not from or to "home" or "work"
            mIsCommute = false;
        }
    }

    private NextLikelyTransition(Parcel parcel) {
        // Fields must be read in the order writeToParcel writes them: place, timestamp, ending id,
        // commute byte.
        super((Place) parcel.readParcelable(Place.class.getClassLoader()));
        mTransitionTimestamp = parcel.readLong();
        mEndingPlaceId = parcel.readString();
        mIsCommute = parcel.readByte() != 0;
    }

    // Unsure whether next place is useful to an API consumer, but it is inarguably
    // nice to have.
    public String getEndingPlaceId() {
        return mEndingPlaceId;
    }

    /**
     * Negative once the timestamp has passed, and for -1 it is far below zero, so
     * hasFutureTransition is false for both.
     */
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

    public boolean isCommute() {
        return mIsCommute;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getStartingPlace(), 0);
        dest.writeLong(mTransitionTimestamp);
        dest.writeString(mEndingPlaceId);
        // The boolean is written as a byte, 1 or 0, matching the != 0 test in the parcel
        // constructor.
        if (mIsCommute) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public static final Parcelable.Creator<NextLikelyTransition> CREATOR = new Parcelable.Creator<NextLikelyTransition>() {
        @Override
        public NextLikelyTransition createFromParcel(Parcel source) {
            return new NextLikelyTransition(source);
        }

        @Override
        public NextLikelyTransition[] newArray(int size) {
            return new NextLikelyTransition[size];
        }
    };
}
