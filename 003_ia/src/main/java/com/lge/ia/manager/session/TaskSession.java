package com.lge.ia.manager.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.ia.common.type.EventType;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.message.PriorityTaskMessageQueue;
import com.lge.ia.manager.session.message.TaskMessage;
import com.lge.ia.util.Log;
import com.lge.ia.util.WorkerService;
import com.lge.ia.util.WorkerServiceHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps one Task so its operations run on a single-thread executor and never overlap. Queued
 * priority messages are handed to that same executor by LooperThread, one at a time.
 */
public class TaskSession implements TaskSessionController {
    private static final String TAG = TaskSession.class.getSimpleName();

    private enum Operation {// Type of Task's operation
        CLEAR, ENABLE, DISABLE, SET_CONFIG, GET_CONFIG, SYNC, ASYNC
    }

    private Task task = null;
    private Boolean isEnabled = false;
    /**
     * Shared by TaskWork, LooperThread and the worker service. Its one thread keeps all calls made
     * through it in submission order.
     */
    private ScheduledExecutorService executor = null;
    /**
     * In milliseconds; it bounds every blocking get below.
     */
    private final static int TIMEOUT = 30000; // 30sec
    private WorkerService worker = null;

    private PriorityTaskMessageQueue priorityQueue = null;
    private LooperThread looperThread = null;

    private SharedPreferences sharedPreferences = null;
    private String enableProperty = null;
    /**
     * Persisted flag read at construction. It starts out true when no entry exists; isEnabled
     * stays false until enable() succeeds.
     */
    private Boolean enableInit = false;
    private String taskName = null;

    public static final String ERROR_CAUSE_THREAD_DEAD = "Task is already destroyed";
    public static final String ERROR_CAUSE_TASK_DISABLED = "Task is disabled";

    /**
     * A thread which takes Task messages from queue and calls the task with
     * each message.
     * */
    private class LooperThread extends Thread {
        TaskMessage msg;

        @Override
        public void run() {
            // The loop ends when take() returns null, when the executor rejects a submit after
            // shutdown, or when the thread is interrupted while waiting.
            while ((msg = priorityQueue.take()) != null) {
                /*
                 * wait until the submitted work is finished.
                 * 
                 * The taken msg is submitted to single thread executor. So
                 * only one msg is handled at a time, and multiple messages are
                 * sequentially handled.
                 * */
                Future<Object> f = null;
                try {
                    f = executor.submit(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            // Reads the field msg, which is not reassigned until f.get() below
                            // returns, so it still holds this message.
                            task.processAsync(msg.getType(), msg.getInput(),
                                    msg.getListener());
                            return null;
                        }
                    });
                    Log.v(TAG, "New message is submitted. (msg: " + msg + ")");
                } catch (RejectedExecutionException rE) {
                    Log.d(TAG,
                            "Submitting a message is rejected because task session's executor is shutdowning. LooperThread exits ...");
                    break;
                }

