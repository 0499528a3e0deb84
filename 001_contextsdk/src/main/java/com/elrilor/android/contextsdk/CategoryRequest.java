package com.elrilor.android.contextsdk;

import android.text.TextUtils;

import com.elrilor.android.contextsdk.apiobjects.Category;
import com.elrilor.android.contextsdk.p.api.ApiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for the categories endpoint, optionally filtered by name or by top-level status.
 */
public class CategoryRequest extends BaseApiRequest<Category> {
    
    private static final String ENDPOINT_CATEGORIES = "/v1/categories";
    
    private static final String KEY_TOP_LEVEL = "topLevel";
    
    private static class CategoryBuilder extends ApiObjectBuilder<Category> {
        
        @Override
        protected Category createObject(JSONObject jsonObject) throws JSONException {
            return new Category(jsonObject);
        }
        
        @Override
        protected JSONObject getSingleJsonObject(JSONObject response) throws JSONException {
            return response.getJSONObject("category");
        }
        
        @Override
        protected String getJsonKeyPlural() {
            return "categories";
        }
    }
    
    CategoryRequest(ApiHelper apiHelper) {
        super(apiHelper);
    }
    
    CategoryRequest(ApiHelper apiHelper, List<NameValuePair> queryParams) {
        super(apiHelper, queryParams);
    }
    
    
    @Override
    protected String getEndpointPath() {
        return ENDPOINT_CATEGORIES;
    }
    
    
    @Override
    protected ApiObjectBuilder<Category> getApiObjectBuilder() {
        return new CategoryBuilder();
    }
    
    /**
     * Builder for constructing a {@link CategoryRequest}.
     */
    public static class Builder {
        final ApiHelper mApiHelper;
        String mName;
        boolean mTopLevelOnly;
        
        Builder(ApiHelper apiHelper) {
            mApiHelper = apiHelper;
        }
        
        /**
         * Construct a new {@link CategoryRequest} according to specified parameters.
         * This {@link Builder} can be reused to create additional
         * {@link CategoryRequest} objects with different parameters.
         * @return The new request.
         */
        public CategoryRequest build() {
            // An empty name counts as no filter only for this check. If topLevelOnly is true and
            // the name is "", addParamIfNotNull still sends name="".
            if (mTopLevelOnly || !TextUtils.isEmpty(mName)) {
                // If there's a parameter add it
                List<NameValuePair> params = new ArrayList<>();
                addParamIfNotNull(params, "name", mName);
                // Only true is sent. False leaves the parameter out so that all categories are
                // returned.
                addParamIfTrue(params, KEY_TOP_LEVEL, mTopLevelOnly);
                
                return new CategoryRequest(mApiHelper, params);
            }
            // With no filters, the base class keeps null query params.
            return new CategoryRequest(mApiHelper);
        }
        
        /**
         * Filter the list of Categories by the name.
         * @param name The name to filter by.
         * @return This Builder.
         */
        public Builder setName(String name) {
            this.mName = name;
            return this;
        }
        
        /**
         * Filter the list by whether or not the Category is top level.
         * @param value True to include only top level Categories.
         *  False includes all categories.
         */
        public Builder setTopLevelOnly(boolean value) {
            this.mTopLevelOnly = value;
            return this;
        }

    }
    
}
