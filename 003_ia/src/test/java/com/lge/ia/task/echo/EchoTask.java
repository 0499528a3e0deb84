/*
 * Task that accepts every lifecycle call and hands each command's input back wrapped by
 * EventType.makeNormalResultBundle. process returns the result directly, while processAsync passes
 * it to the listener before returning. Configurations are stored and read back per id.
 */
package com.lge.ia.task.echo;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.lge.ia.common.type.EventType;
import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.ResultListener;
import com.lge.ia.manager.session.Task;
import com.lge.ia.manager.session.TaskSessionController;
import com.lge.ia.util.WorkerService;

/**
 * The README's example task: answers every message with its own contents.
 */
public class EchoTask implements Task {
	/**
	 * Holds configurations keyed by the decimal string of their id, so setConfig(3, b) stores b
	 * under "3". getConfig for an id that was never set gets null from Bundle.getBundle.
	 */
	private Bundle configs = new Bundle();

	public Boolean create(Context context, TaskProperty taskProperty, TaskSessionController controller) {
		return true;
	}

	public Boolean start(WorkerService workerThread) {
		return true;
	}

	public void stop() {
	}

	public void destroy() {
	}

	public Bundle process(int commandId, Bundle data) {
		return EventType.makeNormalResultBundle(data);
	}

	public void processAsync(int commandId, Bundle data, ResultListener listener) {
		listener.onResult(EventType.makeNormalResultBundle(data));
	}

	public void setConfig(int configId, Bundle config) {
		configs.putBundle(String.valueOf(configId), config);
	}

	public Bundle getConfig(int configId) {
		return configs.getBundle(String.valueOf(configId));
	}

	/**
	 * Returns the given config unchanged and does not keep the binder.
	 */
	public Bundle setBinder(IBinder binder, Bundle config) {
		return config;
	}
}
