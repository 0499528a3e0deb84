/*
 * Loads a task SDK class by name from another installed app's APK and instantiates it as an
 * LIAServiceBase. getNewTaskSdkInstance builds a loader, derives the class name from the task
 * name, finds the APK path of the hosting package through PackageManager, loads the class with a
 * PathClassLoader and calls its no-argument constructor. Each lookup or construction failure is
 * rethrown as LIAConnectionException with a Type naming the step that failed.
 */
package com.lge.ia.connection;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lge.ia.LIAServiceBase;
import com.lge.ia.exception.LIAConnectionException;
import com.lge.ia.util.Log;

import dalvik.system.PathClassLoader;

public class LIATaskLoader {

    private final static String TAG = LIATaskLoader.class.getSimpleName();

    private Context context;
    private String taskName;

    public static LIAServiceBase getNewTaskSdkInstance(Context context, String taskName) throws LIAConnectionException {
        LIATaskLoader loader = new LIATaskLoader(context, taskName);
        return loader.createLIAService();
    }

    private LIATaskLoader(Context context, String taskName) {
        this.context = context;
        this.taskName = taskName;
    }

    private LIAServiceBase createLIAService() throws LIAConnectionException {
        String className = getTaskSdkClassName();
        Class<?> targetClass = null;

        try {
            targetClass = getTargetClass(className);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "createLIAService - Fail : LGIntelligentAgent is not installed : NameNotFoundException - " + e.getMessage());
            throw new LIAConnectionException(LIAConnectionException.Type.FAIL_TO_FIND_LIA_SERVICE);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "createLIAService - Fail : There is no " + className + " : ClassNotFoundException - " + e.getMessage());
            throw new LIAConnectionException(LIAConnectionException.Type.FAIL_TO_FIND_TASK_SDK_CLASS);
        }

        LIAServiceBase service = null;

        try {
            // newInstance needs an accessible no-argument constructor; the cast works because the
            // PathClassLoader's parent gives the loaded class the same LIAServiceBase as this
            // code.
            service = (LIAServiceBase) targetClass.newInstance();
        } catch (InstantiationException e) {
            Log.e(TAG, "createLIAService - Fail : Constructor is not accessible : InstantiationException - " + e.getMessage());
            throw new LIAConnectionException(LIAConnectionException.Type.FAIL_TO_INSTANTIATE_TASK_SDK);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "createLIAService - Fail : Constructor is not visible : IllegalAccessException - " + e.getMessage());
            throw new LIAConnectionException(LIAConnectionException.Type.FAIL_TO_FIND_TASK_SDK_CONSTRUCTOR);
        }

        if (service == null) {
            Log.e(TAG, "createLIAService - Fail : " + taskName + " SDK is null");
            return null;
        }

        Log.i(TAG, "createLIAService - Success");
        return service;
    }

    /**
     * The name is a fixed package prefix plus "LIA" plus the task name, so taskName "Call" gives a
     * simple class name of LIACall; the task name must match that suffix exactly, case included.
     */
    private String getTaskSdkClassName() {
        Log.i(TAG, "getTaskSdkClassName : " + "com.lge.ia.LIA" + taskName);
        return "com.lge.ia.LIA" + taskName;
    }

    private Class<?> getTargetClass(String className) throws PackageManager.NameNotFoundException, ClassNotFoundException {
        String dexPath = null;

        // sourceDir is the APK path of the hosting package; NameNotFoundException means that
        // package is not installed.
        dexPath = context.getPackageManager().getApplicationInfo("com.lge.ia", 0).sourceDir;
        return classLoad(dexPath, className);
    }

    private Class<?> classLoad(String dexPath, String className) throws ClassNotFoundException {
        Log.d(TAG, "classLoad - TargetClass : " + className);

        //LIAServiceBase.class.cdlassLoader는 abstract 클래스가 Instantiate될수 있는 클래스 패스를 가진다.
        PathClassLoader classLoader = new PathClassLoader(dexPath, LIAServiceBase.class.getClassLoader());

        Class<?> targetClass = null;
        // With initialize set to false, the class's static initializers run only when
        // createLIAService calls newInstance.
        targetClass = Class.forName(className, false, classLoader);

        return targetClass;
    }


}
