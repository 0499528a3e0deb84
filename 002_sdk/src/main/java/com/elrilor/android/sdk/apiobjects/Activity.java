package com.elrilor.android.sdk.apiobjects;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Representation of an Activity object from the API
 * <p>
 * This base has the common properties from all Activities
 */
abstract public class Activity extends JsonParcelableWithName {
    private static final String TAG = Activity.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Id that refers to the current activity.
     */
    public static final String CURRENT_ACTIVITY_ID = "@now";

    private final String mDescription;
    private final String mSource;
    private final String mStartTime;
    private final String mEndTime;
    private final GeoUri mLocation;
    private boolean mConfirmed = false;


    /**
     * Throws JSONException when description, source or startTime is missing. endTime and location
     * may be absent and stay null, and confirmed defaults to false.
     */
    public Activity(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        mDescription = jsonObject.getString("description");
        mSource = jsonObject.getString("source");
        mStartTime = jsonObject.getString("startTime");
        mEndTime = jsonObject.isNull("endTime") ? null : jsonObject.optString("endTime", null);
        GeoUri location = null;
        // An unparsable location is logged and left null rather than failing the whole activity.
        try {
            String loc = jsonObject.optString("location", null);
            if (loc != null) {
                location = new GeoUri(jsonObject.getString("location"));
            }
        } catch (ParseException e) {
            Log.w(TAG, "Invalid location string: " + jsonObject.getString("location"));
        }
        mLocation = location;
        mConfirmed = jsonObject.optBoolean("confirmed", false);
    }

    @Override
    protected boolean nameIsRequired() {
        return false;
    }

    /**
     * Method to get the Activity description.
     *
     * @return The description of this Activity
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Method to get the source of this activity
     */
    public String getSource() {
        return mSource;
    }

    /**
     * Get the start time of this activity
     */
    public String getStartTime() {
        return mStartTime;
    }

    /**
     * Method to get the end time of this activity
     */
    public String getEndTime() {
        return mEndTime;
    }

    /**
     * Return the location attached to this activity.  It may be null.
     *
     * @return location, or null
     */
    public GeoUri getLocation() {
        return mLocation;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    /**
     * The field and the backing JSON are updated together. If the put fails, only the field
     * changes and the JSON keeps its old value.
     */
    public void setConfirmed(boolean confirm) {
        mConfirmed = confirm;
        try {
            getJsonObject().put("confirmed", confirm); // update the backing object
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Factory class to create the Activities based on their type
     */
    public static class Factory {

        /**
         * Build the Activity from its JSON representation
         */
        public static Activity buildFromJSON(JSONObject jsonObject) throws JSONException {
            // Returns null for a null object, a missing or empty type, and any type with no
            // subclass here. That includes UNDEFINED, which reaches the default branch.
            Activity activity = null;
            if (jsonObject != null) {
                final String typeKey = jsonObject.optString("type");
                if (!TextUtils.isEmpty(typeKey)) {
                    final ActivityType activityType = ActivityType.getTypeFromKey(typeKey);
                    if (activityType == null) {
                        Log.w(TAG, "Unknown activity type: " + typeKey);
                        return null;
                    }
                    switch (activityType) {
                        case STAY:
                            activity = new StayActivity(jsonObject);
                            break;
                        case TRAVEL:
                            activity = new TravelActivity(jsonObject);
                            break;
                        default:
                            if (DEBUG) {
                                Log.w(TAG, "Unknown activity type: " + activityType);
                            }
                    }
                }
            }
            return activity;
        }
    }

    /**
     * Each key is the value of the JSON "type" field that Factory uses to pick the subclass.
     */
    public enum ActivityType {
        UNDEFINED("undefined"), STAY("stay"), TRAVEL("travel");

        private String mTypeKey;

        ActivityType(String typeKey) {
            mTypeKey = typeKey;
        }

        /**
         * Matching ignores case, so "STAY" and "stay" both give STAY. Returns null when nothing
         * matches, including for a null key.
         */
        public static ActivityType getTypeFromKey(final String key) {
            for (ActivityType type : values()) {
                if (type.getTypeKey().equalsIgnoreCase(key)) {
                    return type;
                }
            }

            return null;
        }

        public String getTypeKey() {
            return mTypeKey;
        }
    }
}
