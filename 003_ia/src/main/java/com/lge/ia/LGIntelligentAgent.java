/*
 * Static entry point that connects a caller's task to the intelligent service. connectLIAService()
 * validates its arguments and starts the service, then creates a ConnectionProxyHandler with a new
 * ID, opens it, registers it in a static map and starts connecting. The handler's callbacks become
 * calls on the caller's OnConnectedListener, and most of them also take the handler out of the
 * map. finish() closes and removes every handler still registered, and isFinished() reports
 * whether the map is empty. The map and the ID counter are static, so every caller in the process
 * shares them.
 */
package com.lge.ia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lge.ia.exception.LIAConnectionException;
import com.lge.ia.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Class LGIntelligentAgent. This class provides connect methods to an
 * Intelligent Agent.
 */
public class LGIntelligentAgent {

    /* DEBUG */
    private final static String TAG = LGIntelligentAgent.class.getSimpleName();

    // Class variable that provides the next handler ID
    private static int HANDLER_ID = 0;

    // Class variable holds the initialized handlers
    private static Map<Integer, ConnectionProxyHandler> handlerMap = new HashMap<Integer, ConnectionProxyHandler>();

    /**
     * Connects to the LG Intelligent Agent. When connected to the service, you
     * can start executing your tasks.
     *
     * @param context the context
     * @param taskName the task name
     * @param listener the listener
     * @return true, if successful
     * @throws LIAConnectionException the LIA exception
     */
    public static synchronized Boolean connectLIAService(final Context context,
            final String taskName, final OnConnectedListener listener) throws LIAConnectionException {

        // Logging is opened before validation so that rejected arguments are logged too.
        Log.open(Log.getSpecificPrefix(context, "SDK", "com.lge.ia"));

        // Throws before any service start or handler creation, so a rejected call leaves the map
        // unchanged.
        verifyParameter(context, taskName, listener);

        // A start failure is only logged. The attempt goes on, and the handler's own
        // tryStartService() decides whether connecting fails.
        if (!startLIAservice(context)) {
            Log.d(TAG, "LIAService is not started. Your task won't be observed !!");
        }

        Log.i(TAG, "connectLIAService - task name : " + taskName);
        // True means binding was requested; the actual result reaches the listener later from the
        // handler's waiter thread.
        return tryConnecting(context, taskName, listener);
    }

    /**
     * Terminates the tasks when should finish.
     */
    public static synchronized void finish() {
        Log.d(TAG, "Trying to finishing LGIntelligentAgent ...");
        // Runs under the class lock that connectLIAService() also takes, so a new registration
        // cannot interleave with this loop.
        tryFinishing();
    }
    
    /**
     * Check whether the termination is completed, i.e. no handler remains registered.
     *
     * @return true, if is finished
     */
    public static boolean isFinished() {
        Log.d(TAG, "isFinished");
        // Success and error callbacks remove their handler but a timeout does not, so a timed-out
        // handler keeps this false until finish().
        return handlerMap.isEmpty();
    }

    /**
     * Validates the parameters
     */
    private static void verifyParameter(final Context context,
            final String taskName, final OnConnectedListener listener) throws LIAConnectionException {

        if (context == null) {
            Log.e(TAG, "isValidParameter : context is null");
            throw new LIAConnectionException("context parameter is null");
        }

        // A context that is a finishing Activity is refused.
        if (context instanceof Activity) {
            Activity ac = (Activity) context;
            if (ac.isFinishing()) {
                Log.e(TAG, "isValidParameter : Your connection is refused due to your activity is now finishing!");
                throw new LIAConnectionException("Your connection is refused due to your activity is now finishing!");
            }
        }

        // Names shorter than two characters are refused: "" and "a" throw, while "ab" passes.
        if (taskName == null || taskName.length() < 2) {
            Log.e(TAG, "isValidParameter : taskName is wrong - " + taskName);
            throw new LIAConnectionException("taskName parameter is wrong - " + taskName);
        }

        if (listener == null) {
            Log.e(TAG, "isValidParameter : listener is null");
            throw new LIAConnectionException("listener parameter is null");
        }
    }

