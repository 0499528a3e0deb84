package com.elrilor.android.sdk.http;

import android.content.Context;

import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.lge.ia.place.PlaceManagerFacilities;
import com.lge.ia.place.RESTTransactor;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * Intermediate base class through which all API calls should be attempted. This class is only for interfaces that
 * involve a call to a specific URL. For methods that use the LGE agent to retrieve data, use other Api classes.
 *
 */
public abstract class BaseApi {

	public static final int NO_LIMIT = 0;

	/**
	 * This value is static and shared by every API instance. Reads and writes go through
	 * sBaseUrlLock so a change made on one thread is seen on others.
	 */
	private static String sBaseUrl = "https://api-dev.example";
	private static final Object sBaseUrlLock = new Object();

	/**
	 * Every request made by this API goes through this requestor. It is fixed at construction and
	 * cannot be swapped later.
	 */
	private final BaseWebRequestor mWebRequestor;

	public enum HttpRequestType {
		GET,
		POST,
		PUT
	}

	/**
	 * The type of operation we should perform before actually making the HTTP request. This determines whether the
	 * body should be converted or encrypted before transmission, and Base64 encoded.
	 */
	public static enum Conversion {
		NONE,
		ENCRYPT,
		COMPRESS_ENCRYPT
	}

	/**
	 * Interface which can be used to build a model object from a JSON response. The <code>buildModelObject</code>
	 * method should return an object of the type which the expected listener receives, in the success callback.
	 * @param <T>
	 */
	public interface IApiObjectBuilder<T> {

		/**
		 * This receives the raw server response. A JSONException thrown here is reported to the
		 * listener as a failure.
		 */
		public T buildModelObject(String jsonData) throws JSONException;

	}

	/**
	 *
	 * @return the base URL to which all private-scoped calls are made. The URL will be in the form
	 *         <code>https://[site URL]</code>.
	 */
	public static String getBaseUrl() {
		synchronized (sBaseUrlLock) {
			return sBaseUrl;
		}
	}

	/**
	 * Force the base URL to be set to this value instead of the default value.
	 * @param newBaseUrl must not be null, and must start with <code>https://</code>
	 */
	public static void setBaseUrl(String newBaseUrl) {

		// The URL is validated before the lock is taken, so a rejected URL leaves the current
		// value untouched.
		if (newBaseUrl == null) {
			throw new NullPointerException("newBaseUrl cannot be null");
		}

		if (!newBaseUrl.startsWith("https://")) {
			throw new IllegalArgumentException("newBaseUrl should start with https://");
		}

		synchronized (sBaseUrlLock) {
			sBaseUrl = newBaseUrl;
		}

	}

	/**
	 * Instantiate the API through which this request should be made. This will, by default, create an instance of
	 * {@link LgeWebRequestor}, based on the {@link RESTTransactor} returned by the {@link PlaceManagerFacilities}'s
	 * {@link PlaceManagerFacilities#getServerHttpTransactor()} method.
	 *
	 * @param placeManagerFacilities must not be null, and must return a valid HTTP transactor from its
	 * {@link PlaceManagerFacilities#getServerHttpTransactor()} method.
	 */
	protected BaseApi(PlaceManagerFacilities placeManagerFacilities) {

		if (placeManagerFacilities == null) {
			throw new NullPointerException("PlaceManagerFacilities cannot be null.");
		}

		RESTTransactor restTransactor = placeManagerFacilities.getServerHttpTransactor();
		// A null transactor is rejected here so that no requestor is ever built around null.
		if (restTransactor == null) {
			throw new NullPointerException("PlaceManagerFacilities returned null for getServerHttpTransactor");
		}

		mWebRequestor = LgeWebRequestor.getInstance(restTransactor);
	}

	/**
	 * Use this constructor to use a custom implementation of {@link BaseWebRequestor} instead of passing in the standard
	 * implementation, which uses the LGE agent or {@link PlaceManagerFacilities}.
	 *
	 * @param webRequestor must not be null
	 */
	protected BaseApi(BaseWebRequestor webRequestor) {
		if (webRequestor == null) {
			throw new NullPointerException("BaseWebRequestor cannot be null");
		}
		mWebRequestor = webRequestor;
	}

	protected BaseWebRequestor getWebRequestor() {
		return mWebRequestor;
	}

	/**
	 * Make an API request of the specified type, and included the provided JSON in it.
	 *
	 * @param context
	 * @param httpRequestType the type of request that should be made. See {@link HttpRequestType}
	 * @param url must not be null or blank
	 * @param queryParams must not be null
	 * @param jsonString the JSON to be added to the request, or <code>null</code> to make a request with empty JSON
	 * @param conversion
	 * @param apiObjectBuilder
	 * @param webListener
	 */
	private <T> void makeApiRequest(final Context context, final HttpRequestType httpRequestType, final String url, final List<NameValuePair> queryParams,
			final String jsonString, final Conversion conversion, final IApiObjectBuilder<T> apiObjectBuilder,
			final WebListener<T> webListener) {
		// for AROApiCommQA net request should run on new thread
		if (mWebRequestor instanceof AROApiCommQA) {
			// The method returns before the request is sent, and the listener is called from the
			// executor thread. Other requestors run on the caller's thread and call back from
			// wherever they finish.
			ExecutorServiceHelper.executeGeneral(new Runnable() {
				@Override
				public void run() {
					_makeApiRequest(context, httpRequestType, url, queryParams, jsonString, conversion, apiObjectBuilder, webListener);
				}
			});
		}
		else {
			_makeApiRequest(context, httpRequestType, url, queryParams, jsonString, conversion, apiObjectBuilder, webListener);
		}
	}

