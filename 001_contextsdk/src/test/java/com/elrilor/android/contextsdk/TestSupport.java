package com.elrilor.android.contextsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;

import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;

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
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE);
        return app;
    }

    static AroContextualSdk newSdk(String baseUrl) {
        return new AroContextualSdk(grantedApp(), "test-application", baseUrl);
    }

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the tasks queued so far on the database executor have run. */
    static void drainDatabaseExecutor() throws InterruptedException {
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

    static Location fix(String provider, double latitude, double longitude, float accuracy, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }
}
