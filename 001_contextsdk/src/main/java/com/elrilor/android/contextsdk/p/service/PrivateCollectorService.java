package com.elrilor.android.contextsdk.p.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.elrilor.android.contextsdk.p.collector.sensors.LocationCollector;
import com.elrilor.android.contextsdk.p.collector.sensors.MagnetometerCollector;
import com.elrilor.android.contextsdk.p.collector.sensors.PressureCollector;
import com.elrilor.android.contextsdk.p.collector.sensors.SensorAsyncCollector;
import com.elrilor.android.contextsdk.p.collector.sensors.WifiCollector;
import com.elrilor.android.contextsdk.p.db.DbRequestListener;
import com.elrilor.android.contextsdk.p.db.ObservationsDb;
import com.elrilor.android.contextsdk.p.features.LocationChangeFeature;
import com.elrilor.android.contextsdk.p.features.PressureFeature;
import com.elrilor.android.contextsdk.p.features.WifiFeature;
import com.elrilor.android.contextsdk.p.observation.AggregateSensorChangeObservation;
import com.elrilor.android.contextsdk.p.observation.BatteryObservation;
import com.elrilor.android.contextsdk.p.observation.DeviceStatusObservation;
import com.elrilor.android.contextsdk.p.observation.LocationObservation;
import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.OnNewObservationListener;
import com.elrilor.android.contextsdk.p.observation.PressureObservation;
import com.elrilor.android.contextsdk.p.observation.WifiObservation;
import com.elrilor.android.contextsdk.p.utils.ExecutorServiceHelper;
import com.elrilor.android.contextsdk.service.CollectorPolicyType;
import com.elrilor.android.contextsdk.service.CollectorService;
import com.elrilor.android.contextsdk.service.ObservationUploadingService;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Collects data and sends it to Aro. Each run reads the saved collector policy, starts the
 * collectors it names on a thread with a Looper, stores every observation with
 * ObservationsDb.addObservation and, once all collectors are done, has
 * ObservationUploadingService send what is stored. An alarm starts a run every fifteen minutes
 * until stopCollecting.
 * <ul>
 * <li>BASIC: device status, battery and one location fix.</li>
 * <li>DEFAULT: BASIC plus a WiFi scan, the air pressure and a magnetometer recording.</li>
 * <li>EXPERIMENTAL_ON_SENSOR_CHANGE: a location fix, a WiFi scan and the air pressure, each
 * compared through its feature with the latest stored reading of its type (up to two hours old),
 * and one AggregateSensorChangeObservation holding the sum of the absolute changes.</li>
 * </ul>
 */
public class PrivateCollectorService extends Service implements OnNewObservationListener {
    private static final String TAG = "CollectorService";
    private static final long COLLECTION_INTERVAL_MS = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    /** Longer than every collector's own timeout; WifiCollector reports nothing while WiFi is off. */
    private static final long RUN_TIMEOUT_MS = 90 * 1000;

    private HandlerThread mCollectorThread;
    private Handler mCollectorHandler;
    /** The collectors of the current run that have not finished; used on the collector thread. */
    private final List<SensorAsyncCollector> mRunningCollectors = new ArrayList<>();
    private CollectorPolicyType mPolicy;
    private int mLastStartId;
    /** Sum of this run's changes, null while none is derived; used on the database executor. */
    private Double mAggregateChange;

    private final Runnable mRunTimeout = new Runnable() {
        @Override
        public void run() {
            finishRun();
        }
    };

    /**
     * Saves the policy and starts collecting with it.
     */
    public static void startJustActivated(Context context, CollectorPolicyType collectorPolicyType) {
        CollectorPolicyType.setCollectorPolicy(context, collectorPolicyType);
        startJustActivated(context);
    }

    /**
     * Starts a run now and one every fifteen minutes, each with the saved (or default) policy.
     */
    public static void startJustActivated(Context context) {
        Intent intent = new Intent(context, CollectorService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + COLLECTION_INTERVAL_MS, COLLECTION_INTERVAL_MS,
                PendingIntent.getService(context, 0, intent, 0));
        context.startService(intent);
    }

