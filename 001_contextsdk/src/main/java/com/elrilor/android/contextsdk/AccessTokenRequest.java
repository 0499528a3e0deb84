/*
 * Creates an anonymous user by posting to the OAuth endpoint with the application ID set as the
 * shared ApiHelper's token, then parses the reply into a UserAccount through UserAccountBuilder.
 * The builder reads the account straight from the response root, so only single-object parsing
 * works.
 */
package com.elrilor.android.contextsdk;

import com.elrilor.android.contextsdk.apiobjects.UserAccount;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.api.ApiHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Access Token Request class
 */
public class AccessTokenRequest extends BaseApiRequest {
    private static final String ENDPOINT_OAUTH = "/v1/oAuth/access_token";

    static class UserAccountBuilder extends ApiObjectBuilder<UserAccount> {
        @Override
        protected UserAccount createObject(JSONObject jsonObject) throws JSONException {
            // Each getString throws JSONException when its key is absent, so one missing field
            // fails the whole build.
            String accessToken = jsonObject.getString("access_token");
            String refreshToken = jsonObject.getString("refresh_token");
            String userId = jsonObject.getString("person");
            String deviceId = jsonObject.getString("device");

            return new UserAccount(accessToken, refreshToken, userId, deviceId);
        }

        @Override
        protected JSONObject getSingleJsonObject(JSONObject jsonResponse) {
            // The account fields sit at the response root, with no wrapping key.
            return jsonResponse;
        }

        @Override
        protected String getJsonKeyPlural() {
            // Only single-object parsing applies here; buildModelObjects would throw.
            throw new UnsupportedOperationException("UserAccountBuilder doesn't support getJsonKeyPlural");
        }
    }

    AccessTokenRequest(ApiHelper apiHelper) {
        super(apiHelper);
    }

    /**
     * Generates a new anonymous user.  You should only call this if {@link AroContextualSdk#isUserCreated()} is false.
     * @param applicationId the application ID, used as the token for this request.
     * @param webResultHandler handler to receive the authentication results
     */
    public void generateUser(String applicationId, WebResultHandler<UserAccount> webResultHandler) {
        // This replaces the token on the shared ApiHelper, and createUser later swaps in the
        // returned access token.
        getApiHelper().setUserToken(applicationId);
        // The request body is null, so the token carries the identity.
        String postParams = null;
        getApiHelper().makePostRequest(getEndpointPath(), postParams, new UserAccountBuilder(), webResultHandler);
    }

    @Override
    protected ApiObjectBuilder<?> getApiObjectBuilder() {
        return new UserAccountBuilder();
    }

    @Override
    protected String getEndpointPath() {
        return ENDPOINT_OAUTH;
    }
}
