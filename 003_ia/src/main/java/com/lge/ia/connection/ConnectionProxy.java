/*
 * Manages the binding from a Context to a remote service exposing a RemoteConnector binder, and
 * hands out TaskConnector objects from it. A caller gets an instance from getNewInstance, may
 * start the service, then calls tryBindService with a listener; the platform later calls
 * onServiceConnected, which links a death watcher, converts the binder and loads the task property
 * list before reporting onConnected. While remoteConnector is set, getTaskConnector and runTask
 * forward to it; binder death or tryUnbindService clears it.
 */
package com.lge.ia.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.remote.RemoteConnector;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.util.Log;

import java.util.List;
import java.util.NoSuchElementException;

public class ConnectionProxy {

	/**
	 * onConnected carries the property list fetched on connection, each onError method names the
	 * step of onServiceConnected that failed, and onDisconnected fires only from the binder death
	 * watcher.
	 */
	public interface ConnectionProxyListener {
		public void onConnected(List<TaskProperty> taskPropertyList);
		public void onDisconnected();
		public void onErrorFailToLoadTaskProperties();
		public void onErrorFailToAcquireRemoteConnector();
		public void onErrorFailToLinkToDeath();
		public void onErrorFailToCallRemoteMethod();
	}

	private final static String TAG = ConnectionProxy.class.getSimpleName();

	/**
	 * The Context passed to the getNewInstance call that created this instance.
	 */
	private Context context;

	private ConnectionProxyListener listener;
	private String serviceActionName;
	/**
	 * Null means not connected; set in onServiceConnected, cleared on binder death or unbind.
	 */
	private RemoteConnector remoteConnector;
	private Intent intent;

	public static ConnectionProxy getNewInstance(Context context, String serviceActionName) {
		ConnectionProxy proxy = new ConnectionProxy(serviceActionName);
		proxy.context = context;
		return proxy;
	}

	/**
	 * True once bindService accepts the request; back to false when the connection arrives, the
	 * bind fails or the service is unbound.
	 */
	private volatile boolean isTryConnecting = false;

	/**
	 * The same string is used as the intent action and as the target package, so it must be the
	 * package name of the service's app; the package makes the intent explicit.
	 */
	private ConnectionProxy(String serviceActionName) {
		this.serviceActionName = serviceActionName;
		this.intent = new Intent(serviceActionName);
		this.intent.setPackage(serviceActionName);
	}

	/**
	 * True when startService found a matching service and returned its ComponentName; a started
	 * service keeps running after unbind until tryStopService.
	 */
	public boolean tryStartService() {
		ComponentName isStarted = context.startService(intent);

		if (isStarted != null) {
			Log.i(TAG, "startService(" + serviceActionName + ") - Success");
			return true;
		}

		Log.e(TAG, "startService(" + serviceActionName + ") - Fail");
		return false;
	}

	public boolean tryBindService(ConnectionProxyListener listener) {
		this.listener = listener;

		// BIND_AUTO_CREATE creates the service if needed; true only means the request was
		// accepted, the binder arrives later in onServiceConnected.
		if (context.bindService(intent, serviceConnectionListener, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT)) {
			Log.i(TAG, "bindService(" + serviceActionName + ") - Success");
			isTryConnecting = true;
			return true;
		}

		Log.e(TAG, "bindService(" + serviceActionName + ") - Fail");
		isTryConnecting = false;
		return false;
	}

	/**
	 * Returns null when not connected, when getTask throws (for example on a dead binder) or when
	 * it returns null; synchronized with runTask and tryUnbindService, so an unbind cannot clear
	 * remoteConnector mid-call.
	 */
	public synchronized TaskConnector getTaskConnector(String taskName) {
		Log.d(TAG, String.format("getTaskConnector(%s / %s) - Thread(%d)", taskName, serviceActionName, Thread.currentThread().getId()));

		if (isRemoteConnectorReady()) {
			TaskConnector connector;

			try {
				connector = remoteConnector.getTask(taskName);
			} catch (Exception e) {
				Log.e(TAG, "getTaskConnector Fail - Exception! getTask() fail! : " + e.getLocalizedMessage());
				return null;
			}

			if (connector != null)
				return connector;
		} else {
			Log.e(TAG, "getTaskConnector Fail - not isRemoteConnectorReady");
		}

		return null;
	}

	/**
	 * Drops the connector getTask returns; true means only that getTask did not throw, even if it
	 * returned null.
	 */
	public synchronized Boolean runTask(String taskName) {
		Log.d(TAG, String.format("runTask(%s / %s) - Thread(%d)", taskName, serviceActionName, Thread.currentThread().getId()));

		if (isRemoteConnectorReady()) {
			try {
				remoteConnector.getTask(taskName);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "runTask Fail - Exception! getTask() fail! : " + e.getLocalizedMessage());
			}
		} else {
			Log.e(TAG, "runTask Fail - not isRemoteConnectorReady");
		}

