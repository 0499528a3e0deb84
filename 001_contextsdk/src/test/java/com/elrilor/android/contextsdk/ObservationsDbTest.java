/*
 * Checks ObservationsDb writing and reading on a granted test application. The tests cover how
 * rows too large to share a batch are split across uploads, how motion and aggregate rows read
 * back as their own observation classes, and how asking for the latest row of a type with none
 * fails. Results come through DbRequestListener callbacks captured in one-element arrays, and the
 * drain of the database executor before reading makes sure queued requests have run. The batch
 * helper queues a fetch and a mark-as-uploaded under one token, so each call uses up the rows it
 * returns.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elrilor.android.contextsdk.p.db.DbRequestListener;
import com.elrilor.android.contextsdk.p.db.ObservationsDb;
import com.elrilor.android.contextsdk.p.observation.AggregateSensorChangeObservation;
import com.elrilor.android.contextsdk.p.observation.MotionObservation;
import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory.ObservationType;
import com.elrilor.android.contextsdk.p.observation.WifiObservation;
import com.elrilor.android.contextsdk.utils.Iso8601Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObservationsDbTest {
    private final Application mApp = TestSupport.grantedApp();

    /** A WiFi observation of about 60,000 characters. */
    private static WifiObservation bigScan(String bssidPrefix) throws JSONException {
        JSONArray readings = new JSONArray();
        for (int i = 0; i < 2200; i++) {
            readings.put(new JSONObject().put("bssid", bssidPrefix + i).put("level", -50));
        }
        return new WifiObservation(new JSONObject().put("timeObserved", Iso8601Utils.format(new Date()))
                .put("wifiReadings", readings));
    }

    /**
     * Up to 100 WIFI rows are fetched under the token and the same token is then marked uploaded;
     * if no batch is reported, the result stays null.
     */
    private JSONArray batch(long token) throws InterruptedException {
        final JSONArray[] result = new JSONArray[1];
        ObservationsDb.getObservationsForUpload(mApp, Collections.singletonList(ObservationType.WIFI), 100, token,
                new DbRequestListener<JSONArray>() {
                    @Override
                    public void sendDbRequestSuccess(JSONArray batch) {
                        result[0] = batch;
                    }

                    @Override
                    public void sendDbRequestFailure(String errorMsg) {
                    }
                });
        ObservationsDb.markObservationsAsUploaded(mApp, token, new DbRequestListener<Boolean>() {
            @Override
            public void sendDbRequestSuccess(Boolean result) {
            }

            @Override
            public void sendDbRequestFailure(String errorMsg) {
            }
        });
        TestSupport.drainDatabaseExecutor();
        return result[0];
    }

    @Test
    public void rowsLeftOutOfAFullBatchWaitForTheNextOne() throws Exception {
        ObservationsDb.addObservation(mApp, bigScan("a"));
        ObservationsDb.addObservation(mApp, bigScan("b"));
        // Each row is about 60,000 characters; the first batch holds only one of the two, although
        // the row limit is 100.
        JSONArray first = batch(1);
        assertEquals(1, first.length());
        // The second token picks up the row left out; its differing first bssid shows it is the
        // other scan.
        JSONArray second = batch(2);
        assertEquals(1, second.length());
        assertNotEquals(first.getJSONObject(0).getJSONArray("wifiReadings").getJSONObject(0).getString("bssid"),
                second.getJSONObject(0).getJSONArray("wifiReadings").getJSONObject(0).getString("bssid"));
        // Both rows are marked uploaded, so a third token finds nothing.
        assertNull(batch(3));
    }

    @Test
    public void motionAndAggregateRowsReadBackAsTheirObservations() throws Exception {
        long now = System.currentTimeMillis();
        ObservationsDb.addObservation(mApp, new MotionObservation(AroContextualSdk.MotionState.RUNNING, 2.5f, now,
                "vendor", 1, null));
        ObservationsDb.addObservation(mApp, new AggregateSensorChangeObservation(now, 12.5));
        final Object[] result = new Object[1];
        // The window of now ± 1000 ms covers both rows, and only the two requested types are read.
        ObservationsDb.getObservations(mApp, now - 1000, now + 1000,
                Arrays.asList(ObservationType.MOTIONSTATE, ObservationType.AGGREGATE_SENSOR_CHANGE),
                new DbRequestListener<List<Observation>>() {
                    @Override
                    public void sendDbRequestSuccess(List<Observation> observations) {
                        result[0] = observations;
                    }

                    @Override
                    public void sendDbRequestFailure(String errorMsg) {
                        result[0] = errorMsg;
                    }
                });
        TestSupport.drainDatabaseExecutor();
        // A failure would have stored a String here, and the cast to List would fail the test.
        List<?> observations = (List<?>) result[0];
        assertEquals(2, observations.size());
        // The rows come back with the motion row first and the aggregate row second, in the order
        // they were added.
        assertTrue(observations.get(0) instanceof MotionObservation);
        assertEquals(12.5, ((AggregateSensorChangeObservation) observations.get(1)).getAggregateSensorChangeValue(), 0);
    }

    @Test
    public void askingForTheLatestOfATypeWithNoRecentRowFails() {
        final String[] failure = new String[1];
        // No PRESSURE row was added, so the request fails.
        ObservationsDb.getMostRecentObservationOfType(mApp, ObservationType.PRESSURE,
                new DbRequestListener<Observation>() {
                    @Override
                    public void sendDbRequestSuccess(Observation observation) {
                    }

                    @Override
                    public void sendDbRequestFailure(String errorMsg) {
                        failure[0] = errorMsg;
                    }
                });
        // There is no drain before this check, so the failure is reported before
        // getMostRecentObservationOfType returns.
        assertNotNull(failure[0]);
    }
}
