/*
 * Holds one widget message: its text, a message type and an action type with optional parameter
 * maps, a read flag, and expiration and creation times in milliseconds. It crosses process
 * boundaries as a Parcel, where writeToParcel and readFromParcel must keep the same field order.
 * Messages sort by creation time.
 */
package com.lge.ia.widget.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.lge.ia.widget.type.WidgetActionParamKey;
import com.lge.ia.widget.type.WidgetActionType;
import com.lge.ia.widget.type.WidgetMessageParamKey;
import com.lge.ia.widget.type.WidgetMessageType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WidgetMessage implements Parcelable, Comparable<WidgetMessage> {

    /**
     * Written before each parameter map so the reader knows whether a map follows.
     */
    private static final int PARAM_NOT_EXIST = 0;
    private static final int PARAM_EXIST = 1;
    private UUID id;
    private String message;
    private WidgetMessageType messageType;
    private Map<WidgetMessageParamKey, Object> messageParam;
    private WidgetActionType actionType;
    private Map<WidgetActionParamKey, Object> actionParam;
    private boolean readAlready;
    private long expirationTime;
    private long createdTime;

    public WidgetMessage() {
        this.id = UUID.randomUUID();
        this.readAlready = false;
        this.expirationTime = 0;
        this.createdTime = System.currentTimeMillis();
    }

    /**
     * The no-argument constructor does not run here; every field, including id, comes from the
     * stream.
     */
    public WidgetMessage(Parcel source) {
        readFromParcel(source);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        // Returns the UUID's text form, which is also the form written to and parsed back from a
        // Parcel.
        return id.toString();
    }

    public WidgetMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(WidgetMessageType messageType) {
        this.messageType = messageType;
    }

    public Map<WidgetMessageParamKey, Object> getMessageParam() {
        // Returns the stored map itself, so changes made by the caller reach this message.
        return this.messageParam;
    }

    public void setMessageParam(Map<WidgetMessageParamKey, Object> param) {
        this.messageParam = param;
    }

    public WidgetActionType getActionType() {
        return actionType;
    }

    public void setWidgetActionType(WidgetActionType type) {
        this.actionType = type;
    }

    public Map<WidgetActionParamKey, Object> getActionParam() {
        return this.actionParam;
    }

    public void setActionParam(Map<WidgetActionParamKey, Object> param) {
        this.actionParam = param;
    }

    /**
     * There is no setter back to unread; only reading a Parcel can set the flag to false.
     */
    public void setReadState() {
        readAlready = true;
    }

    public boolean getReadState() {
        return readAlready;
    }

    public long getExpirationTime() {
        return this.expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }
    
    public long getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(long currentTimeInMillis) {
        this.createdTime = currentTimeInMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the read order in readFromParcel; changing one without the other
        // shifts every later field.
        dest.writeString(message);
        dest.writeString(id.toString());
        dest.writeParcelable(messageType, flags);

        // A null map and an empty map are written the same way, and both come back as an empty
        // HashMap, never null.
        if (messageParam == null || messageParam.isEmpty()) {
            dest.writeInt(PARAM_NOT_EXIST);
        } else {
            dest.writeInt(PARAM_EXIST);
            dest.writeMap(messageParam);
        }

        dest.writeParcelable(actionType, flags);

        if (actionParam == null || actionParam.isEmpty()) {
            dest.writeInt(PARAM_NOT_EXIST);
        } else {
            dest.writeInt(PARAM_EXIST);
            dest.writeMap(actionParam);
        }

        // The boolean is sent as the text "true" or "false" and parsed back with
        // Boolean.parseBoolean.
        dest.writeString(String.valueOf(readAlready));
        dest.writeLong(expirationTime);
        dest.writeLong(createdTime);
    }

    private void readFromParcel(Parcel source) {
        message = source.readString();
        // Expects the UUID text that writeToParcel wrote second.
        id = UUID.fromString(source.readString());
        messageType = source.readParcelable(WidgetMessageType.class.getClassLoader());

        // Each map starts as a fresh HashMap and is filled only when the flag says a map was
        // written.
        messageParam = new HashMap<WidgetMessageParamKey, Object>();

        int isExist = source.readInt();

        if (isExist == PARAM_EXIST) {
            // Values are read with this class's class loader.
            source.readMap(messageParam, WidgetMessage.class.getClassLoader());
        }

        actionType = source.readParcelable(WidgetActionType.class.getClassLoader());

        actionParam = new HashMap<WidgetActionParamKey, Object>();

        isExist = source.readInt();

        if (isExist == PARAM_EXIST) {
            source.readMap(actionParam, WidgetMessage.class.getClassLoader());
        }

        readAlready = Boolean.parseBoolean(source.readString());
        expirationTime = source.readLong();
        createdTime = source.readLong();
    }

    public static final Parcelable.Creator<WidgetMessage> CREATOR = new Parcelable.Creator<WidgetMessage>() {

        @Override
        public WidgetMessage createFromParcel(Parcel source) {
            return new WidgetMessage(source);
        }

        @Override
        public WidgetMessage[] newArray(int size) {
            return new WidgetMessage[size];
        }
    };

    @Override
    public int compareTo(WidgetMessage widget) {

        // Orders by createdTime ascending: a message created at 1000 compared with one at 2000
        // gives -1, so sorting puts older messages first. Equal times give 0 even when the ids
        // differ.
        if(this.createdTime > widget.createdTime) {
            return 1;
        }
        else if(this.createdTime == widget.createdTime) {
            return 0;
        }
        else {
            return -1;
        }
    }

}
