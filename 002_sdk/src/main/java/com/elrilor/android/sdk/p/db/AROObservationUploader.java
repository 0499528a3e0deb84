package com.elrilor.android.sdk.p.db;

import android.util.Log;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.api.ObservationApi;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class AROObservationUploader
{
	private static FutureTask<Boolean> sTestFuture;
	private static boolean sFutureResult;

	/**
	 * One hour (3,600,000 ms) must pass since sLastUpload before a new run starts. sLastUpload
	 * starts at 0, so the first call always proceeds.
	 */
	private static final long MIN_OBSERVATION_INTERVAL = 60 * 60 * 1000;

	/**
	 * Twenty minutes (1,200,000 ms). When a run starts, sLastUpload is set so the next run may start this long after it.
	 */
	private static final long MAX_OBSERVATION_UPLOAD_ATTEMPT_INTERVAL = 20 * 60 * 1000;

	private static final int MAX_OBSERVATION_LIMIT = 100;

	private static final AtomicLong sLastUpload = new AtomicLong(0);
	private static final String TAG = AROObservationUploader.class.getSimpleName();

	public static void uploadAllObservations(final AROPlaceRecognizer aroPlaceRecognizer)
	{
		// Don't upload too frequently. Check time since last upload
		long currTime = System.currentTimeMillis();
		long lastUploadTime = sLastUpload.get();

		if (currTime - lastUploadTime < MIN_OBSERVATION_INTERVAL)
		{
			return;
		}

		// Set the last upload time so a retry may start after the retry interval.
		sLastUpload.set(currTime - MIN_OBSERVATION_INTERVAL + MAX_OBSERVATION_UPLOAD_ATTEMPT_INTERVAL);

		// upload as many batches as needed
		queueUploadBatch(aroPlaceRecognizer);
	}

	/**
	 * Returns Future. True result means that upload attempt went ok.
	 * "Ok" returns could mean that there was nothing to upload, or upload succeeded.
	 * False result means that a web upload was attempted and an error occurred.
	 * @param recognizer The place recognizer that manages data to upload
	 * @return future that yields the result of the upload attempt
	 */
	public static FutureTask<Boolean> testUploadAllObservations(AROPlaceRecognizer recognizer)
	{
		// The task only reads sFutureResult. reportFutureResult sets that value and runs the task,
		// and a FutureTask runs only once, so only the first report counts.
		sTestFuture = new FutureTask<Boolean>(new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// This only works well when we're already synchronized with
				// the executor thread. It makes our test cases easier to read.
				return sFutureResult;
			}
		});
		// Runs the first batch on the caller's thread. On success nothing is reported here; the
		// future completes when a chained batch finds nothing to send.
		uploadObservationsBatch(recognizer);
		return sTestFuture;
	}

	private static void queueUploadBatch(final AROPlaceRecognizer aroPlaceRecognizer)
	{
		ExecutorServiceHelper.executeGeneral(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d("ARO", "Run uploadObservationsBatch");
				uploadObservationsBatch(aroPlaceRecognizer);
				Log.d("ARO", "Done Run uploadObservationsBatch");
			}
		});
	}

	/**
	 * Tags up to 100 untagged rows with a timestamp token and uploads them. With no rows, or with
	 * a closed recognizer, it reports true without uploading.
	 */
	private static void uploadObservationsBatch(final AROPlaceRecognizer aroPlaceRecognizer)
	{
		Log.d("ARO", "Run uploadObservationsBatch");
		final long observationToken = ObservationDb.getObservationToken();
		JSONArray observations = ObservationDb.getObservationJSON(aroPlaceRecognizer.getContext(), MAX_OBSERVATION_LIMIT, observationToken);
		if (observations != null && observations.length() > 0 && !aroPlaceRecognizer.isClosed())
		{
			ObservationApi api = new ObservationApi(aroPlaceRecognizer.getPlaceManagerFacilities());
			WebListener<Void> listener = new WebListener<Void>()
			{
				@Override
				public void sendWebSuccess(Void result)
				{
					// Flag = observationToken
					ObservationDb.deleteObservations(aroPlaceRecognizer.getContext(), observationToken);
					// Schedule another batch for upload immediately, if any
					queueUploadBatch(aroPlaceRecognizer);
					// And the upload was successful - use this to update the last upload time.
					sLastUpload.set(System.currentTimeMillis());
				}

				@Override
				public void sendWebFailure(WebException e)
				{
					int code = e.getCode();
					// A 4xx code means the server rejects this data, so the rows are dropped. Any
					// other code untags them so a later run can send them again.
					if (code >= 400 && code < 500)
					{
						Log.w(TAG, "Error with observation upload: " + code);
						// delete observations that the server can't process
						ObservationDb.deleteObservations(aroPlaceRecognizer.getContext(), observationToken);
					}
					else
					{
						// Clear observation token, so we can try to upload later
						ObservationDb.clearTokenOnFailure(aroPlaceRecognizer.getContext(), observationToken);
					}
					reportFutureResult(false);
				}

				@Override
				public void sendWebFailure()
				{
					ObservationDb.clearTokenOnFailure(aroPlaceRecognizer.getContext(), observationToken);
					reportFutureResult(false);
				}
			};

			api.uploadObservations(aroPlaceRecognizer.getContext(), observations, observationToken, listener);
		}
		else
		{
			if (observations != null && observations.length() == 0)
			{
				// Only rows that failed to decode are tagged; they are dropped as a sent batch would be.
				ObservationDb.deleteObservations(aroPlaceRecognizer.getContext(), observationToken);
			}
			else if (observations != null)
			{
				// The recognizer is closed: untag the rows so a later run can send them.
				ObservationDb.clearTokenOnFailure(aroPlaceRecognizer.getContext(), observationToken);
			}
			reportFutureResult(true);
		}
	}

	private static void reportFutureResult(boolean result)
	{
		if (sTestFuture != null)
		{
			// Must be set before run(), since the callable reads it.
			sFutureResult = result;
			sTestFuture.run();
		}
	}
}
