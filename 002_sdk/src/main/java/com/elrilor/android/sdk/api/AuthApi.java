/*
 * Checks a device's credentials by issuing a GET on "/v1/devices/<deviceId>" and reporting the
 * outcome through a WebListener<Void>.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;

public class AuthApi extends BaseApi {
                
    public AuthApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }
    
    private static final String ENDPOINT_VALIDATE_DEVICE = "/v1/devices/";

    /**
     * Checks whether the client's credentials are valid by requesting the device resource.
     */
    public void validateCredentials(Context context, String deviceId, String token, final WebListener<Void> authWebListener) throws WebException {

        // The ID is appended as given, without path-segment encoding, after the endpoint's
        // trailing slash; deviceId "d1" gives "/v1/devices/d1".
        String url = getBaseUrl() + ENDPOINT_VALIDATE_DEVICE + deviceId;

        // No query parameters and no builder, so the listener receives no parsed object.
        makeGetRequest(context, url, null, null, authWebListener);
    }



}