                try {
                    // Waiting keeps queued messages strictly one at a time. A failure in one
                    // message is only logged and the loop takes the next.
                    f.get(); // ignore return value..
                } catch (InterruptedException e) {
                    Log.d(TAG, "Thread is interrupted and LooperThread exits ...");
                    break;
                } catch (ExecutionException e) {
                    Log.d(TAG,
                            "ExecutionException has occurred!! Trying to take a next message ...");
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "LooperThread ended.");
        }
    };

    /**
     * One task operation run on the executor. Fields an operation doesn't use keep their defaults:
     * type 0, input and listener null.
     */
    private class TaskWork implements Callable<Object> {
        Operation op = null;
        int type;
        Bundle input = null;
        TaskResultListener taskResultListener = null;

        TaskWork(Operation op) {
            this.op = op;
        }

        TaskWork(Operation op, int type) {
            this(op);
            this.type = type;
        }

        TaskWork(Operation op, int type, Bundle input) {
            this(op, type);
            this.input = input;
        }

        TaskWork(Operation op, int type, Bundle input,
                TaskResultListener listener) {
            this(op, type, input);
            this.taskResultListener = listener;
        }

        @Override
        public Object call() throws Exception {
            Object result = null;

            switch (op) {
            case CLEAR:
                task.destroy();
                break;
            case ENABLE:
                long t = System.nanoTime();
                result = task.start(worker);
                Log.i(TAG,
                        String.format("start process time (task: %s) = %d msec", taskName, (System.nanoTime() - t)/1000000));
                break;
            case DISABLE:
                task.stop();
                break;
            case SET_CONFIG:
                task.setConfig(type, input);
                break;
            case GET_CONFIG:
                result = task.getConfig(type);
                break;
            case SYNC:
                result = task.process(type, input);
                break;
            case ASYNC:
                // The caller's listener is wrapped with the task name before it reaches the task.
                task.processAsync(
                        type,
                        input,
                        new ResultListener(taskName, taskResultListener));
                break;
            }
            return result;
        }
    }

    /**
     * Constructs a session of Task
     * */
    private TaskSession(Task task, Context context, TaskProperty property) {
        this.task = task;
        // The executor must exist before the worker, which is built on it. The queue must exist
        // before the looper starts, since run() reads it.
        executor = Executors.newSingleThreadScheduledExecutor();
        if (executor == null) {
            Log.w(TAG, "Can't get a executor for task!!");
        }
        worker = WorkerServiceHelper.newWorkerService(executor);
        if (worker == null) {
            Log.w(TAG, "Can't create a worker for task!!");
        }
        priorityQueue = new PriorityTaskMessageQueue();
        if (priorityQueue == null) {
            Log.w(TAG, "Can't create a priority queue for task!!");
        }
        looperThread = new LooperThread();
        if (priorityQueue != null) {
            looperThread.start();
        } else {
            Log.w(TAG, "Can't create a looper thread");
        }
        taskName = property.getTaskName();
        // For a task named "Foo" the key is "Enabled-Foo".
        enableProperty = "Enabled" + "-" + taskName;
        sharedPreferences = context
                .getSharedPreferences("LIATaskSession_Preference",
                        Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // On first run true is stored, so a new task starts out enabled.
        if (!sharedPreferences.contains(enableProperty)) {
            commitEnabledStatus(true);
        }
        enableInit = sharedPreferences.getBoolean(enableProperty, true);
        Log.d(TAG, "enableInit == " + enableInit);
    }

    /**
     * Returns a task session which is created by specified task.
     * 
     * @param task
     *            The task
     * @param context
     *            The context
     * 
     * @returns a session of task if task is created successfully. null if
     *          creating a task is failed.
     * */
    public static TaskSession of(Task task, Context context,
            TaskProperty property)
    {
        if (task == null || context == null || property == null) {
            Log.e(TAG, "Fail to crate TaskSession!!");
            return null;
        }
        TaskSession session = new TaskSession(task, context, property);
        if (session != null) {
            long t = System.nanoTime();
            // create runs on the calling thread and receives this session, so the task can later
            // call selfDisable().
            if (!task.create(context, property, session)) {
                Log.w(TAG, "Can't create " + session.taskName + "task!!");
                session.looperThread.interrupt();
                session.executor.shutdown();
                return null;
            }
            Log.i(TAG, session.taskName + " task is created !!");
            Log.i(TAG, String.format("create process time (task: %s) = %d msec", session.taskName, (System.nanoTime() - t)/1000000));
        }
        return session;
    }

    /**
     * Puts a TaskMessage into priority queue.
     * */
    private void putMessage(TaskMessage msg) {
        priorityQueue.put(msg);
    }

    /**
     * Executes given request on the Task worker and waits for its reply.
     * 
     * @param type
     *            type of request
     * @param input
     *            a name-value mapping from the names to the values, 'input'
     *            means here is input for request.
     * @return Returns a name-value mapping from the names to the values, which
     *         is the reply from request, or null if it timed out.
     * @throws ExecutionException
     * @throws InterruptedException
     * */
    public Bundle sendMessageSync(int type, Bundle input)
            throws InterruptedException, ExecutionException {
        Log.d(TAG, "sendMessageSync() : isEnabled == " + isEnabled);
        // While disabled, an error bundle built from input is returned instead of running the
        // request.
        if (isEnabled == false) {
            return EventType.makeNormalErrorBundle(ERROR_CAUSE_TASK_DISABLED,
                    input);
        }

        Object result = null;
        TaskWork work = new TaskWork(Operation.SYNC, type, input);
        try {
            // On timeout null is returned, while the work may still be running on the executor.
            result = executor.submit(work).get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return (Bundle) result;
    }

    /**
     * Executes given request to Task worker and adds reply to listener which is
     * called when worker sends reply.
     * 
     * @param type
     *            type of request
     * @param listener
     *            a listener to hear about when the request is done.
     * @param input
     *            a name-value mapping from the names to the values, 'input'
     *            means here is input for request.
     * @throws RemoteException
     *             If it failed to access Task (ex. Binder process is dead)
     * */
    public void sendMessage(int type, Bundle input, TaskResultListener listener)
            throws RemoteException {
        Log.d(TAG, "sendMessage() : isEnabled == " + isEnabled);
        if (isEnabled == false) {
            listener.onResult(EventType.makeNormalErrorBundle(
                    ERROR_CAUSE_TASK_DISABLED, input));
            return;
        }

        TaskWork work = new TaskWork(Operation.ASYNC, type, input, listener);
        // Does not wait. The reply arrives through the ResultListener built in TaskWork.
        executor.submit(work);
    }

    /**
     * Puts given request to priority queue.
     * 
     * @param type
     *            type of request
     * @param listener
     *            a listener to hear about when the request is done.
     * @param input
     *            a name-value mapping from the names to the values, 'input'
     *            means here is input for request.
     * @param priority
     *            priority of request.
     * @throws RemoteException
     *             If it failed to access Task (ex. Binder process is dead)
     * */
    public void sendMessage(int type, Bundle input, TaskResultListener listener,
            int priority) throws RemoteException {
        Log.d(TAG, "sendMessage() : isEnabled == " + isEnabled);
        if (isEnabled == false) {
            listener.onResult(EventType.makeNormalErrorBundle(
                    ERROR_CAUSE_TASK_DISABLED, input));
            return;
        }

        // This overload goes through the priority queue instead of submitting directly. It reaches
        // the same executor only when LooperThread takes it.
        putMessage(TaskMessage.valueOf(type, input, new ResultListener(
                taskName, listener), priority));
    }

    @Override
    public void selfDisable() {
        if (isEnabled == false) {
            Log.d(TAG, "selfDiable() is called, but already disabled.");
            return;
        }

        // stops the task directly on the calling thread
        task.stop();
        Log.i(TAG, "selfDisable() : isEnabled == " + isEnabled);
        isEnabled = false;
        // Persisting false makes the next session's enableInit false.
        commitEnabledStatus(isEnabled);
    }

    /**
     * Clears Task
     * 
     * if Task is enabled, forcibly disable before calling clear
     * */
    public void clear() {
        // A forced disable leaves the stored flag unchanged, so clearing doesn't change the
        // enabled state restored later.
        if (isEnabled) {
            disable(true);
        }

        isEnabled = false;
        Log.i(TAG, "clear() : isEnabled == " + isEnabled);

        TaskWork work = new TaskWork(Operation.CLEAR);
        try {
            // CLEAR must finish, or time out, before the executor is shut down below.
            executor.submit(work).get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }

        // After this the session can't run operations: task and executor are null. Shutdown makes
        // LooperThread's next submit fail, and the interrupt ends a wait on f.get().
        task = null;
        looperThread.interrupt();
        executor.shutdown();
        executor = null;
        worker = null;
    }

    /**
     * Returns task's status
     * 
     * @return Returns true if the Task is enabled and false if not
     * */
    public Boolean isEnabled() {
        return isEnabled;
    }

    public Boolean isEnableInit() {
        return enableInit;
    }

    /**
     * Enables task
     * 
     * @return Returns true if the Task is enabled and false if not
     * */
    public Boolean enable() {
        // When already enabled, start is not called again, but true is still persisted.
        if (!isEnabled) {
            Boolean result = null;
            TaskWork work = new TaskWork(Operation.ENABLE);

            try {
                // If start fails or doesn't finish in time, isEnabled stays false.
                result = (Boolean) executor.submit(work).get(TIMEOUT,
                        TimeUnit.MILLISECONDS);
                if (result) {
                    isEnabled = true;
                } else {
                    isEnabled = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "af) enable() : isEnabled == " + isEnabled);
        // Persisted even on failure, which stores false.
        commitEnabledStatus(isEnabled);
        return isEnabled;
    }

    /**
     * Disables task
     * 
     * @param forced
     *            true is forcibly disable. false is normally disable.
     * */
    private void disable(boolean forced) {
        // stop runs only while enabled. The flag is cleared afterwards even if stop failed or
        // timed out.
        if (isEnabled)
        {
            TaskWork work = new TaskWork(Operation.DISABLE);
            Future<Object> result = executor.submit(work);
            try {
                result.get(TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (TimeoutException e) {
                e.printStackTrace();
            }
        }

        isEnabled = false;
        Log.i(TAG, "disable() : isEnabled == " + isEnabled);

        // clear() passes true so the stored flag keeps its value.
        if (!forced) {
            commitEnabledStatus(isEnabled);
        }
    }

    /**
     * Disables task
     * */
    public void disable() {
        disable(false);
    }

    /**
     * Sets Task's config. 'Task' means the unit task managed by task manager
     * currently.
     * 
     * @param type
     *            The config type to be set to Task.
     * @param bundle
     *            A name-value mapping from the names to the values of config
     *            type.
     */
    public void setConfig(int type, Bundle bundle) {
        // Runs whether or not the task is enabled. Failures are only logged.
        TaskWork work = new TaskWork(Operation.SET_CONFIG, type, bundle);
        try {
            executor.submit(work).get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets Task's config. 'Task' means the unit task managed by task manager
     * currently.
     * 
     * @param type
     *            The config type of the task.
     * 
     * @return Returns the config of the task, or null if it couldn't be
     *         retrieved.
     */
    public Bundle getConfig(int type) {
        TaskWork work = new TaskWork(Operation.GET_CONFIG, type);

        Object result = null;
        try {
            result = executor.submit(work).get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // null when the call failed or timed out.
        return (Bundle) result;
    }

    private void commitEnabledStatus(Boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(enableProperty, enabled);
        // commit() writes synchronously and reports failure. apply() writes asynchronously and
        // gives no result.
        if (!editor.commit()) {
            Log.w(TAG,
                    "failed to commit for sharedPreferences, then try to apply!");
            editor.apply();
        }
        editor = null;
    }

    public Bundle setBinder(IBinder binder, Bundle input) {
        // Runs on the calling thread, not the executor.
        return task.setBinder(binder, input);
    }
}
