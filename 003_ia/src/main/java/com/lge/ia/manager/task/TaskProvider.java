/*
 * Supplies Task instances; TaskFactory calls getTask on each lookup by name.
 */
package com.lge.ia.manager.task;

import com.lge.ia.manager.session.Task;

public interface TaskProvider {

	public Task getTask();
}
