/*
 * Client for the trait resource under /v1/traits. Single traits are fetched through the base class
 * using the path and TraitBuilder supplied here, and makeBulkTraitsRequest fetches many ids in one
 * BulkApi call.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.apiobjects.Trait;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TraitsApi extends BaseApiWithGetById<Trait> {

    private static final String ENDPOINT_TRAITS = "/v1/traits";

    /**
     * Builds one Trait from the "trait" entry of a reply, for both single lookups and bulk
     * results.
     */
    private static class TraitBuilder extends ApiObjectBuilder<Trait> {

        @Override
        protected Trait createObject(JSONObject jsonObject) throws JSONException {
            return new Trait(jsonObject);
        }

        @Override
        protected String getJsonKey() {
            return "trait";
        }
    }

    public TraitsApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }

    public TraitsApi(PlaceManagerFacilities pmf) {
        super(pmf);
    }

    @Override
    protected String getEndpoint() {
        return ENDPOINT_TRAITS;
    }

    @Override
    protected BaseApi.IApiObjectBuilder<Trait> getSingularApiObjectBuilder() {
        return new TraitBuilder();
    }

    /**
     * Each id is appended to the traits path and wrapped as a JSON GET request message, and all
     * messages go as one array to BulkApi. If building a message fails, the error is printed, the
     * loop stops and the messages built so far are still sent, so the listener can get fewer
     * traits than ids.
     */
    public void makeBulkTraitsRequest(Context context,
            Collection<String> traitIds,
            WebListener<List<Trait>> listener) {
        BulkApi bulkApi = new BulkApi(getWebRequestor());

        JSONArray traitsRequestJSONArray = new JSONArray();
        try {
            for (String traitId : traitIds) {
                String url = getBaseUrl() + ENDPOINT_TRAITS + "/" + traitId;
                traitsRequestJSONArray
                        .put(new JSONObject(getRequestMessageInJSON(context, BaseApi.HttpRequestType.GET, url,
                                null, null, BaseApi.Conversion.NONE)));
            }
        } catch (WebException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        bulkApi.makeBulkRequest(context, traitsRequestJSONArray, new TraitBuilder(), listener);
    }
}
