/*
 * Drives one task's connection to the intelligent service through a small state machine. open()
 * loads the task's SDK object and builds a ConnectionProxy for the manifest package that object
 * reports. tryConnecting() starts and binds the service while a waiter thread holds a 10-second
 * latch, and the proxy callbacks in connectionObserver set the state to Connected or Interrupted
 * and then release the latch. When the waiter wakes, by release or timeout, it reads the state and
 * error once and reports at most one outcome to the listener. close() releases the timer, unbinds,
 * and stops the service only under conditions; tryConnecting() needs open() to have run first.
 */
package com.lge.ia;

import android.content.Context;

import com.lge.ia.connection.ConnectionProxy;
import com.lge.ia.connection.LIATaskLoader;
import com.lge.ia.exception.LIAConnectionException;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.util.Log;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The {@code ConnectionProxyHandler} class provides way to handle each ConnectionProxy for each task. 
 * If you do opening, connecting, close, receiver, your task module. Please use this class instead
 * using {@link ConnectionProxy} directly.
 */
public class ConnectionProxyHandler {
	/* DEBUG */
	private final static String TAG = ConnectionProxyHandler.class.getSimpleName();
	
	/* Option */
	private final boolean OPTION_ENABLE_AUTO_RECONNECTING = true;
	/**
	 * Binding timeout in milliseconds: 10 * 1000 = 10000 ms. It is used both as the latch wait and
	 * as the waiting time passed to onTryConnectionTimeout.
	 */
	private final int OPTION_BINDING_TIMEOUT = 10 * 1000; 	
	
	/* Basic: open, close */
	private Context context;
	private String taskName;
	/**
	 * Caller-supplied ID that is echoed back in every listener callback, so the caller can find
	 * this handler again.
	 */
	private int handlerID;
	
	/* Connector */
	private LIAServiceBase liaTask;
	/**
	 * Created in open(). Every later start, bind, unbind, stop and connector lookup goes through
	 * it, which is why tryConnecting() requires open() first.
	 */
	private ConnectionProxy connectionProxy;
	
	/* Connection Related: listener, timeout */
	private Thread waitingThread;
	/**
	 * Counted down by stopTimeoutTimer() to wake the waiter thread early. It is replaced on each
	 * startTimeoutTimer() call and set to null by the waiter once it wakes.
	 */
	private CountDownLatch waitingLatch;
	private ConnectionProxyHandlerListener handlerListener;
	/**
	 * Filled by onConnected outside test mode. While it is null, isContainAutoExecutionTask()
	 * answers true, so close() will not stop the service.
	 */
	private List<TaskProperty> taskPropertyList = null;
	/**
	 * Volatile because these flags are written on the caller's thread and in proxy callbacks, and
	 * read by close(), which may also run on the waiter thread.
	 */
	private volatile boolean isTryStartSuccess = false;
	/**
	 * Decides whether close() calls tryUnbindService().
	 */
	private volatile boolean isTryBindSuccess = false;

	/* Handler State */
	private enum State {
		Created,
		Interrupted,
		Opened,
		Connecting,
		Connected,
		Disconnected,
		Closed,
	}
	/**
	 * Written only through the synchronized setState() and read without the lock by getState(),
	 * handleCurrentState() and close().
	 */
	private State currentState;
	/**
	 * Holds the last non-null error given to setState(). For example, setState(Connecting, null)
	 * after a timeout still leaves ConnectingFailToTimeout here until a later call replaces it.
	 */
	private ErrorType currentErrorType = ErrorType.None;
	private enum ErrorType {
		None,
		OpeningFailToLoadTask,
		ConnectingFailToStartService,
		ConnectingFailToBindService,
		ConnectingFailToRemoteMethod,
		ConnectingFailToRemoteConnector,
		ConnectingFailToTaskConnector,
		ConnectingFailToTaskProperties,
		ConnectingFailToLinkDeath,
		ConnectingFailToTimeout,
		ConnectingBinderDied,
	}	
	
	/* Test Related */
	private boolean isTestMode = false;
	/**
	 * Static counter appended to waiter thread names, giving successive threads names such as
	 * taskA_wait_thread_0 and then taskA_wait_thread_1.
	 */
	private static long threadCounter = 0;

