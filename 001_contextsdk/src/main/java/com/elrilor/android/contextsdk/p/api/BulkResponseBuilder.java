/*
 * Builds the JSON body for a bulk request and turns the bulk response into a list of model
 * objects. generateRequestBody wraps each URL as a GET message that carries the same single
 * header. buildModelObjectFromString reads the "results" array and passes each item's "body"
 * object to the child builder. createObject and getSingleJsonObject throw
 * UnsupportedOperationException, so single-object building is not supported here.
 */
package com.elrilor.android.contextsdk.p.api;

import android.util.Log;

import com.elrilor.android.contextsdk.ApiObjectBuilder;
import com.elrilor.android.contextsdk.apiobjects.BaseApiObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Special implementation of the multiple results builder due to the way the bulk API returns the
 * list of items, as well as the generation of the request body.
 *
 * A bulk response is expected to look like:
 * {
 *      "results": [
 *          {
 *              "body": { body data objects... },
 *              ...
 *          }
 *      ]
 * }
 */
public class BulkResponseBuilder extends ApiObjectBuilder<List<BaseApiObject>> {

    private static final String TAG = "BulkResponseBuilder";
    private static final String KEY_BODY = "body";
    private static final String KEY_MESSAGES = "messages";
    private static final String KEY_URI = "uri";
    private static final String KEY_METHOD = "method";
    private static final String KEY_METHOD_GET = "GET";
    private static final String KEY_HEADERS = "headers";

    /**
     * Converts each result body. ApiHelper passes its typed builder in, cast to a BaseApiObject
     * builder.
     */
    private final ApiObjectBuilder<BaseApiObject> mChildBuilder;

    public BulkResponseBuilder(ApiObjectBuilder<BaseApiObject> childBuilder) {
        mChildBuilder = childBuilder;
    }

    @Override
    public List<BaseApiObject> buildModelObjectFromString(String JsonResponse) throws JSONException {
        if (JsonResponse == null) {
            throw new JSONException("JsonResponse was null");
        }

        // A malformed top-level document or a missing "results" array throws JSONException to the
        // caller, while failures in single items are handled inside the loop.
        JSONObject listJson = new JSONObject(JsonResponse);
        JSONArray jsonArray = listJson.getJSONArray("results");
        int count = jsonArray.length();
        List<BaseApiObject> data = new ArrayList<BaseApiObject>(count);

        BaseApiObject object;
        JSONObject jsonWrapper;
        JSONObject jsonBody;
        // Each item is parsed on its own. For example, three results where the second lacks "body"
        // give a two-element list, so list positions no longer line up with the requested ids.
        for (int i = 0; i < count; i++) {
            try {
                jsonWrapper = jsonArray.getJSONObject(i);
                // now try and convert the object...
                jsonBody = jsonWrapper.getJSONObject(KEY_BODY);
                object = mChildBuilder.buildModelObjectFromJson(jsonBody);
                data.add(object);
            } catch (JSONException e) {
                Log.w(TAG, "Failed parsing an item in the JSON list, " + e.getMessage());
            }
        }
        return data;
    }

    /**
     * For two URLs this yields
     * {"messages":[{"uri":u1,"method":"GET","headers":{name:value}},{...u2...}]}, with the
     * caller's header name and value in every message.
     */
    public static String generateRequestBody(String urls[], NameValuePair authHeader) {
        JSONObject json = new JSONObject();
        JSONArray messages = new JSONArray();

        try {
            JSONObject individualRequest;
            JSONObject header;
            for (String url : urls) {
                individualRequest = new JSONObject();

                individualRequest.put(KEY_URI, url);
                individualRequest.put(KEY_METHOD, KEY_METHOD_GET);
                individualRequest.put(KEY_URI, url);

                header = new JSONObject();
                header.put(authHeader.getName(), authHeader.getValue());
                individualRequest.put(KEY_HEADERS, header);

                messages.put(individualRequest);
            }
            json.put(KEY_MESSAGES, messages);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return json.toString();
    }

    @Override
    protected List<BaseApiObject> createObject(JSONObject json) throws JSONException {
        throw new UnsupportedOperationException(TAG + " does not support createObject");
    }

    @Override
    protected JSONObject getSingleJsonObject(JSONObject json) throws JSONException {
        throw new UnsupportedOperationException(TAG + " only supports multiple instances");
    }

    /**
     * Returns "messages", the request-side key; response parsing reads "results" instead.
     */
    @Override
    protected String getJsonKeyPlural() {
        return KEY_MESSAGES;
    }
}
