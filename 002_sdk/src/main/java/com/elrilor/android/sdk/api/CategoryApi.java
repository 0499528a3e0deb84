/*
 * Reads categories from "/v1/categories": all of them as a list, one by name, or one by ID through
 * the inherited getById. Each request is built from getBaseUrl() plus the endpoint and passed with
 * a builder to the inherited makeGetRequest. The list builder reads the "categories" key and the
 * single builder reads the "category" key; both construct Category directly from each JSON object.
 * getEndpoint() and getSingularApiObjectBuilder() feed the superclass's ID lookup.
 */
package com.elrilor.android.sdk.api;

import android.content.Context;

import com.elrilor.android.sdk.apiobjects.Category;
import com.elrilor.android.sdk.http.BaseApi;
import com.elrilor.android.sdk.http.BaseWebRequestor;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.PlaceManagerFacilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryApi extends BaseApiWithGetById<Category> {
    private static final String TAG = "CategoryApi";
    
    private static final String ENDPOINT_CATEGORIES = "/v1/categories";

    /**
     * An inner, non-static class, so each instance holds a reference to its CategoryApi, though it
     * only maps JSON to Category and uses nothing from it.
     */
    private class CategoriesBuilder extends ApiObjectListBuilder<Category> {
        @Override
        protected Category createObject(JSONObject json) throws JSONException {
            return new Category(json);
        }
    
        @Override
        protected String getJsonKey() {
            return "categories";
        }
    }
    
    private class CategoryBuilder extends ApiObjectBuilder<Category> {
        @Override
        protected Category createObject(JSONObject json) throws JSONException {
            return new Category(json);
        }
    
        @Override
        protected String getJsonKey() {
            return "category";
        }
    }

    public CategoryApi(BaseWebRequestor webRequestor) {
        super(webRequestor);
    }
    
    @SuppressWarnings("unused")
    public CategoryApi(PlaceManagerFacilities placeManagerFacilities) {
        super(placeManagerFacilities);
    }
    
    /**
     * Plain GET with no query parameters; the result is every category the reply lists under
     * "categories".
     */
    public void getAllCategories(
            Context context, 
            WebListener<List<Category>> categoriesWebAndCacheListener) throws WebException {
        
        String url = getBaseUrl() + ENDPOINT_CATEGORIES;
        
        makeGetRequest(context, 
                url, 
                null, 
                new CategoriesBuilder(), 
                categoriesWebAndCacheListener);
    }

    public void getCategoryByName(
            Context context, 
            String categoryName, 
            WebListener<Category> categoryWebAndCacheListener) {
        
        // Null and empty names are rejected with different exception types, both before any
        // request is made.
        if (categoryName == null) {
            throw new NullPointerException("Category name cannot be null");
        }
        
        if (categoryName.length() == 0) {
            throw new IllegalArgumentException("Category name was empty");
        }

        // Same collection URL as getAllCategories; the name parameter and the singular builder
        // make the difference, e.g. "Food" gives name=Food and a reply read from the "category"
        // key.
        String url = getBaseUrl() + ENDPOINT_CATEGORIES;
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
        params.add(new BasicNameValuePair("name", categoryName));
        makeGetRequest(
                context,
                url, 
                params, 
                new CategoryBuilder(), 
                categoryWebAndCacheListener);
    }
    
    @Override
    protected String getEndpoint() {
        return ENDPOINT_CATEGORIES;
    }

    /**
     * Each call returns a new CategoryBuilder, which getById uses to parse the reply for
     * "/v1/categories/<id>".
     */
    @Override
    protected BaseApi.IApiObjectBuilder<Category> getSingularApiObjectBuilder() {
        return new CategoryBuilder();
    }
}
