package com.lge.ia.manager.remote;

import android.content.Context;
import android.content.Intent;

import com.lge.ia.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per task package, the broadcast actions to send once that package is removed.
 */
public class FinalActionManager {
	private static final String TAG = FinalActionManager.class.getSimpleName();

	private Context context;
	private ConcurrentHashMap<String, List<String>> finalActionMap = new ConcurrentHashMap<String, List<String>>();

	public FinalActionManager(Context context) {
		this.context = context;
	}

	/**
	 * Registering a package again replaces its earlier actions.
	 */
	public void registerFinalAction(String packageName, List<String> actions) {
		finalActionMap.put(packageName, actions);
	}

	/**
	 * Broadcasts each action registered for the package once, then forgets them.
	 */
	public void doFinalAction(String packageName) {
		List<String> actions = finalActionMap.remove(packageName);
		if (actions == null) {
			return;
		}

		for (String action : actions) {
			Log.d(TAG, "final action of " + packageName + " : " + action);
			context.sendBroadcast(new Intent(action));
		}
	}
}
