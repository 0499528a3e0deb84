/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android dropped in API 23 and 002_sdk's
 * AROApiCommQA still uses: the three members it calls, handing on to Apache HttpClient 4.5. Like
 * the platform's client it sends the given user agent; it trusts what the javax.net.ssl settings
 * trust.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {

    private final CloseableHttpClient mClient;

    private AndroidHttpClient(CloseableHttpClient client) {
        mClient = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(HttpClientBuilder.create().useSystemProperties().setUserAgent(userAgent).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    /** Releases the client's connections. */
    public void close() {
        try {
            mClient.close();
        } catch (IOException e) {
            // nothing is left to release
        }
    }
}
