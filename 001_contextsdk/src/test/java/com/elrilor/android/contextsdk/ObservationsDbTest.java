package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elrilor.android.contextsdk.p.db.DbRequestListener;
import com.elrilor.android.contextsdk.p.db.ObservationsDb;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory.ObservationType;
import com.elrilor.android.contextsdk.p.observation.WifiObservation;
import com.elrilor.android.contextsdk.utils.Iso8601Utils;

import java.util.Collections;
import java.util.Date;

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
        JSONArray first = batch(1);
        assertEquals(1, first.length());
        JSONArray second = batch(2);
        assertEquals(1, second.length());
        assertNotEquals(first.getJSONObject(0).getJSONArray("wifiReadings").getJSONObject(0).getString("bssid"),
                second.getJSONObject(0).getJSONArray("wifiReadings").getJSONObject(0).getString("bssid"));
        assertNull(batch(3));
    }
}
