package com.elrilor.android.sdk.api;

import android.util.Log;

import com.elrilor.android.sdk.http.BaseApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To build an object list from a JSON array response. Items that fail to parse are skipped.
 *
 * @param <T> The item type
 */
public abstract class ApiObjectListBuilder<T> implements BaseApi.IApiObjectBuilder<List<T>> {

    private final static String TAG = "JsonParcelableListBuilder";

    /**
     * The list may be shorter than the array, because failed items are dropped. A missing key or a
     * non-object body still throws.
     */
    @Override
    public List<T> buildModelObject(String JsonResponse) throws JSONException {
        if (JsonResponse == null) {
            throw new JSONException("JsonResponse was null");
        }

        JSONObject listJson = new JSONObject(JsonResponse);
        JSONArray jsonArray = listJson.getJSONArray(getJsonKey());
        int count = jsonArray.length();
        // Presized to the array length, which is also the largest possible result.
        List<T> data = new ArrayList<T>(count);
        for (int i = 0; i < count; ++i) {
            try {
                data.add(createObject(jsonArray.getJSONObject(i)));
            } catch (JSONException e) {
                Log.w(TAG, "Failed parsing an item in the JSON list, " + e.getMessage());
            }
        }
        return data;
    }

    protected abstract String getJsonKey();

    protected abstract T createObject(JSONObject json) throws JSONException;
}
