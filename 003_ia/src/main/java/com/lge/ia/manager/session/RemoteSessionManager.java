/*
 * Manages tasks offered by other packages. For each package that RemotePackageHandler reports as
 * added, a RemoteProxy binds by package name. On its first connection, every task it lists is
 * registered with TaskRegistration and mapped to the proxy, and the proxy is then disconnected.
 * getTask and runTask find the proxy by task name, and the proxy rebinds on demand. Removed
 * packages trigger their registered final actions, and shutDown stops package events and
 * disconnects every proxy.
 */
package com.lge.ia.manager.session;

import android.content.Context;

import com.lge.ia.manager.TaskRegistration;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.remote.FinalActionManager;
import com.lge.ia.manager.remote.RemotePackageHandler;
import com.lge.ia.manager.remote.RemoteProxy;
import com.lge.ia.util.Log;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteSessionManager implements SessionManager, RemotePackageHandler.OnPackageStatusListener, RemoteProxy.OnConnectionListener {
	private static final String TAG = RemoteSessionManager.class.getSimpleName();

	private TaskRegistration taskRegistration;
	/**
	 * Several task names can map to one proxy when a package offers several tasks.
	 */
	private ConcurrentHashMap<String, RemoteProxy> remoteProxyMap;
	private RemotePackageHandler remotePackageHandler;
	private Context context;

	private FinalActionManager finalActionManager;
	/**
	 * The package handler is registered last, so any callback it delivers finds every field set.
	 */
	public RemoteSessionManager(Context context, TaskRegistration taskRegistration) {
		remoteProxyMap = new ConcurrentHashMap<String, RemoteProxy>();
		remotePackageHandler = new RemotePackageHandler();

		finalActionManager = new FinalActionManager(context);
		
		this.context = context;
		this.taskRegistration = taskRegistration;

		remotePackageHandler.register(context, this);
	}

	public void registerFinalAction(String actionPackageName, List<String> actions) {
		finalActionManager.registerFinalAction(actionPackageName, actions);
	}
	
	@Override
	public void onAdded(String packageName) {
		// The new proxy enters the map only later, through onConnected.
		RemoteProxy.connect(context, packageName, this);
	}

	@Override
	public void onRemoved(String packageName) {
		// Map entries for the removed package's tasks are left in place here.
		finalActionManager.doFinalAction(packageName);
	}

	@Override
	public void onConnected(RemoteProxy remoteProxy, List<TaskProperty> taskPropertyList) {
		if (remoteProxy == null) {
			Log.w(TAG, "unnamed remote package connected!");
			return;
		}

		// A package with no tasks is disconnected and nothing is registered or stored for it.
		if (taskPropertyList.isEmpty()) {
			Log.w(TAG, "no task list on remote package! : " + remoteProxy.getPackageName());
			remoteProxy.disconnect();
			return;
		}

		Log.i(TAG, "proxy disconnecting ...");
		// The binding is dropped straight after the properties are read. The proxy stays mapped
		// and rebinds on the next getTask or runTask, and since registration is then false,
		// onConnected is not called again.
		remoteProxy.disconnect();
		Log.i(TAG, "proxy disconnected.");

		for (TaskProperty taskProperty : taskPropertyList) {
			remoteProxyMap.put(taskProperty.getTaskName(), remoteProxy);
			taskRegistration.register(taskProperty, this);
		}
	}

	@Override
	public void onDisconnected(RemoteProxy remoteProxy) {
	}

	@Override
	public TaskConnector getTask(String taskName) {
		Log.d(TAG, "getTask! - " + taskName);
		TaskConnector taskConnector;

		RemoteProxy remoteProxy = remoteProxyMap.get(taskName);
		if (remoteProxy == null) {
			Log.e(TAG, "getTask() fail, Unconnected task! : " + taskName);
			return null;
		}

		taskConnector = remoteProxy.getTask(taskName);

		return taskConnector;
	}

	@Override
	public Boolean runTask(String taskName) {
		Boolean result;

		RemoteProxy remoteProxy = remoteProxyMap.get(taskName);
		if (remoteProxy == null) {
			Log.e(TAG, "runTask() fail, Unconnected task! : " + taskName);
			return Boolean.FALSE;
		}

		result = remoteProxy.runTask(taskName);

		return result;
	}

	@Override
	public void shutDown() {
		// Package events are stopped first so that no new proxy is created during teardown.
		remotePackageHandler.unregister();

		Collection<RemoteProxy> listOfRemoteProxy = remoteProxyMap.values();
		for (RemoteProxy remoteProxy : listOfRemoteProxy) {
			// A proxy mapped under several task names is disconnected once per name; the repeated
			// unbind is caught inside disconnect().
			remoteProxy.disconnect();
			remoteProxy = null;
		}

		remoteProxyMap.clear();
	}
}
