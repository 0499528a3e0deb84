/*
 * Robolectric tests of the collector service end to end. The SDK starts the service for a policy;
 * the test then builds it from that intent and feeds it a location, a barometer event and a WiFi
 * scan through Robolectric shadows. It waits until the upload service is started and then checks
 * the stored observations. setUp enables the network location provider and sends a sticky battery
 * broadcast at 40 of 100, plugged by USB. The helpers poll with TestSupport.await, so each step
 * waits for work on other threads.
 */
package com.elrilor.android.contextsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.elrilor.android.contextsdk.p.db.DbRequestListener;
import com.elrilor.android.contextsdk.p.db.ObservationsDb;
import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.ObservationFactory.ObservationType;
import com.elrilor.android.contextsdk.p.observation.PressureObservation;
import com.elrilor.android.contextsdk.p.observation.WifiObservation;
import com.elrilor.android.contextsdk.service.CollectorPolicyType;
import com.elrilor.android.contextsdk.service.CollectorService;
import com.elrilor.android.contextsdk.service.ObservationUploadingService;
import com.elrilor.android.contextsdk.utils.Iso8601Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CollectorServiceTest {
    private Application mApp;
    private AroContextualSdk mSdk;
    private ShadowLocationManager mLocationManager;
    private ShadowAlarmManager mAlarmManager;
    /**
     * Fixed once per test, so a stored observation time can be compared exactly with the time of
     * the fix.
     */
    private final long mNow = System.currentTimeMillis() - 1000;

    @Before
    public void setUp() {
        mSdk = TestSupport.newSdk("https://127.0.0.1:8443");
        mApp = (Application) mSdk.getContext();
        mLocationManager = shadowOf(mApp.getSystemService(LocationManager.class));
        mLocationManager.setLocationEnabled(true);
        mLocationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        mAlarmManager = shadowOf(mApp.getSystemService(AlarmManager.class));
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED,
                BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sticky, so the service's registerReceiver(null, ...) call returns this intent as the
        // battery status.
        mApp.sendStickyBroadcast(battery);
    }

    /**
     * Polls the started-service queue until an intent for the given class appears, then returns
     * it. Intents for other services are taken off the queue along the way.
     */
    private Intent awaitStartedService(final Class<?> service) throws Exception {
        final Intent[] started = new Intent[1];
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(mApp).getNextStartedService();
                if (next != null && next.getComponent().getClassName().equals(service.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Starts the collector as the SDK does, then runs the service it asked for until its last
     * collector listens.
     */
    private ServiceController<CollectorService> startCollector(CollectorPolicyType policy,
            final Intent lastCollectorListensFor) throws Exception {
        mSdk.startCollector(policy);
        Intent intent = awaitStartedService(CollectorService.class);
        // The SDK only asks for the service and Robolectric does not run it, so the test creates
        // the service itself and delivers one start command with start id 1.
        ServiceController<CollectorService> service = Robolectric.buildService(CollectorService.class, intent)
                .create().startCommand(0, 1);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The run is listening once the location collector has registered and, when
                // lastCollectorListensFor is given, once a receiver for that intent also exists.
                return !mLocationManager.getLocationUpdateListeners().isEmpty()
                        && (lastCollectorListensFor == null || shadowOf(mApp).hasReceiverForIntent(lastCollectorListensFor));
            }
        });
        return service;
    }

    /**
     * Reads every stored observation of the given types, up to a second from now, through the
     * asynchronous ObservationsDb query. It blocks until either callback sets done.
     */
    private List<Observation> stored(ObservationType... types) throws Exception {
        final List<Observation> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        ObservationsDb.getObservations(mApp, 0, System.currentTimeMillis() + 1000, Arrays.asList(types),
                new DbRequestListener<List<Observation>>() {
                    @Override
                    public void sendDbRequestSuccess(List<Observation> observations) {
                        result.addAll(observations);
                        done[0] = true;
                    }

                    @Override
                    public void sendDbRequestFailure(String errorMsg) {
                        // A failure still ends the wait and leaves the list empty, so the caller's
                        // assertions fail instead of hanging.
                        done[0] = true;
                    }
                });
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        return result;
    }

    @Test
    public void startCollectorStoresObservationsUntilStopCollector() throws Exception {
        ServiceController<CollectorService> service = startCollector(CollectorPolicyType.BASIC, null);
        assertEquals(CollectorPolicyType.BASIC, CollectorPolicyType.getCurrentCollectorModel(mApp));
        // The alarm repeats the run by starting the same service.
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarmManager.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals(CollectorService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // BASIC takes no WiFi scan and no sensor readings.
        assertTrue(shadowOf(mApp.getSystemService(SensorManager.class)).getListeners().isEmpty());

        // In BASIC the location collector is the only collector, so one fix lets the run finish
        // and start the upload.
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.61, -122.31, 20, mNow));
        // Once the run is over the upload service is asked to send what was stored.
        awaitStartedService(ObservationUploadingService.class);
        List<Observation> observations = stored(ObservationType.LOCATION, ObservationType.BATTERY,
                ObservationType.DEVICE_STATUS);
        // Device status, battery and one location are the three observations a BASIC run stores.
        assertEquals(3, observations.size());
        assertEquals(ObservationType.LOCATION, observations.get(0).getObservationType());
        // The stored time is the fix's own time, not the time it was stored.
        assertEquals(mNow, observations.get(0).getObservationTime());
        // The battery row reads back with its charging type.
        assertEquals("USB", observations.get(1).toJson(null).getString("chargingType"));
        assertEquals(ObservationType.DEVICE_STATUS, observations.get(2).getObservationType());

        mSdk.stopCollector();
        // stopCollector cancels the repeating alarm and stops the service.
        assertNull(mAlarmManager.peekNextScheduledAlarm());
        assertEquals(CollectorService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        service.destroy();
    }

    @Test
    public void theSensorChangePolicyStoresTheSummedChangeSinceTheLastReadings() throws Exception {
        // The seeded WiFi observation carries its time in JSON. Ten minutes back keeps all three
        // earlier readings inside the two-hour window this policy compares against.
        String tenMinutesAgo = "\"timeObserved\":\"" + Iso8601Utils.format(new Date(mNow - 600000)) + "\"";
        Location before = TestSupport.fix("network", 47.60, -122.31, 20, mNow - 600000);
        ObservationsDb.addObservation(mApp, new com.elrilor.android.contextsdk.p.observation.LocationObservation(before, null));
        // Earlier pressure of 1000; the run's barometer event sends 1002, a change of 2.
        ObservationsDb.addObservation(mApp, new PressureObservation(1000f, mNow - 600000, "vendor", 1, null));
        // Earlier scan: a at -50 and b at -70. The new scan below has a at -60 and c at -80.
        ObservationsDb.addObservation(mApp, new WifiObservation(new JSONObject("{" + tenMinutesAgo
                + ",\"wifiReadings\":[{\"bssid\":\"a\",\"level\":-50},{\"bssid\":\"b\",\"level\":-70}]}")));
        SensorManager sensorManager = mApp.getSystemService(SensorManager.class);
        // The shadow sensor manager now reports a barometer, so the pressure collector has a
        // sensor to listen to.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(barometer);
        shadowOf(mApp.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("x", "a", "", -60, 2412), ShadowScanResult.newInstance("y", "c", "", -80, 2412)));

        Intent scanResults = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Waits for a receiver of scan results, so the broadcast below is not sent before the WiFi
        // collector listens.
        ServiceController<CollectorService> service = startCollector(CollectorPolicyType.EXPERIMENTAL_ON_SENSOR_CHANGE,
                scanResults);
        Location now = TestSupport.fix("network", 47.61, -122.31, 20, mNow);
        mLocationManager.simulateLocation(now);
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(barometer).setValues(new float[] {1002f}).build());
        // The scan results complete the last of the run's three collectors; the run then ends,
        // stores the aggregate and starts the upload.
        mApp.sendBroadcast(scanResults);
        awaitStartedService(ObservationUploadingService.class);
        // Waits for queued database work before the file is read directly.
        TestSupport.drainDatabaseExecutor();

        // Moved metres + 2 mbar + WiFi: a changed by 0.1, b gone, c new: 2.1 over 3 access points.
        double expected = now.distanceTo(before) + 2 + 0.7;
        // Opens the database file directly to check the JSON an aggregate row is stored as,
        // including its type and time keys.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("AROobservations.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("select value from observations where type = ?", new String[] {"AggregateSensorChange"});
        assertTrue(rows.moveToFirst());
        JSONObject aggregate = new JSONObject(rows.getString(0));
        assertEquals(expected, aggregate.getDouble("keyAggregateValue"), 0.01);
        assertEquals("AggregateSensorChange", aggregate.getString("type"));
        assertTrue(aggregate.has("timeObserved"));
        // A single aggregate row: the run adds one sum, not one per reading.
        assertEquals(1, rows.getCount());
        rows.close();
        db.close();
        // The seeded scan plus this run's scan.
        assertEquals(2, stored(ObservationType.WIFI).size());
        // This policy stores no battery or device status.
        assertTrue(stored(ObservationType.BATTERY, ObservationType.DEVICE_STATUS).isEmpty());
        service.destroy();
    }

    @Test
    public void aRunWithWifiOffEndsOnceItsLocationIsStored() throws Exception {
        // DEFAULT also starts the WiFi, pressure and magnetometer collectors; with WiFi off, the
        // test expects the run to end and the upload to start anyway.
        mApp.getSystemService(WifiManager.class).setWifiEnabled(false);
        ServiceController<CollectorService> service = startCollector(CollectorPolicyType.DEFAULT, null);
        mLocationManager.simulateLocation(TestSupport.fix("network", 47.61, -122.31, 20, mNow));
        awaitStartedService(ObservationUploadingService.class);
        assertEquals(1, stored(ObservationType.LOCATION).size());
        service.destroy();
    }
}
