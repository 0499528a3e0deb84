/*
 * Reads people from "/v1/people", either the whole list via getPeople or one person via the
 * inherited getById. Both go through the inherited makeGetRequest with a builder that constructs
 * Person directly from each JSON object. The list builder reads the "people" key and the single
 * builder reads "person".
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.apiobjects.Person;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonApi extends BaseApiWithGetById<Person> {

    public PersonApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }
    
    @SuppressWarnings("unused")
    public PersonApi(PlaceManagerFacilities placeManagerFacilities) {
        super(placeManagerFacilities);
    }

    /**
     * Public and static, unlike the builders in ActivityApi and CategoryApi, so code outside
     * PersonApi can create one without a PersonApi instance.
     */
    public static class PeopleBuilder extends ApiObjectListBuilder<Person> {
        @Override
        protected Person createObject(JSONObject json) throws JSONException {
            return new Person(json);
        }

        @Override
        protected String getJsonKey() {
            return "people";
        }
    }

 
    /**
     * Also public and static; getSingularApiObjectBuilder returns a new one for each getById call
     * on "/v1/people/<encoded id>".
     */
    public static class PersonBuilder extends ApiObjectBuilder<Person> {
        @Override
        protected Person createObject(JSONObject json) throws JSONException {
            return new Person(json);
        }

        @Override
        protected String getJsonKey() {
            return "person";
        }
    }

    private static final String ENDPOINT_PERSON = "/v1/people";

    /**
     * No query parameters, so the reply's "people" array is taken as returned.
     */
    public void getPeople(Context context,
                          WebListener<List<Person>> peopleListener) {
        String url = getBaseUrl() + ENDPOINT_PERSON;

        makeGetRequest(context, url, null, new PeopleBuilder(), peopleListener);
    }

    @Override
    protected String getEndpoint() {
        return ENDPOINT_PERSON;
    }

    @Override
    protected BaseApi.IApiObjectBuilder<Person> getSingularApiObjectBuilder() {
        return new PersonBuilder();
    }
}
