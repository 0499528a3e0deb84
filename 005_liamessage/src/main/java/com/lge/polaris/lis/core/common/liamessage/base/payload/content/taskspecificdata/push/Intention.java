/*
 * Marks whether a subscription message adds or removes a subscriber's interests.
 */
package com.lge.polaris.lis.core.common.liamessage.base.payload.content.taskspecificdata.push;

public enum Intention {
    Subscribe,
    Unsubscribe
}
