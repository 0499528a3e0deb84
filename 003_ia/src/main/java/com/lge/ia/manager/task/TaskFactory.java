/*
 * Static registry that maps task names to TaskProvider objects and hands out a Task by name, with
 * creation delegated to the matching provider. The backing ConcurrentHashMap lets registration and
 * lookup run on different threads.
 */
package com.lge.ia.manager.task;

import com.lge.ia.manager.session.Task;
import com.lge.ia.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskFactory {

	private static final String TAG = TaskFactory.class.getSimpleName();

	private TaskFactory() {

	}

	private static final Map<String, TaskProvider> providers = new ConcurrentHashMap<String, TaskProvider>();

	/**
	 * A later registration under the same name replaces the earlier provider; a null name or
	 * provider makes ConcurrentHashMap throw NullPointerException.
	 */
	public static void register(String taskName, TaskProvider taskProvider) {
		providers.put(taskName, taskProvider);
	}

	public static boolean registeredTask(String taskName) {
		TaskProvider taskProvider = providers.get(taskName);
		if (taskProvider == null) {
			return false;
		}
		return true;
	}

	/**
	 * Logs and returns null for an unknown name; otherwise each call returns whatever the
	 * provider's getTask yields.
	 */
	public static Task getTask(String taskName) {
		TaskProvider taskProvider = providers.get(taskName);
		if (taskProvider == null) {
			Log.e(TAG, "unknown task! : " + taskName);
			return null;
		}
		return taskProvider.getTask();
	}
}