	public static ConnectionProxyHandler getNewInstance(Context context,
			String taskName, int handlerID) {
		return new ConnectionProxyHandler(context, taskName, handlerID);
	}

	/**
	 * Private, so instances come only from getNewInstance(). A new handler starts in Created with
	 * no error.
	 */
	private ConnectionProxyHandler(Context context, String taskName,
			int handlerID) {
		this.context = context;
		this.taskName = taskName;
		this.handlerID = handlerID;
		setState(State.Created, ErrorType.None);
	}

	/**
	 * Resets both success flags so a later close() does not unbind or stop a service left over
	 * from an earlier attempt. A null task object sets Interrupted with OpeningFailToLoadTask and
	 * throws. A rejected manifest package name throws from getManifestPackageName() and leaves the
	 * state at Opened.
	 */
	public void open() throws LIAConnectionException {

		setState(State.Opened, null);

		isTryStartSuccess = false;
		isTryBindSuccess = false;
		
		liaTask = LIATaskLoader.getNewTaskSdkInstance(context, this.taskName);

		if (liaTask == null) {
			Log.e(TAG, taskName + " open : fail - LIAServiceBase is null");
			setState(State.Interrupted, ErrorType.OpeningFailToLoadTask);
			throw new LIAConnectionException(
					LIAConnectionException.Type.FAIL_TO_LOAD_TASK_SDK_CLASS);
		}

		/* Set the taskName to liaTask */
		liaTask.setServiceName(taskName);

		/* Set 'ConnectionProxyHandler' object */
		liaTask.setConnectionProxyHandler(this);

		connectionProxy = ConnectionProxy.getNewInstance(context,
				getManifestPackageName(liaTask));
		
		Log.i(TAG, taskName + " open : success");
	}
	
	/**
	 * Close.
	 */
	public void close() {
		// A second close() only logs. Setting Closed first also makes onDisconnected() ignore a
		// binder death that arrives during shutdown, so no reconnect starts.
		if (!getState().equals(State.Closed)) {
			Log.i(TAG, taskName + " close");
			setState(State.Closed, ErrorType.None);

			/* Enable to stop timeout */
			stopTimeoutTimer();

			/* Unbind from the intelligent service if binding succeeded */
			if (isTryBindSuccess) {
				connectionProxy.tryUnbindService();
			}
			
			/* Stop the intelligent service only if this handler started it
			 * and no auto-execution task is registered */
			if (isTryStartSuccess && !isContainAutoExecutionTask()) {
				// The service is stopped only if this handler started it and task properties
				// arrived with no entry marked auto-execution; null or empty properties count as
				// containing one.
				connectionProxy.tryStopService();
			}
		} else {
			Log.i(TAG, taskName + " close already");
		}
	}

	/**
	 * Try connecting.
	 *
	 * @param listener the listener
	 * @return true, if successful
	 */
	public boolean tryConnecting(ConnectionProxyHandlerListener listener)
			throws LIAConnectionException {

		Log.i(TAG, "tryConnecting...");
		
		// The service is started before binding, and the timer starts before tryBindService() so a
		// callback during the bind already finds a latch to release. A start failure throws before
		// any timer exists. A bind failure releases the timer, and its thread then sees
		// ConnectingFailToBindService, which has no listener case, so only a log line follows.
		setState(State.Connecting, null);

		// A null listener keeps the one from an earlier call.
		if (listener != null) {
			handlerListener = listener;
		}

		isTryStartSuccess = false;
		isTryBindSuccess = false;

		isTryStartSuccess = connectionProxy.tryStartService();

		if (!isTryStartSuccess) {
			setState(State.Interrupted, ErrorType.ConnectingFailToStartService);
			throw new LIAConnectionException(
					LIAConnectionException.Type.FAIL_TO_START_SERVICE);
		}
		
		/* Timeout related: Start - Stop */
		startTimeoutTimer();

		isTryBindSuccess = connectionProxy.tryBindService(connectionObserver);

		if (!isTryBindSuccess) {
			setState(State.Interrupted, ErrorType.ConnectingFailToBindService);
			/* Timeout related: Stop */
			stopTimeoutTimer();
			throw new LIAConnectionException(
					LIAConnectionException.Type.FAIL_TO_BIND_SERVICE);
		}

		// Reached only after both steps succeeded, so this returns true; failures surface as
		// exceptions.
		return isTryBindSuccess;
	}
	
