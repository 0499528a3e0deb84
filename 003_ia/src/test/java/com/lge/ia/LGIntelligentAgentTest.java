/*
 * Tests LGIntelligentAgent against a task host that appears to be in another process. connect()
 * asks connectLIAService for the Echo task with a listener that stores either the task or the
 * error and then opens a latch, and Host.await pumps the main looper until that happens. Each test
 * first installs the binder that bindService will hand out, either the Echo host or a stub that
 * fails, and tearDown resets the agent and the remote manager afterwards.
 */
package com.lge.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lge.ia.common.type.CommandType;
import com.lge.ia.common.type.EventType;
import com.lge.ia.exception.LIAConnectionException;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.remote.LIARemoteManager;
import com.lge.ia.manager.remote.RemoteConnector;
import com.lge.ia.manager.session.TaskConnector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LGIntelligentAgentTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// As an @After method, this runs even after a test fails.
		LGIntelligentAgent.finish();
		LIARemoteManager.destroy();
	}

	/** Connects to Echo and returns the task, or the error that the listener heard. */
	private Object connect() throws Exception {
		final AtomicReference<Object> outcome = new AtomicReference<Object>();
		final CountDownLatch latch = new CountDownLatch(1);
		// The call returns true once the request is accepted, and the task or error arrives later
		// through the listener, which is why the latch is awaited.
		assertTrue(LGIntelligentAgent.connectLIAService(context, "Echo", new LGIntelligentAgent.OnConnectedListener() {
			public void onConnected(LIAServiceBase task) {
				outcome.set(task);
				latch.countDown();
			}

			// A timeout is not recorded, so it would leave the latch shut, and Host.await would
			// fail after its 2000 rounds of 10 ms, about 20 seconds.
			public void onTimeout(long waitingTimeInMS) {
			}

			public void onError(Error error) {
				outcome.set(error);
				latch.countDown();
			}
		}));
		Host.await(latch);
		return outcome.get();
	}

	/** A host whose binder answers getProperties with the given list and knows no task. */
	private static void startHostWithout(final List<TaskProperty> properties) {
		// Replaces the binder that bindService hands out, so the next connect() reaches this stub
		// instead of the Echo host.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(Host.ECHO_PACKAGE, "Broken"), new Foreign(new RemoteConnector.Stub() {
					public TaskConnector getTask(String taskPackage) {
						return null;
					}

					public void runTask(String taskPackage) {
					}

					public List<TaskProperty> getProperties() {
						// The list is returned as given: null drives ERROR_TASK_PROPERTIES, and an
						// empty list drives ERROR_TASK_CONNECTOR, in
						// reportsHostFailuresThroughOnError.
						return properties;
					}
				}));
	}

	@Test
	public void appConnectsToTaskAndUsesIt() throws Exception {
		Host.startEcho();
		// connect() returns whatever the listener stored, so an error here would fail the cast
		// with ClassCastException rather than with an assertion.
		LIAEcho echo = (LIAEcho) connect();
		assertTrue(echo.isAvailable());
		assertTrue(echo.isEnabled());

		final AtomicReference<Thread> resultThread = new AtomicReference<Thread>();
		final AtomicReference<String> heard = new AtomicReference<String>();
		final CountDownLatch latch = new CountDownLatch(1);
		assertTrue(echo.say("hello", new LIAEcho.OnEchoListener() {
			public void onEcho(String text) {
				resultThread.set(Thread.currentThread());
				heard.set(text);
				latch.countDown();
			}
		}));
		Host.await(latch);
		assertEquals("hello", heard.get());
		// The echo must be delivered on the main looper's thread, not on the thread that produced
		// it.
		assertEquals(Looper.getMainLooper().getThread(), resultThread.get());

		Bundle data = new Bundle();
		data.putString("text", "now");
		Bundle reply = echo.sendMessageSync(CommandType.COMMAND_REQUESTSYNC, data);
		assertEquals(EventType.EVENT_RESULT_SUCCESS, reply.getInt(EventType.TYPE_KEY));
		assertEquals("now", reply.getBundle(EventType.DATA_KEY).getString("text"));

		assertTrue(echo.setConfig(7, data));
		assertEquals("now", echo.getConfig(7).getString("text"));

		echo.disable();
		assertFalse(echo.isEnabled());
		// While the task is disabled, a sync message gets EVENT_ERROR_RESULT instead of an echo.
		assertEquals(EventType.EVENT_ERROR_RESULT, echo.sendMessageSync(1, data).getInt(EventType.TYPE_KEY));
		assertTrue(echo.enable());

		echo.finish();
	}

	@Test
	public void finishAfterTheConnectorIsLostStillUnbinds() throws Exception {
		Host.startEcho();
		LIAEcho echo = (LIAEcho) connect();
		// With the connector gone, finish must still release the binding, and an empty list of
		// bound connections shows that it did.
		echo.resetConnector();
		echo.finish();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void reportsHostFailuresThroughOnError() throws Exception {
		startHostWithout(null);
		assertEquals(LGIntelligentAgent.OnConnectedListener.Error.ERROR_TASK_PROPERTIES, connect());
		startHostWithout(new ArrayList<TaskProperty>());
		assertEquals(LGIntelligentAgent.OnConnectedListener.Error.ERROR_TASK_CONNECTOR, connect());
		assertTrue(LGIntelligentAgent.isFinished());
	}

	@Test
	public void taskWithoutConnectionFailsSoft() {
		// This task is never connected, so every call below takes the path for a missing
		// connection.
		LIAEcho echo = new LIAEcho();
		assertFalse(echo.say("lost", null));
		Bundle data = new Bundle();
		Bundle reply = echo.sendMessageSync(1, data);
		assertEquals(EventType.EVENT_ERROR_RESULT, reply.getInt(EventType.TYPE_KEY));
		// Bundle does not override equals, so this checks that the error reply holds the very
		// Bundle that was sent.
		assertEquals(data, reply.getBundle(EventType.DATA_KEY));
		assertFalse(echo.enable());
	}

	@Test
	public void refusesMistakenCalls() {
		LGIntelligentAgent.OnConnectedListener listener = new LGIntelligentAgent.OnConnectedListener() {
			public void onConnected(LIAServiceBase task) {
			}

			public void onTimeout(long waitingTimeInMS) {
			}

			public void onError(Error error) {
			}
		};
		// Each call must throw LIAConnectionException: one with a null context, one with the name
		// E, and one with a null listener.
		assertRefused(null, "Echo", listener);
		assertRefused(context, "E", listener);
		assertRefused(context, "Echo", null);
		// A task whose SDK class the agent package lacks.
		assertRefused(context, "Nothing", listener);
	}

	/**
	 * Fails the test if connectLIAService returns normally, whatever value it returns.
	 */
	private static void assertRefused(Context context, String taskName, LGIntelligentAgent.OnConnectedListener listener) {
		try {
			LGIntelligentAgent.connectLIAService(context, taskName, listener);
			fail("accepted " + taskName);
		} catch (LIAConnectionException expected) {
		}
	}
}
