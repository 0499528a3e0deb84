package com.lge.ia.place.facility;

import com.lge.ia.place.RESTTransactor;
import com.lge.ia.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * RESTTransactor over Apache HttpClient, which trusts what the system's trust store (the
 * javax.net.ssl settings) trusts. Each request runs on a worker thread, which answers with the
 * response, its body already read.
 */
public class HttpRESTTransactor implements RESTTransactor {
	private static final String TAG = HttpRESTTransactor.class.getSimpleName();

	private final CloseableHttpClient client = HttpClients.createSystem();
	private final ExecutorService workers = Executors.newCachedThreadPool();
	private final AtomicInteger lastId = new AtomicInteger();

	@Override
	public int request(final HttpRequestBase request, int deadline,
			final TransactionCompleteListener listener) {
		final int requestId = lastId.incrementAndGet();
		if (deadline > 0) {
			request.setConfig(RequestConfig.custom().setConnectTimeout(deadline)
					.setConnectionRequestTimeout(deadline).setSocketTimeout(deadline).build());
		}
		workers.execute(new Runnable() {
			@Override
			public void run() {
				CloseableHttpResponse response = null;
				try {
					response = client.execute(request);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						response.setEntity(new BufferedHttpEntity(entity));
					}
					response.close();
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
