/*
 * Scheduler contract: give it a listener, start it, then feed it one-off times or a repeating
 * start and interval.
 */
package com.lge.ia.util.archivemanager.scheduler;

import java.util.List;

public interface Scheduler {

    public static interface UpdateNotifyListener {

        void onNotified();
    }

    void init(UpdateNotifyListener listener);

    void start();

    void addSchedule(List<Long> scheduleList);
    
    void addSchedule(Long start, Long interval);
}
