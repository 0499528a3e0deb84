/*
 * Turns place predictions into broadcasts and back into listener calls. The static builders make
 * Intents, and PendingIntents that wrap them, for two actions. An about-to-leave Intent carries a
 * NextLikelyTransition. A commute Intent carries a CommuteTransition plus the ending Place as
 * JSON. getRegisteredInstance creates a receiver bound to one recognizer and registers it for both
 * actions. onReceive dispatches by action to a handler, which drops the event when the recognizer
 * is closed or an extra is missing; otherwise it calls the recognizer's PlaceEventListener.
 */
package com.elrilor.android.sdk.p;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.lge.ia.place.type.Place;

public class AROBroadcastReceiver extends BroadcastReceiver {
    private static final String ABOUT_TO_LEAVE_BROADCAST_ACTION = "com.elrilor.android.sdk.broadcast.ABOUT_TO_LEAVE";
    
    private static final String COMMUTE_BROADCAST_ACTION = "com.elrilor.android.sdk.broadcast.COMMUTE";
    
    private static final String INTENT_KEY_NEXT_LIKELY_TRANSITION = "nextLikelyTransition";
    
    private static final String INTENT_KEY_COMMUTE_TRANSITION = "commuteTransition";
    
    private static final String INTENT_KEY_ENDING_PLACE = "endingPlace";
    
    private final AROPlaceRecognizer mAroPlaceRecognizer;
    
    /**
     * Private, so a receiver can only be made through getRegisteredInstance, which registers it
     * before returning it.
     */
    private AROBroadcastReceiver(AROPlaceRecognizer arpr) {
        mAroPlaceRecognizer = arpr;
    }
    
    public static Intent getAboutToLeaveBroadcastIntent(NextLikelyTransition nlt) {
        Intent intent = new Intent(ABOUT_TO_LEAVE_BROADCAST_ACTION);
        intent.putExtra(INTENT_KEY_NEXT_LIKELY_TRANSITION, nlt);
        return intent;
    }
    
    public static PendingIntent getAboutToLeaveBroadcastPendingIntent(Context context, NextLikelyTransition nlt) {
        // Request code 0 and FLAG_UPDATE_CURRENT make every about-to-leave PendingIntent from a
        // context match the same one, so a later call replaces the extras of an earlier one
        // instead of adding a second.
        return PendingIntent.getBroadcast(context, 0,
                getAboutToLeaveBroadcastIntent(nlt), PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public static Intent getCommuteBroadcastIntent(CommuteTransition ct, Place place) {
        Intent intent = new Intent(COMMUTE_BROADCAST_ACTION);
        intent.putExtra(INTENT_KEY_COMMUTE_TRANSITION, ct);
        // The ending place travels as a JSON string and is rebuilt with Place.fromJSON in
        // handleCommuteNotification; place must be non-null here because toJSON is called on it.
        intent.putExtra(INTENT_KEY_ENDING_PLACE, place.toJSON());
        return intent;
    }
    
    public static PendingIntent getCommuteBroadcastPendingIntent(Context context, CommuteTransition commuteTransition, Place endingPlace) {
        return PendingIntent.getBroadcast(context, 0,
                getCommuteBroadcastIntent(commuteTransition, endingPlace), PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public static AROBroadcastReceiver getRegisteredInstance(Context context, AROPlaceRecognizer placeRecognizer) {
        AROBroadcastReceiver broadcastReceiver = new AROBroadcastReceiver(placeRecognizer);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ABOUT_TO_LEAVE_BROADCAST_ACTION);
        intentFilter.addAction(COMMUTE_BROADCAST_ACTION);
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
        return broadcastReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ABOUT_TO_LEAVE_BROADCAST_ACTION)) {
            handleAboutToLeaveNotification(intent);
        } else if (action.equals(COMMUTE_BROADCAST_ACTION)) {
            handleCommuteNotification(intent);
        } else {
            // Any action other than the two added to the filter throws.
            throw new RuntimeException("Invalid action received: " + action);
        }
    }
    
    private void handleAboutToLeaveNotification(Intent intent) {
        // Once the recognizer is closed, pending broadcasts are dropped without calling the
        // listener.
        if (mAroPlaceRecognizer.isClosed()) {
            return;
        }
        NextLikelyTransition nlt = intent.getParcelableExtra(INTENT_KEY_NEXT_LIKELY_TRANSITION);
        if (nlt == null) {
            return;
        }
        // Only the starting place reaches the listener; the ending place and timestamp in the
        // transition are not passed on.
        mAroPlaceRecognizer.getPlaceEventListener().onAboutToLeave(nlt.getStartingPlace());
    }
    
    private void handleCommuteNotification(Intent intent) {
        if (mAroPlaceRecognizer.isClosed()) {
            return;
        }
        CommuteTransition commuteTransition = (CommuteTransition)intent.getParcelableExtra(INTENT_KEY_COMMUTE_TRANSITION);
        String endingPlaceJson = intent.getStringExtra(INTENT_KEY_ENDING_PLACE);
        // Both extras are required; if either is absent the broadcast is ignored.
        if (commuteTransition == null || endingPlaceJson == null) {
            return;
        }
        Place endingPlace = Place.fromJSON(endingPlaceJson);
        mAroPlaceRecognizer.getPlaceEventListener().onCommute(commuteTransition.getStartingPlace(), endingPlace);
    }
}
