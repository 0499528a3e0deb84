/*
 * Gives each client its own TaskConnector binder stub over a TaskSession that may be shared with
 * other AppSessions. Each stub call is forwarded to that TaskSession, and asynchronous messages
 * carry whichever result listener the client set last. Calling finish() on the stub hands the stub
 * back to the finished listener, so the owner can find and drop this session.
 */
package com.lge.ia.manager.session;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.ia.LIAServiceBase;
import com.lge.ia.common.type.EventType;
import com.lge.ia.util.Log;

import java.util.concurrent.ExecutionException;

public class AppSession {
	private static final String TAG = AppSession.class.getSimpleName();
	/**
	 * Error text placed in the bundle that sendMessageSync returns when the synchronous call is
	 * interrupted or fails.
	 */
	public static final String ERROR_SENDMESSAGESYNC = "Exception occured while taskSession sendMessageSync call";

	private TaskSession taskSession;
	/**
	 * Null until the client calls setResultListener; sendMessage passes the current value, null
	 * included.
	 */
	private TaskResultListener resultListener;
	private OnFinishedListener finishedListener;

	public interface OnFinishedListener {
		void onAppSessionFinished(TaskConnector connector);
	}

	/**
	 * Always builds a new AppSession, so several sessions can wrap the same TaskSession.
	 */
	public static AppSession getInstance(TaskSession taskSession, OnFinishedListener finishedListener) {
		AppSession appSession = new AppSession(taskSession);
		appSession.setFinishedListener(finishedListener);
		return appSession;
	}

	private AppSession(TaskSession taskSession) {
		this.taskSession = taskSession;
	}

	public void setFinishedListener(OnFinishedListener listener) {
		finishedListener = listener;
	}

	/**
	 * Always returns the same stub object, so an owner can match a finished stub to its AppSession
	 * by identity.
	 */
	public TaskConnector getConnector() {
		return connector;
	}

	private TaskConnector connector = new TaskConnector.Stub() {

		@Override
		public void setResultListener(TaskResultListener listener) throws RemoteException {
			resultListener = listener;
		}

		@Override
		public void setConfig(int configId, Bundle config) throws RemoteException {
			taskSession.setConfig(configId, config);
		}

		@Override
		public Bundle getConfig(int configId) throws RemoteException {
			return taskSession.getConfig(configId);
		}

		@Override
		public void sendMessage(int commandId, Bundle data) throws RemoteException {
			// Plain sendMessage uses the MID priority; sendMessageWithPriority lets the caller
			// choose.
			taskSession.sendMessage(commandId, data, resultListener, LIAServiceBase.MessagePriority.MID.value());
		}

		@Override
		public void sendMessageWithPriority(int commandId, Bundle data, int priority) throws RemoteException {
			taskSession.sendMessage(commandId, data, resultListener, priority);
		}

		// Blocks until the task answers. On interruption or an execution failure, it returns an
		// error bundle built from ERROR_SENDMESSAGESYNC and the request data instead of throwing
		// to the remote caller.
		@Override
		public Bundle sendMessageSync(int commandId, Bundle data) throws RemoteException {
			try {
				return taskSession.sendMessageSync(commandId, data);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			return EventType.makeNormalErrorBundle(ERROR_SENDMESSAGESYNC, data);
		}

		@Override
		public boolean enable() throws RemoteException {
			return taskSession.enable();
		}

		@Override
		public void disable() throws RemoteException {
			taskSession.disable();
		}

		@Override
		public boolean isEnabled() throws RemoteException {
			return taskSession.isEnabled();
		}

		// Passes the connector field, the same stub getConnector() returns, so the listener's
		// identity match finds this session.
		@Override
		public void finish() throws RemoteException {
			if (finishedListener != null) {
				Log.d(TAG, "Notifying to appsession that a session is finished.");
				finishedListener.onAppSessionFinished(connector);
			} else {
				Log.d(TAG, "Listener for session finishing is not registerd!");
			}

		}

		@Override
		public Bundle setBinder(IBinder binder, Bundle config) throws RemoteException {
			return taskSession.setBinder(binder, config);
		}
	};

	public void finish() {
	}

}