	/**
	 * Hands the request to the web requestor, building the model object from the response and reporting the result
	 * to the listener.
	 * @param context
	 * @param httpRequestType
	 * @param url
	 * @param queryParams
	 * @param jsonString
	 * @param conversion
	 * @param apiObjectBuilder
	 * @param webListener
	 * @param <T>
	 */
	private <T> void _makeApiRequest(final Context context, final HttpRequestType httpRequestType, final String url,
			final List<NameValuePair> queryParams, final String jsonString, final Conversion conversion,
			final IApiObjectBuilder<T> apiObjectBuilder, final WebListener<T> webListener) {
		mWebRequestor.makeApiRequest(context, httpRequestType, url, queryParams, jsonString, conversion,
				new BaseWebRequestor.RequestorListener() {

					@Override
					public void requestSucceeded(BaseWebRequestor requestor, String serverResponse) {
						try {
							T result = null;
							// A null builder still gives a success, with a null result.
							if (apiObjectBuilder != null) {
								result = apiObjectBuilder.buildModelObject(serverResponse);
							}

							if (webListener != null) {
								webListener.sendWebSuccess(result);
							}
						} catch (JSONException e) {
							// A response the builder cannot parse is reported as a failure with no
							// error object.
							e.printStackTrace();

							if (webListener != null) {
								webListener.sendWebFailure();
							}
						}
					}

					@Override
					public void requestFailed(BaseWebRequestor requestor, WebException error) {
						// With a null listener, the outcome is dropped silently. A null error maps
						// to the no-argument failure callback.
						if (webListener != null) {
							if (error == null) {
								webListener.sendWebFailure();
							} else {
								webListener.sendWebFailure(error);
							}
						}
					}

				});
	}

	/**
	 * Make a GET request to the specified URL with the corresponding query parameters.
	 *
	 * @param context
	 * @param url must not be null or blank
	 * @param queryParams must not be null
	 * @param apiObjectBuilder must not be null
	 * @param webListener
	 */
	protected <T> void makeGetRequest(Context context, String url, List<NameValuePair> queryParams,
			IApiObjectBuilder<T> apiObjectBuilder, WebListener<T> webListener) {
		// GET sends no body, and none of the plain helpers convert the body.
		makeApiRequest(context, HttpRequestType.GET, url, queryParams, null, Conversion.NONE, apiObjectBuilder, webListener);
	}

	/**
	 * Make a POST request to the specified URL with the corresponding query parameters and JSON.
	 *
	 * @param context
	 * @param url must not be null or blank
	 * @param queryParams must not be null
	 * @param jsonString JSON which should be included in the body, or <code>null</code> to corresponding to blank JSON
	 * @param apiObjectBuilder must not be null
	 * @param webListener
	 */
	protected <T> void makePostRequest(Context context, final String url, List<NameValuePair> queryParams, final String jsonString,
			final IApiObjectBuilder<T> apiObjectBuilder, final WebListener<T> webListener) {
		makeApiRequest(context, HttpRequestType.POST, url, queryParams, jsonString, Conversion.NONE, apiObjectBuilder, webListener);
	}

	/**
	 * Make a PUT request to the specified URL with the corresponding query parameters and JSON.
	 *
	 * @param context
	 * @param url must not be null or blank
	 * @param queryParams must not be null
	 * @param jsonString JSON which should be included in the body, or <code>null</code> to corresponding to blank JSON
	 * @param apiObjectBuilder must not be null
	 * @param webListener
	 */
	protected <T> void makePutRequest(Context context, String url, List<NameValuePair> queryParams, String jsonString,
			IApiObjectBuilder<T> apiObjectBuilder, WebListener<T> webListener) {
		makeApiRequest(context, HttpRequestType.PUT, url, queryParams, jsonString, Conversion.NONE, apiObjectBuilder, webListener);
	}
	
	protected <T> void makeEncryptedPostRequest(Context context, String url, List<NameValuePair> queryParams, String jsonString,
			IApiObjectBuilder<T> apiObjectBuilder, WebListener<T> webListener) {
		// This is the only helper that asks for conversion. The body goes out as a POST with
		// Conversion.ENCRYPT.
		makeApiRequest(context, HttpRequestType.POST, url, queryParams, jsonString, Conversion.ENCRYPT, apiObjectBuilder, webListener);
	}

	/**
	 * Helper function for making a test request. This will return a string representing the Base64 message converted to
	 * JSON without actually sending the request to the server. This call is intended for testing purposes only. If errors
	 * occur during the conversion, a WebException or JSONException will be thrown.
	 * @param context
	 * @param httpRequestType
	 * @param url
	 * @param queryParams
	 * @param jsonString
	 * @param conversion
	 * @return a string representation of the JSON message that would be sent to the server with the given input.
	 */
	protected String getRequestMessageInJSON(Context context, HttpRequestType httpRequestType, String url, List<NameValuePair> queryParams, String jsonString, Conversion conversion) throws WebException, JSONException, IOException {
		// This call is synchronous and takes no listener, so conversion errors reach the caller as
		// exceptions.
		return mWebRequestor.getRequestMessageInJSON(context, httpRequestType, url, queryParams, jsonString, conversion);
	}

}
