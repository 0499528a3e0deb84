package com.elrilor.android.contextsdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns server JSON into model objects. Subclasses decide where a single object sits in the
 * response (getSingleJsonObject), which key holds the array for lists (getJsonKeyPlural), and how
 * fields map onto the model (createObject).
 */
public abstract class ApiObjectBuilder<T> {
    private static final String TAG = "ApiObjectBuilder";

    /**
     * Protected constructor which is used by inheriting classes.
     */
    protected ApiObjectBuilder() {}

    /**
     * Builds a single Model Object from a json string.
     * @param jsonResponse raw json string response from server
     * @return Object created from JSON.
     * @throws JSONException if the response is null or cannot be parsed
     */
    public T buildModelObjectFromString(String jsonResponse) throws JSONException {
        if (jsonResponse == null) throw new JSONException("JsonResponse was null");
        JSONObject rootObject = new JSONObject(jsonResponse);

        // Unwraps first, so createObject always receives the model object rather than the response
        // root.
        return createObject(getSingleJsonObject(rootObject));
    }

    /**
     * Builds a single Model Object from a JSONObject.
     * @param jsonObject JSONObject
     * @return Object created from JSON.
     * @throws JSONException if the JSON cannot be parsed
     */
    public T buildModelObjectFromJson(JSONObject jsonObject) throws JSONException {
        JSONObject modelJsonObject = getSingleJsonObject(jsonObject);
        return createObject(modelJsonObject);
    }

    /**
     * Builds a list of Model Objects from a json string obtained from the server.
     * Items that fail to parse are logged and skipped.
     * @param jsonResponse the json string
     * @return list of Objects
     * @throws JSONException if the response is null or cannot be parsed
     */
    public List<T> buildModelObjects(String jsonResponse) throws JSONException {
        if (jsonResponse == null) throw new JSONException("JsonResponse was null");
        JSONObject rootObject = new JSONObject(jsonResponse);
        // A missing or non-array key throws here and fails the whole list. Only per-item errors
        // below are tolerated.
        JSONArray jsonArray = rootObject.getJSONArray(getJsonKeyPlural());
        int length = jsonArray.length();
        // Presized to the array length, which is the upper bound on the result.
        List<T> modelObjects = new ArrayList<>(length);
        for (int i = 0; i < length; ++i) {
            try {
                modelObjects.add(createObject(jsonArray.getJSONObject(i)));
            } catch (JSONException je) {
                Log.w(TAG, "Failed parsing an item in the JSON list, " + je.getMessage());
            }
        }
        return modelObjects;
    }

    protected abstract T createObject(JSONObject jsonObject) throws JSONException;
    protected abstract JSONObject getSingleJsonObject(JSONObject jsonResponse) throws JSONException;
    protected abstract String getJsonKeyPlural();
}
