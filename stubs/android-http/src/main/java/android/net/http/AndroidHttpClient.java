/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android dropped in API 23 and 002_sdk's
 * AROApiCommQA still uses: the three members it calls, handing on to Apache HttpClient's
 * DefaultHttpClient (Android's own Apache HTTP API). Like the platform's client it sends the given
 * user agent; it trusts what the javax.net.ssl settings trust.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

    private final DefaultHttpClient mClient;

    private AndroidHttpClient(DefaultHttpClient client) {
        mClient = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return new AndroidHttpClient(client);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return mClient.execute(request);
    }

    /** Releases the client's connections. */
    public void close() {
        mClient.getConnectionManager().shutdown();
    }
}
