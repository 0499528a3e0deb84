/*
 * Robolectric tests of RecoverableAlarmManager. It schedules alarms with the system AlarmManager
 * and also stores a copy of each, under a name, in the shared preferences file
 * RecoverableAlarmManager_SP. The tests clear the system alarms directly, the way a restart would.
 * restoreAllAlarm must then reschedule each future one-shot alarm with its trigger time and each
 * repeating alarm with its interval. A one-shot alarm already past is dropped, and a repeating
 * alarm is moved to its first occurrence after now.
 */
package com.lge.ia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecoverableAlarmManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow lets the tests read, and through the real AlarmManager clear, what is scheduled.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Test
	public void setsCancelsAndRestoresAlarms() {
		long now = System.currentTimeMillis();
		RecoverableAlarmManager manager = new RecoverableAlarmManager(context);
		Intent wake = new Intent("com.lge.ia.test.WAKE");
		manager.set(AlarmManager.RTC, now + 60000, manager.getPendingIntent(1, wake, 0), "wake");
		Intent tick = new Intent("com.lge.ia.test.TICK");
		manager.setRepeating(AlarmManager.RTC, now + 1000, 5000, manager.getPendingIntent(2, tick, 0), "tick");
		assertEquals(2, alarms.getScheduledAlarms().size());
		Intent gone = new Intent("com.lge.ia.test.GONE");
		PendingIntent gonePending = manager.getPendingIntent(3, gone, 0);
		manager.set(AlarmManager.RTC, now + 1000, gonePending, "gone");
		// cancel removes the system alarm and also its stored copy; otherwise the restore below
		// would bring back three alarms.
		manager.cancel(gonePending, "gone");
		assertEquals(2, alarms.getScheduledAlarms().size());

		// The system forgets alarms on a restart; the stored copies bring them back.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		}
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// A new manager over the same context restores from the stored copies alone, with no state
		// shared with the first manager.
		new RecoverableAlarmManager(context).restoreAllAlarm();
		List<ShadowAlarmManager.ScheduledAlarm> restored = alarms.getScheduledAlarms();
		assertEquals(2, restored.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : restored) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getAction().equals("com.lge.ia.test.WAKE")) {
				// The one-shot alarm keeps its exact trigger time, and the repeating one keeps its
				// 5000 ms interval.
				assertEquals(now + 60000, alarm.getTriggerAtMs());
			} else {
				assertEquals("com.lge.ia.test.TICK", intent.getAction());
				assertEquals(5000, alarm.getIntervalMs());
			}
		}
	}

	@Test
	public void restoreDropsPastAlarmsAndMovesRepeatingOnesPastNow() {
		long now = System.currentTimeMillis();
		RecoverableAlarmManager manager = new RecoverableAlarmManager(context);
		PendingIntent missed = manager.getPendingIntent(1, new Intent("com.lge.ia.test.MISSED"), 0);
		// The trigger lies one second before now, so by restore time it has already passed.
		manager.set(AlarmManager.RTC, now - 1000, missed, "missed");
		PendingIntent tick = manager.getPendingIntent(2, new Intent("com.lge.ia.test.TICK"), 0);
		long hour = 3600000;
		// The start is 2.5 hours ago with a one-hour interval, so occurrences fall at -2.5 h, -1.5
		// h, -0.5 h and +0.5 h; the first one after now is now + hour / 2.
		manager.setRepeating(AlarmManager.RTC, now - 5 * hour / 2, hour, tick, "tick");
		AlarmManager system = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		system.cancel(missed);
		system.cancel(tick);

		manager.restoreAllAlarm();
		List<ShadowAlarmManager.ScheduledAlarm> restored = alarms.getScheduledAlarms();
		// Only the repeating alarm comes back, because the missed one-shot is not rescheduled.
		assertEquals(1, restored.size());
		assertEquals(now + hour / 2, restored.get(0).getTriggerAtMs());
		// The missed alarm's stored copy is removed too, leaving one entry in the preferences.
		assertEquals(1, context.getSharedPreferences("RecoverableAlarmManager_SP", 0).getAll().size());
	}
}
