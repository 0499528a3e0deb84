/*
 * Tests LIAServiceConnector's caching: run() calls runService and pumps the main looper until
 * onConnected hands over a service. A second request for Echo must return the same LIAEcho without
 * adding a bound connection. A task name whose SDK class the agent package lacks is handed null
 * rather than an error.
 */
package com.lge.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lge.ia.manager.remote.LIARemoteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LIAServiceConnectorTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		LIAServiceConnector.finish();
		LIARemoteManager.destroy();
	}

	private LIAEcho run(String task) throws Exception {
		final AtomicReference<LIAEcho> service = new AtomicReference<LIAEcho>();
		final CountDownLatch latch = new CountDownLatch(1);
		LIAServiceConnector.runService(task, new LIAServiceConnector.OnConnectedListener<LIAEcho>() {
			public void onConnected(LIAEcho echo) {
				service.set(echo);
				latch.countDown();
			}
		});
		Host.await(latch);
		return service.get();
	}

	@Test
	public void connectsFirstThenServesFromCache() throws Exception {
		Host.startEcho();
		LIAServiceConnector.init(application);
		LIAEcho first = run("Echo");
		assertNotNull(first);
		// This is the bind count after the first connection, and the cached second run must leave
		// it unchanged.
		int binds = shadowOf(application).getBoundServiceConnections().size();

		assertSame(first, run("Echo"));
		assertEquals(binds, shadowOf(application).getBoundServiceConnections().size());
	}

	@Test
	public void unknownTaskIsHandedNull() throws Exception {
		LIAServiceConnector.init(application);
		// onConnected is still called, with null, so run() returns instead of timing out.
		assertNull(run("Nothing"));
	}
}
