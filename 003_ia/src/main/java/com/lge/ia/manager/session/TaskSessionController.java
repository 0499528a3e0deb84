/*
 * Lets a task switch off its own session; TaskSession implements this and passes itself to the
 * task's create call.
 */
package com.lge.ia.manager.session;

public interface TaskSessionController {
    /**
     * TaskSession stops the task on the caller's thread and saves the disabled flag; it does
     * nothing if already disabled.
     */
    public void selfDisable();

}