	/**
	 * Enable only for test module.
	 *
	 * @param enable the enable
	 */
	public void enableTestMode(boolean enable) {
		Log.e(TAG, "enableTestMode - " + enable);
		isTestMode = enable;
	}
	
	/**
	 * Synchronized on this handler, the same lock stopTimeoutTimer() uses. A null newError keeps
	 * the current error.
	 */
	private synchronized void setState(State newState, ErrorType newError) {
		currentState = newState;
		if (newError != null) {
			currentErrorType = newError;
		}
	}

	private State getState() {
		return currentState;
	}

	private ErrorType getError() {
		return currentErrorType;
	}
	
	/**
	 * Each callback records a state and error, then releases the latch so that the waiter thread,
	 * not this callback, notifies the listener through handleCurrentState().
	 */
	private ConnectionProxy.ConnectionProxyListener connectionObserver = new ConnectionProxy.ConnectionProxyListener() {

		@Override
		public void onConnected(List<TaskProperty> tpl) {
			Log.i(TAG, "ConnectionProxyListener - onConnected : ");

			for (TaskProperty taskProperty : tpl) {
				Log.v(TAG, taskProperty.getTaskName() + " Task Property" +
						" - AutoExecution:" + taskProperty.getAutoExecution() +
						", Distribution:" + taskProperty.getDistributed());
			}

			// In test mode the state stays Connecting and the latch is not released. After 10000
			// ms the waiter therefore sets ConnectingFailToTimeout and the listener gets
			// onTryConnectionTimeout.
			if (isTestMode == false) {
				setState(State.Connected, ErrorType.None);
				taskPropertyList = tpl;
				// setTaskConnectorIntoTask() can turn Connected into Interrupted with
				// ConnectingFailToTaskConnector. Because the latch is released only afterwards,
				// the waiter reports onErrorFailToAcquireTaskConnector instead of success.
				setTaskConnectorIntoTask();
				stopTimeoutTimer();
			} else {
				Log.i(TAG, "onConnected - Now test mode, so callback is disabled");
			}
		}

		@Override
		public void onDisconnected() {
			Log.i(TAG, "ConnectionProxyListener - onDisconnected()");
			// Outside Closed, the task's connector is cleared and the service is started and bound
			// again with the same observer, so a later onConnected restores Connected and installs
			// a fresh connector. Reconnect failures are only logged.
			if (!getState().equals(State.Closed)) {
				setState(State.Disconnected, ErrorType.ConnectingBinderDied);
				/* Reset the task connector to prevent calling a remote method with a dead connector */
				resetTaskConnectorIntoTask();
				/* Lets try to reconnect */
				if (OPTION_ENABLE_AUTO_RECONNECTING) {
					try {
						Log.d(TAG, "try to reconnet ...");
						tryReconnecting();
					} catch (LIAConnectionException e) {
						Log.e(TAG, "ConnectionProxyListener : AgentConnectionException - " + e.getMessage());
					}
				}
			}
		}

		
		@Override
		public void onErrorFailToAcquireRemoteConnector() {
			Log.e(TAG, "ConnectionProxyListener - onErrorFailToAcquireRemoteConnector()");
			
			// Each error callback sets its own ErrorType, which handleCurrentState() maps to the
			// matching listener method.
			setState(State.Interrupted, ErrorType.ConnectingFailToRemoteConnector);
			/* Enable to stop timeout */
			stopTimeoutTimer();
		}

		@Override
		public void onErrorFailToLoadTaskProperties() {
			Log.e(TAG, "ConnectionProxyListener - onErrorFailToLoadTaskProperties()");
			
			setState(State.Interrupted, ErrorType.ConnectingFailToTaskProperties);
			/* Enable to stop timeout */
			stopTimeoutTimer();
		}

		@Override
		public void onErrorFailToLinkToDeath() {
			Log.e(TAG, "ConnectionProxyListener - onErrorFailToLinkToDeath()");
			
			setState(State.Interrupted, ErrorType.ConnectingFailToLinkDeath);
			/* Enable to stop timeout */
			stopTimeoutTimer();
		}

		@Override
		public void onErrorFailToCallRemoteMethod() {
			Log.e(TAG, "ConnectionProxyListener - onErrorFailToCallRemoteMethod()");
			
			setState(State.Interrupted, ErrorType.ConnectingFailToRemoteMethod);
			/* Enable to stop timeout */
			stopTimeoutTimer();
		}
	};