    /**
     * Targets the service by action and package. A null result from startService() means no
     * matching service was found and is reported as false.
     */
    private static boolean startLIAservice(final Context context) {
        /* Start service if it is not launched */
        Intent agentService = new Intent("com.lge.ia");
        agentService.setPackage("com.lge.ia");

        if (context.startService(agentService) == null) {
            return false;
        }

        return true;
    }

    /**
     * Post-increment hands out 0, 1, 2 and so on, one per attempt, failed attempts included.
     */
    private static int generateNewHandlerID() {
        return HANDLER_ID++;
    }

    private static boolean tryConnecting(final Context context,
            final String taskName,
            final OnConnectedListener listener) throws LIAConnectionException {

        Log.i(TAG, "tryConnecting ...");

        final int handlerID = generateNewHandlerID();

        ConnectionProxyHandler handler = ConnectionProxyHandler
                .getNewInstance(context, taskName, handlerID);

        boolean isTryConnecting = false;

        try {
            // The handler goes into the map only after open() succeeds, and before
            // tryConnecting(), so that error callbacks and finish() can find and close it by ID.
            handler.open();

            /* register */
            handlerMap.put(handlerID, handler);

            Log.i(TAG, "tryConnecting : map put - " + handlerID);

            isTryConnecting = handler
                    .tryConnecting(new ConnectionProxyHandler.ConnectionProxyHandlerListener() {
                        @Override
                        public void onTryConnectionSuccess(int handlerID,
                                LIAServiceBase task) {

                            // On success the handler leaves the map without being closed, so its
                            // binding stays up while the caller uses the task, and finish() no
                            // longer reaches it.
                            Log.i(TAG, "tryConnecting : onTryConnectionSuccess - " + task);

                            /* unregister */
                            handlerMap.remove(handlerID);

                            Log.i(TAG, "tryConnecting onTryConnectionSuccess : map remove - " + handlerID);

                            listener.onConnected(task);
                        }

                        @Override
                        public void onTryConnectionTimeout(int handlerID,
                                long waitingTime) {
                            // The handler stays registered and open after a timeout; finish()
                            // closes it later.
                            Log.e(TAG, "tryConnecting : onTryConnectionTimeout");
                            listener.onTimeout(waitingTime);
                        }

                        @Override
                        public void onErrorFailToAcquireRemoteConnector(int handlerID) {
                            // Each error callback removes and closes its handler before telling
                            // the caller, releasing the binding. A null from remove, meaning
                            // finish() already took it, skips the close.
                            Log.e(TAG, "tryConnecting : onErrorFailToAcquireRemoteConnector");
                            ConnectionProxyHandler h = handlerMap.remove(handlerID);
                            if (h != null) {
                                h.close();
                                h = null;
                            }
                            listener.onError(OnConnectedListener.Error.ERROR_REMOTE_CONNECTOR);
                        }

                        @Override
                        public void onErrorFailToAcquireTaskConnector(int handlerID) {
                            Log.e(TAG, "tryConnecting : onErrorFailToAcquireTaskConnector");
                            ConnectionProxyHandler h = handlerMap.remove(handlerID);
                            if (h != null) {
                                h.close();
                                h = null;
                            }
                            listener.onError(OnConnectedListener.Error.ERROR_TASK_CONNECTOR);
                        }

                        @Override
                        public void onErrorFailToLoadTaskProperties(int handlerID) {
                            Log.e(TAG, "tryConnecting : onErrorFailToLoadTaskProperties");
                            ConnectionProxyHandler h = handlerMap.remove(handlerID);
                            if (h != null) {
                                h.close();
                                h = null;
                            }
                            listener.onError(OnConnectedListener.Error.ERROR_TASK_PROPERTIES);
                        }

                        @Override
                        public void onErrorFailToLinkToDeath(int handlerID) {
                            Log.e(TAG, "tryConnecting : onErrorFailToLinkToDeath");
                            ConnectionProxyHandler h = handlerMap.remove(handlerID);
                            if (h != null) {
                                h.close();
                                h = null;
                            }
                            listener.onError(OnConnectedListener.Error.ERROR_BINDER_LINK);
                        }

                        @Override
                        public void onErrorFailToCallRemoteMethod(int handlerID) {
                            Log.e(TAG, "tryConnecting : onErrorFailToCallRemoteMethod");
                            ConnectionProxyHandler h = handlerMap.remove(handlerID);
                            if (h != null) {
                                h.close();
                                h = null;
                            }
                            listener.onError(OnConnectedListener.Error.ERROR_REMOTE_EXCEPTION);
                        }
                    });

            if (!isTryConnecting) {
                handlerMap.remove(handlerID);
                Log.i(TAG, "tryConnecting : not isTryConnecting : map remove - " + handlerID);

                handler.close();
                handler = null;
            }
            return isTryConnecting;
        } catch (LIAConnectionException e) {
            // Covers failures in open() and tryConnecting(). The handler is unregistered and
            // closed, which unbinds or stops only what it had started, and the same exception is
            // rethrown to the caller.
            Log.w(TAG, "tryConnecting : AgentConnectionException - " + e.getMessage());
            handlerMap.remove(handlerID);

            handler.close();
            handler = null;
            throw e;
        }
    }
    
