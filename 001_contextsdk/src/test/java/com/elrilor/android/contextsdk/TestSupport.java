/*
 * Each asynchronous call is waited for by polling a condition while idling the Robolectric main
 * looper, since callbacks posted there never run while the test thread simply blocks.
 * newSdkWithUser and Result.get both rely on await, so a missing callback surfaces as a timeout
 * failure after 20 seconds. Result keeps either the value or the WebException, and a flag tells
 * the two cases apart even when the value is null.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.elrilor.android.contextsdk.http.WebException;
import com.elrilor.android.contextsdk.http.WebResultHandler;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.lge.ia.stubs.aro.AroServer;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up for the tests: the permissions a user grants, and waiting for callbacks. */
final class TestSupport {
    private TestSupport() {
    }

    static Application grantedApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the shadow application, so code that checks them sees
        // them held.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        return app;
    }

    static AroContextualSdk newSdk(String baseUrl) {
        return new AroContextualSdk(grantedApp(), "test-application", baseUrl);
    }

    /** Starts the ARO server stand-in with a fresh store, trusted by this JVM. */
    static AroServer startServer() throws Exception {
        AroServer.setTrustStoreProperties();
        // Port 0 lets the system pick a free port; tests read it back through getBaseUrl.
        return AroServer.start(0);
    }

    /** An SDK whose anonymous user has been created. */
    static AroContextualSdk newSdkWithUser(String baseUrl) throws Exception {
        AroContextualSdk sdk = newSdk(baseUrl);
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // local; it ends up holding either the token or the WebException, and null means no answer
        // yet.
        final Object[] outcome = new Object[1];
        sdk.createUser(new AroContextualSdk.OnUserCreatedListener() {
            @Override
            public void onUserCreatedSuccess(String refreshToken) {
                outcome[0] = refreshToken;
            }

            @Override
            public void onUserCreatedFailure(WebException webException) {
                outcome[0] = webException;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        // A failure is rethrown, so a caller's setUp fails with the server's error.
        if (outcome[0] instanceof WebException) {
            throw (WebException) outcome[0];
        }
        return sdk;
    }

    /** A handler on the main looper that keeps the outcome of one call. */
    static final class Result<T> extends WebResultHandler<T> {
        private T mValue;
        private WebException mFailure;
        /**
         * The answer is marked by this flag rather than by mValue, so a successful null value
         * still ends the wait.
         */
        private boolean mDone;

        Result() {
            // Bound to the main looper, the callbacks only run while await idles it.
            super(Looper.getMainLooper());
        }

        @Override
        protected void onWebSuccess(T value) {
            mValue = value;
            mDone = true;
        }

        @Override
        protected void onWebFailure(WebException failure) {
            mFailure = failure;
            mDone = true;
        }

        /** The value, or the failure thrown. */
        T get() throws Exception {
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mDone;
                }
            });
            // A failure wins over the value; the failure is thrown as the WebException itself.
            if (mFailure != null) {
                throw mFailure;
            }
            return mValue;
        }

        /** The failure's code; fails if the call succeeded. */
        int failureCode() throws Exception {
            try {
                get();
            } catch (WebException e) {
                return e.getCode();
            }
            // fail throws, so the return 0 below is never reached and only satisfies the compiler.
            fail("the call succeeded");
            return 0;
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall-clock time and is only checked between polls, so one slow
        // condition check can run past it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // idle runs every message queued on the main looper so far; the sleep leaves
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the tasks queued so far on the database executor have run. */
    static void drainDatabaseExecutor() throws InterruptedException {
        // The latch opens only once the executor reaches this task; if that takes more than 20
        // seconds, the test fails.
        final CountDownLatch done = new CountDownLatch(1);
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            fail("database executor stuck");
        }
    }

    /**
     * Builds a Location with the given provider, coordinates, accuracy and time, for tests that
     * feed location fixes.
     */
    static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }
}
