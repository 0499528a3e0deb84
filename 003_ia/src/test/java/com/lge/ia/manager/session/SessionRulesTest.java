/*
 * Tests the rules that a LocalSessionManager's task sessions keep, using ProbeTask and a recorder
 * that queues each async result. The rules are message order by priority and then by arrival, a
 * disabled task staying disabled across sessions, an auto-executed task outliving its apps, and
 * TaskLauncher retrying a task that will not run.
 */
package com.lge.ia.manager.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.lge.ia.common.type.EventType;
import com.lge.ia.manager.TaskLauncher;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.task.TaskFactory;
import com.lge.ia.manager.task.TaskProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BlockingQueue<Bundle> results = new LinkedBlockingQueue<Bundle>();
	/**
	 * This Stub is used in-process, so results reach the queue without parcelling.
	 */
	private final TaskResultListener recorder = new TaskResultListener.Stub() {
		public void onResult(Bundle result) {
			results.add(result);
		}
	};

	@Before
	public void setUp() {
		ProbeTask.created.set(0);
		ProbeTask.destroyed.set(0);
		// ProbeTask's counters and latches are static, so every test starts from zero and with
		// closed latches.
		ProbeTask.holding = new CountDownLatch(1);
		ProbeTask.release = new CountDownLatch(1);
		TaskFactory.register("Probe", new TaskProvider() {
			public Task getTask() {
				return new ProbeTask();
			}
		});
	}

	private static TaskProperty probe(boolean autoExecution) {
		TaskProperty property = new TaskProperty();
		property.setTaskName("Probe");
		property.setAutoExecution(autoExecution);
		return property;
	}

	/**
	 * Waits up to 5 seconds, and a missing result gives null, so the getInt call then throws
	 * NullPointerException.
	 */
	private int nextCommand() throws InterruptedException {
		return results.poll(5, TimeUnit.SECONDS).getInt("command");
	}

	@Test
	public void queuedMessagesRunByPriorityThenArrival() throws Exception {
		LocalSessionManager sessions = new LocalSessionManager(new TaskLauncher());
		sessions.addLocalTask(probe(false), context);
		TaskConnector task = sessions.getTask("Probe");
		task.setResultListener(recorder);

		task.sendMessageWithPriority(ProbeTask.HOLD, null, 2);
		// HOLD now occupies the task, so the next four sends must queue rather than run.
		ProbeTask.holding.await(5, TimeUnit.SECONDS);
		task.sendMessageWithPriority(1, null, 2);
		task.sendMessageWithPriority(2, null, 0);
		task.sendMessage(3, null);
		task.sendMessageWithPriority(4, null, 0);
		ProbeTask.release.countDown();

		// Worked order: priority 0 goes first by arrival, 2 then 4, then sendMessage's 3, then 1
		// at priority 2. So a lower number runs sooner, and plain sendMessage ranks between 0 and
		// 2.
		int[] order = { ProbeTask.HOLD, 2, 4, 3, 1 };
		for (int command : order) {
			assertEquals(command, nextCommand());
		}
	}

	@Test
	public void disabledTaskStaysDisabledForTheNextAppAndAnswersWithErrors() throws Exception {
		LocalSessionManager sessions = new LocalSessionManager(new TaskLauncher());
		sessions.addLocalTask(probe(false), context);
		TaskConnector first = sessions.getTask("Probe");
		first.disable();
		first.finish();
		// Disabling and then finishing the only session destroys the task.
		assertEquals(1, ProbeTask.destroyed.get());

		TaskConnector next = sessions.getTask("Probe");
		// The next session for Probe still starts disabled.
		assertFalse(next.isEnabled());
		next.setResultListener(recorder);
		Bundle data = new Bundle();
		next.sendMessage(1, data);
		Bundle answer = results.poll(5, TimeUnit.SECONDS);
		assertEquals(EventType.EVENT_ERROR_RESULT, answer.getInt(EventType.TYPE_KEY));
		// Async and sync calls both answer with ERROR_CAUSE_TASK_DISABLED under ERROR_CAUSE_KEY.
		assertEquals(TaskSession.ERROR_CAUSE_TASK_DISABLED, answer.getString(EventType.ERROR_CAUSE_KEY));
		assertEquals(TaskSession.ERROR_CAUSE_TASK_DISABLED,
				next.sendMessageSync(1, data).getString(EventType.ERROR_CAUSE_KEY));
	}

	@Test
	public void autoExecutedTaskStartsOnRegistrationAndOutlivesItsApps() throws Exception {
		TaskLauncher launcher = new TaskLauncher();
		launcher.setMainLauncher();
		LocalSessionManager sessions = new LocalSessionManager(launcher);
		final AtomicInteger allFinished = new AtomicInteger();
		sessions.setAllSessionFinishedListener(new LocalSessionManager.OnFinishedListener() {
			public void onAllSessionFinished() {
				allFinished.incrementAndGet();
			}
		});
		// Adding an auto-executed task creates it at once, before any app asks for it.
		sessions.addLocalTask(probe(true), context);
		assertEquals(1, ProbeTask.created.get());

		TaskConnector app = sessions.getTask("Probe");
		app.finish();
		assertEquals(1, ProbeTask.created.get());
		assertEquals(0, ProbeTask.destroyed.get());
		// The app's finish neither destroys the task nor reports that all sessions have finished.
		assertEquals(0, allFinished.get());
	}

	@Test
	public void launcherTriesATaskThatWillNotRunFiveTimes() {
		TaskLauncher launcher = new TaskLauncher();
		launcher.setMainLauncher();
		final AtomicInteger tries = new AtomicInteger();
		// A session manager whose runTask always fails and counts its calls.
		launcher.register(probe(true), new SessionManager() {
			public TaskConnector getTask(String taskPropertyName) {
				return null;
			}

			public Boolean runTask(String taskPropertyName) {
				tries.incrementAndGet();
				return false;
			}

			public void shutDown() {
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Within one second of main-looper time, the launcher has called runTask exactly five
		// times.
		assertEquals(5, tries.get());
	}
}