    private static void tryFinishing() {
        Log.i(TAG, "tryFinishing ...");

        // Iterator.remove() lets entries be dropped during the loop without a
        // ConcurrentModificationException. Each non-null handler is closed before its entry is
        // removed.
        Iterator<Map.Entry<Integer, ConnectionProxyHandler>> iterator = handlerMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, ConnectionProxyHandler> entry = iterator.next();
            if (entry.getValue() != null) {
                entry.getValue().close();
            }
            iterator.remove();
            Log.i(TAG, "tryFinishing : map remove - " + entry.getKey());
        }
    }

    /**
     * The Interface OnConnectedListener.
     */
    public interface OnConnectedListener {

        /**
         * On connected.
         *
         * @param task the task
         */
        public void onConnected(LIAServiceBase task);

        /**
         * On timeout.
         *
         * @param waitingTimeInMS the waiting time in ms
         */
        public void onTimeout(long waitingTimeInMS);

        /**
         * On error - Delivers the error to listener
         *
         * @param error the error. Errors that have occured during connection.
         */
        public void onError(Error error);

        /**
         * The Enum Error. These are errors that have occured during connection.
         */
        public static enum Error {

            /** Fail to call remote method. */
            ERROR_REMOTE_EXCEPTION(1, "Fail to call remote method"),

            /** Fail to acquire remote connector. */
            ERROR_REMOTE_CONNECTOR(2, "Fail to acquire remote connector"),

            /** Fail to acquire task connector. */
            ERROR_TASK_CONNECTOR(3, "Fail to acquire task connector"),

            /** Fail to load task properties. */
            ERROR_TASK_PROPERTIES(4, "Fail to load task properties"),

            /** Fail to link to death (binder). */
            ERROR_BINDER_LINK(5, "Fail to link to death");

            /**
             * Numeric code from 1 to 5, paired with a fixed message; both are exposed through the
             * getters.
             */
            private int code;
            private String message;

            Error(int code, String message) {
                this.code = code;
                this.message = message;
            }

            /**
             * Get error code
             *
             * @return the error code
             */
            public int getErrorCode() {
                return code;
            }

            /**
             * Get error message
             *
             * @return the error message
             */
            public String getErrorMessage() {
                return message;
            }
        }
    }
}
