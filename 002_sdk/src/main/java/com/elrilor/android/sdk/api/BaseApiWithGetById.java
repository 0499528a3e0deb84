/*
 * Adds a fetch-by-ID operation for subclasses that each serve one resource collection. getById
 * joins getBaseUrl(), the subclass's getEndpoint() and the encoded ID, then issues a GET whose
 * reply the subclass's getSingularApiObjectBuilder() parses into the listener's type.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.elrilor.android.contextsdk.utils.Utils;
import com.elrilor.android.sdk.apiobjects.BaseApiObject;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import java.io.UnsupportedEncodingException;

public abstract class BaseApiWithGetById<ApiObject extends BaseApiObject> extends BaseApi {

    public BaseApiWithGetById(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }

    public BaseApiWithGetById(PlaceManagerFacilities placeManagerFacilities) {
        super(placeManagerFacilities);
    }

    public void getById(Context context, String objectId, WebListener<ApiObject> webListener) {
        // TextUtils.isEmpty is true for both null and "", so either throws before any request is
        // made.
        if (TextUtils.isEmpty(objectId)) {
            throw new NullPointerException("No ID passed to getById");
        }

        try {
            // The ID is encoded as one path segment, so a slash inside it cannot add a path level.
            String url =
                    getBaseUrl() + getEndpoint() + "/" + Utils.encodePathSegment(objectId);
    
            makeGetRequest(
                    context, 
                    url, 
                    null, 
                    getSingularApiObjectBuilder(), 
                    webListener);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure goes to the no-argument sendWebFailure() and the stack trace is
            // printed; nothing is thrown to the caller.
            webListener.sendWebFailure();
            e.printStackTrace();
        }
    }
    
    protected abstract String getEndpoint();
    protected abstract BaseApi.IApiObjectBuilder<ApiObject> getSingularApiObjectBuilder();
}
