/*
 * Tests the WorkerService objects made by WorkerServiceHelper. Work runs off the calling thread,
 * and delayed work runs after undelayed work. doWorkWithResult gives a result whose get yields
 * true after the work ran and false when it threw. A null executor gives a null worker.
 */
package com.lge.ia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WorkerServiceHelperTest {
	@Test
	public void runsWorkInOrderOffTheCallingThread() {
		final List<String> done = new CopyOnWriteArrayList<String>();
		final Thread caller = Thread.currentThread();
		WorkerService worker = WorkerServiceHelper.newWorkerService();
		// The 50 ms delay lets the undelayed "second" run first.
		worker.doWork(new Runnable() {
			public void run() {
				assertNotSame(caller, Thread.currentThread());
				done.add("first");
			}
		}, 50);
		worker.doWork(new Runnable() {
			public void run() {
				done.add("second");
			}
		});
		// get waits for the 100 ms work to finish, and by then both earlier items have run.
		assertTrue(worker.doWorkWithResult(new Runnable() {
			public void run() {
				done.add("third");
			}
		}, 100).get());
		// The expected order follows the delays: 0 ms, then 50 ms, then 100 ms.
		assertEquals(List.of("second", "first", "third"), done);
	}

	@Test
	public void wrapsTheCallersExecutor() {
		// A null executor yields null rather than a worker or an exception.
		assertNull(WorkerServiceHelper.newWorkerService(null));
		final List<String> done = new CopyOnWriteArrayList<String>();
		WorkerService worker = WorkerServiceHelper.newWorkerService(Executors.newSingleThreadScheduledExecutor());
		assertTrue(worker.doWorkWithResult(new Runnable() {
			public void run() {
				done.add("ran");
			}
		}).get());
		assertEquals(List.of("ran"), done);
	}

	@Test
	public void failedWorkIsReportedAsFailed() {
		Runnable failing = new Runnable() {
			public void run() {
				throw new IllegalStateException("failed");
			}
		};
		// The exception thrown inside run does not reach the caller; get reports false for both
		// helpers, with and without a delay.
		assertFalse(WorkerServiceHelper.newWorkerService().doWorkWithResult(failing).get());
		assertFalse(WorkerServiceHelper.newWorkerService(Executors.newSingleThreadScheduledExecutor()).doWorkWithResult(failing, 10).get());
	}
}
