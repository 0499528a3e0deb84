/*
 * Uploads a batch of observations to "/v1/observations" through the inherited encrypted POST
 * helper.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationApi extends BaseApi {

    private static final String ENDPOINT_OBSERVATIONS = "/v1/observations";

    public ObservationApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }

    @SuppressWarnings("unused")
    public ObservationApi(PlaceManagerFacilities placeManagerFacilities) {
        super(placeManagerFacilities);
    }

    public void uploadObservations(Context context, 
            JSONArray observationsJSONArray,
            long observationToken,
            final WebListener<Void> observationListener ) {
        
        try {
            String url = getBaseUrl() + ENDPOINT_OBSERVATIONS;

            // The array is wrapped as the "messageBody" field of a new object, and that object's
            // text is what gets passed for encryption; e.g. [a,b] becomes {"messageBody":[a,b]}.
            JSONObject entityForEncryption = new JSONObject();

            entityForEncryption.put("messageBody", observationsJSONArray);

            // No query parameters and no builder, so the listener, typed Void, gets no parsed
            // result.
            makeEncryptedPostRequest(
                    context,
                    url, 
                    null, 
                    entityForEncryption.toString(),
                    null, 
                    observationListener);
        } catch (JSONException e) {
            // A failed put is reported only when a listener was given, and no request is made in
            // that case.
            if (observationListener != null)
                observationListener.sendWebFailure();
        }
    }

}
