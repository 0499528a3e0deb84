package com.lge.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

	private LIAEcho run() throws Exception {
		final AtomicReference<LIAEcho> service = new AtomicReference<LIAEcho>();
		final CountDownLatch latch = new CountDownLatch(1);
		LIAServiceConnector.runService("Echo", new LIAServiceConnector.OnConnectedListener<LIAEcho>() {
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
		LIAEcho first = run();
		assertNotNull(first);
		int binds = shadowOf(application).getBoundServiceConnections().size();

		assertSame(first, run());
		assertEquals(binds, shadowOf(application).getBoundServiceConnections().size());
	}
}
