/*
 * Checks two ways observations reach the stub server: a direct uploadObservations call, and
 * ObservationUploadingService sending rows stored in ObservationsDb. setUp starts a fresh server
 * and tearDown stops whichever server mServer holds at the end, since one test swaps it.
 * runUploadService and pendingObservations both finish by draining the database executor, so
 * stored rows are settled before counts are compared. The storage tests show rows are sent only
 * once, and stay pending while there is no user or the server is down.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.elrilor.android.contextsdk.TestSupport.Result;
import com.elrilor.android.contextsdk.p.db.DbRequestListener;
import com.elrilor.android.contextsdk.p.db.ObservationsDb;
import com.elrilor.android.contextsdk.p.observation.BatteryObservation;
import com.elrilor.android.contextsdk.p.observation.LocationObservation;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory.ObservationType;
import com.elrilor.android.contextsdk.service.ObservationUploadingService;
import com.lge.ia.stubs.aro.AroServer;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ObservationUploadTest {
    /**
     * One second in the past, so every fix built from it is dated before the test runs.
     */
    private final long mNow = System.currentTimeMillis() - 1000;
    private AroServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private LocationObservation location() {
        // Each call makes a new observation from a 10 m GPS fix, tagged with the time zone
        // "Europe/Berlin".
        return new LocationObservation(TestSupport.fix("gps", 47.6, -122.3, 10, mNow), "Europe/Berlin");
    }

    @Test
    public void uploadObservationsPostsThemToTheServer() throws Exception {
        AroContextualSdk sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        // toJson(null) gives the JSON form that uploadObservations takes; one location and one
        // battery observation go in a single array.
        JSONArray observations = new JSONArray().put(location().toJson(null))
                .put(new BatteryObservation(mNow, BatteryManager.BATTERY_PLUGGED_AC, 80, 100).toJson(null));
        Result<Void> uploaded = new Result<>();
        sdk.uploadObservations(observations, uploaded);
        // get waits for the handler, so the server already holds both observations when the count
        // is checked.
        uploaded.get();
        assertEquals(2, mServer.getObservationCount());

        // The handler is optional.
        sdk.uploadObservations(new JSONArray().put(location().toJson(null)), null);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.getObservationCount() == 3;
            }
        });
    }

    /** Runs the upload service as the collector starts it, until it stops itself. */
    private void runUploadService(Context context) throws Exception {
        final ServiceController<ObservationUploadingService> service = Robolectric.buildService(
                ObservationUploadingService.class, new Intent(context, ObservationUploadingService.class))
                .create().startCommand(0, 1);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The service is done once it has stopped itself; only then is it destroyed.
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        service.destroy();
        // Any database work the service queued finishes here, before the caller counts rows.
        TestSupport.drainDatabaseExecutor();
    }

    /** Counts the observations waiting for upload, leaving them waiting. */
    private int pendingObservations(Context context) throws Exception {
        final JSONArray[] batch = new JSONArray[1];
        // The query tags up to 100 waiting rows of every type with a new token, and
        // clearTokenOnFailure then releases them, so counting consumes nothing; both are queued
        // before the drain.
        long token = ObservationsDb.getObservationToken();
        ObservationsDb.getObservationsForUpload(context, Arrays.asList(ObservationType.values()), 100,
                token, new DbRequestListener<JSONArray>() {
                    @Override
                    public void sendDbRequestSuccess(JSONArray returnObject) {
                        batch[0] = returnObject;
                    }

                    @Override
                    public void sendDbRequestFailure(String errorMsg) {
                    }
                });
        ObservationsDb.clearTokenOnFailure(context, token);
        TestSupport.drainDatabaseExecutor();
        // A null batch means the query found no waiting rows.
        return batch[0] == null ? 0 : batch[0].length();
    }

    @Test
    public void theUploadServiceSendsTheStoredObservationsOnce() throws Exception {
        AroContextualSdk sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        for (int i = 0; i < 3; i++) {
            ObservationsDb.addObservation(sdk.getContext(), location());
        }
        runUploadService(sdk.getContext());
        assertEquals(3, mServer.getObservationCount());
        runUploadService(sdk.getContext());
        // A second run finds nothing new to send, so the count stays at 3.
        assertEquals(3, mServer.getObservationCount());
    }

    @Test
    public void storedObservationsWaitForAUserAndForTheServer() throws Exception {
        // newSdk creates no user, unlike newSdkWithUser.
        AroContextualSdk sdk = TestSupport.newSdk(mServer.getBaseUrl());
        ObservationsDb.addObservation(sdk.getContext(), location());
        ObservationsDb.addObservation(sdk.getContext(), location());
        runUploadService(sdk.getContext());
        // Without a user the service sends nothing, and both rows are still pending.
        assertEquals(0, mServer.getObservationCount());
        assertEquals(2, pendingObservations(sdk.getContext()));

        // The old server is kept so the user is created while it is up, and then stopped so the
        // upload finds it down.
        AroServer down = mServer;
        sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        down.stop();
        runUploadService(sdk.getContext());
        // The failed upload leaves both rows pending.
        assertEquals(2, pendingObservations(sdk.getContext()));

        mServer = TestSupport.startServer();
        sdk = TestSupport.newSdkWithUser(mServer.getBaseUrl());
        // Against a new server with a user, the two waiting rows are sent and none remain pending.
        runUploadService(sdk.getContext());
        assertEquals(2, mServer.getObservationCount());
        assertEquals(0, pendingObservations(sdk.getContext()));
    }
}
