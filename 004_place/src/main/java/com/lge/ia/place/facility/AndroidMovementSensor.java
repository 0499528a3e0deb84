/*
 * Counts step-detector events after register. On the event that brings the count to the requested
 * number, it unregisters and calls the listener once with that count. Only one listener is held,
 * so registering again replaces it and restarts the count at zero.
 */
package com.lge.ia.place.facility;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lge.ia.place.MovementSensor;

/**
 * MovementSensor over the step detector: reports the steps counted once they reach the number
 * asked for.
 */
public class AndroidMovementSensor implements MovementSensor, SensorEventListener {
	private final SensorManager sensorManager;
	private MovementEventListener listener;
	private int steps;
	private int counted;

	public AndroidMovementSensor(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public synchronized void register(MovementEventListener listener, int steps) {
		this.listener = listener;
		this.steps = steps;
		counted = 0;
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public synchronized void unregister() {
		sensorManager.unregisterListener(this);
		listener = null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		MovementEventListener l;
		synchronized (this) {
			// A steps of 1 or less fires on the first event; with 3, the third event calls
			// onMovement(3). Events that arrive after unregister see a null listener and are
			// dropped.
			if (listener == null || ++counted < steps) {
				return;
			}
			l = listener;
			unregister();
		}
		l.onMovement(counted);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
