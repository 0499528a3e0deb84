/*
 * Holds one task's property, the TaskSession all of its app sessions share, and the list of
 * AppSessions handed out. runSession and getAppSession create the session through TaskFactory when
 * none exists. Each AppSession reports its end through onAppSessionFinished. When the last one
 * leaves, the session is cleared and the owner told, unless the task auto-executes and is still
 * enabled. finishAll tears everything down without telling the owner.
 */
package com.lge.ia.manager.session;

import android.content.Context;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.task.TaskFactory;
import com.lge.ia.util.Log;

import java.util.LinkedList;
import java.util.List;

public class TaskContext implements AppSession.OnFinishedListener {
	private static final String TAG = TaskContext.class.getSimpleName();

	/**
	 * Null until runSession or getAppSession creates it, and set back to null whenever it is
	 * cleared.
	 */
	private TaskSession taskSession;

	private TaskProperty taskProperty;
	private List<AppSession> listAppSession;

	private Context context;

	public interface OnFinishedListener {
		void onTaskSessionFinished();
	}

	private OnFinishedListener listener;

	public static TaskContext of(TaskProperty taskProperty, Context context) {
		return new TaskContext(taskProperty, context);
	}

	private TaskContext(TaskProperty taskProperty, Context context) {
		this.context = context;

		this.taskProperty = taskProperty;
		this.taskSession = null;
		this.listAppSession = new LinkedList<AppSession>();
	}

	public void setTaskSessionFinishedListener(OnFinishedListener l) {
		listener = l;
	}

	/**
	 * Unlike getAppSession, this keeps the new session even if enabling it fails.
	 */
	public synchronized void runSession() {
		Log.v(TAG, "runSession()");

		if (taskSession == null) {
			Task task = TaskFactory.getTask(taskProperty.getTaskName());
			taskSession = TaskSession.of(task, context, taskProperty);
		}

		if (taskSession == null) {
			Log.w(TAG, "runSession() fail, can't get this task session : " + taskProperty.getTaskName());
			return;
		}

		// enable() is attempted only when the session asks for it at init; otherwise the session
		// stays as created.
		if (taskSession.isEnableInit() && !taskSession.enable()) {
			Log.w(TAG, "can't run this task session : " + taskProperty.getTaskName());
		}
	}

	/**
	 * Adds a new AppSession to the list on every call. Enabling is tried only when the session is
	 * newly created, and a failed enable clears that session and returns null.
	 */
	public synchronized AppSession getAppSession() {
		if (taskSession == null) {
			Log.v(TAG, "getAppSession()");

			Task task = TaskFactory.getTask(taskProperty.getTaskName());
			taskSession = TaskSession.of(task, context, taskProperty);
			if (taskSession == null) {
				Log.w(TAG, "getAppSession fail, can't get this task session : " + taskProperty.getTaskName());
				return null;
			}

			if (taskSession.isEnableInit() && !taskSession.enable()) {
				Log.w(TAG, "can't run this task session : " + taskProperty.getTaskName());
				taskSession.clear();
				taskSession = null;
				return null;
			}
		}

		AppSession appSession = AppSession.getInstance(taskSession, this);

		if (appSession != null) {
			Log.i(TAG, "App session is added : " + appSession.toString());
			listAppSession.add(appSession);
		}

		return appSession;
	}

	public synchronized TaskSession getTaskSession() {
		return taskSession;
	}

	@Override
	public void onAppSessionFinished(TaskConnector connector) {
		for (AppSession appSession : listAppSession) {
			if (appSession.getConnector() == connector) {
				// Breaking right after the removal ends the iteration before the changed list is
				// read again.
				listAppSession.remove(appSession);
				break;
			}
		}

		if (!listAppSession.isEmpty()) {
			Log.i(TAG, "Current app session(s) : ");
			for (AppSession appSession : listAppSession) {
				Log.i(TAG, appSession.toString());
			}
		} else {
			// The enabled check runs only for auto-executing tasks. For example, an auto-executing
			// task that is still enabled keeps its session and the owner is not told; any other
			// task has its session cleared, and then the owner is told.
			if (taskProperty.getAutoExecution() && taskSession.isEnabled()) {
				Log.i(TAG, "All app session of this task is finished, but Enabled! : " + taskProperty.getTaskName());
			} else {
				Log.i(TAG, "All app session of this task is finished : " + taskProperty.getTaskName());
				if (taskSession != null) {
					taskSession.clear();
					taskSession = null;
				}
				if (listener != null) {
					listener.onTaskSessionFinished();
				}
			}
		}
	}

	/**
	 * Clears the list and the session without calling the listener; LocalSessionManager.shutDown
	 * relies on this.
	 */
	public void finishAll() {
		for (AppSession appSession : listAppSession) {
			appSession.finish();
		}

		listAppSession.clear();
		if (taskSession != null) {
			taskSession.clear();
			taskSession = null;
		}

	}
}