    /**
     * Cancels the alarm and stops the service with any run in progress.
     */
    public static void stopCollecting(Context context) {
        Intent intent = new Intent(context, CollectorService.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(PendingIntent.getService(context, 0, intent, 0));
        context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mCollectorThread = new HandlerThread(TAG);
        mCollectorThread.start();
        mCollectorHandler = new Handler(mCollectorThread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        mCollectorHandler.post(new Runnable() {
            @Override
            public void run() {
                startRun(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mCollectorHandler.post(new Runnable() {
            @Override
            public void run() {
                stopCollectors();
                mCollectorThread.quit();
            }
        });
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startRun(int startId) {
        mLastStartId = startId;
        // A start during a run is served by that run.
        if (!mRunningCollectors.isEmpty()) {
            return;
        }
        mPolicy = CollectorPolicyType.getCurrentCollectorModel(this);
        if (mPolicy != CollectorPolicyType.EXPERIMENTAL_ON_SENSOR_CHANGE) {
            ObservationsDb.addObservation(this, new DeviceStatusObservation(this, TimeZone.getDefault().getID()));
            Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            try {
                if (batteryStatus != null) {
                    ObservationsDb.addObservation(this, new BatteryObservation(batteryStatus));
                }
            } catch (IllegalArgumentException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        mRunningCollectors.add(new LocationCollector(this, this));
        // Without the WiFi permission or a magnetometer the run goes on without that collector.
        try {
            if (mPolicy != CollectorPolicyType.BASIC) {
                mRunningCollectors.add(new PressureCollector(this, this));
                mRunningCollectors.add(new WifiCollector(this, this));
            }
        } catch (InstantiationException e) {
            Log.w(TAG, e.getMessage());
        }
        try {
            if (mPolicy == CollectorPolicyType.DEFAULT) {
                mRunningCollectors.add(new MagnetometerCollector(this, this));
            }
        } catch (InstantiationException e) {
            Log.w(TAG, e.getMessage());
        }
        mCollectorHandler.postDelayed(mRunTimeout, RUN_TIMEOUT_MS);
        for (SensorAsyncCollector collector : new ArrayList<>(mRunningCollectors)) {
            collector.startCollecting();
        }
    }

    @Override
    public void onNewObservation(SensorAsyncCollector collector, final Observation reading) {
        mCollectorHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPolicy == CollectorPolicyType.EXPERIMENTAL_ON_SENSOR_CHANGE) {
                    storeWithChange(reading);
                } else {
                    ObservationsDb.addObservation(PrivateCollectorService.this, reading);
                }
            }
        });
    }

    @Override
    public void onObservationFinished(SensorAsyncCollector collector) {
        collectorDone(collector);
    }

    @Override
    public void onObservationUnavailable(SensorAsyncCollector collector, boolean isPermanent) {
        collectorDone(collector);
    }

    private void collectorDone(final SensorAsyncCollector collector) {
        mCollectorHandler.post(new Runnable() {
            @Override
            public void run() {
                collector.stopCollecting();
                if (mRunningCollectors.remove(collector) && mRunningCollectors.isEmpty()) {
                    finishRun();
                }
            }
        });
    }

    private void stopCollectors() {
        mCollectorHandler.removeCallbacks(mRunTimeout);
        for (SensorAsyncCollector collector : mRunningCollectors) {
            collector.stopCollecting();
        }
        mRunningCollectors.clear();
    }

    private void finishRun() {
        stopCollectors();
        final int startId = mLastStartId;
        // Queued behind this run's stores, so the upload finds them.
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                if (mAggregateChange != null) {
                    ObservationsDb.addObservation(PrivateCollectorService.this,
                            new AggregateSensorChangeObservation(System.currentTimeMillis(), mAggregateChange));
                    mAggregateChange = null;
                }
                startService(new Intent(PrivateCollectorService.this, ObservationUploadingService.class));
                stopSelf(startId);
            }
        });
    }

    /**
     * Adds the change from the latest stored reading of the same type to this run's sum, then
     * stores the reading.
     */
    private void storeWithChange(final Observation reading) {
        ExecutorServiceHelper.executeDatabase(new Runnable() {
            @Override
            public void run() {
                ObservationsDb.getMostRecentObservationOfType(PrivateCollectorService.this,
                        reading.getObservationType(), new DbRequestListener<Observation>() {
                            @Override
                            public void sendDbRequestSuccess(Observation previous) {
                                double change = Math.abs(deriveChange(reading, previous));
                                mAggregateChange = (mAggregateChange == null ? 0 : mAggregateChange) + change;
                            }

                            @Override
                            public void sendDbRequestFailure(String errorMsg) {
                                Log.w(TAG, errorMsg);
                            }
                        });
                ObservationsDb.addObservation(PrivateCollectorService.this, reading);
            }
        });
    }

    private static double deriveChange(Observation reading, Observation previous) {
        if (reading instanceof LocationObservation) {
            return new LocationChangeFeature((LocationObservation) reading).deriveFeature((LocationObservation) previous);
        } else if (reading instanceof PressureObservation) {
            return new PressureFeature((PressureObservation) reading).deriveFeature(previous);
        }
        return new WifiFeature((WifiObservation) reading).deriveFeature(previous);
    }
}
