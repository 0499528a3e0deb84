/*
 * Waits for the next WiFi scan-results broadcast and reports those results as one observation; it
 * does not request a scan itself. The constructor requires ACCESS_WIFI_STATE. startCollecting
 * reports unavailable when WiFi is off or cannot be checked; otherwise it registers the receiver
 * and posts a 45-second TimeoutWorker, kept in mTimeoutWorker. Whichever comes first, the
 * broadcast or the timeout, unregisters the receiver. The broadcast also cancels the timeout,
 * while the timeout reports unavailable. stopCollecting cancels both and can also be called after
 * a run has ended.
 */
package com.elrilor.android.contextsdk.p.collector.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.elrilor.android.contextsdk.p.observation.Observation;
import com.elrilor.android.contextsdk.p.observation.OnNewObservationListener;
import com.elrilor.android.contextsdk.p.observation.WifiObservation;

import java.util.List;

/**
 * Collects the results of the next WiFi scan and reports them as an
 * observation.
 * 
 */
public class WifiCollector implements SensorAsyncCollector {

    private static final String TAG = WifiCollector.class.getSimpleName();
    private static final String NAME = "WifiCollector";

    private static final long TIME_OUT_DELAY = 45000; // 45 sec until timeout

    private final OnNewObservationListener mOnNewObservationListener;
    private final IntentFilter mIntentFilter = new IntentFilter(
            WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    private final BroadcastReceiver mReceiver = new WifiStatusReceiver();
    private final Context mContext;
    private final Handler mHandler;
    /**
     * Pending timeout of the current run, or null when none is posted; the receiver and
     * stopCollecting cancel it through this reference.
     */
    private TimeoutWorker mTimeoutWorker;

    public WifiCollector(Context context, OnNewObservationListener onNewObservationListener)
            throws InstantiationException {
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            throw new InstantiationException(
                    "WifiCollector disabled, app does not have "
                            + "android.Manifest.permission.ACCESS_WIFI_STATE permission");
        } else {
            mContext = context;
            // Bound to the looper of the constructing thread, where TimeoutWorker will run.
            mHandler = new Handler();
            mOnNewObservationListener = onNewObservationListener;
        }
    }

    @Override
    public String getCollectorName() {
        return NAME;
    }

    @Override
    public void startCollecting() {
        // getSystemService returns null when the service is not supported on the device, so a
        // missing manager ends the run as unavailable.
        WifiManager wm = ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
        if (wm == null) {
            mOnNewObservationListener.onObservationUnavailable(this, false);
            return;
        }
        try {
            if (wm.isWifiEnabled()) {
                // The receiver is registered only while WiFi is on, so a disabled radio never
                // leaves it waiting for a broadcast.
                mContext.registerReceiver(mReceiver, mIntentFilter);
                mTimeoutWorker = new TimeoutWorker();
                mHandler.postDelayed(mTimeoutWorker, TIME_OUT_DELAY);
            } else {
                mOnNewObservationListener.onObservationUnavailable(this, false);
            }
        } catch (NullPointerException e) {
            Log.w(TAG, "Caught NPE checking WiFi status: " + e.getMessage());
            mOnNewObservationListener.onObservationUnavailable(this, false);
        }
    }

    @Override
    public void stopCollecting() {
        if (mTimeoutWorker != null) {
            mHandler.removeCallbacks(mTimeoutWorker);
            mTimeoutWorker = null;
        }
        unregisterWifiStatusReceiver();
    }

    private void unregisterWifiStatusReceiver() {
        // Both the broadcast and the timeout unregister, and stopCollecting may follow either. The
        // platform throws IllegalArgumentException for a receiver that is not registered, so a
        // repeated call is ignored here.
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // receiver not registered
        }
    }

    private class WifiStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cancelling the timeout first stops TimeoutWorker from reporting unavailable after
            // this result is delivered.
            if (mTimeoutWorker != null) {
                mHandler.removeCallbacks(mTimeoutWorker);
                mTimeoutWorker = null;
            }
            unregisterWifiStatusReceiver();
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wm.getScanResults();
            // A null scan list and an empty one both count as no observation, reported without the
            // finished callback.
            if (results == null) {
                mOnNewObservationListener.onObservationUnavailable(WifiCollector.this, false);
            } else if (results.isEmpty()) {
                mOnNewObservationListener.onObservationUnavailable(WifiCollector.this, false);
            } else if (mOnNewObservationListener != null) {
                Observation observation = new WifiObservation(results);
                mOnNewObservationListener.onNewObservation(WifiCollector.this, observation);
                mOnNewObservationListener.onObservationFinished(WifiCollector.this);
            }
        }
    }

    private class TimeoutWorker implements Runnable {
        @Override
        public void run() {
            unregisterWifiStatusReceiver();
            mOnNewObservationListener.onObservationUnavailable(WifiCollector.this, false);
        }
    }
}
