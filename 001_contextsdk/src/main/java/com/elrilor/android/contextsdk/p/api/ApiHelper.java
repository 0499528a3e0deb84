package com.elrilor.android.contextsdk.p.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.contextsdk.ApiObjectBuilder;
import com.elrilor.android.contextsdk.apiobjects.BaseApiObject;
import com.elrilor.android.contextsdk.apiobjects.UserAccount;
import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.SecurePreferences;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.elrilor.android.contextsdk.utils.Utils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * Issues the SDK's HTTP calls against one https base URL. Argument checks run on the caller's
 * thread and throw at once; network I/O runs on a worker, and the outcome reaches the
 * WebResultHandler from there.
 */
public class ApiHelper {
    private static final String TAG = ApiHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String ENDPOINT_BULK_REQUEST = "/v1/bulkRequest";

    /**
     * One OkHttpClient is shared by every ApiHelper instance; each request opens its own
     * HttpURLConnection from it.
     */
    private static final OkHttpClient sHttpClient;
    static {
        sHttpClient = new OkHttpClient();
    }

    private static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_PUT = "PUT";
    private static final String NULL_CONTENT = "[]";

    private final Object mUserTokenLock = new Object();
    private final Context mAppContext;
    private final String mBaseUrl;
    private final String mUserAgent;

    private String mUserToken;

