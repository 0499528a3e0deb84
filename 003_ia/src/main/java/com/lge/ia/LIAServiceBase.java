/*
 * Client-side base for service wrappers that forward calls to a remote task service over a
 * TaskConnector. Package code must call setConnector first, which stores the context, registers
 * the result listener and then fires onClientConnected. Each protected helper checks for a
 * connector, forwards the call, and on RemoteException drops the connector so later calls fail
 * fast with false or an error bundle. Asynchronous results arrive through resultListener and reach
 * onAsyncResult on the main thread.
 */
package com.lge.ia;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.lge.ia.common.type.EventType;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.manager.session.TaskResultListener;
import com.lge.ia.util.Log;

public abstract class LIAServiceBase {

	private static final String TAG = LIAServiceBase.class.getSimpleName();

	/**
	 * getEnum maps an int back to a constant; a value outside 0..2 gives null, e.g. getEnum(3)
	 * returns null.
	 */
	public enum MessagePriority {
		HIGH(0), MID(1), LOW(2);

		int priority;

		private MessagePriority(int priority) {
			this.priority = priority;
		}

		public int value() {
			return priority;
		}

		public static MessagePriority getEnum(int priority) {
			switch (priority) {
			case 0:
				return MessagePriority.HIGH;
			case 1:
				return MessagePriority.MID;
			case 2:
				return MessagePriority.LOW;
			}
			return null;
		}
	}

	/**
	 * Package-private, so only subclasses inside com.lge.ia can implement it.
	 */
	abstract String getManifestPackageName();
	protected abstract void onAsyncResult(Bundle result);
	/**
	 * Hook run by setConnector after the result listener is registered; it is skipped if that
	 * registration throws RemoteException.
	 */
	protected void onClientConnected() {}

	/**
	 * Null until setConnector runs.
	 */
	protected Context context = null;

	private TaskConnector taskConnector = null;

	private String serviceName = null;


	/**
	 * Sends at MID priority, value 1. It returns false when there is no connector or the remote
	 * call fails; a failure also resets the connector, so every later call returns false without
	 * trying the remote.
	 */
	protected boolean sendMessage(int message, Bundle contents) {
		if (getConnector() == null) {
			return false;
		}

		try {
			getConnector().sendMessageWithPriority(message, contents,
					MessagePriority.MID.value());
		} catch (RemoteException e) {
			resetConnector();
			return false;
		}
		return true;
	}

	/**
	 * The priority is passed through unchecked, so values outside the MessagePriority range reach
	 * the remote unchanged.
	 */
	protected boolean sendMessage(int message, Bundle contents, int priority) {
		if (getConnector() == null) {
			return false;
		}

		try {
			getConnector().sendMessageWithPriority(message, contents, priority);
		} catch (RemoteException e) {
			resetConnector();
			return false;
		}
		return true;
	}

	/**
	 * Never returns null for a connection problem: the caller gets an error bundle built from
	 * contents, so the result must be checked for an error rather than for null.
	 */
	protected Bundle sendMessageSync(int message, Bundle contents) {
		if (getConnector() == null) {
			return EventType.makeNormalErrorBundle("No Task Service Connection",
					contents);
		}

		try {
			return getConnector().sendMessageSync(message, contents);
		} catch (RemoteException e) {
			resetConnector();
			return EventType.makeNormalErrorBundle("Error Task Service Connection",
					contents);
		}
	}

	protected boolean setConfig(int configType, Bundle contents) {
		if (getConnector() == null) {
			return false;
		}

		try {
			getConnector().setConfig(configType, contents);
		} catch (RemoteException e) {
			resetConnector();
			return false;
		}
		return true;
	}

	/**
	 * No request bundle exists here, so the error bundle is built with null contents.
	 */
	protected Bundle getConfig(int configType) {
		if (getConnector() == null) {
			return EventType.makeNormalErrorBundle("No Task Service Connection",
					null);
		}

		try {
			return getConnector().getConfig(configType);
		} catch (RemoteException e) {
			resetConnector();
			return EventType.makeNormalErrorBundle("Error Task Service Connection",
					null);
		}
	}

