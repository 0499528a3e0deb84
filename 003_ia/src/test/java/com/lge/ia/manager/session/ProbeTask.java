/*
 * A test task whose counters and latches are static and shared by every instance, so the tests
 * reset them before use.
 */
package com.lge.ia.manager.session;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.util.WorkerService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A task that counts its creations and destructions, answers each message with its command id,
 * and holds the message HOLD until released.
 */
public class ProbeTask implements Task {
	/**
	 * Any other command id is answered at once.
	 */
	static final int HOLD = 99;
	static final AtomicInteger created = new AtomicInteger();
	static final AtomicInteger destroyed = new AtomicInteger();
	/**
	 * These latches are not final, so each test can put in fresh ones, since a latch that has
	 * opened stays open.
	 */
	static CountDownLatch holding = new CountDownLatch(1);
	static CountDownLatch release = new CountDownLatch(1);

	public Boolean create(Context context, TaskProperty taskProperty, TaskSessionController controller) {
		created.incrementAndGet();
		return true;
	}

	public Boolean start(WorkerService workerThread) {
		return true;
	}

	public void stop() {
	}

	public void destroy() {
		destroyed.incrementAndGet();
	}

	public Bundle process(int commandId, Bundle data) {
		return null;
	}

	public void processAsync(int commandId, Bundle data, ResultListener listener) {
		if (commandId == HOLD) {
			holding.countDown();
			try {
				// Blocks the thread that called processAsync, so no later message can be processed
				// on that thread until release opens.
				release.await();
			} catch (InterruptedException e) {
				// If interrupted, it returns without a result, so the listener never hears of this
				// message.
				return;
			}
		}
		Bundle result = new Bundle();
		result.putInt("command", commandId);
		listener.onResult(result);
	}

	public void setConfig(int configId, Bundle config) {
	}

	public Bundle getConfig(int configId) {
		return null;
	}

	public Bundle setBinder(IBinder binder, Bundle config) {
		return null;
	}
}
