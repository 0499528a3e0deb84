/*
 * Keeps one process-wide manager that pairs a TaskLauncher with a LocalSessionManager, runs an
 * optional Preparation to load tasks into them, and publishes the launcher to other processes
 * through a RemoteConnector binder. init must run before getBinder or destroy; those two log an
 * error and return null or nothing when no instance exists. Calling init again shuts down the
 * previous instance before building a new one. When the session manager reports that every session
 * has finished, the manager asks the system to stop the service.
 */
package com.lge.ia.manager.remote;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.ia.manager.TaskLauncher;
import com.lge.ia.manager.prepare.Preparation;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.LocalSessionManager;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.util.Log;

import java.util.List;

public class LIARemoteManager implements LocalSessionManager.OnFinishedListener {
    private static final String TAG = LIARemoteManager.class.getSimpleName();

    /**
     * Static singleton; null before init and again after cleanUp.
     */
    private static LIARemoteManager manager = null;

    private Context context;

    private TaskLauncher taskLauncher;

    private LocalSessionManager localSessionManager;

    private LIARemoteManager(Context context, Preparation preparation) {
        this.context = context;
        taskLauncher = new TaskLauncher();
        localSessionManager = new LocalSessionManager(taskLauncher);
        // The listener is registered before prepare runs, so it is in place before any task is
        // added.
        localSessionManager.setAllSessionFinishedListener(this);
        // A null preparation skips setup, leaving the launcher with no tasks added here.
        if (preparation != null) {
            preparation.prepare(context, localSessionManager);
        }
    }

    /**
     * Binder-side implementation; each call forwards straight to the current taskLauncher.
     */
    private RemoteConnector connector = new RemoteConnector.Stub() {
        @Override
        public TaskConnector getTask(String taskPackage) throws RemoteException {
            return taskLauncher.getTask(taskPackage);
        }

        @Override
        public void runTask(String taskPackage) throws RemoteException {
            taskLauncher.runTask(taskPackage);
        }

        @Override
        public List<TaskProperty> getProperties() throws RemoteException{
            return taskLauncher.getTaskPropertyList();
        }
    };

    /**
     * In-process lookup; a missing task is logged and returned as null.
     */
    public TaskConnector getLocalTaskConnector(String taskPackage) {
        TaskConnector taskConnector = taskLauncher.getTask(taskPackage);
        if (taskConnector == null) {
            Log.e(TAG, "No LocalTask : " + taskPackage);
        }
        return taskConnector;
    }

    private RemoteConnector getConnector() {
        return connector;
    }

    /**
     * Sessions are shut down before the references are dropped; clearing the static field makes
     * getInstance return null until the next init.
     */
    private void cleanUp() {
        localSessionManager.shutDown();

        taskLauncher = null;
        localSessionManager = null;
        manager = null;
    }

    public static LIARemoteManager getInstance() {
        return manager;
    }

    public static void init(Context context, Preparation preparation) {
        if (manager != null) {
            manager.cleanUp();
        }
        manager = new LIARemoteManager(context, preparation);
    }

    public static IBinder getBinder() {
        if (getInstance() == null) {
            Log.e(TAG, "MUST BE CALLED LIARemoteManager.init(Context) before use!");
            return null;
        }
        return getInstance().getConnector().asBinder();
    }

    public static void destroy() {
        if (getInstance() == null) {
            Log.e(TAG, "MUST BE CALLED LIARemoteManager.init(Context) before use!");
            return;
        }
        getInstance().cleanUp();
    }

    @Override
    public void onAllSessionFinished() {
        Log.d(TAG, "Self Destroy! Remote Service : " + context.getPackageName());
        // finish this service
        context.stopService(new Intent(context.getPackageName()));
    }
}
