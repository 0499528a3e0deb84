/*
 * Checks that the single alarm timer schedules one alarm at the requested delay, wakes its
 * listener once on the given executor, and drops both the alarm and the wake-up after cancel.
 * Robolectric's shadow alarm manager lets the test fire the alarm by hand. The main looper is then
 * drained and the executor flushed before the wake-up counter is read.
 */
package com.lge.ia.place.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SingleAlarmTimerTest {

	@Test
	public void wakesItsListenerOnceAndNotAfterCancel() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarmManager = shadowOf(app.getSystemService(AlarmManager.class));
		// A single-thread executor runs tasks in order, so waiting on an empty task submitted
		// later ensures any earlier listener call has finished.
		ExecutorService thread = Executors.newSingleThreadExecutor();
		AtomicInteger wakeUps = new AtomicInteger();
		SingleAlarmTimer timer = new SingleAlarmTimer(app, 7, thread);

		timer.set(60000, wakeUps::incrementAndGet);
		ScheduledAlarm alarm = alarmManager.peekNextScheduledAlarm();
		// With a 60000 ms delay, the trigger time must land within the last second before now plus
		// 60 s, which allows for time spent between set and this read.
		long inMs = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(inMs > 59000 && inMs <= 60000);
		alarmManager.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		thread.submit(() -> { }).get(5, TimeUnit.SECONDS);
		assertEquals(1, wakeUps.get());
		// After firing, no alarm remains scheduled, so the timer does not repeat.
		assertEquals(0, alarmManager.getScheduledAlarms().size());

		timer.set(60000, wakeUps::incrementAndGet);
		alarm = alarmManager.peekNextScheduledAlarm();
		// Cancel must remove the pending alarm from the alarm manager.
		timer.cancel();
		assertEquals(0, alarmManager.getScheduledAlarms().size());
		// Sending the captured pending intent directly mimics a delivery that arrives after
		// cancel; the count staying at 1 shows the timer ignores it.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		thread.submit(() -> { }).get(5, TimeUnit.SECONDS);
		assertEquals(1, wakeUps.get());
	}
}
