/*
 * Fetches traits from the "/v1/traits" endpoint through the BaseApiRequest base class, which is
 * given the endpoint path and a TraitBuilder that turns each JSON object into a Trait; a single
 * trait is read from the "trait" key and a list from "traits".
 */
package com.elrilor.android.contextsdk;

import com.elrilor.android.contextsdk.apiobjects.Trait;
import com.elrilor.android.contextsdk.p.api.ApiHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TraitRequest extends BaseApiRequest<Trait> {

	private static final String ENDPOINT_TRAITS = "/v1/traits";

	TraitRequest(ApiHelper apiHelper) {
		super(apiHelper);
	}

	TraitRequest(ApiHelper apiHelper, List<NameValuePair> queryParams) {
		super(apiHelper, queryParams);
	}

	@Override
	protected ApiObjectBuilder<Trait> getApiObjectBuilder() {
		return new TraitBuilder();
	}

	@Override
	protected String getEndpointPath() {
		return ENDPOINT_TRAITS;
	}

	private static class TraitBuilder extends ApiObjectBuilder<Trait> {

		@Override
		protected Trait createObject(JSONObject jsonObject) throws JSONException {
			return new Trait(jsonObject);
		}

		@Override
		protected JSONObject getSingleJsonObject(JSONObject jsonObject) throws JSONException {
			// getJSONObject throws JSONException when the response has no "trait" object, so a
			// malformed single-trait response fails here.
			return jsonObject.getJSONObject("trait");
		}

		@Override
		protected String getJsonKeyPlural() {
			return "traits";
		}
	}
}
