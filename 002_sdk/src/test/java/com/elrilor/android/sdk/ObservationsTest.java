/*
 * Covers how observations reach the server: rows in the "readings" table of AROObservations.db,
 * the uploader that sends them, and the receivers and logger that fill the table. Some tests write
 * rows directly with SQL to control their size and content. Each run goes through the uploader's
 * test hook, then checks the table or the server's message count. setUp puts one access point into
 * the shadow WifiManager, so the scan tests have something to store.
 */
package com.elrilor.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.elrilor.android.sdk.p.crypto.PreferencesCryptoHelper;
import com.elrilor.android.sdk.p.db.AROObservationUploader;
import com.elrilor.android.sdk.p.db.ObservationDb;
import com.lge.ia.place.PlaceManagerFacilities;
import com.lge.ia.place.location.logging.LocationAndSensorLogger;
import com.lge.ia.place.location.logging.database.LoggingSQLiteDatabase;
import com.lge.ia.place.type.Place;
import com.lge.ia.stubs.aro.AroServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ObservationsTest {
    private AroServer mServer;
    private AROPlaceRecognizer mRecognizer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = TestSupport.startServer();
        mRecognizer = TestSupport.newRecognizer(mServer, new TestSupport.Events());
        mApp = TestSupport.app();
        // The fixed BSSID reappears in theSensorReceiverStoresAWifiScan's check of the stored
        // JSON.
        shadowOf(mApp.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "[WPA2]", -55, 2412)));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The observations stored and not yet uploaded. */
    private long storedCount() {
        // Flags 0 opens the file read-write; closing it each time avoids holding the file open,
        // and every row is counted whatever its flag.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("AROObservations.db").getPath(), null, 0);
        try {
            return DatabaseUtils.queryNumEntries(db, "readings");
        } finally {
            db.close();
        }
    }

    /** Stores a row as addObservation would, with this (already encrypted) value. */
    private void storeRow(String value) {
        ObservationDb.clearTokenOnFailure(mApp, -1); // creates the database
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("AROObservations.db").getPath(), null, 0);
        try {
            // The row gets timestamp 1 and flag 0; the value is bound as a parameter, so even a
            // 100000-character string needs no escaping.
            db.execSQL("insert into readings (timestamp, flag, value) values (1, 0, ?)", new Object[] {value});
        } finally {
            db.close();
        }
    }

    @Test
    public void aRowTooLargeForABatchIsNotUploadedOverAndOver() throws Exception {
        // new char[100000] is all '\0', so replace turns it into 100000 x's, one row larger than a
        // batch; the upload must still finish within 10 seconds and send nothing.
        storeRow(new String(new char[100000]).replace('\0', 'x'));
        assertTrue(AROObservationUploader.testUploadAllObservations(mRecognizer).get(10, TimeUnit.SECONDS));
        assertEquals(0, mServer.getSecureMessageCount());
    }

    @Test
    public void manyLargeRowsAreReadThroughAfterOneIsTagged() throws Exception {
        for (int i = 0; i < 40; i++) {
            // 40 rows of 90000 characters, 3.6 million in all; the upload run must still complete
            // within 10 seconds.
            storeRow(new String(new char[90000]).replace('\0', 'x'));
        }
        assertTrue(AROObservationUploader.testUploadAllObservations(mRecognizer).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void rowsReadByAClosedRecognizerStayForALaterRun() throws Exception {
        // The row is encrypted with the same helper, its writer reset first, so it looks like one
        // the store itself wrote.
        PreferencesCryptoHelper.getInstance().resetWriter();
        storeRow(PreferencesCryptoHelper.getInstance().encrypt("{\"type\":\"Wifi\"}"));
        // The recognizer is closed before the upload; the run still finishes, but the row must
        // keep flag 0 so a later run can send it.
        mRecognizer.close();
        assertTrue(AROObservationUploader.testUploadAllObservations(mRecognizer).get(10, TimeUnit.SECONDS));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("AROObservations.db").getPath(), null, 0);
        try {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "readings", "flag = 0"));
        } finally {
            db.close();
        }
    }

    @Test
    public void theReceiverStoresALoggerBatchAndTheUploaderSendsIt() throws Exception {
        ShadowSensorManager sensors = shadowOf(mApp.getSystemService(SensorManager.class));
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        sensors.addSensor(pressure);
        sensors.addSensor(light);
        sensors.addSensor(proximity);
        // A sticky battery broadcast, charging at 80 of 100, is left for any component that
        // registers for battery changes.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        PlaceManagerFacilities facilities = mRecognizer.getPlaceManagerFacilities();
        // The logger uses the recognizer's location provider, Wi-Fi sensor and logging criteria,
        // but its own logging database.
        LocationAndSensorLogger logger = new LocationAndSensorLogger(mApp, facilities.getLocationProvider(),
                facilities.getWIFISensor(), mRecognizer.getLocationAndSensorLoggingCriteria(), new LoggingSQLiteDatabase(mApp));

        // The first recording, ten minutes in, reads the sensors and gets a fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // After the first ten simulated minutes, the logger receives 1000 hPa of pressure, a light
        // level of 300, a proximity of 5 and one location fix.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(pressure, new float[] {1000f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {300f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f}).build());
        shadowOf(mApp.getSystemService(LocationManager.class)).simulateLocation(
                TestSupport.fix(new Place("here", "here", TestSupport.LAT, TestSupport.LNG), 0));
        // The logger reports its readings once a day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
        // Closing the logger once the simulated day has passed stops any further recordings before
        // the rows are counted.
        logger.close();

        assertTrue(storedCount() > 0);
        // The returned result is not awaited; the run counts as done once the table is empty,
        // which await polls for.
        AROObservationUploader.testUploadAllObservations(mRecognizer);
        TestSupport.await(() -> storedCount() == 0);
        assertTrue(mServer.getSecureMessageCount() > 0);
    }

    @Test
    public void theSensorReceiverStoresAWifiScan() throws Exception {
        // The receiver is requested directly on the Wi-Fi sensor; idling the main looper delivers
        // the scan set in setUp.
        mRecognizer.getPlaceManagerFacilities().getWIFISensor().request(new AROSensorReceiver(mApp));
        shadowOf(Looper.getMainLooper()).idle();

        // The reader is reset before decrypting, as the writer is reset before encrypting in
        // rowsReadByAClosedRecognizerStayForALaterRun.
        PreferencesCryptoHelper.getInstance().resetReader();
        // Up to 10 stored observations come back as one encrypted JSON array, read with the
        // current observation token.
        JSONArray stored = new JSONArray(PreferencesCryptoHelper.getInstance().decrypt(
                ObservationDb.getObservationsEncrypted(mApp, 10, ObservationDb.getObservationToken(), false)));
        assertEquals(1, stored.length());
        assertEquals("Wifi", stored.getJSONObject(0).getString("type"));
        // The BSSID from setUp arrives inside WifiObservation's "wifiReadings" array.
        assertEquals("00:11:22:33:44:55", stored.getJSONObject(0).getJSONArray("wifiReadings").getJSONObject(0).getString("bssid"));
    }
}
