/*
 * Wraps a TaskResultListener callback with a per-task log tag; onResult forwards each result, but
 * logs instead of throwing when the listener is null or the remote call fails.
 */
package com.lge.ia.manager.session;

import android.os.Bundle;
import android.os.RemoteException;

import com.lge.ia.util.Log;

public class ResultListener{

	private String TAG;
	
	private TaskResultListener listener;

	public ResultListener(String tag, TaskResultListener listener) {
		TAG = "ResultListenerFor" + tag;
		
		this.listener = listener;
		Log.d(TAG, "TaskResultListener: " + this.listener);
	}

	public void onResult(Bundle result) {
		if(listener == null) {
			Log.w(TAG, "TaskResultListener is null");
		} else {
			try {
				listener.onResult(result);
			} catch (RemoteException e) {
				Log.w(TAG, "TaskResultListener.onResult() happens RemoteException");
				Log.e(TAG, "Error message = " + e);
			}
		}
	}

}
