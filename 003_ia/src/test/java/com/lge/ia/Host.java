package com.lge.ia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.lge.ia.task.echo.EchoService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the system's part for the tests: creates the example task host and hands its binder to
 * every bindService as a binder from another process, as Android does for another app's service.
 */
public final class Host {
	public static final String ECHO_PACKAGE = "com.lge.ia.task.echo";

	public static ServiceController<EchoService> startEcho() {
		ServiceController<EchoService> controller = Robolectric.buildService(EchoService.class).create();
		IBinder binder = controller.get().onBind(new Intent(ECHO_PACKAGE));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(ECHO_PACKAGE, EchoService.class.getName()), new Foreign(binder));
		return controller;
	}

	/** Runs the main looper until the latch opens, as the app's main thread would. */
	public static void await(CountDownLatch latch) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (latch.await(10, TimeUnit.MILLISECONDS)) {
				return;
			}
		}
		fail("timed out");
	}
}
