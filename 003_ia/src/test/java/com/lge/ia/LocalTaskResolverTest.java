/*
 * Checks that LocalTaskResolver.getLocalTask, given a fresh LIAEcho and the task name, returns an
 * LIAEcho that reaches the Echo task of a host created in this process. It also checks that a
 * message said through that LIAEcho comes back echoed.
 */
package com.lge.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.ia.manager.remote.LIARemoteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LocalTaskResolverTest {
	@After
	public void tearDown() {
		LIARemoteManager.destroy();
	}

	@Test
	public void usesTaskOfThisProcessWithoutBinding() throws Exception {
		// The host service runs in this process, so its tasks are reached without a bind.
		Host.startEcho();
		LIAEcho echo = LocalTaskResolver.getLocalTask(RuntimeEnvironment.getApplication(), new LIAEcho(), "Echo");

		final AtomicReference<String> heard = new AtomicReference<String>();
		final CountDownLatch latch = new CountDownLatch(1);
		// say returns true when the message is sent, and the echo arrives later through the
		// listener.
		assertTrue(echo.say("near", new LIAEcho.OnEchoListener() {
			public void onEcho(String text) {
				heard.set(text);
				latch.countDown();
			}
		}));
		Host.await(latch);
		assertEquals("near", heard.get());
	}
}
