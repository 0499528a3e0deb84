package com.elrilor.android.sdk.api;

import com.elrilor.android.sdk.apiobjects.BaseApiObject;
import com.elrilor.android.sdk.http.BaseApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To build a single API object from a JSON response.
 *
 * @param <T> The API object type
 */
public abstract class ApiObjectBuilder<T extends BaseApiObject> implements BaseApi.IApiObjectBuilder<T> {

    /**
     * Expects an object wrapping the item under getJsonKey(), e.g. {"person": {...}}. A missing
     * key throws JSONException.
     */
    @Override
    public T buildModelObject(String JsonResponse) throws JSONException {
        // A null body is turned into JSONException, so callers handle one exception type.
        if (JsonResponse == null) {
            throw new JSONException("JsonResponse was null");
        }

        JSONObject json = new JSONObject(JsonResponse);
        return createObject(json.getJSONObject(getJsonKey()));
    }

    protected abstract String getJsonKey();

    protected abstract T createObject(JSONObject json) throws JSONException;
}