	private void startTimeoutTimer() {
		// await returns false only when 10000 ms pass without a countDown; the state then becomes
		// Interrupted with ConnectingFailToTimeout. An interrupt calls close(), which sets Closed,
		// so handleCurrentState() only logs.
		waitingLatch = new CountDownLatch(1);
		waitingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isNotTimeout = false;
				try {
					isNotTimeout = waitingLatch.await(
							OPTION_BINDING_TIMEOUT, TimeUnit.MILLISECONDS);
					// Clearing the field makes any later stopTimeoutTimer() call a no-op.
					waitingLatch = null;
					if (!isNotTimeout) {
						setState(State.Interrupted, ErrorType.ConnectingFailToTimeout);
						Log.i(TAG, "startTimeoutTimer : Timeout");
					}
				} catch (InterruptedException e) {
					Log.e(TAG,	"InterruptedException (closed...) - " + e.getMessage());
					close();
				}
				handleCurrentState();
			}
		});
		waitingThread.setName(taskName + "_wait_thread_" + threadCounter++);
		waitingThread.start();
	}
	
	/**
	 * Runs once per waiter thread. Connected reports success with the task object, and Interrupted
	 * picks the callback by error. Other states (Connecting, Disconnected, Closed) and errors
	 * without a case only log.
	 */
	private void handleCurrentState() {
		if (getState().equals(State.Connected)) {
			handlerListener.onTryConnectionSuccess(handlerID, liaTask);
		} else if(getState().equals(State.Interrupted)) {
			if (getError().equals(ErrorType.ConnectingFailToTimeout)) {
				handlerListener.onTryConnectionTimeout(handlerID, OPTION_BINDING_TIMEOUT);
			} else if (getError().equals(ErrorType.ConnectingFailToRemoteConnector)) {
				handlerListener.onErrorFailToAcquireRemoteConnector(handlerID);
			} else if (getError().equals(ErrorType.ConnectingFailToRemoteMethod)) {
				handlerListener.onErrorFailToCallRemoteMethod(handlerID);
			} else if (getError().equals(ErrorType.ConnectingFailToTaskProperties)) {
				handlerListener.onErrorFailToLoadTaskProperties(handlerID);
			} else if (getError().equals(ErrorType.ConnectingFailToLinkDeath)) {
				handlerListener.onErrorFailToLinkToDeath(handlerID);
			} else if (getError().equals(ErrorType.ConnectingFailToTaskConnector)) {
				handlerListener.onErrorFailToAcquireTaskConnector(handlerID);
			} else {
				Log.i(TAG, getError().name() + " is not considered : not callback(cancel)");
			}
		} else {
			Log.i(TAG, getState().name() + " is not considered : not callback(cancel)");
		}
	}

	/**
	 * Copies the field to a local before the null check because the waiter thread may set it to
	 * null at the same time. Counting down a latch that is already at zero has no effect.
	 */
	private synchronized void stopTimeoutTimer() {
		Log.i(TAG, "stopTimeoutTimer");		
		CountDownLatch latch = waitingLatch;
		if (latch != null) {
			latch.countDown();
		}
	}
	
	/**
	 * Accepts only a non-null name that starts with the required package prefix; anything else
	 * throws FAIL_TO_LOAD_MANIFEST_PACKAGE_NAME.
	 */
	private String getManifestPackageName(LIAServiceBase liaTask)
			throws LIAConnectionException {
		/* Get the manifest package */
		String manifestPN = liaTask.getManifestPackageName();

		if (manifestPN != null && manifestPN.startsWith("com.lge.ia")) {
			return manifestPN;
		}

		throw new LIAConnectionException(
				LIAConnectionException.Type.FAIL_TO_LOAD_MANIFEST_PACKAGE_NAME);
	}

	/**
	 * True when the list is null or empty, or when any non-null entry has auto-execution set.
	 * False only for a non-empty list without one, e.g. [A(auto=false), B(auto=false)] gives
	 * false.
	 */
	private boolean isContainAutoExecutionTask() {

		if (taskPropertyList == null || taskPropertyList.size() == 0) {
			Log.e(TAG,"isContainAutoExecutionTask() Fail - true(default value) : taskPropertyList is null or size = 0");
			return true;
		}

		for (TaskProperty taskProperty : taskPropertyList) {
			if (taskProperty != null && taskProperty.getAutoExecution()) {
				Log.i(TAG, "isContainAutoExecutionTask() Success - true : " + taskProperty.getTaskName());
				return true;
			}
		}

		Log.i(TAG, "isContainAutoExecutionTask() Success - false : not contain AutoExecution Task - "
						+ taskPropertyList.size());
		return false;
	}

	/**
	 * Called when the connection of the bound service died.
	 *
	 * @return true, if successful
	 */
	private boolean tryReconnecting() throws LIAConnectionException {
		Log.i(TAG, "tryReconnecting...");
		
		// Repeats the start and bind steps of tryConnecting() but starts no timer and leaves the
		// state at Connecting on failure. A successful rebind then completes only through
		// onConnected.
		setState(State.Connecting, null);

		isTryStartSuccess = false;
		isTryBindSuccess = false;

		isTryStartSuccess = connectionProxy.tryStartService();

		if (!isTryStartSuccess) {
			throw new LIAConnectionException(
					LIAConnectionException.Type.FAIL_TO_START_SERVICE);
		}

		isTryBindSuccess = connectionProxy.tryBindService(connectionObserver);

		if (!isTryBindSuccess) {
			throw new LIAConnectionException(
					LIAConnectionException.Type.FAIL_TO_BIND_SERVICE);
		}

		return isTryBindSuccess;
	}

	/**
	 * Looks up this task's TaskConnector from the proxy and gives it, together with the context,
	 * to the task object. An exception or a null result sets Interrupted with
	 * ConnectingFailToTaskConnector and returns false.
	 */
	private boolean setTaskConnectorIntoTask() {
		TaskConnector taskConnector = null;
		
		try {
			taskConnector = connectionProxy.getTaskConnector(taskName);
		} catch (Exception e) {
			Log.e(TAG, "setTaskConnectorIntoTask - Fail : " + taskName +
					" Exception - " + e.getMessage());
			setState(State.Interrupted, ErrorType.ConnectingFailToTaskConnector);
			return false;
		}
		
		if (taskConnector == null) {
			Log.e(TAG, "setTaskConnectorIntoTask - Fail : " + taskName +
					" taskConnector is null");
			setState(State.Interrupted, ErrorType.ConnectingFailToTaskConnector);
			return false;
		}
		
		liaTask.setConnector(taskConnector, context);
		
		Log.i(TAG, "setTaskConnectorIntoTask - Success");
		return true;
	}
	
	/**
	 * Clears the task object's connector and always returns true.
	 */
	private boolean resetTaskConnectorIntoTask() {
		liaTask.resetConnector();
		
		Log.i(TAG, "resetTaskConnectorIntoTask - Success");
		return true;
	}
	
	/**
	 * Outcome callbacks, invoked on the waiter thread by handleCurrentState().
	 */
	public interface ConnectionProxyHandlerListener {
		public void onTryConnectionSuccess(int handlerID, LIAServiceBase aTask);
		public void onTryConnectionTimeout(int handlerID, long waitingTime);
		public void onErrorFailToAcquireRemoteConnector(int handlerID);
		public void onErrorFailToAcquireTaskConnector(int handlerID);
		public void onErrorFailToLoadTaskProperties(int handlerID);
		public void onErrorFailToLinkToDeath(int handlerID);
		public void onErrorFailToCallRemoteMethod(int handlerID);
	}
}
