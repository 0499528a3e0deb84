/*
 * Parcels a message type as its constant name and reads it back with valueOf in CREATOR, so
 * renaming or removing a constant breaks parcels that still carry the old name.
 */
package com.lge.ia.widget.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The form a widget message is shown in; one per concierge form template (ArchiveContentsType).
 */
public enum WidgetMessageType implements Parcelable {
    DEFAULT, NEWS, SCHEDULE, CONTACT, WEATHER;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<WidgetMessageType> CREATOR = new Parcelable.Creator<WidgetMessageType>() {

        @Override
        public WidgetMessageType createFromParcel(Parcel source) {
            // A string that names no constant makes valueOf throw IllegalArgumentException, and a
            // null one makes it throw NullPointerException.
            return valueOf(source.readString());
        }

        @Override
        public WidgetMessageType[] newArray(int size) {
            return new WidgetMessageType[size];
        }
    };
}
