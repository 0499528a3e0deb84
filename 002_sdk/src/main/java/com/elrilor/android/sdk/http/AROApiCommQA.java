/*
 * Runs one HTTP request for the base requestor and reports the response body to a listener. Each
 * call opens its own AndroidHttpClient, adds a bearer token taken from the instance, and closes
 * the client when done. While DEBUG is on, it logs the URI, the headers except Authorization, any
 * request body and the status code. A status that statusSuccess rejects, or a transport error, is
 * raised as a WebException. A successful response is passed through the inherited processResponse,
 * and the resulting string goes to the RequestorListener.
 */
package com.elrilor.android.sdk.http;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

/**
 * Communicator for making web/HTTP service calls to the A.R.O QA environment
 */

public class AROApiCommQA extends BaseWebRequestor{

    private final static boolean DEBUG = true;
    private static final String TAG = "AROApiCommQA";

    private static final String USER_AGENT = "A.R.O. Android Contextual SDK";
    /**
     * Each instance keeps the token passed to its own constructor.
     */
    private final String tokenQA;

    /**
     * The token is not checked here; a null or empty token only fails later, when a request is
     * executed.
     */
    public AROApiCommQA(String accessToken) {
        tokenQA = accessToken;
    }

    // Create an instance of HttpClient
    private static AndroidHttpClient getHttpClient() {
        // A new client is made for every request and is closed in the finally block of
        // executeRequest, so no connection state is kept between calls.
        return AndroidHttpClient.newInstance(USER_AGENT);
    }

    private void addAuthToken(HttpRequestBase httpbase) throws WebException {
        // before doing any request, make sure a token is set
        if (TextUtils.isEmpty(tokenQA) == true) {
                 // Fails before any network traffic, so a requestor built without a token never
                 // sends an unauthenticated call.
                 throw new WebException(WebException.CODE_MISSING_CREDENTIALS);
        }
        // setHeader replaces any Authorization header already on the request instead of adding a
        // second one.
        httpbase.setHeader("Authorization", "Bearer " + tokenQA);
    }

    @Override
    protected void executeRequest(HttpUriRequest httpRequest, RequestorListener requestorListener) throws WebException {
        AndroidHttpClient httpClient = getHttpClient();

        try {

            // Only HttpRequestBase subclasses get the token; any other HttpUriRequest is sent
            // without an Authorization header.
            if (httpRequest instanceof HttpRequestBase) {
                addAuthToken((HttpRequestBase) httpRequest);
            }

            if (DEBUG) {
                Log.d(TAG, "httpRequest uri - " + httpRequest.getURI().toString());
                // the Authorization header carries the access token, so it is left out of the log
                List<String> loggedHeaders = new ArrayList<String>();
                for (Header header : httpRequest.getAllHeaders()) {
                    if (!"Authorization".equalsIgnoreCase(header.getName())) {
                        loggedHeaders.add(header.toString());
                    }
                }
                Log.d(TAG, "httpRequest headers - " + loggedHeaders);
                if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
                    Log.d(TAG, "httpRequest entity - "
                            +  EntityUtils.toString(((HttpEntityEnclosingRequestBase) httpRequest).getEntity()));
                    Log.d("AroQA",  EntityUtils.toString(((HttpEntityEnclosingRequestBase) httpRequest).getEntity()));
                }

            }


            HttpResponse response = httpClient.execute(httpRequest);

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (DEBUG) {
                Log.d(TAG, "Status code: " + statusCode);
            }

            // Any status that statusSuccess rejects, for example 404, is turned into a
            // WebException carrying that code, and the body is never read.
            if (!statusSuccess(statusCode)) {
                throw new com.elrilor.android.sdk.http.WebException(statusCode);
            }

            String output = null;
            if(response != null) {
                try {
                    output = processResponse(response);
                    // The listener is called inside the try, so it runs before the client is
                    // closed in the finally block.
                    requestorListener.requestSucceeded(AROApiCommQA.this, output);
                } catch (IOException e) {
                    // A failure while reading the body becomes a WebException without the cause,
                    // unlike the connection failure below, which wraps it.
                    throw new com.elrilor.android.sdk.http.WebException();
                }
            }


        } catch (IOException e) {
            // Logs the URI and the message of the connection error, then rethrows it wrapped in a
            // WebException.
            Log.w(TAG, "Failed to connect to " + httpRequest.getURI().toString() + "\n" + e.getMessage());
            throw new com.elrilor.android.sdk.http.WebException(e);
        } finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            httpClient.close();
        }

    }


}
