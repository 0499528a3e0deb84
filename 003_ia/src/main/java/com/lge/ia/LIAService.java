package com.lge.ia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.ia.manager.TaskLauncher;
import com.lge.ia.manager.session.RemoteSessionManager;

/**
 * The agent's own service, started by LGIntelligentAgent: finds the installed task packages,
 * registers their tasks on the main launcher (which runs the auto-executed ones) and runs the
 * final actions when a package is removed.
 */
public class LIAService extends Service {
	private RemoteSessionManager remoteSessionManager;

	@Override
	public void onCreate() {
		super.onCreate();
		TaskLauncher launcher = new TaskLauncher();
		launcher.setMainLauncher();
		remoteSessionManager = new RemoteSessionManager(this, launcher);
	}

	@Override
	public void onDestroy() {
		remoteSessionManager.shutDown();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
