package com.elrilor.android.contextsdk;

import android.text.TextUtils;

import com.elrilor.android.contextsdk.apiobjects.BaseApiObject;
import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.api.ApiHelper;
import com.elrilor.android.contextsdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base for typed requests. A subclass supplies the endpoint path and the builder that turns JSON
 * into objects of type T.
 */
abstract class BaseApiRequest<T extends BaseApiObject> {

    /** Name of the query parameter that requests asynchronous handling of the call. */
    public static final String PARAM_IGNORE_RESPONSE = "asynchronous";

    private final ApiHelper mApiHelper;
    private final List<NameValuePair> mQueryParams;

    BaseApiRequest(ApiHelper apiHelper, List<NameValuePair> queryParams) {
        if (apiHelper == null) {
            throw new NullPointerException("apiHelper cannot be null");
        }
        if (queryParams == null) {
            throw new NullPointerException("Query params cannot be null");
        }
        mApiHelper = apiHelper;
        mQueryParams = queryParams;
    }

    /**
     * Query params stay null for requests without filters, and execute passes that null on to
     * ApiHelper.
     */
    BaseApiRequest(ApiHelper apiHelper) {
        if (apiHelper == null) {
            throw new NullPointerException("apiHelper cannot be null");
        }
        mApiHelper = apiHelper;
        mQueryParams = null;
    }

    protected ApiHelper getApiHelper() {
        return mApiHelper;
    }

    // -------------- Methods that should be overridden --------------------------

    protected abstract String getEndpointPath();

    /**
     * Retrieve the appropriate {@link ApiObjectBuilder} for the type of object being handled.
     * @return The {@link ApiObjectBuilder} appropriate for the type of object being handled.
     */
    protected abstract ApiObjectBuilder<T> getApiObjectBuilder();

    // --------------- Utility methods ----------------------------

    protected String getEndpointPathWithId(String id) {
        try {
            // The ID is URL-encoded, so "a/b" becomes "a%2Fb" and cannot add a path segment.
            return getEndpointPath() + "/" + Utils.encodePathSegment(id);
        } catch (UnsupportedEncodingException e) {
            // The default charset is expected to be supported, so the checked exception is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    // ---------- Requests for objects from the server -------------------------------------

    /**
     * Execute this request. This request call is asynchronous; a {@link WebResultHandler} should be
     * passed to handle the request when it completes or fails.
     */
    public void execute(WebResultHandler<List<T>> webResultHandler) {
        mApiHelper.makeGetRequestMultipleResults(getEndpointPath(), mQueryParams,
                getApiObjectBuilder(), webResultHandler);
    }

    /**
     * Get the object with the specified ID.
     * @param id The ID of the object to fetch. Cannot be null or empty.
     * @param webResultHandler Handler to run with the result of the call to the server.
     */
    public void getById(String id, WebResultHandler<T> webResultHandler) {
        if (id == null) {
            throw new NullPointerException("id cannot be null");
        }
        if (webResultHandler == null) {
            throw new NullPointerException("webResultHandler cannot be null");
        }
        if (id.isEmpty()) {
            throw new IllegalArgumentException("id cannot be an empty String");
        }

        // Single fetches send no query params, even if this request was built with some.
        final String path = getEndpointPathWithId(id);
        mApiHelper.makeGetRequestSingleResult(path, null, getApiObjectBuilder(), webResultHandler);
    }

    /**
     * Get the objects with the specified IDs.
     * @param ids Collection of IDs. Cannot be null or empty.
     * @param webResultHandler {@link WebResultHandler} that gets a map of the results after they
     *            are retrieved from the server. An ID that is not among the results is included
     *            in the map with a value of null instead of being absent. In this way you can
     *            determine which requests were successful.
     */
    public void getByIds(final Collection<String> ids, final WebResultHandler<Map<String, T>> webResultHandler) {
        if (ids == null) {
            throw new NullPointerException("ids cannot be null");
        }
        if (webResultHandler == null) {
            throw new NullPointerException("webResultHandler cannot be null");
        }
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("ids cannot be empty");
        }

        // The wrapper runs on the same looper as the caller's handler, so the map is delivered
        // there.
        WebResultHandler<List<T>> webListResults = new WebResultHandler<List<T>>(
                webResultHandler.getLooper()) {

            @Override
            protected void onWebFailure(WebException webException) {
                webResultHandler.sendWebFailure(webException);
            }

            @Override
            protected void onWebSuccess(List<T> results) {
                final HashMap<String, T> map = new HashMap<>();
                // First put all loaded objects in the map
                for (T result : results) {
                    // Entries are keyed by the ID the server returns. If two results share an ID,
                    // the later one wins.
                    String id = result.getId();
                    map.put(id, result);
                }

                // Now put null in any ID that wasn't loaded
                for (String id : ids) {
                    if (!map.containsKey(id)) {
                        map.put(id, null);
                    }
                }

                webResultHandler.sendWebSuccess(map);
            }
        };
        mApiHelper.makeBulkGetRequest(getEndpointPath(), ids, getApiObjectBuilder(), webListResults);
    }
    
    // ------- Modifications of objects on the server -----------------------------
    
    /**
     * Save the object back to the server
     */
    public void save(T t, WebResultHandler<T> webResultHandler) {
        
        String id = t.getId();
        // A null or empty ID selects POST. A null t throws at getId above.
        if (TextUtils.isEmpty(id)) {
            // If it doesn't have an ID, POST to the endpoint and let the server set the ID
            mApiHelper.makePostRequest(getEndpointPath(), t.getStringRepresentation(),
                    getApiObjectBuilder(), webResultHandler);
        } else {
            // If it has an ID, PUT to the endpoint/{id}
            mApiHelper.makePutRequest(getEndpointPathWithId(id), t.getStringRepresentation(),
                    getApiObjectBuilder(), webResultHandler);
        }
    }

    // ------ Query param building utility methods --------------------------------

    protected static void addParam(List<NameValuePair> params, String key, String value) {
        if (params == null) {
            throw new NullPointerException("params cannot be null");
        }
        if (key == null) {
            throw new NullPointerException("key cannot be null");
        }
        if (value == null) {
            throw new NullPointerException("value cannot be null");
        }

        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Only null is skipped; an empty string is still added as a parameter.
     */
    protected static void addParamIfNotNull(List<NameValuePair> params, String key, String value) {
        if (value == null) {
            return;
        }
        addParam(params, key, value);
    }

    protected static void addParamIfTrue(List<NameValuePair> params, String key, boolean value) {
        if (params == null) {
            throw new NullPointerException("params cannot be null");
        }
        if (key == null) {
            throw new NullPointerException("key cannot be null");
        }
        // When false, nothing is added, not "false", so the server sees no filter.
        if (value) {
            params.add(new BasicNameValuePair(key, "true"));
        }
    }

}
