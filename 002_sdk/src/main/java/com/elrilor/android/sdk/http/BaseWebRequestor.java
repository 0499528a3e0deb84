/*
 * Turns an endpoint, optional query parameters and a JSON body into an Apache HttpClient GET, POST
 * or PUT, and can also rewrite that request as an encrypted JSON envelope. The rewritten request
 * is POSTed to the secure endpoint under the base URL. makeApiRequest builds the request, converts
 * it when asked, and hands it to the subclass's executeRequest. Failures come back through a
 * RequestorListener. On the response side, processResponse and its helpers read the entity,
 * unwrapping gzip, into one string for the subclass to pass to its listener.
 */
package com.elrilor.android.sdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrilor.android.sdk.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebRequestor {

    private static final String TAG = "BaseWebRequestor";
    private static final boolean DEBUG = false;

    private static final String ENCODING_GZIP = "gzip";

    private static final String ENDPOINT_SECURE = "/v1/secure";
    public static final String MESSAGE_BODY = "messageBody";
	
	/**
	 * Subclasses send the finished request and report the outcome to the listener themselves; a
	 * WebException thrown here reaches the listener through makeApiRequest.
	 */
	abstract protected void executeRequest(HttpUriRequest httpUriRequest, RequestorListener requestListener) throws WebException;

    interface RequestorListener {
        /**
         * jsonString is the whole response body read as text, without its line breaks.
         */
        void requestSucceeded(BaseWebRequestor requestor, String jsonString);
        void requestFailed(BaseWebRequestor requestor, WebException webException);
    }

    /**
     * Builds the request exactly as makeApiRequest does but returns its JSON description instead
     * of sending it; with conversion NONE, encryptHttpUriRequest leaves the request untouched.
     */
    String getRequestMessageInJSON(Context context,
                                   BaseApi.HttpRequestType httpRequestType,
                                   String apiEndpoint,
                                   List<NameValuePair> parameters,
                                   String jsonContent,
                                   BaseApi.Conversion conversion)
            throws WebException, JSONException, IOException {

        HttpUriRequest httpUriRequest = buildHttpUriRequest(httpRequestType, apiEndpoint, parameters, jsonContent);
        httpUriRequest = encryptHttpUriRequest(context, conversion, httpUriRequest);

        return buildJSONMessage(httpUriRequest);
    }

    void makeApiRequest(Context context,
                        BaseApi.HttpRequestType httpRequestType,
                        String apiEndpoint,
                        List<NameValuePair> parameters,
                        String jsonContent,
                        BaseApi.Conversion conversion,
                        RequestorListener requestListener) {

        try {
            HttpUriRequest httpUriRequest = buildHttpUriRequest(httpRequestType, apiEndpoint, parameters, jsonContent);
            // Checked here and again inside encryptHttpUriRequest, so a plain request skips the
            // JSON round trip entirely.
            if (conversion != BaseApi.Conversion.NONE) {
                httpUriRequest = encryptHttpUriRequest(context, conversion, httpUriRequest);
            }

            executeRequest(httpUriRequest, requestListener);
        } catch (WebException e) {
            // A WebException keeps its own code and message; the branches below replace other
            // exceptions with a bare WebException, and with a null listener every failure ends
            // after the stack trace is printed.
            if (requestListener != null) {
                requestListener.requestFailed(this, e);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.requestFailed(this, new WebException());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.requestFailed(this, new WebException());
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (requestListener != null) {
                requestListener.requestFailed(this, new WebException());
            }
        }
    }

    /**
     * Picks the builder by verb; a type outside GET, POST and PUT matches no case and yields null.
     */
    private HttpUriRequest buildHttpUriRequest (BaseApi.HttpRequestType httpRequestType,
                                                String apiEndpoint,
                                                List<NameValuePair> parameters,
                                                String jsonContent) throws WebException {
        HttpRequestBase httpUriRequest = null;

        switch (httpRequestType) {
            case GET:
                httpUriRequest = generateHttpGetRequest(apiEndpoint, parameters);
                break;
            case POST:
                httpUriRequest = generateHttpPostRequest(apiEndpoint, parameters, jsonContent);
                break;
            case PUT:
                httpUriRequest = generateHttpPutRequest(apiEndpoint, parameters, jsonContent);
                break;
        }

        return httpUriRequest;
    }

    /**
     * Serializes the full request (uri, method, headers, body) to JSON and encrypts that text. It
     * then returns a new POST to the base URL plus the secure path that carries the cipher JSON,
     * so the original request itself is never sent.
     */
    private HttpUriRequest encryptHttpUriRequest(Context context,
                                                 BaseApi.Conversion conversion,
                                                 HttpUriRequest httpUriRequest)
            throws JSONException, IOException, WebException {
        if (conversion != BaseApi.Conversion.NONE) {

            String jsonMessage = buildJSONMessage(httpUriRequest);

            jsonMessage = EncryptedMessageGenerator.getEncryptedMessage(context, conversion, jsonMessage);
            // EncryptedMessageGenerator returns null when encryption, compression or UTF-8
            // encoding fails, and that becomes a failure here rather than an empty POST.
            if (TextUtils.isEmpty(jsonMessage)) {

                throw new WebException();
            }

            String securePostUrl = (new StringBuilder()).append(BaseApi.getBaseUrl()).append(ENDPOINT_SECURE).toString();

            // No parameters are passed, so the secure URL has no query string and every original
            // query value travels inside the encrypted uri field.
            httpUriRequest = generateHttpPostRequest(securePostUrl, null, jsonMessage);

        }
        return httpUriRequest;
    }



	/**
	 * A GET to "/x?a=1" becomes
	 * {"uri":"/x?a=1","method":"GET","headers":{"Accept-Encoding":"gzip"}}; JSONObject.put
	 * overwrites, so among repeated header names the last one wins.
	 */
	private static String buildJSONMessage (HttpUriRequest httpRequest)
            throws JSONException, IllegalStateException, IOException
    {
        JSONObject jsonMessage = new JSONObject();

        jsonMessage.put("uri", httpRequest.getURI().toString());
        jsonMessage.putOpt("method", httpRequest.getMethod());

        JSONObject headers = new JSONObject();
        for (Header header : httpRequest.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }

        jsonMessage.put("headers", headers);



        // POST and PUT bodies must themselves be a JSON object holding a messageBody key. An empty
        // body becomes the empty string, and that, like a missing key, throws JSONException.
        if (httpRequest instanceof HttpEntityEnclosingRequestBase)
        {
            HttpEntity entity = ((HttpEntityEnclosingRequestBase)httpRequest).getEntity();

            JSONObject json = new JSONObject(EntityUtils.toString(entity));
            jsonMessage.put("body", json.get(MESSAGE_BODY));
        }

        return jsonMessage.toString();

    }

    /**
     * GET carries no body, so no Content-Type header is set.
     */
    private static HttpGet generateHttpGetRequest(String apiEndpoint,
                                                  List<NameValuePair> parameters) throws WebException {

        String url = constructUrl(apiEndpoint, parameters);

        HttpGet httpGet = new HttpGet(url);
        setHttpRequestHeaders(httpGet, null);

        return httpGet;
    }

    /**
     * POST and PUT differ only in the request class; both send JSON with the given text as the
     * body.
     */
    private static HttpPost generateHttpPostRequest(String apiEndpoint,
                                                    List<NameValuePair> parameters,
                                                    String jsonContent) throws WebException {

        String url = constructUrl(apiEndpoint, parameters);

        HttpPost httpPost = new HttpPost(url);
        setHttpRequestHeaders(httpPost, "application/json");
        setHttpRequestEntity(jsonContent, httpPost);

        return httpPost;
    }

    private static HttpPut generateHttpPutRequest(String apiEndpoint,
                                                  List<NameValuePair> parameters,
                                                  String jsonContent) throws WebException {

        String url = constructUrl(apiEndpoint, parameters);
        HttpPut httpPut = new HttpPut(url);
        setHttpRequestHeaders(httpPut, "application/json");
        setHttpRequestEntity(jsonContent, httpPut);

        return httpPut;
    }

    private static void setHttpRequestHeaders(HttpRequestBase httpRequestBase, String contentHeaderString) throws WebException {

        // Always asked for so responses may arrive compressed; getInputStream undoes it when the
        // server marks the reply as gzip.
        httpRequestBase.setHeader("Accept-Encoding", ENCODING_GZIP);

        if (!TextUtils.isEmpty(contentHeaderString)) {
            httpRequestBase.setHeader("Content-Type", contentHeaderString);
        }

    }

    /**
     * A null or empty jsonContent becomes a zero-length body; getBytes uses the platform default
     * charset.
     */
    private static void setHttpRequestEntity(String jsonContent,
                                             HttpEntityEnclosingRequestBase httpEntityEnclosingRequestBase) {
        if (TextUtils.isEmpty(jsonContent)) {
            jsonContent = "";
        }

        byte[] postContent = jsonContent.getBytes();
        HttpEntity entityPost = new ByteArrayEntity(postContent);

        if (entityPost != null) {
            httpEntityEnclosingRequestBase.setEntity(entityPost);
        }

    }

    /**
     * An empty endpoint is rejected as a bad request. Parameters [a=1, b="x y"] on "/items" give
     * "/items?a=1&b=x+y", while an empty non-null list still leaves a trailing "?".
     */
    private static String constructUrl(String apiEndpoint, List<NameValuePair> parameters) throws WebException {
        if (TextUtils.isEmpty(apiEndpoint)) {
            throw new WebException(WebException.CODE_BAD_REQUEST, "Invalid URL");
        }

        String url = apiEndpoint;

        if (parameters != null) {
            url += "?" + URLEncodedUtils.format(parameters, Utils.DEFAULT_CHARSET);
        }

        return url;
    }

    /**
     * Gives the empty string when the response or its entity is null.
     */
    protected String processResponse(HttpResponse httpResponse) throws IOException {

        InputStream inputStream = getInputStream(httpResponse);
        String result = inputStreamToString(inputStream);

        if (DEBUG) {
            Log.d(TAG, "Http result: " + result);
        }

        return result;
    }

    /**
     * Only 2xx counts: 204 passes, while 199 and 304 fail.
     */
    public static boolean statusSuccess(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    /**
     * Returns the raw entity stream, wrapped in a gzip decoder only when the first
     * Content-Encoding header says gzip in any letter case.
     */
    protected static InputStream getInputStream(HttpResponse response) throws IOException {

        if (response == null) {
            return null;
        }

        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return null;
        }

        InputStream inputStream = entity.getContent();

        // If the content is a gzip response, unwrap it
        final Header encoding = response.getFirstHeader("Content-Encoding");
        if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip")) {
            inputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
        }

        return inputStream;
    }

    /**
     * readLine drops line terminators, so "a\nb" comes back as "ab"; the reader uses the platform
     * default charset.
     */
    private static String inputStreamToString(InputStream inputStream) throws IOException
    {
        if (inputStream == null) {
            return "";
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String inputLine = null;
        StringBuilder sb = new StringBuilder();

        try {
            while((inputLine = reader.readLine())!=null){
                sb.append(inputLine);
            }
        } finally {
            // Closing the outermost stream also closes the gzip wrapper's underlying entity
            // stream.
            inputStream.close();
        }

        return sb.toString();
    }
}
