/*
 * Operations each task implementation supplies: creation with its property and a session
 * controller, start on a worker service, stop, destroy, synchronous and listener-based commands,
 * configuration access and binder handoff.
 */
package com.lge.ia.manager.session;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.util.WorkerService;

public interface Task {

	Boolean create(Context context, TaskProperty taskProperty, TaskSessionController controller);
	
	Boolean start(WorkerService workerThread);

	void stop();
	
	void destroy();
	
	Bundle process(int commandId, Bundle data);

	void processAsync(int commandId, Bundle data, ResultListener listener);
	
	void setConfig(int configId, Bundle config);

	Bundle getConfig(int configId);
	Bundle setBinder(IBinder binder, Bundle config);
	
}
