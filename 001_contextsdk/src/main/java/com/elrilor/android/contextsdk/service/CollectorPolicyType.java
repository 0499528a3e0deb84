/*
 * Maps each collection policy to a string id stored in SecurePreferences under one fixed key, and
 * reads it back. Reading returns the constant whose id equals the stored string, or DEFAULT for an
 * empty or unknown id. When nothing is stored, DEFAULT is also written, so later reads find a
 * value. Both public methods reject a null Context.
 */
package com.elrilor.android.contextsdk.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.contextsdk.p.SecurePreferences;

/**
 * Used to define which data collection policy we will use.
 */

public enum CollectorPolicyType {
    DEFAULT("defaultCollectorModel"),
    BASIC("basicCollectorModel"),
    EXPERIMENTAL_ON_SENSOR_CHANGE("derivativeAggregateCollectorModel");

    private static final String TAG = "CollectorModelType";
    static final private String PREFS_KEY_COLLECTOR_MODEL_ID = "prefsKeyCollectorModelId";

    /**
     * This is the stored id. Matching is exact, so renaming one sends values saved under the old
     * string to DEFAULT.
     */
    String mId;

    CollectorPolicyType(String id) {
        mId = id;
    }

    private static CollectorPolicyType getCollectorModelTypeById(String id) {
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "Invalid collector model id sent to getCollectorModelTypeById");
            return DEFAULT;
        } else {
            // This is a case-sensitive linear scan. Unlike the empty case above, an unknown id
            // falls through to DEFAULT without a warning.
            for (CollectorPolicyType model : values()) {
                if (id.equals(model.mId)) {

                    return model;
                }
            }
        }
        return DEFAULT;
    }

    public static CollectorPolicyType getCurrentCollectorModel(Context context) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        SecurePreferences preferences = new SecurePreferences(context);
        String modelId = preferences.getString(PREFS_KEY_COLLECTOR_MODEL_ID);
        if (!TextUtils.isEmpty(modelId)) {
            return getCollectorModelTypeById(modelId);
        } else {
            setCollectorPolicy(context, DEFAULT);
            return DEFAULT;
        }
    }

    public static void setCollectorPolicy(Context context, CollectorPolicyType model) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }
        SecurePreferences preferences = new SecurePreferences(context);
        preferences.put(PREFS_KEY_COLLECTOR_MODEL_ID, model.mId);
    }
}
