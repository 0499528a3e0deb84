/*
 * Parcels an action type by its constant name: writeToParcel writes name() and CREATOR turns the
 * string back with valueOf, so the writer and the reader need the same constants.
 */
package com.lge.ia.widget.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the widget does when the user picks a message.
 */
public enum WidgetActionType implements Parcelable {
    NONE, START_ACTIVITY, PHONE_CALL;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Parcelable.Creator<WidgetActionType> CREATOR = new Parcelable.Creator<WidgetActionType>() {

        @Override
        public WidgetActionType createFromParcel(Parcel source) {
            // An unknown name makes valueOf throw IllegalArgumentException, and a null string
            // makes it throw NullPointerException.
            return valueOf(source.readString());
        }

        @Override
        public WidgetActionType[] newArray(int size) {
            return new WidgetActionType[size];
        }
    };
}
