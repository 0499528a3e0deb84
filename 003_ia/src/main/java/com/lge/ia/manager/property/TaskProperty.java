/*
 * Describes one task: its name, class names derived from that name, distribution and
 * auto-execution flags, and a string map of further entries, and it can travel through a Parcel.
 * setTaskName is what fills the derived names. The Parcel holds only the name, the two flags and
 * the map, so reading it back recomputes the derived names through setTaskName.
 */
package com.lge.ia.manager.property;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class TaskProperty implements Parcelable {
    public static final String PREFIX_SDK = "com.lge.ia.LIA";
    public static final String PREFIX_PACKAGE = "com.lge.ia.task.";
    public static final String POSTFIX_TASK = "Task";

    private String taskName;
    private String sdkClassName;
    private String taskClassName;

    // default false. for distribution, should be true
    private Boolean distributed = false;

    // default false. for auto execution, should be true
    private Boolean autoExecution = false;

    private Map<String, String> classMap = new HashMap<String, String>();

    public TaskProperty() {
    }

    public String getTaskName() {
        return taskName;
    }

    public String getSDKClassName() {
        return this.sdkClassName;
    }

    public String getTaskClassName() {
        return this.taskClassName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
        // Example: name "Foo" gives SDK class "com.lge.ia.LIAFoo" and task class
        // "com.lge.ia.task.FooTask".
        this.sdkClassName = PREFIX_SDK + taskName;
        this.taskClassName = PREFIX_PACKAGE + taskName + POSTFIX_TASK;
    }

    public void putClassMap(String key, String value) {
        classMap.put(key, value);
    }

    public String getClassMap(String key) {
        return classMap.get(key);
    }

    /**
     * Returns the live map rather than a copy, which createFromParcel relies on to fill it in
     * place.
     */
    public Map<String, String> getClassMap() {
        return classMap;
    }

    public Boolean getDistributed() {
        return distributed;
    }

    public void setDistributed(Boolean distributed) {
        this.distributed = distributed;
    }

    public Boolean getAutoExecution() {
        return autoExecution;
    }

    public void setAutoExecution(Boolean isAutoExecution) {
        this.autoExecution = isAutoExecution;
    }

    /**
     * Assigns the name directly, so unlike setTaskName it does not update sdkClassName or
     * taskClassName.
     */
    public TaskProperty setParams(String name, Boolean distribution, Boolean autoExecution) {
        this.taskName = name;
        this.distributed = distribution;
        this.autoExecution = autoExecution;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(taskName);

        // Unboxing requires both flags to be non-null here; a null Boolean passed to a setter
        // would throw NullPointerException at this line.
        boolean[] boolArray = {distributed, autoExecution};
        out.writeBooleanArray(boolArray);
        out.writeMap(classMap);
    }

    public static final Parcelable.Creator<TaskProperty> CREATOR = new Parcelable.Creator<TaskProperty>() {
        public TaskProperty createFromParcel(Parcel in) {
            TaskProperty property = new TaskProperty();
            // Reads must follow the write order exactly: the name, a two-element boolean array,
            // then the map.
            property.setTaskName(in.readString());

            boolean[] boolArray = new boolean[2];
            in.readBooleanArray(boolArray);
            property.setDistributed(boolArray[0]);
            property.setAutoExecution(boolArray[1]);

            in.readMap(property.getClassMap(), HashMap.class.getClassLoader());

            return property;
        }

        public TaskProperty[] newArray(int size) {
            return new TaskProperty[size];
        }
    };
}
