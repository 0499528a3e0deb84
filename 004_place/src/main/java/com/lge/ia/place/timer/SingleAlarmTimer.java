/*
 * Fires a one-shot wake-up callback after a delay, using an exact RTC_WAKEUP alarm from
 * AlarmManager that broadcasts an action unique to this instance. set stores the listener,
 * registers the receiver and schedules the alarm. When the broadcast arrives, the receiver hands
 * the work to the supplied executor, which first clears the alarm through cancel and then calls
 * the listener. cancel drops the listener, cancels the pending alarm and unregisters the receiver.
 */
package com.lge.ia.place.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lge.ia.util.Log;

import java.util.concurrent.ExecutorService;

public class SingleAlarmTimer implements Timer {
	private static final String TAG = SingleAlarmTimer.class.getSimpleName();

	private static final String ACTION_PREFIX = "com.lge.ia.place.timer.ACTION_ALARM.";
	
	private Context context;
	private TimerEventListener listener;
	private ExecutorService thread;
	private PendingIntent pendingIntent;
	private String ACTION;
	private int requestCode;
	
	public SingleAlarmTimer(Context context, int requestCode, ExecutorService thread) {
		this.context = context;
		this.thread = thread;
		this.requestCode = requestCode;
		// Appending the request code makes the action distinct for each code. For example, code 3
		// gives the prefix followed by "3", so timers with different codes only receive their own
		// broadcasts.
		this.ACTION = ACTION_PREFIX.concat(""+requestCode);
	}

	@Override
	public void set(int duration, TimerEventListener listener) {
		Log.d(TAG, "setAlarm : " + duration + " - " + listener);
		
		this.listener = listener;

		context.registerReceiver(receiver, new IntentFilter(ACTION));
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION);

		pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
		// RTC_WAKEUP takes an absolute wall-clock time, so the duration in milliseconds is added
		// to the current time.
		am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+duration, pendingIntent);
	}
	
	@Override
	public void cancel() {
		listener = null;
		if (pendingIntent != null) {
			Log.d(TAG, "cancel Alarm!");
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// ignore the exception when the receiver is not registered
			}
			pendingIntent = null;
		} 
	}

	
	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive - " + intent.getAction());
			if (intent != null && intent.getAction().equals(ACTION)) {
				// The listener runs on the executor instead of the thread that delivers the
				// broadcast.
				thread.execute(new Runnable() {
					
					@Override
					public void run() {
						// The listener is read before cancel(), because cancel sets the field to
						// null.
						TimerEventListener l = listener;
						cancel();
						if(l != null) {
							l.onWakeUp();
						} else {
							Log.w(TAG, "no listener");
						}
					}
				});
			}
		}
	};
}
