/*
 * Sends requests through a RESTTransactor, which returns an integer id at once and later calls
 * onComplete with that id. Each caller's RequestorListener is kept in a SparseArray keyed by the
 * id, and that array also serves as the lock shared by executeRequest and onComplete. onComplete
 * finds the listener, maps the response to success or failure, and removes the entry.
 */
package com.elrilor.android.sdk.http;

import android.util.Log;
import android.util.SparseArray;

import com.lge.ia.place.RESTTransactor;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;

public class LgeWebRequestor extends BaseWebRequestor {

	private final RESTTransactor mRESTTransactor;
	
	/**
	 * Passed unchanged to every transactor request; nothing here sets it to anything but zero.
	 */
	private int mRequestDeadline;
	
	private final SparseArray<RequestorListener> mRequestListeners;
	
	
	/**
	 * Each call creates a separate requestor with its own listener table.
	 */
	public static LgeWebRequestor getInstance(RESTTransactor restTransactor) {
		return new LgeWebRequestor(restTransactor);
	}
	
	private LgeWebRequestor(RESTTransactor restTransactor) {
		if (restTransactor == null) {
			throw new NullPointerException("Cannot instantiate a WebRequestor with a null RESTTransactor");
		}
		
		mRequestDeadline = 0;
		mRequestListeners = new SparseArray<RequestorListener>();

		mRESTTransactor = restTransactor;
	}
	
	/**
	 * Shared by every request from this instance; the id tells the requests apart.
	 */
	RESTTransactor.TransactionCompleteListener transactionListener = new RESTTransactor.TransactionCompleteListener() {

		@Override
		public void onComplete(int requestId, HttpResponse httpResponse, boolean success) {

			Log.d("ARO", "onComplete id=" + requestId + " success=" + success + " "
					+ (null != httpResponse ? "RESPONSE" : "NO RESPONSE"));

			RequestorListener requestorListener;
			synchronized (mRequestListeners) {
				requestorListener = mRequestListeners.get(requestId);
			}
			// With no HTTP response, the listener gets a generic failure, and the entry stays in
			// the table.
			if (null != requestorListener) {
				if (null == httpResponse) {
					Log.d("ARO", "Sending null response error");
					requestorListener.requestFailed(LgeWebRequestor.this, new WebException());
				} else {

					StatusLine statusLine = httpResponse.getStatusLine();
					int statusCode = statusLine.getStatusCode();

					// Success needs both a 2xx status and the transactor's own flag. A 200 with
					// success false is reported as a failure carrying code 200.
					if (statusSuccess(statusCode) && success) {

						try {
							String result = processResponse(httpResponse);
							Log.d("ARO", "Sending success");
							requestorListener.requestSucceeded(LgeWebRequestor.this, result);

						} catch (IOException e) {
							Log.d("ARO", "Sending IOException Failed");
							requestorListener.requestFailed(LgeWebRequestor.this, new WebException());
						}

					} else {
						Log.d("ARO", "Sending Failed");
						requestorListener.requestFailed(LgeWebRequestor.this, new WebException(statusCode));
					}
					
					// Removed only after a response was handled, so a repeated completion for the
					// same id finds no listener.
					synchronized (mRequestListeners) {
						mRequestListeners.delete(requestId);
					}
				}
			}
			else {
				Log.d("ARO", "No listener for requestId " + requestId);
			}

		}
	};

	@Override
	protected void executeRequest(HttpUriRequest httpUriRequest, RequestorListener requestListener) throws WebException {

		if (null == httpUriRequest) {
			throw new NullPointerException("httpUriRequest was null");
		}
		
		int requestId = -1;
		// The transactor may answer on its thread before request returns; onComplete then waits
		// here until the listener is stored.
		synchronized (mRequestListeners) {
			// Other request types are not sent, requestId stays -1, and no listener is stored, so
			// the caller gets no callback.
			if (httpUriRequest instanceof HttpRequestBase) {
				requestId = mRESTTransactor.request((HttpRequestBase)httpUriRequest, mRequestDeadline, transactionListener);
				Log.d("ARO", "mRESTTransactor.request id=" + requestId + " listener="
						+ (requestListener != null ? requestListener.hashCode() : "null"));
			}

			// A null requestListener is still stored; onComplete then treats the id as having no
			// listener.
			if (requestId != -1) {
				mRequestListeners.put(requestId, requestListener);
			}
		}
	}

    public interface LgeRESTTransactorListener {
        void onComplete(LgeWebRequestor requestor, int requestId, HttpEntity entity, boolean success);
    }
}
