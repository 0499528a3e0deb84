/*
 * Gets the local TaskConnector for the task name from the LIARemoteManager singleton, attaches it
 * and the context to the caller's task, and returns that same instance.
 */
package com.lge.ia;

import android.content.Context;

import com.lge.ia.manager.remote.LIARemoteManager;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.util.Log;

public class LocalTaskResolver {

	private static final String TAG = LocalTaskResolver.class.getSimpleName();
	
	public static <T extends LIAServiceBase> T getLocalTask(Context context, T task, String taskName) {
		Log.d(TAG, "Task name: " + taskName);
		TaskConnector connector = LIARemoteManager.getInstance().getLocalTaskConnector(taskName);
		task.setConnector(connector, context);
		return task;
	}
}
