/*
 * Fetches and saves Person objects at the people endpoint, reading the "person" and "people" keys
 * from responses. getMe is getById with the ID "@me", so the path is the endpoint plus that
 * encoded segment. save accepts only people that already have an ID, which means the base save
 * always takes its PUT-to-endpoint/{id} branch and never POSTs.
 */
package com.elrilor.android.contextsdk;

import android.text.TextUtils;

import com.elrilor.android.contextsdk.apiobjects.Person;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.api.ApiHelper;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonRequest extends BaseApiRequest<Person> {
    
    private static final String ENDPOINT_PERSON = "/v1/people";

    PersonRequest(ApiHelper apiHelper) {
        super(apiHelper);
    }
    
    PersonRequest(ApiHelper apiHelper, List<NameValuePair> queryParams) {
        super(apiHelper, queryParams);
    }

    @Override
    protected ApiObjectBuilder<Person> getApiObjectBuilder() {
        return new PersonBuilder();
    }
    
    @Override
    protected String getEndpointPath() {
        return ENDPOINT_PERSON;
    }
    
    private static class PersonBuilder extends ApiObjectBuilder<Person> {
        @Override
        protected Person createObject(JSONObject jsonObject) throws JSONException {
            return new Person(jsonObject);
        }
        
        @Override
        protected JSONObject getSingleJsonObject(JSONObject response) throws JSONException {
            return response.getJSONObject("person");
        }
        
        @Override
        protected String getJsonKeyPlural() {
            return "people";
        }
    }
    
    /**
     * The ID goes through the base checks and path encoding like any other ID.
     */
    public void getMe(WebResultHandler<Person> webResultHandler) {
        getById("@me", webResultHandler);
    }
    
    @Override
    public void save(Person person, WebResultHandler<Person> webResultHandler) {
        // Without this check the base save would POST a new person with no ID. This check rejects
        // both null and empty IDs.
        if (TextUtils.isEmpty(person.getId())) {
            throw new IllegalArgumentException("A Person cannot be saved without an ID");
        }
        super.save(person, webResultHandler);
    }

}
