/*
 * Contract for adding a task's property and session manager under its name, and removing them by
 * name.
 */
package com.lge.ia.manager;

import com.lge.ia.manager.property.TaskProperty;
import com.lge.ia.manager.session.SessionManager;

public interface TaskRegistration {
    void register(TaskProperty property, SessionManager sessionManager);

    void unregister(String taskClassName);
}
