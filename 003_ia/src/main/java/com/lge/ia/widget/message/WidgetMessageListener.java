/*
 * Callback that receives each WidgetMessage delivered to it.
 */
package com.lge.ia.widget.message;

public interface WidgetMessageListener {

    public void onMessageReceived(WidgetMessage widgetMsg);
}
