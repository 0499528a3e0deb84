/*
 * Sends several API messages in one POST to "/v1/bulkRequest" and yields one parsed result per
 * message. makeBulkRequest wraps the caller's JSONArray under the "messages" key.
 * BulkApiObjectBuilder unpacks the reply by running the caller's per-item builder over each
 * result's body, so the listener gets a List<T> in the order of the reply's "results" array.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *Internal API for handling bulk requests.
 */
public class BulkApi extends BaseApi {
    private static final String ENDPOINT_BULKREQUEST = "/v1/bulkRequest";
    private static final String KEY_MESSAGES = "messages";
    
    public BulkApi(PlaceManagerFacilities placeManagerFacilities) {
        super(placeManagerFacilities);
    }
    
    public BulkApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }
    
    /**
     * Builds a list of objects from the bodies of a bulk response.
     */
    private static class BulkApiObjectBuilder<T> implements IApiObjectBuilder<List<T>> {

        /**
         * Builder for one result; it receives each body as a JSON string, just as it would receive
         * a whole reply from a single request.
         */
        IApiObjectBuilder<T> mInternalApiObjectBuilder;
        
        BulkApiObjectBuilder(IApiObjectBuilder<T> internalApiObjectBuilder) {
            mInternalApiObjectBuilder = internalApiObjectBuilder;
        }
        
        @Override
        public List<T> buildModelObject(String JSONResponse) throws JSONException {
            List<T> bulkResult = new ArrayList<T>();
            JSONObject bulkReponseJSONObject = new JSONObject(JSONResponse);
            
            JSONArray bulkResponseJSONArray = bulkReponseJSONObject.getJSONArray("results");
            if (bulkResponseJSONArray != null) {
                for (int i = 0; i < bulkResponseJSONArray.length(); i++) {
                    JSONObject singleResponseJSONObject = bulkResponseJSONArray.getJSONObject(i);

                    bulkResult.add(mInternalApiObjectBuilder.buildModelObject(singleResponseJSONObject.getString("body")));
                }
            }
            
            return bulkResult;
        }
    }
    
    /**
     * bulkMessageContent is placed as-is under "messages"; the format of its entries is left to
     * the caller.
     */
    public <T> void makeBulkRequest(
            Context context, 
            JSONArray bulkMessageContent, 
            IApiObjectBuilder<T> apiObjectBuilder,
            WebListener<List<T>> webListener) {
        
        JSONObject bulkJSONObject = new JSONObject();
        
        try {
            bulkJSONObject.put(KEY_MESSAGES, bulkMessageContent);
        } catch (JSONException e) {
            // The listener is optional here; a put failure is reported only when one is given.
            if (webListener != null)
                webListener.sendWebFailure();
        }
        
        // The caller's builder is wrapped so the listener gets a list instead of a single parsed
        // object.
        makePostRequest(context, getBaseUrl() + ENDPOINT_BULKREQUEST, null, bulkJSONObject.toString(), new BulkApiObjectBuilder<T>(apiObjectBuilder), webListener);
    }
}
