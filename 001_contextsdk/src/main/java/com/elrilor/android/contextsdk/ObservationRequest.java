/*
 * Uploads a JSON array of observations by POST to the observations endpoint, with the asynchronous
 * query parameter set to "true". The read methods and the object builder all throw
 * UnsupportedOperationException, so upload is the only working call.
 */
package com.elrilor.android.contextsdk;

import com.elrilor.android.contextsdk.apiobjects.BaseApiObject;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.api.ApiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class ObservationRequest extends BaseApiRequest<BaseApiObject> {
    
    private static final String ENDPOINT_OBSERVATIONS = "/v1/observations";
    
    /**
     * The base class is given the default parameters, but upload builds its own list and does not
     * read the stored one.
     */
    public ObservationRequest(ApiHelper apiHelper) {
        super(apiHelper, getDefaultParams());
    }
    
    @Override
    public void getById(String id, WebResultHandler<BaseApiObject> webResultHandler) {
        throw new UnsupportedOperationException("ObservationRequest does not support getById");
    }
    
    @Override
    public void getByIds(Collection<String> ids,
            WebResultHandler<Map<String, BaseApiObject>> webResultHandler) {
        throw new UnsupportedOperationException("ObservationRequest does not support getByIds");
    }
    
    @Override
    public void execute(WebResultHandler<List<BaseApiObject>> webResultHandler) {
        throw new UnsupportedOperationException("ObservationRequest does not support execute");
    }

    /**
     * The body is the array's string form. The handler is typed Void, so no object is parsed from
     * the reply.
     */
    public void upload(JSONArray observationsJSONArray, WebResultHandler<Void> webResultHandler) {
        getApiHelper().makePostRequest(getEndpointPath(), getDefaultParams(),
                observationsJSONArray.toString(), webResultHandler);
    }
    
    @Override
    protected ApiObjectBuilder<BaseApiObject> getApiObjectBuilder() {
        throw new UnsupportedOperationException("ObservationRequest does not have an ApiObjectBuilder");
    }
    
    @Override
    protected String getEndpointPath() {
        return ENDPOINT_OBSERVATIONS;
    }
    
    /**
     * A new list is made on each call, so the constructor and each upload never share one list
     * instance.
     */
    private static List<NameValuePair> getDefaultParams() {
        List<NameValuePair> params = new ArrayList<>(1);
        params.add(new BasicNameValuePair(PARAM_IGNORE_RESPONSE, "true"));
        return params;
    }

}