    public ApiHelper(Context context, String baseUrl) {
        if (context == null) {
            throw new NullPointerException("Context cannot be null");
        }

        if (baseUrl == null) {
            throw new NullPointerException("baseUrl cannot be null");
        }

        // Only https base URLs are accepted, so bearer tokens added to each request never go over
        // plain http.
        if (!baseUrl.startsWith("https://")) {
            throw new IllegalArgumentException("Invalid baseUrl: " +  baseUrl);
        }

        // Keeps the application context rather than the caller's, so a short-lived Activity is not
        // held by this object.
        mAppContext = context.getApplicationContext();
        mBaseUrl = baseUrl;

        // Result has the form "AndroidContextualSdk Developer_Build (0) <package> v<versionName>
        // (<versionCode>)". If the package lookup fails, the version part is left off and the
        // string ends with a space.
        StringBuilder sb = new StringBuilder();
        sb.append("AndroidContextualSdk ");
        sb.append("Developer_Build").append(" (").append(0).append(") ");
        sb.append(context.getPackageName()).append(" ");
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append('v').append(pi.versionName).append(" (").append(pi.versionCode).append(')');
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore this, it shouldn't happen.
        }
        mUserAgent = sb.toString();
    }

    /**
     * Builds "<base><endpoint>/<encoded id>". Only the id is encoded, so the endpoint must already
     * be a valid path, e.g. "/v1/items".
     */
    public String getObjectUrl(String endpoint, String id) {
        if (endpoint == null) {
            throw new NullPointerException("endpoint cannot be null");
        }

        if (id == null) {
            throw new NullPointerException("id cannot be null");
        }

        if (endpoint.isEmpty()) {
            throw new IllegalArgumentException("endpoint cannot be an empty string");
        }

        if (id.isEmpty()) {
            throw new IllegalArgumentException("id cannot be an empty string");
        }

        try {
            // "a b/c" becomes "a%20b%2Fc", so an id can never add path segments.
            return mBaseUrl + endpoint + "/" + Utils.encodePathSegment(id);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Performs a bulk get request to retreive a collection of API objects. This will not do any
     * query params.
     *
     * @param endpoint The String identifier for where this object is located
     * @param ids The ids of the objects to fetch
     * @param apiObjectBuilder The ApiObjectBuilder that corresponds to this API result
     * @param webResultHandler A handler that will be notified when the network call returns
     */
    public <T extends BaseApiObject> void makeBulkGetRequest(final String endpoint,
                                                             final Collection<String> ids,
                                                             final ApiObjectBuilder<T> apiObjectBuilder,
                                                             final WebResultHandler<List<T>> webResultHandler) {

        // Throws on the caller's thread before anything is queued; no handler callback happens for
        // invalid arguments.
        final String[] urls = validateRequiredBulkParams(endpoint, ids, apiObjectBuilder, webResultHandler);
        final URL url;

        try {
            url = new URL(mBaseUrl + ENDPOINT_BULK_REQUEST);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }

        // Cast it to a BaseApiObject type builder...
        final BulkResponseBuilder builder = new BulkResponseBuilder((ApiObjectBuilder<BaseApiObject>)apiObjectBuilder);
        // Each sub-request in the body carries its own Authorization header, besides the one
        // prepareUrlConnection puts on the outer POST.
        NameValuePair authHeader = new BasicNameValuePair("Authorization", "Bearer " + getUserToken());
        final String content = BulkResponseBuilder.generateRequestBody(
                urls,
                authHeader);

        // singleObject is true because BulkResponseBuilder.buildModelObjectFromString already
        // returns the whole list.
        makeApiRequest(METHOD_POST, url, content, true, builder, webResultHandler);
    }

    /**
     * Performs a get request using the specified params without an explicit query parameter. The
     * corresponding object is not returned in an array, but should be returned directly when the
     * response is returned from the server.
     *
     * @param endpoint The String identifier for where this object is located
     * @param params The query params sent with this request
     * @param apiObjectBuilder The ApiObjectBuilder that corresponds to this API result
     * @param webResultHandler A handler that will be notified when the network call returns
     */
    public <T extends BaseApiObject> void makeGetRequestSingleResult(final String endpoint,
                                                                     final List<NameValuePair> params,
                                                                     final ApiObjectBuilder<T> apiObjectBuilder,
                                                                     final WebResultHandler<T> webResultHandler) {

        // queryParams may be null here, which gives a URL with no "?".
        final URL url = validateRequiredParams(endpoint, params, apiObjectBuilder, webResultHandler);
        // singleObject true routes the body through buildModelObjectFromString; the
        // multiple-results variant below uses buildModelObjects.
        makeApiRequest(METHOD_GET, url, null, true, apiObjectBuilder, webResultHandler);
    }

    /**
     * Performs a get request using the specified params and explicit query parameter. The
     * corresponding object is returned in an array, and should be returned directly when the
     * response is returned from the server.
     *
     * @param endpoint The String identifier for where this object is located
     * @param params The query params sent with this request
     * @param apiObjectBuilder The ApiObjectBuilder that corresponds to this API result
     * @param webResultHandler A handler that will be notified when the network call returns
     */
    public <T extends BaseApiObject> void makeGetRequestMultipleResults(final String endpoint,
                                                                        final List<NameValuePair> params,
                                                                        final ApiObjectBuilder<T> apiObjectBuilder,
                                                                        final WebResultHandler<List<T>> webResultHandler) {

        final URL url = validateRequiredParams(endpoint, params, apiObjectBuilder, webResultHandler);
        makeApiRequest(METHOD_GET, url, null, false, apiObjectBuilder, webResultHandler);
    }

    /**
     * Performs a post call using the endpoint and queryParams to construct the URL. The response
     * body is not parsed.
     *
     * @param endpoint The String identifier for where this object is located
     * @param queryParams The list of NameValuePairs being passed as query parameters
     * @param content The contents of the post call, in JSON format
     * @param webResultHandler A handler that will be notified if the network call returns
     */
    public void makePostRequest(final String endpoint,
                                final List<NameValuePair> queryParams,
                                String content,
                                final WebResultHandler<?> webResultHandler) {

        // Send "[]" in place of null or empty contents
        if (TextUtils.isEmpty(content)) {
            content = NULL_CONTENT;
        }

        // content is typed String, so this picks the validateRequiredParams overload that checks
        // content rather than the one taking a builder.
        final URL url = validateRequiredParams(endpoint, queryParams, content, webResultHandler);
        // With a null builder the response body is read and logged but not parsed; success always
        // delivers null.
        makeApiRequest(METHOD_POST, url, content, false, null, webResultHandler);
    }

    /**
     * Performs a post call using the endpoint to construct the URL, the passed in
     * apiObjectBuilder can convert the result into the desired type T.
     *
     * @param endpoint The String identifier for where this object is located
     * @param content The contents of the post call, in JSON format
     * @param apiObjectBuilder The ApiObjectBuilder that corresponds to this API result
     * @param webResultHandler A handler that will be notified if the network call returns
     * @param <T> The object type that will be returned from the passed in apiObjectBuilder
     */
    public <T> void makePostRequest(final String endpoint,
                                    String content,
                                    final ApiObjectBuilder<T> apiObjectBuilder,
                                    final WebResultHandler<?> webResultHandler) {

        // Send "[]" in place of null or empty contents
        if (TextUtils.isEmpty(content)) {
            content = NULL_CONTENT;
        }
        // This overload does not check apiObjectBuilder; a null builder leads to a null success
        // result, as in the unparsed POST.
        final URL url = validateRequiredParams(endpoint, null, content, webResultHandler);
        makeApiRequest(METHOD_POST, url, content, true, apiObjectBuilder, webResultHandler);
    }

    public void makePutRequest(final String endpoint,
                               String content,
                               final WebResultHandler<Void> webResultHandler) {

        // Send "[]" in place of null or empty contents
        if (TextUtils.isEmpty(content)) {
            content = NULL_CONTENT;
        }
        final URL url = validateRequiredParams(endpoint, null, content, webResultHandler);
        // PUT with no builder: success always carries null.
        makeApiRequest(METHOD_PUT, url, content, false, null, webResultHandler);
    }

    public <T extends BaseApiObject> void makePutRequest(final String endpoint,
                               String content,
                               final ApiObjectBuilder<T> apiObjectBuilder,
                               final WebResultHandler<T> webResultHandler) {

        // Send "[]" in place of null or empty contents
        if (TextUtils.isEmpty(content)) {
            content = NULL_CONTENT;
        }
        // Unlike the other PUT, this one rejects a null apiObjectBuilder before any request is
        // queued.
        final URL url = validateRequiredParams(endpoint, null, content, apiObjectBuilder, webResultHandler);
        makeApiRequest(METHOD_PUT, url, content, true, apiObjectBuilder, webResultHandler);
    }


    /**
     * Reads the token from SecurePreferences on first use and caches it. If no account is saved it
     * stays null, so storage is checked again on every call until one appears.
     */
    private String getUserToken() {
        synchronized (mUserTokenLock) {
            if (mUserToken == null) {
                SecurePreferences securePreferences = new SecurePreferences(mAppContext);
                if (UserAccount.isSaved(securePreferences)) {
                    UserAccount userAccount = UserAccount.getUserAccount(securePreferences);
                    mUserToken = userAccount.getAccessToken();
                }
            }

            return mUserToken;
        }
    }

    /**
     * Replaces the cached token; passing null makes the next getUserToken reload it from
     * SecurePreferences.
     */
    public void setUserToken(String token) {
        synchronized (mUserTokenLock) {
            mUserToken = token;
        }
    }

    private <ResultType> void makeApiRequest(
            final String method,
            final URL url,
            final String outputContent,
            final boolean singleObject,
            final ApiObjectBuilder<?> apiObjectBuilder,
            final WebResultHandler<ResultType> webResultHandler)
    {
        // These checks throw on the caller's thread. A GET must have no body; a POST or PUT must
        // have a non-empty one, which the public methods ensure by substituting "[]".
        if (method == null) {
            throw new NullPointerException("method cannot be null");
        }
        if (url == null) {
            throw new NullPointerException("url cannot be null");
        }
        if (method.equals(METHOD_GET)) {
            if (!TextUtils.isEmpty(outputContent)) {
                throw new IllegalArgumentException("Cannot perform a GET with outputContent");
            }
        }
        else if (method.equals(METHOD_POST) || method.equals(METHOD_PUT)) {
            if (TextUtils.isEmpty(outputContent)) {
                throw new IllegalArgumentException("Cannot perform a " + method + " with no outputContent");
            }
        }

        // Do the actual work...
        ExecutorServiceHelper.executeGeneral(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;

                try {
                    HttpURLConnection urlConnection = prepareUrlConnection(url, outputContent);
                    // The method must be set before getOutputStream or the first response read,
                    // since either one starts the request.
                    urlConnection.setRequestMethod(method);

                    if (!TextUtils.isEmpty(outputContent)) {
                        out = urlConnection.getOutputStream();
                        if (DEBUG) {
                            // The body may carry auth headers, so only its size is logged
                            Log.v(TAG, "Output length: " + outputContent.length());
                        }
                        // The body has to be written in full before the response code is read in
                        // throwIfErrorResponse. Reading the code sends the request.
                        out.write(outputContent.getBytes(Utils.DEFAULT_CHARSET));
                        out.close();
                    }

                    // Non-2xx responses are reported to the handler as a WebException.
                    try {
                        throwIfErrorResponse(urlConnection);
                    } catch (WebException e) {
                        webResultHandler.sendWebFailure(e);
                        return;
                    }

                    // getResponseCode returns the cached code here. A 204 has no body to parse, so
                    // null is delivered even when a builder was given.
                    if (urlConnection.getResponseCode() == 204) {
                        Log.v(TAG, "Got 204 for " + url);
                        webResultHandler.sendWebSuccess(null);
                        return;
                    }

                    in = urlConnection.getInputStream();
                    // The whole body is buffered in memory before it is decoded.
                    byte[] responseBytes = readFully(in);

                    String responseString = new String(responseBytes, Utils.DEFAULT_CHARSET);
                    Log.v(TAG, "Got response for " + url);
                    if (DEBUG) {
                        Log.v(TAG, responseString);
                    }

                    // Without an ApiObjectBuilder the body is not parsed.
                    if (apiObjectBuilder == null) {
                        webResultHandler.sendWebSuccess(null);
                        return;
                    }
                    try {
                        ResultType response;
                        if (singleObject) {
                            response = (ResultType)apiObjectBuilder.buildModelObjectFromString(responseString);
                        }
                        else {
                            response = (ResultType)apiObjectBuilder.buildModelObjects(responseString);
                        }

                        // Call back to the result handler...
                        webResultHandler.sendWebSuccess(response);
                    } catch (JSONException e) {
                        // getURL() reflects any redirects followed, so a host change here means
                        // the reply came from somewhere other than the request URL.
                        if (!url.getHost().equals(urlConnection.getURL().getHost())) {
                            // The final host differs from the requested one, which is
                            // reported as a captive portal.
                            webResultHandler.sendWebFailure(new WebException(WebException.CODE_HOST_REDIRECT_BAD_DATA));
                        } else {
                            // Same host, the response just didn't parse.
                            webResultHandler.sendWebFailure(new WebException(WebException.CODE_RESPONSE_ERROR));
                        }
                    }
                } catch (IOException e) {
                    // Connection, write and read failures all arrive here and are reported as a
                    // WebException with no code.
                    Log.w(TAG, "IOException making request for " + url + ": " + e.getMessage());
                    webResultHandler.sendWebFailure(new WebException());
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        }
                        catch (IOException e) {
                            Log.w(TAG, "Failed to close out stream: " + e.getMessage());
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        }
                        catch (IOException e) {
                            Log.w(TAG, "Failed to close in stream: " + e.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds the auth header only when a token is known. Requests made before login go out without
     * Authorization.
     */
    private HttpURLConnection prepareUrlConnection(URL url, String content) {
        HttpURLConnection urlConnection = new OkUrlFactory(sHttpClient).open(url);
        String aroToken = getUserToken();

        if (!TextUtils.isEmpty(aroToken)) {
            urlConnection.addRequestProperty("Authorization", "Bearer " + aroToken);
        }
        urlConnection.setRequestProperty("User-Agent", mUserAgent);
        if (!TextUtils.isEmpty(content)) {
            // Set the content type, though we should only have to do this on POST requests
            urlConnection.setRequestProperty("Content-Type", "application/json");
        }
        return urlConnection;
    }

    /**
     * Reads to end of stream in 1024-byte chunks; an empty stream yields a zero-length array.
     */
    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Only 200–299 pass. Any 3xx that reaches here is thrown like an error, with its code.
     */
    private static void throwIfErrorResponse(HttpURLConnection urlConnection) throws WebException {
        // Returns normally for 2xx codes; otherwise throws a WebException carrying the code
        // and any error body.

        int code;
        try {
            code = urlConnection.getResponseCode();
        } catch (IOException e) {
            Log.v(TAG, "Error fetching URL: " + urlConnection.getURL());
            Log.v(TAG, e.getMessage());
            throw new WebException(e);
        }

        if (code >= 200 && code <= 299) {
            // This is OK.
            return;
        } else {
            Log.v(TAG, "Code " + code + " fetching URL: " + urlConnection.getURL());
        }

        // Non-2xx response
        InputStream in = urlConnection.getErrorStream();
        String errorString = null;
        try {
            byte[] errorBytes = in != null ? readFully(in) : new byte[0];
            // An empty or absent error body leaves errorString null in the WebException.
            if (errorBytes.length == 0) {
                Log.v(TAG, "No error stream from server");
            } else {
                errorString = new String(errorBytes, Utils.DEFAULT_CHARSET);
                if (DEBUG) {
                    Log.v(TAG, "Error response:\n" + errorString);
                }
            }
        } catch (IOException e) {
            // Not a huge deal, we got the response code, but no data...
            Log.v(TAG, "Failed to read error response from server");
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A failure reading the error body does not hide the status code; the exception still
        // carries it.
        throw new WebException(code, errorString);
    }

    /**
     * A private helper method that validates that the required parameters are not null, and
     * creates the final URL object or throws.
     */
    private URL validateRequiredParams(final String endpoint,
                                       final List<NameValuePair> queryParams,
                                       final ApiObjectBuilder<?> apiObjectBuilder,
                                       final WebResultHandler<?> webResultHandler) {

        // throw out any nulls, only queryParams is optional...
        if (apiObjectBuilder == null) {
            throw new NullPointerException("apiObjectBuilder cannot be null");
        }

        if (webResultHandler == null) {
            throw new NullPointerException("webResultHandler cannot be null");
        }

        if (endpoint == null) {
            throw new NullPointerException("URL cannot be null");
        }

        final URL url;
        String urlString;
        // A non-null but empty list gives a URL ending in "?".
        if (queryParams == null) {
            urlString = mBaseUrl + endpoint;
        } else {
            // encode the parameters with the default charset...
            urlString = mBaseUrl + endpoint + "?" + URLEncodedUtils.format(queryParams, Utils.DEFAULT_CHARSET);
        }
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return url;
    }

    /**
     * A private helper method that validates the required parameters are not null/empty, and
     * returns a final URL constructed using the passed in parameters, or throws an exception.
     */
    private URL validateRequiredParams(final String endpoint,
                                            final List<NameValuePair> queryParams,
                                            final String content,
                                            final WebResultHandler<?> webResultHandler) {
        // throw out any nulls, only queryParams is optional...
        if (webResultHandler == null) {
            throw new NullPointerException("webResultHandler cannot be null");
        }
        if (content == null) {
            throw new NullPointerException("content cannot be null");
        }
        if (content.isEmpty()) {
            throw new IllegalArgumentException("content cannot be empty");
        }
        if (endpoint == null) {
            throw new NullPointerException("endpoint cannot be null");
        }
        final URL url;
        String urlString;
        if (queryParams == null) {
            urlString = mBaseUrl + endpoint;
        } else {
            // encode the parameters with the default charset...
            urlString = mBaseUrl + endpoint + "?" + URLEncodedUtils.format(queryParams, Utils.DEFAULT_CHARSET);
        }
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return url;
    }

    /**
     * A private helper method that validates the required parameters are not null/empty, and
     * returns a final URL constructed using the passed in parameters, or throws an exception.
     */
    private URL validateRequiredParams(final String endpoint,
                                       final List<NameValuePair> queryParams,
                                       final String content,
                                       final ApiObjectBuilder<?> apiObjectBuilder,
                                       final WebResultHandler<?> webResultHandler) {
        // throw out any nulls, only queryParams is optional...
        if (webResultHandler == null) {
            throw new NullPointerException("webResultHandler cannot be null");
        }
        if (content == null) {
            throw new NullPointerException("content cannot be null");
        }
        if (content.isEmpty()) {
            throw new IllegalArgumentException("content cannot be empty");
        }
        if (apiObjectBuilder == null) {
            throw new NullPointerException("apiObjectBuilder cannot be null");
        }
        if (endpoint == null) {
            throw new NullPointerException("endpoint cannot be null");
        }
        final URL url;
        String urlString;
        if (queryParams == null) {
            urlString = mBaseUrl + endpoint;
        } else {
            // encode the parameters with the default charset...
            urlString = mBaseUrl + endpoint + "?" + URLEncodedUtils.format(queryParams, Utils.DEFAULT_CHARSET);
        }
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
        return url;
    }

    /**
     * Returns one URL per id in the collection's iteration order. A duplicate id gives a duplicate
     * sub-request, and an empty collection is rejected.
     */
    private String[] validateRequiredBulkParams(String endpoint, Collection<String> ids, ApiObjectBuilder<?> apiObjectBuilder, WebResultHandler<?> webResultHandler) {
        // throw out any nulls, all params are required...
        if (ids == null) {
            throw new NullPointerException("ids cannot be null");
        }
        if (ids.isEmpty()) {
            throw new IllegalArgumentException("ids cannot be empty");
        }
        if (apiObjectBuilder == null) {
            throw new NullPointerException("apiObjectBuilder cannot be null");
        }
        if (webResultHandler == null) {
            throw new NullPointerException("webResultHandler cannot be null");
        }
        if (endpoint == null) {
            throw new NullPointerException("URL cannot be null");
        }

        // Generate a URL for each index id..
        String baseUrl = mBaseUrl + endpoint + "/";

        // encode each id with the default charset...
        String urls[] = new String[ids.size()];
        try {
            int i = 0;
            for (String id : ids) {
                urls[i] = baseUrl + Utils.encodePathSegment(id);
                i++;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return urls;
    }
}
