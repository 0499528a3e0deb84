/*
 * Carries a task type, an optional input Bundle, a result listener and a priority for
 * PriorityTaskMessageQueue. Messages sort by ascending priority value, and messages with equal
 * priority keep their creation order.
 */
package com.lge.ia.manager.session.message;

import android.os.Bundle;

import com.lge.ia.manager.session.ResultListener;
import com.lge.ia.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class TaskMessage implements Comparable<TaskMessage> {

	private static final String TAG = TaskMessage.class.getSimpleName();

	private int type;
	private Bundle input = null;
	private ResultListener resultListener = null;
	private int priority;
	private final long seqNum;
	/**
	 * A single counter shared by every instance; each construction takes the next value, so seqNum
	 * strictly increases per message.
	 */
	private static final AtomicLong seq = new AtomicLong();

	private TaskMessage(int type, Bundle input, ResultListener listener,
			int priority) {
		this.type = type;
		this.input = input;
		this.priority = priority;
		this.resultListener = listener;
		this.seqNum = seq.getAndIncrement();
	}

	/**
	 * Logs and returns null for a null listener or a negative priority; type and input are not
	 * checked, so input may be null.
	 */
	public static TaskMessage valueOf(int type, Bundle input,
			ResultListener listener, int priority) {
		if (listener == null || priority < 0) {
			Log.e(TAG, "Can't create a proper task message! "
					+ "(type, input, listener, priority)" + type + "," + input
					+ "," + listener + "," + priority);
			return null;
		}
		return new TaskMessage(type, input, listener, priority);
	}

	public int getType() {
		return this.type;
	}

	public Bundle getInput() {
		return this.input;
	}

	public ResultListener getListener() {
		return this.resultListener;
	}

	public int getPriority() {
		return this.priority;
	}

	/**
	 * Example: priorities 2 and 5 give -3, so the 2 comes first; two priority-3 messages with
	 * seqNum 7 and 9 give -1, keeping the older first. Because valueOf admits only non-negative
	 * priorities, the subtraction cannot overflow.
	 */
	@Override
	public int compareTo(TaskMessage msg) {
		if (this.priority - msg.priority == 0) {
			return (this.seqNum > msg.seqNum) ? 1 : -1;
		} else {
			return this.priority - msg.priority;
		}
	}
}
