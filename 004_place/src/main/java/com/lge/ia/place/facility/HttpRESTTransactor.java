/*
 * Sends each request through one shared client on a cached worker pool; the client's thread-safe
 * connection manager lets several workers use it at once. The listener is called from the worker
 * thread. request returns a fresh id at once, and the same id comes back in onComplete. If the
 * exchange threw an IOException, onComplete gets a null response and false.
 */
package com.lge.ia.place.facility;

import com.lge.ia.place.RESTTransactor;
import com.lge.ia.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * RESTTransactor over Android's Apache HTTP API (a DefaultHttpClient), which trusts what the
 * system's trust store (the javax.net.ssl settings) trusts. Each request runs on a worker thread,
 * which answers with the response, its body already read.
 */
public class HttpRESTTransactor implements RESTTransactor {
	private static final String TAG = HttpRESTTransactor.class.getSimpleName();

	private final DefaultHttpClient client;
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final AtomicInteger lastId = new AtomicInteger();

	public HttpRESTTransactor() {
		SchemeRegistry schemes = new SchemeRegistry();
		schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		BasicHttpParams params = new BasicHttpParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
	}

	@Override
	public int request(final HttpRequestBase request, int deadline,
			final TransactionCompleteListener listener) {
		// Ids start at 1 and grow by one per call across all threads.
		final int requestId = lastId.incrementAndGet();
		// The deadline is in milliseconds and bounds both connecting and each wait for data; zero
		// or less keeps the client's defaults.
		if (deadline > 0) {
			HttpConnectionParams.setConnectionTimeout(request.getParams(), deadline);
			HttpConnectionParams.setSoTimeout(request.getParams(), deadline);
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = null;
				try {
					response = client.execute(request);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// Reads the whole body into memory on the worker, so the listener can read
						// it later, even more than once, without the live connection.
						response.setEntity(new BufferedHttpEntity(entity));
					}
				} catch (IOException e) {
					Log.w(TAG, "request " + requestId + " failed : " + e);
					response = null;
				}
				listener.onComplete(requestId, response, response != null);
			}
		});
		return requestId;
	}
}
