/*
 * Manages tasks that run in this process. addLocalTask checks the name with TaskFactory, keys a
 * new TaskContext by task name and registers the property with TaskRegistration, naming this
 * manager as owner. getTask gives a new AppSession connector per call, while runTask creates and
 * enables the shared task session. Each TaskContext reports back when its session ends, and the
 * manager signals onAllSessionFinished once no context holds a session. The map is a plain HashMap
 * without locking.
 */
package com.lge.ia.manager.session;

import android.content.Context;

import com.lge.ia.manager.TaskRegistration;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.property.TaskPropertyReader;
import com.lge.ia.manager.task.TaskFactory;
import com.lge.ia.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LocalSessionManager implements SessionManager, TaskContext.OnFinishedListener {
    private static final String TAG = LocalSessionManager.class.getSimpleName();

    private TaskRegistration taskRegistration;
    /**
     * Keyed by task name; adding the same name again replaces the earlier context without
     * finishing it.
     */
    private Map<String, TaskContext> taskContextMap;
    private OnFinishedListener listener;

    public interface OnFinishedListener {
        void onAllSessionFinished();
    }

    public LocalSessionManager(TaskRegistration taskRegistration) {
        taskContextMap = new HashMap<String, TaskContext>();

        this.taskRegistration = taskRegistration;
    }

    public void setAllSessionFinishedListener(OnFinishedListener l) {
        listener = l;
    }

    @Override
    public TaskConnector getTask(String taskName) {
        TaskConnector taskConnector;

        TaskContext taskContext = taskContextMap.get(taskName);
        if (taskContext == null) {
            Log.e(TAG, "getTask() fail, unadded task : " + taskName);
            return null;
        }

        AppSession appSession = taskContext.getAppSession();
        if (appSession != null) {
            taskConnector = appSession.getConnector();
        } else {
            Log.e(TAG, "getTask() fail, can't start task : " + taskName);
            taskConnector = null;
        }

        return taskConnector;
    }

    /**
     * Returns TRUE in every case, including an unknown task name and a failed enable.
     */
    public Boolean runTask(String taskName) {
        TaskContext taskContext = taskContextMap.get(taskName);
        if (taskContext == null) {
            Log.e(TAG, "runTask() fail, unadded task : " + taskName);
            return Boolean.TRUE;
        }

        taskContext.runSession();

        return Boolean.TRUE;
    }

    /**
     * Contexts stay in the map after this, so a later getTask or runTask builds a fresh session.
     */
    public void shutDown() {
        Collection<TaskContext> collectionOfTaskContext = taskContextMap.values();
        for (TaskContext taskContext : collectionOfTaskContext) {
            taskContext.finishAll();
        }
    }

    public Boolean addLocalTask(TaskProperty taskProperty, Context context) {
        // Unknown names are rejected before anything is added or registered.
        if (!TaskFactory.registeredTask(taskProperty.getTaskName())) {
            Log.e(TAG, "can't add local task, task name is wrong! : " + taskProperty.getTaskName());
            return Boolean.FALSE;
        }

        TaskContext taskContext = TaskContext.of(taskProperty, context);
        taskContext.setTaskSessionFinishedListener(this);
        taskContextMap.put(taskProperty.getTaskName(), taskContext);

        taskRegistration.register(taskProperty, this);

        return Boolean.TRUE;
    }

    /**
     * The XML resource is read into a TaskProperty and passed to the other overload, which does
     * the name check.
     */
    public Boolean addLocalTask(int xmlId, Context context) {
        TaskProperty taskProperty = TaskPropertyReader.readProperty(context.getResources()
                .getXml(xmlId));
        return addLocalTask(taskProperty, context);
    }

    @Override
    public void onTaskSessionFinished() {
        Collection<TaskContext> taskContextList = taskContextMap.values();
        for (TaskContext taskContext : taskContextList) {
            if (taskContext.getTaskSession() == null) {
                continue;
            } else {
                return;
            }
        }

        Log.d(TAG, "All Session Finished!");

        if (listener != null) {
            listener.onAllSessionFinished();
        }
    }
}
