package com.lge.ia.widget.type;

/**
 * Keys of a widget action's parameters: the Intent that START_ACTIVITY starts, the number that
 * PHONE_CALL calls. WidgetMessage writes them with Parcel.writeMap.
 */
public enum WidgetActionParamKey {
    INTENT, PHONE_NUMBER
}
