package com.lge.ia.place;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sends HTTP requests to the server and answers each one later, from another thread.
 */
public interface RESTTransactor {

	/**
	 * @param deadline milliseconds the request may take; 0 for no limit
	 * @return the request id that onComplete gives back, or -1 when nothing was sent
	 */
	int request(HttpRequestBase request, int deadline, TransactionCompleteListener listener);

	public interface TransactionCompleteListener {
		/**
		 * @param httpResponse null when no response came
		 */
		void onComplete(int requestId, HttpResponse httpResponse, boolean success);
	}
}
