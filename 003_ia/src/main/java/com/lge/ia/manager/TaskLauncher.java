/*
 * Keeps a registry of tasks by name, holding each task's TaskProperty and SessionManager in two
 * maps that register and unregister update together. Lookups by name hand off to the stored
 * session manager or property, and return null when the name is unknown. Running a task asks its
 * session manager to start it and, on failure, retries on the main thread with a doubling delay.
 * Auto execution on registration and the register/unregister logs happen only after
 * setMainLauncher has been called.
 */
package com.lge.ia.manager;

import android.os.Handler;
import android.os.Looper;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.SessionManager;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskLauncher implements TaskRegistration {
    private static final String TAG = TaskLauncher.class.getSimpleName();

    /**
     * Both maps use the task name as key, so a second register with the same name replaces both
     * earlier entries.
     */
    private ConcurrentHashMap<String, TaskProperty> taskPropertyMap = new ConcurrentHashMap<String, TaskProperty>();
    private ConcurrentHashMap<String, SessionManager> sessionManagerMap = new ConcurrentHashMap<String, SessionManager>();

    private boolean mainLauncher = false;

    private Handler handler = null;

    public TaskLauncher() {
        // Bound to the main looper, so every retry after the first attempt runs on the main
        // thread, whatever thread started it.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setMainLauncher() {
        mainLauncher = true;
    }

    @Override
    public void register(TaskProperty property, SessionManager sessionManager) {
        taskPropertyMap.put(property.getTaskName(), property);
        sessionManagerMap.put(property.getTaskName(), sessionManager);
        if (mainLauncher) {
            Log.d(TAG, String.format("%s is registered! on LIACores", property.getTaskName()));
        }
        // Auto execution runs inside register; if the session manager cannot run the task yet,
        // RetryContext keeps trying on the main thread.
        if (mainLauncher && property.getAutoExecution()) {
            Log.d(TAG, "Auto Execution! : " + property.getTaskName());
            runTask(sessionManager, property.getTaskName());
        }

    }

    @Override
    public void unregister(String taskName) {
        taskPropertyMap.remove(taskName);
        sessionManagerMap.remove(taskName);
        if (mainLauncher) {
            Log.d(TAG, String.format("%s is unregistered! on LIACores", taskName));
        }
    }

    public TaskConnector getTask(String taskClassName) {
        Log.d(TAG, "getTask! - " + taskClassName);
        SessionManager sessionManager = sessionManagerMap.get(taskClassName);

        if (sessionManager == null) {
            Log.e(TAG, "can't get task, not registered : " + taskClassName);
            return null;
        }

        return sessionManager.getTask(taskClassName);
    }

    public void runTask(String taskClassName) {
        SessionManager sessionManager = sessionManagerMap.get(taskClassName);
        if (sessionManager == null) {
            Log.e(TAG, "can't run task, not registered : " + taskClassName);
            return;
        }
        runTask(sessionManager, taskClassName);
    }

    /**
     * Returns a new list, so changing it leaves the registry alone; the TaskProperty objects
     * themselves are shared.
     */
    public List<TaskProperty> getTaskPropertyList() {
        List<TaskProperty> list = new ArrayList<TaskProperty>();

        for (TaskProperty property : taskPropertyMap.values()) {
            list.add(property);
        }
        return list;
    }

    public String getTaskAPIClassName(String taskClassName) {
        TaskProperty property = taskPropertyMap.get(taskClassName);
        if (property == null) {
            Log.e(TAG, "can't get task api package name, not registered : " + taskClassName);
            return null;
        }

        return property.getSDKClassName();
    }

    /**
     * A fresh RetryContext per call keeps each run's attempt count and delay separate.
     */
    private void runTask(SessionManager sessionManager, String taskName) {
        RetryContext retry = new RetryContext(sessionManager, taskName);
        retry.retry();
    }

    private class RetryContext {
        private SessionManager sessionManager;
        private String taskName;

        /**
         * Worked trace: failed attempts 1 to 4 schedule retries after 10, 20, 40 and 80 ms. The
         * fifth failure stops with a warning, so there are at most five runTask calls over about
         * 150 ms.
         */
        private int retryCount = 0;
        private int retryTime = 10;
        private int retryLimit = 5;

        public RetryContext(SessionManager sessionManager, String taskName) {
            this.sessionManager = sessionManager;
            this.taskName = taskName;
        }

        public void retry() {
            // The first attempt runs synchronously on the caller's thread.
            if (sessionManager.runTask(taskName) == false) {
                retryCount++;
                if (retryCount >= retryLimit) {
                    Log.w(TAG, "retry finished, but can't run task " + taskName);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retry();
                        }
                    }, retryTime);
                    retryTime *= 2;
                }
            } else {
                Log.d(TAG, "runTask is succeeded!");
            }
        }
    }
}