		return false;
	}

	public synchronized void tryUnbindService() {
		Log.d(TAG, String.format("tryUnbindService(%s) - Thread(%d)", serviceActionName, Thread.currentThread().getId()));

		// Cleared first, so a binderDied arriving after this point finds null and skips
		// onDisconnected.
		listener = null;

		if (isRemoteConnectorReady()) {
			try {
				// Removes the death watcher so a later death of the remote process no longer runs
				// binderDied; NoSuchElementException means it was not linked.
				remoteConnector.asBinder().unlinkToDeath(binderDeathObserver, 0);
			} catch (NoSuchElementException e) {
				Log.d(TAG, "tryUnbindService - NoSuchElementException : Not registerd death recipient! Binder is alive! - " + e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "tryUnbindService - Exception : " + e.getMessage());
			}
		}

		try {
			// Unbinding a connection that is not bound throws IllegalArgumentException; every
			// failure is logged and swallowed so the reset below always runs.
			context.unbindService(serviceConnectionListener);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "tryUnbindService - IllegalArgumentException : " + e.getMessage());
		} catch (IllegalStateException e) {
			Log.w(TAG, "tryUnbindService - IllegalStateException : " + e.getMessage());
		} catch (Exception e) {
			Log.w(TAG, "tryUnbindService - Exception : " + e.getMessage());
		}

		isTryConnecting = false;
		this.remoteConnector = null;
	}

	public synchronized void tryStopService() {
		boolean isStopOk = context.stopService(intent);

		if (isStopOk)
			Log.d(TAG, String.format("tryStopService(%s) Success - Thread(%d)", serviceActionName, Thread.currentThread().getId()));
		else
			Log.d(TAG, String.format("tryStopService(%s) Fail - Thread(%d)", serviceActionName, Thread.currentThread().getId()));
	}

	private boolean isRemoteConnectorReady() {
		if (remoteConnector == null)
			return false;
		return true;
	}

	private IBinder.DeathRecipient binderDeathObserver = new IBinder.DeathRecipient() {

		public void binderDied() {
			Log.w(TAG, "binderDied : " + serviceActionName);

			try {
				// remoteConnector can already be null here, such as when death arrives before
				// asInterface ran or after unbind, hence the NullPointerException branch.
				remoteConnector.asBinder().unlinkToDeath(binderDeathObserver, 0);
			} catch (NoSuchElementException e) {
				Log.d(TAG, "binderDied : NoSuchElementException - Not registerd death recipient! Binder is alive!");
			} catch (NullPointerException e) {
				Log.d(TAG, "binderDied : NullPointerException - connector is already null!");
			} catch (Exception e) {
				Log.d(TAG, "binderDied : Exception - " + e.getMessage());
			}

			remoteConnector = null;

			// Read once into a local so a concurrent tryUnbindService nulling the field between
			// the check and the call cannot cause a NullPointerException.
			ConnectionProxyListener currentListener = listener;
			if (currentListener != null)
				currentListener.onDisconnected();
		}
	};


	private final ServiceConnection serviceConnectionListener = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(TAG, "serviceConnectionListener : onServiceConnected - " + serviceActionName);
			isTryConnecting = false;

			try {
				// Linked before remoteConnector is assigned, so binderDied can run while it is
				// still null.
				binder.linkToDeath(binderDeathObserver, 0);
			} catch (RemoteException e) {
				Log.e(TAG, "onServiceConnected : linkToDeath RemoteException - can't loading remote task! : " + e.getMessage());
				listener.onErrorFailToLinkToDeath();
				return;
			}

			try {
				remoteConnector = RemoteConnector.Stub.asInterface(binder);
			} catch (Exception e) {
				Log.e(TAG, "onServiceConnected : asInterface Exception - can't loading remote task! : " + e.getMessage());
				listener.onErrorFailToAcquireRemoteConnector();
			}

			// Catches both a null from asInterface and a thrown asInterface that left the field
			// null.
			if (remoteConnector == null) {
				Log.e(TAG, "onServiceConnected : remoteConnector is null!, can't loading remote task! : " + serviceActionName);
				listener.onErrorFailToAcquireRemoteConnector();
				return;
			}

			List<TaskProperty> list = null;

			try {
				// A remote call that fails if the service has died; a null list is handled the
				// same as a failure.
				list = remoteConnector.getProperties();
			} catch (Exception e) {
				Log.e(TAG, "onServiceConnected : getProperties() Exception - can't loading remote task! - " + e.getMessage());
				listener.onErrorFailToLoadTaskProperties();
				return;
			}

			if (list == null) {
				Log.e(TAG, "onServiceConnected - Fail to getProperties(), list is null so can't loading remote task!");
				listener.onErrorFailToLoadTaskProperties();
				return;
			}

			listener.onConnected(list);
		}

		public void onServiceDisconnected(ComponentName name) {
			Log.d(TAG, "serviceConnectionListener : onServiceDisconnected - " + serviceActionName);
		}
	};
}
