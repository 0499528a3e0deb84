/*
 * Turns alarm times into listener callbacks. start() registers a broadcast receiver for one action
 * string, addSchedule() arms alarms through RecoverableAlarmManager whose PendingIntents carry
 * that same action, and each matching broadcast calls the listener's onNotified(). init() must run
 * before an alarm can fire, since the receiver calls the listener without a null check.
 */
package com.lge.ia.util.archivemanager.scheduler;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lge.ia.util.RecoverableAlarmManager;

import java.util.List;

public class ArchiveScheduler implements Scheduler {

    private static final String TAG = ArchiveScheduler.class.getSimpleName();
    private Context context = null;
    private UpdateNotifyListener listener = null;
    private String ACTION = "com.lge.ia.util.archivemanager.scheduler.ArchiveScheduler.";
    private RecoverableAlarmManager recoverableAlarmManager = null;
    private IntentFilter filter = null;
    /**
     * Holds only the PendingIntent built by the most recent addSchedule call.
     */
    private PendingIntent pendingIntent = null;

    public ArchiveScheduler(Context context) {

        this.context = context;
        recoverableAlarmManager = new RecoverableAlarmManager(context);
    }

    @Override
    public void init(UpdateNotifyListener listener) {

        this.listener = listener;
    }

    @Override
    public void start() {

        filter = new IntentFilter(ACTION);
        // Registration is what routes the alarm broadcasts to the listener; broadcasts sent before
        // this point reach no receiver of this class.
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void addSchedule(List<Long> scheduleList) {
        if(scheduleList != null){
            // Each time gets a request code equal to its list index, so a list [t0, t1] uses codes
            // 0 and 1; a null or empty list arms nothing.
            for (int i = 0; i < scheduleList.size(); i++)  {
                Intent scheduleIntent = new Intent(ACTION);
                pendingIntent = recoverableAlarmManager.getPendingIntent(i, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                recoverableAlarmManager.set(0, scheduleList.get(i), pendingIntent, ACTION);
            }
        }
    }

    @Override
    public void addSchedule(Long start, Long interval) {

        Intent scheduleIntent = new Intent(ACTION);
        // Uses request code 0, the same code as the first entry of a list schedule.
        pendingIntent = recoverableAlarmManager.getPendingIntent(0, scheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        recoverableAlarmManager.setRepeating(0, start, interval, pendingIntent, ACTION);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, "onReceive! : " + ACTION);
            listener.onNotified();
        }
    };


}