	protected Bundle setBinder(IBinder binder, Bundle param) {
		if (getConnector() == null) {
			return EventType.makeNormalErrorBundle("No Task Service Connection",
					param);
		}

		try {
			return getConnector().setBinder(binder, param);
		} catch (RemoteException e) {
			resetConnector();
			return EventType.makeNormalErrorBundle("Error Task Service Connection",
					param);
		}
	}

	/**
	 * Checks only the local reference and makes no remote call, so it stays true after the remote
	 * side dies until some call hits a RemoteException.
	 */
	public final boolean isAvailable() {
		if (taskConnector == null) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike the protected helpers, this clears the field directly rather than through
	 * resetConnector, so the service name is not logged.
	 */
	public final Boolean enable() {
		if (taskConnector == null) {
			Log.w(TAG, "Service connection was finished!");
			return false;
		}
		try {
			return taskConnector.enable();
		} catch (RemoteException e) {
			taskConnector = null;
			Log.w(TAG, "Service connection was finished! by RemoteException - "
					+ e.getMessage());
		}
		return false;
	}

	public final Boolean isEnabled() {
		if (taskConnector == null) {
			Log.w(TAG, "Service connection was finished!");
			return false;
		}
		try {
			return taskConnector.isEnabled();
		} catch (RemoteException e) {
			taskConnector = null;
			Log.w(TAG, "Service connection was finished! by RemoteException - "
					+ e.getMessage());
		}
		return false;
	}

	public final void disable() {
		if (taskConnector == null) {
			Log.w(TAG, "Service connection was finished!");
			return;
		}
		try {
			taskConnector.disable();
		} catch (RemoteException e) {
			taskConnector = null;
			Log.w(TAG, "Service connection was finished! by RemoteException - "
					+ e.getMessage());
		}
	}

	/**
	 * The proxy handler is closed even when the remote finish throws. When the connector is
	 * already gone, the handler is closed before returning.
	 */
	public final void finish() {
		if (taskConnector == null) {
			Log.w(TAG, "finish() - Service connection was finished!");
			if (connectionProxyHandler != null) {
				connectionProxyHandler.close();
			}
			return;
		}
		try {
			// A successful remote finish leaves taskConnector set, so isAvailable still returns
			// true afterwards.
			taskConnector.finish();
		} catch (RemoteException e) {
			taskConnector = null;
			Log.w(TAG, "finish() - RemoteException : Service connection was finished! by RemoteException - "
					+ e.getMessage());
		}
		
		if (connectionProxyHandler != null) {
			connectionProxyHandler.close();
		}
	}

	final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	/**
	 * Injected by package code and may stay null; finish checks for that before closing it.
	 */
	private ConnectionProxyHandler connectionProxyHandler;
	final void setConnectionProxyHandler(ConnectionProxyHandler handler) {
		connectionProxyHandler = handler;
	}
	
	final TaskConnector getConnector() {
		if (taskConnector == null) {
			Log.w(TAG, "TaskConnector is null, binder died of service-destroy");
		}
		return taskConnector;
	}

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Precondition: connector is non-null. A null connector throws NullPointerException at
	 * setResultListener, which this catch does not handle.
	 */
	final void setConnector(TaskConnector connector, Context context) {
		this.context = context;
		taskConnector = connector;
		try {			
			taskConnector.setResultListener(resultListener);
			onClientConnected();
		} catch (RemoteException e) {
			Log.w(TAG, "setConnector() - setResultListener() RemoteException : " + e.getMessage());
		}
	}
	
	/**
	 * Called by the protected helpers after a RemoteException; it logs serviceName, which is null
	 * if setServiceName was never called.
	 */
	final void resetConnector() {
		taskConnector = null;
		Log.w(TAG,
				"TaskConnector is reset with null, binder died of service-destroy: "
						+ serviceName);
	}
	
	// Delivers asynchronous results from the task service on the main thread.
	private TaskResultListener resultListener = new TaskResultListener.Stub() {
		
		@Override
		public void onResult(final Bundle result) throws RemoteException {
			// Posting lets onResult return to the binder thread at once, and onAsyncResult runs
			// later on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Log.i(TAG, "onResult - " + result);
					onAsyncResult(result);
				}
			});
		}
	};
}
