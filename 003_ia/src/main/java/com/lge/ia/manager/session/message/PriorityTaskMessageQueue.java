/*
 * Wraps a PriorityBlockingQueue of TaskMessage so producers can put messages and a consumer can
 * block in take until a message is ready. The head is the message with the lowest priority value,
 * as ordered by TaskMessage.compareTo. Failures are logged rather than thrown to the caller.
 */
package com.lge.ia.manager.session.message;

import com.lge.ia.util.Log;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;

public class PriorityTaskMessageQueue {

	private static final String TAG = PriorityTaskMessageQueue.class
			.getSimpleName();

	private PriorityBlockingQueue<TaskMessage> queue = null;

	public PriorityTaskMessageQueue() {
		queue = new PriorityBlockingQueue<TaskMessage>();
		if (queue == null) {
			Log.e(TAG, "Can't create priority queue for a task!");
		}
	}

	public void put(TaskMessage msg) {
		try {
			queue.put(msg);
		} catch (ClassCastException e) {
			Log.e(TAG, "This object can't be compared!");
		} catch (NullPointerException e) {
			Log.e(TAG, "The object is null!!");
		}
	}

	/**
	 * Returns null when the waiting thread is interrupted; the interrupt is only logged, so
	 * callers must check the result for null.
	 */
	public TaskMessage take() {
		TaskMessage msg = null;
		try {
			msg = queue.take();
		} catch (InterruptedException e) {
			Log.d(TAG, "PriorityTaskMessageQueue.take() is interrupted!");
		}
		return msg;
	}

	void clear() {
		queue.clear();
	}

	/**
	 * The iterator walks the queue in no particular order, unlike the priority order that take
	 * follows.
	 */
	public Iterator<TaskMessage> iterator() {
		return queue.iterator();
	}

	public int size() {
		return queue.size();
	}
}
