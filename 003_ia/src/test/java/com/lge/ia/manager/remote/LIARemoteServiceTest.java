/*
 * Tests a task host service through its binder, as another process would see it. It covers the
 * host's properties, calls to its task, the stop when the last app leaves, and the restart alarm
 * after the host's app task is removed. A second test checks that a host with no tasks fails in
 * create with LIARuntimeException. tearDown resets LIARemoteManager.
 */
package com.lge.ia.manager.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemClock;

import com.lge.ia.Foreign;
import com.lge.ia.Host;
import com.lge.ia.common.type.CommandType;
import com.lge.ia.common.type.EventType;
import com.lge.ia.exception.LIARuntimeException;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.TaskConnector;
import com.lge.ia.manager.session.TaskResultListener;
import com.lge.ia.task.echo.EchoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LIARemoteServiceTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		LIARemoteManager.destroy();
	}

	private static String text(Bundle result) {
		return result.getBundle(EventType.DATA_KEY).getString("text");
	}

	@Test
	public void hostPreparesItsTasksAndServesThemThroughItsBinder() throws Exception {
		ServiceController<EchoService> host = Robolectric.buildService(EchoService.class).create();
		// As an app in another process sees the host: every call is parcelled.
		RemoteConnector remote = RemoteConnector.Stub.asInterface(new Foreign(host.get().onBind(new Intent(Host.ECHO_PACKAGE))));
		List<TaskProperty> properties = remote.getProperties();
		assertEquals(1, properties.size());
		assertEquals("com.lge.ia.LIAEcho", properties.get(0).getSDKClassName());

		// The task's binder is wrapped in Foreign too, so every TaskConnector call is also
		// parcelled.
		TaskConnector echo = TaskConnector.Stub.asInterface(new Foreign(remote.getTask("Echo").asBinder()));
		final BlockingQueue<Bundle> results = new LinkedBlockingQueue<Bundle>();
		// The listener also goes through Foreign, and results land in a BlockingQueue so the test
		// can wait with a timed poll instead of pumping a looper.
		echo.setResultListener(TaskResultListener.Stub.asInterface(new Foreign(new TaskResultListener.Stub() {
			public void onResult(Bundle result) {
				results.add(result);
			}
		})));
		assertTrue(echo.isEnabled());
		Bundle data = new Bundle();
		data.putString("text", "far");
		echo.sendMessage(CommandType.COMMAND_REQUEST, data);
		echo.sendMessageWithPriority(CommandType.COMMAND_REQUEST, data, 0);
		// Both async sends are answered in turn. poll waits up to 5 seconds and gives null on
		// timeout, which text() turns into a NullPointerException.
		assertEquals("far", text(results.poll(5, TimeUnit.SECONDS)));
		assertEquals("far", text(results.poll(5, TimeUnit.SECONDS)));
		assertEquals("far", text(echo.sendMessageSync(CommandType.COMMAND_REQUESTSYNC, data)));
		echo.setConfig(3, data);
		assertEquals("far", echo.getConfig(3).getString("text"));
		// setBinder answers with the contents of the config Bundle echoed back.
		assertEquals("far", echo.setBinder(new Binder(), data).getString("text"));
		echo.disable();
		assertFalse(echo.isEnabled());
		assertTrue(echo.enable());

		// The last app leaving ends the task's session, and the host stops itself.
		echo.finish();
		// The stopped service is recorded as an Intent whose action is the application's own
		// package name.
		assertEquals(application.getPackageName(), shadowOf(application).getNextStoppedService().getAction());

		// Swiped away with its app's task, the host has itself started again five seconds later.
		host.get().onTaskRemoved(null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
		// Robolectric's clock stands still unless the test advances it, so the trigger is exactly
		// now plus 5000 ms.
		assertEquals(SystemClock.elapsedRealtime() + 5000, restart.getTriggerAtMs());
		// Firing the alarm's PendingIntent is what starts EchoService again.
		restart.operation.send();
		assertEquals(EchoService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
		host.destroy();
	}

	public static class EmptyService extends LIARemoteService {
	}

	@Test
	public void hostWithoutTasksFailsToStart() {
		try {
			// EmptyService adds nothing to LIARemoteService, and create must throw for it.
			Robolectric.buildService(EmptyService.class).create();
			fail("created");
		} catch (LIARuntimeException expected) {
		}
	}
}
