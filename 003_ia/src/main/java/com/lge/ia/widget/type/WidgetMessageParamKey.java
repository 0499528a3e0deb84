package com.lge.ia.widget.type;

/**
 * Keys of a widget message's parameters; WidgetMessage writes them with Parcel.writeMap.
 */
public enum WidgetMessageParamKey {
    TITLE, DETAIL
}
