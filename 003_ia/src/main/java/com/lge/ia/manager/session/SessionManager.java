/*
 * Lookup, run and shutdown operations shared by local and remote task managers.
 */
package com.lge.ia.manager.session;

public interface SessionManager {

	TaskConnector getTask(String taskPropertyName);

	Boolean runTask(String taskPropertyName);

	void shutDown();

}
