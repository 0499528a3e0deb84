/*
 * Uploads stored observations of the chosen types in batches of up to 100, after first deleting
 * those older than three days. Each call starts one chain: the cleanup callback queues a batch on
 * the database executor, and the batch is fetched under a token and sent through an internal SDK
 * instance. On success the batch is marked uploaded before the next one is queued. A per-chain
 * AtomicBoolean keeps a chain from running two batches at once. The chain stops, and its listener
 * gets the result, when a fetch returns null or any step fails.
 */
package com.elrilor.android.contextsdk.p.db;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.elrilor.android.contextsdk.AroContextualSdk;
import com.elrilor.android.contextsdk.apiobjects.UserAccount;
import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.SecurePreferences;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class AROObservationUploader {

	static final String TAG = AROObservationUploader.class.getSimpleName();

	/**
	 * Three days in milliseconds: 1000 × 3600 × 24 × 3 = 259,200,000.
	 */
	private static final long DELETE_OLD_OBSERVATIONS_TIME_WINDOW = 1000L * 3600L * 24L * 3L;
	/**
	 * Upper bound on the observations fetched and sent per batch.
	 */
	private static final int MAX_OBSERVATION_LIMIT = 100;

	/**
	 * Deletes outdated observations, then uploads the stored observations of the given types in batches.
	 */
	public static void uploadObservationsByType(final Context context,
	                                            final List<ObservationFactory.ObservationType> observationTypes,
	                                            final OnObservationUploadingFinished uploadListener) {

		// Created fresh on each call, so it guards only the batches of this chain; two calls run
		// two independent chains.
		final AtomicBoolean uploadingInProgress = new AtomicBoolean(false);

		// Observations stored before this moment are deleted first. At 10:00 on a Thursday, the
		// cutoff is 10:00 on the Monday.
		final long cutoff = System.currentTimeMillis() - DELETE_OLD_OBSERVATIONS_TIME_WINDOW;
		// Uploading goes ahead whether or not the cleanup succeeded, since both callbacks queue
		// the first batch.
		ObservationsDb.deleteOldObservations(context, cutoff, new DbRequestListener<Boolean>() {
			@Override
			public void sendDbRequestFailure(final String errorJson) { queueUploadBatch(context, observationTypes, uploadListener, uploadingInProgress);
			}

			@Override
			public void sendDbRequestSuccess(final Boolean result) { queueUploadBatch(context, observationTypes, uploadListener, uploadingInProgress);
			}
		});
	}

	/**
	 * Posts a batch run to the database executor. getAndSet claims the flag atomically, so a run
	 * that finds it already set does nothing, and no second batch starts while one is in flight.
	 */
	static void queueUploadBatch(final Context context,
	                             final List<ObservationFactory.ObservationType> observationTypes,
	                             final OnObservationUploadingFinished uploadListener,
	                             final AtomicBoolean isUploadingInProgress) {
		ExecutorServiceHelper.executeDatabase(new Runnable() {
			@Override
			public void run() {
				if(!isUploadingInProgress.getAndSet(true)) {
					Log.d(TAG, "Run uploadObservationsBatch");
					uploadObservationsBatch(context, observationTypes, uploadListener, isUploadingInProgress);
				}
			}
		});
	}

	/**
	 * Fetches one batch and uploads it. Only after the batch is marked uploaded does it clear the
	 * flag and queue the next one, so batches run one after another until a fetch yields null.
	 */
	private static void uploadObservationsBatch(final Context context,
	                                            final List<ObservationFactory.ObservationType> observationTypes,
	                                            final OnObservationUploadingFinished uploadListener,
	                                            final AtomicBoolean isUploadingInProgress) {

		// The same token is passed to the later mark, clear and delete calls for this batch, tying
		// them to this fetch.
		final long fetchToken = ObservationsDb.getObservationToken();
		ObservationsDb.getObservationsForUpload(context, observationTypes, MAX_OBSERVATION_LIMIT, fetchToken,
		                                        new DbRequestListener<JSONArray>() {
			                                        @Override
			                                        public void sendDbRequestFailure(final String errorJson) {
				                                        Log.w(TAG, new StringBuilder("Failed to get observations from db to upload, ").append(errorJson).toString());
				                                        // The flag is left set, so this chain stops here.
				                                        uploadListener.onUploadingFinished(false);
			                                        }

			                                        @Override
			                                        public void sendDbRequestSuccess(final JSONArray observationsJSONArray) {
				                                        // Only null ends the chain with success; a non-null
				                                        // array, even an empty one, is still uploaded.
				                                        if (observationsJSONArray != null) {

					                                        // If no user has been created for the SDK then the user
					                                        // account can't be verified and we can't submit any data.
					                                        if (!UserAccount.isSaved(new SecurePreferences(context))) {
						                                        Log.w(TAG, "Attempt to upload observations failed because no user"
								                                              + " has been created for the SDK instance");
						                                        // The batch stays stored for an upload once a user exists.
						                                        ObservationsDb.clearTokenOnFailure(context, fetchToken);
						                                        uploadListener.onUploadingFinished(false);
						                                        return;
					                                        }

					                                        // If no internal SDK instance can be made, the token
					                                        // is cleared and the chain ends with false.
					                                        final AroContextualSdk contextSdk =
							                                        AroContextualSdk.newInternalInstance(context);

					                                        if (contextSdk == null) {
						                                        ObservationsDb.clearTokenOnFailure(context, fetchToken);
						                                        uploadListener.onUploadingFinished(false);
						                                        return;
					                                        }

					                                        // The result handler is built with the main looper.
					                                        // On success, the next batch goes back to the
					                                        // database executor through queueUploadBatch.
					                                        contextSdk.uploadObservations(observationsJSONArray, new WebResultHandler<Void>(Looper.getMainLooper()) {
						                                        @Override
						                                        protected void onWebSuccess(final Void result) {
							                                        ObservationsDb.markObservationsAsUploaded(context, fetchToken, new DbRequestListener<Boolean>() {
								                                        @Override
								                                        public void sendDbRequestSuccess(final Boolean result) {
									                                        // The flag must be cleared before queuing, or the
									                                        // next run's getAndSet would see true and skip,
									                                        // stalling the chain.
									                                        isUploadingInProgress.set(false);
									                                        queueUploadBatch(context, observationTypes, uploadListener, isUploadingInProgress);
								                                        }

								                                        @Override
								                                        public void sendDbRequestFailure(final String error) {
									                                        // The batch was sent but could not be marked, so the
									                                        // chain ends with false and the flag stays set.
									                                        uploadListener.onUploadingFinished(false);
								                                        }
							                                        });
						                                        }

						                                        @Override
						                                        protected void onWebFailure(final WebException e) {
							                                        final int code = e.getCode();
							                                        // Any code from 400 to 499 deletes the batch. For
							                                        // example, 422 deletes it, while 503, or any code
							                                        // outside that range, only clears the token.
							                                        if(code >= 400 && code < 500) {
								                                        // The server refused these observations definitively
								                                        Log.w(TAG, new StringBuilder("Error with observation upload: ").append(code).toString());
								                                        ObservationsDb.deleteBadObservationsFromUploadError(context, fetchToken);
							                                        } else {
								                                        // Anything else is considered a transient error and we should try again later.
								                                        Log.w(TAG, "Webfailure attempting to upload observations");
								                                        ObservationsDb.clearTokenOnFailure(context, fetchToken);
							                                        }
							                                        // Both failure branches end the chain; no further
							                                        // batch is queued.
							                                        uploadListener.onUploadingFinished(false);
						                                        }
					                                        });
				                                        } else {
					                                        uploadListener.onUploadingFinished(true);
				                                        }
			                                        }
		                                        });
	}

	/**
	 * Receives one result when a chain stops: true only when a fetch returns null, and false when
	 * any step fails.
	 */
	public static interface OnObservationUploadingFinished {

		void onUploadingFinished(boolean uploadSuccess);
	}
}
