package com.lge.ia.task.echo;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.remote.LIARemoteService;

import java.util.Collections;
import java.util.List;

/**
 * The README's example task host, package com.lge.ia.task.echo: serves the task Echo, whose class
 * is com.lge.ia.task.echo.EchoTask.
 */
public class EchoService extends LIARemoteService {
	@Override
	protected List<TaskProperty> getTaskProperties() {
		TaskProperty echo = new TaskProperty();
		echo.setTaskName("Echo");
		return Collections.singletonList(echo);
	}
}
