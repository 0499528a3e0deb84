/*
 * Carries one push subscription change: a subscriber, its interests and whether it subscribes or
 * unsubscribes. The two static factories set all three fields. The implicit public constructor
 * leaves subscriber and intention null and interests as an empty list. No setters exist, so fields
 * change only inside this class.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push;

import com.lge.polaris.lis.core.common.liamessage.base.users.Subscriber;

import java.util.ArrayList;

/**
 * LiaSubscription : This class defines the data format for subscription information used in lia push service.
 *
 */
public class LiaSubscription {
    // subscriber
    private Subscriber subscriber;

    // interests
    private ArrayList<SubscriptionInfo> interests = new ArrayList<SubscriptionInfo>();

    // intention (Subscribe / Unsubscribe)
    private Intention intention;

    public static LiaSubscription subscribe(Subscriber aSubscriber, ArrayList<SubscriptionInfo> interests) {
        LiaSubscription subscription = new LiaSubscription();
        subscription.subscriber = aSubscriber;
        // The caller's list replaces the empty default and is stored directly, so later edits to
        // it show here.
        subscription.interests = interests;
        subscription.intention = Intention.Subscribe;

        return subscription;
    }

    public static LiaSubscription unsubscribe(Subscriber aSubscriber) {
        LiaSubscription subscription = new LiaSubscription();
        subscription.subscriber = aSubscriber;
        // For an unsubscribe, interests are null rather than empty, so callers of getIntersts must
        // check for null before iterating.
        subscription.interests = null;
        subscription.intention = Intention.Unsubscribe;

        return subscription;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public ArrayList<SubscriptionInfo> getIntersts() {
        return interests;
    }

    public Intention getIntention() {
        return intention;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Includes the identity hash code and Object.toString text, so the output differs per
        // instance even when the fields match.
        return "LiaSubscription [subscriber=" + subscriber +
                ", interests=" + interests +
                ", intention=" + intention +
                ", getClass()=" + getClass() +
                ", hashCode()=" + hashCode() +
                ", toString()=" + super.toString() + "]";
    }

}
