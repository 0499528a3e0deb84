package com.lge.ia.place.facility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lge.ia.place.ActivitySensor;

/**
 * ActivitySensor derived from the accelerometer: over each window of samples, the spread of the
 * acceleration's magnitude tells the device lying still, shaken by a vehicle, or carried on foot.
 */
public class AndroidActivitySensor implements ActivitySensor, SensorEventListener {
	/** Samples per decision: 10 s at SENSOR_DELAY_NORMAL. */
	private static final int WINDOW = 50;
	/** Standard deviations (m/s^2) below which the device counts as still, and in a vehicle. */
	private static final double STILL_DEVIATION = 0.25;
	private static final double VEHICLE_DEVIATION = 1.2;

	private final SensorManager sensorManager;
	private ActivityEventListener listener;
	private ActivityType lastType;
	private int count;
	private double sum;
	private double sumOfSquares;

	public AndroidActivitySensor(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public synchronized void register(ActivityEventListener listener) {
		this.listener = listener;
		lastType = null;
		count = 0;
		sum = 0;
		sumOfSquares = 0;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public synchronized void unregister() {
		sensorManager.unregisterListener(this);
		listener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		ActivityEventListener l;
		ActivityType type;
		synchronized (this) {
			double magnitude = Math.sqrt(event.values[0] * event.values[0]
					+ event.values[1] * event.values[1] + event.values[2] * event.values[2]);
			sum += magnitude;
			sumOfSquares += magnitude * magnitude;
			if (++count < WINDOW) {
				return;
			}
			double mean = sum / count;
			double deviation = Math.sqrt(Math.max(0, sumOfSquares / count - mean * mean));
			count = 0;
			sum = 0;
			sumOfSquares = 0;
			type = deviation < STILL_DEVIATION ? ActivityType.STILL
					: deviation < VEHICLE_DEVIATION ? ActivityType.IN_VEHICLE : ActivityType.ON_FOOT;
			if (type == lastType || listener == null) {
				return;
			}
			lastType = type;
			l = listener;
		}
		l.onActivityChanged(type);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
