package com.lge.ia.manager.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.lge.ia.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells its listener which task packages are installed, added and removed. A task package is one
 * whose service answers the action that is its own package name, other than the agent's own.
 */
public class RemotePackageHandler {
	private static final String TAG = RemotePackageHandler.class.getSimpleName();

	public interface OnPackageStatusListener {
		void onAdded(String packageName);

		void onRemoved(String packageName);
	}

	private Context context;
	private OnPackageStatusListener listener;
	private Set<String> taskPackages = ConcurrentHashMap.newKeySet();

	/**
	 * Reports the task packages installed now, then those added or removed later.
	 */
	public void register(Context context, OnPackageStatusListener listener) {
		this.context = context;
		this.listener = listener;

		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		context.registerReceiver(packageReceiver, filter);

		for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
			added(info.packageName);
		}
	}

	public void unregister() {
		if (context != null) {
			context.unregisterReceiver(packageReceiver);
			context = null;
		}
	}

	private boolean isTaskPackage(String packageName) {
		Intent intent = new Intent(packageName);
		intent.setPackage(packageName);
		return !packageName.equals(context.getPackageName())
				&& !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
	}

	private void added(String packageName) {
		if (isTaskPackage(packageName) && taskPackages.add(packageName)) {
			Log.d(TAG, "task package : " + packageName);
			listener.onAdded(packageName);
		}
	}

	private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getData().getSchemeSpecificPart();
			// An update sends removed and added for a package that stays.
			if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				added(packageName);
			} else if (taskPackages.remove(packageName)) {
				Log.d(TAG, "task package removed : " + packageName);
				listener.onRemoved(packageName);
			}
		}
	};
}
