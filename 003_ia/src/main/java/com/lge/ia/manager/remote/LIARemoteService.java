/*
 * Abstract Android service that hosts the remote manager for its subclass. onCreate opens logging
 * and initialises LIARemoteManager with a Preparation chosen from two subclass hooks, onBind hands
 * out the manager's binder, and onDestroy tears the manager down before closing logging. A
 * non-empty getTaskProperties list wins: each property's task name is mapped by convention to a
 * Task class, registered with TaskFactory as a reflective provider and added to the session
 * manager. Otherwise getTaskSpecificPreparation is used, and if both give nothing, creation fails
 * with LIARuntimeException. The service runs sticky and schedules its own restart after its task
 * is removed.
 */
package com.lge.ia.manager.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lge.ia.exception.LIARuntimeException;
import com.lge.ia.manager.prepare.Preparation;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.LocalSessionManager;
import com.lge.ia.manager.session.Task;
import com.lge.ia.manager.task.TaskFactory;
import com.lge.ia.manager.task.TaskProvider;
import com.lge.ia.util.Log;
import com.lge.ia.util.PlatformUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class LIARemoteService extends Service {
    private static final String TAG = LIARemoteService.class.getSimpleName();

    /**
     * Default is null; consulted only when getTaskProperties returns null or an empty list.
     */
    protected Preparation getTaskSpecificPreparation() {
        return null;
    }

    /**
     * If you want to make a service using this way,
     * you can override this method and return {@link TaskProperty} List.
     * Then all of the given tasks will be prepared.
     * If this returns a non-empty list, getTaskSpecificPreparation() is not used.
     */
    protected List<TaskProperty> getTaskProperties() {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.open(Log.getSpecificPrefix(this, "TASK"));
        Log.d(TAG, "onCreate()");
        // getTaskPreparation throws when neither hook supplies tasks, so onCreate fails instead of
        // starting an empty manager.
        LIARemoteManager.init(this, getTaskPreparation());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The manager is destroyed before Log.close so that its shutdown messages can still be
        // logged.
        LIARemoteManager.destroy();
        Log.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() : LIARemoteService started! - id :" + startId);

        /**
         * This case means that current LIARemoteService is killed by AndroidSystem and then restarted.
         */
        if (intent == null) {
            Log.d(TAG, "This LIA Remote Service<" + getPackageName() + "> has been killed and restarted by AndroidSystem.");
        }

        // With START_STICKY the system recreates the service after killing it and calls here with
        // a null intent, which is the case logged above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind!");
        return LIARemoteManager.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind() : " + intent);
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        String TASK = "onTaskRemoved() : " + rootIntent;
        Log.d(TAG, TASK);

        // Five seconds expressed in milliseconds: 5 * 1000 = 5000.
        long OPTION_TIME_TO_RESTART = 5 * 1000;
        PlatformUtil.restartSelfService(this, OPTION_TIME_TO_RESTART);
    }

    /**
     * The properties path is tried first; because getTaskPreparationFromProperties never returns
     * null, the specific hook is reached only for a null or empty list.
     */
    private Preparation getTaskPreparation() {
        Preparation taskPreparation = null;
        List<TaskProperty> properties = getTaskProperties();
        if (properties != null && properties.size() > 0) {
            taskPreparation = getTaskPreparationFromProperties(properties);
        }

        if (taskPreparation == null) {
            taskPreparation = getTaskSpecificPreparation();
        }

        if (taskPreparation == null) {
            Log.e(TAG, "There is no task information in this service");
            throw new LIARuntimeException("LIARuntimeException : TaskPreparation is not ready. Please check whether getTaskSpecificPreparation() or getTaskProperties() is implemented.");
        }
        return taskPreparation;
    }

    private Preparation getTaskPreparationFromProperties(final List<TaskProperty> taskProperties) {
        return new Preparation() {
            @Override
            public void prepare(Context context, LocalSessionManager localSessionManager) {
                // For each property, a provider is registered in TaskFactory under the task name
                // before the property is passed to the session manager.
                for (TaskProperty p : taskProperties) {
                    String taskName = p.getTaskName();

                    /**
                     * The task class is expected at 'com.lge.ia.task.<taskname>.<TaskName>Task';
                     * its instance is created by reflection through the TaskFactory.
                     */
                    final String taskClassName = taskName + "Task";
                    // For example, the task name "Weather" gives the class
                    // "com.lge.ia.task.weather.WeatherTask".
                    final String taskPackageName =
                            "com.lge.ia.task." + taskName.toLowerCase() + "." + taskClassName;

                    TaskFactory.register(taskName, new TaskProvider() {
                        @Override
                        public Task getTask() {
                            try {
                                // A new instance is built on every getTask call and needs a public
                                // no-argument constructor; the result is cast to Task.
                                return (Task) Class.forName(taskPackageName).getConstructor().newInstance();
                            } catch (IllegalArgumentException e) {
                                // Each reflective failure is logged and printed, then falls
                                // through to the shared null return below.
                                Log.e(TAG, "Task instance can't be created !! : " + e.getCause());
                                e.printStackTrace();
                            } catch (InstantiationException e) {
                                Log.e(TAG, "Task instance can't be created !! : " + e.getCause());
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                Log.e(TAG, "Task instance can't be created !! : " + e.getCause());
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                Log.e(TAG, "Task instance can't be created !! : " + e.getCause());
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                Log.e(TAG, "Task instance can't be created !! : " + e.getCause());
                                e.printStackTrace();
                            } catch (ClassNotFoundException e) {
                                Log.e(TAG, "Task instance can't be created !! : " + e.getCause());
                                e.printStackTrace();
                            }

                            // Reached only after one of the caught exceptions; callers receive
                            // null instead of a Task.
                            Log.e(TAG, "Task instance can't be created !! : unknown error (return null)");
                            return null;
                        }
                    });
                    localSessionManager.addLocalTask(p, context);
                }
            }
        };
    }
}
