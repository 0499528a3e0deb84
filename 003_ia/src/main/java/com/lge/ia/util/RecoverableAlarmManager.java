/*
 * Schedules alarms through AlarmManager and persists each one, keyed by an action string, as
 * XStream XML in a private SharedPreferences file, so that restoreAllAlarm can reschedule them in
 * a later run. Obtain the PendingIntent through getPendingIntent before calling set or
 * setRepeating, because saveAlarm stores the request code, flags and Intent remembered from the
 * most recent getPendingIntent call. cancel removes both the system alarm and its stored record.
 * restoreAllAlarm rebuilds the PendingIntent for each stored record, then reschedules the alarm or
 * drops the record according to its trigger time and interval.
 */
package com.lge.ia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.thoughtworks.xstream.XStream;

import java.util.Set;
import java.util.UUID;

public class RecoverableAlarmManager {

	private static final String TAG = RecoverableAlarmManager.class
			.getSimpleName();

	private static final String PREFS_NAME = "RecoverableAlarmManager_SP";
	private SharedPreferences sharedPreferences = null;

	private Context context;
	private AlarmManager alarmManager;

	/**
	 * Remembered from the last getPendingIntent call and copied into the next record that
	 * saveAlarm writes.
	 */
	private int pendingIntentFlags = 0;
	private int pendingIntentRequestCode = 0;
	private Intent intent = null;
	private UUID id;

	public RecoverableAlarmManager( Context context ) {
		this.context = context;
		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	public PendingIntent getPendingIntent( int requestCode, Intent intent,
			int flags ) {
		pendingIntentFlags = flags;
		pendingIntentRequestCode = requestCode;
		this.intent = intent;
		return PendingIntent.getBroadcast(context, requestCode, intent, flags);
	}

	public void set( int type, long triggerAtMillis,
			PendingIntent pendingIntent, String action ) {
		// A null action schedules the alarm without persisting it; restoreAllAlarm relies on this
		// so rescheduling does not rewrite records.
		if (action != null) {
			saveAlarm(type, triggerAtMillis, action);
		}
		alarmManager.set(type, triggerAtMillis, pendingIntent);
	}

	public void setRepeating( int type, long triggerAtMillis,
			long intervalMillis, PendingIntent pendingIntent, String action ) {
		if (action != null) {
			saveAlarm(type, triggerAtMillis, intervalMillis, action);
		}
		alarmManager.setRepeating(type, triggerAtMillis, intervalMillis,
				pendingIntent);
	}

	/**
	 * action must be the key the alarm was saved under; removing a key that is not stored leaves
	 * the preferences unchanged, and commit writes synchronously.
	 */
	public void cancel( PendingIntent pendingIntent, String action ) {
		alarmManager.cancel(pendingIntent);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(action);
		editor.commit();
	}

	public void restoreAllAlarm() {
		AlarmHandler alarmClass = null;

		long triggerAtMillis = 0;
		long intervalMillis = 0;
		int type = 0;
		int requestCode = 0;
		int intentFlag = 0;

		long currentTime = System.currentTimeMillis();
		Intent intent = null;

		String alarmData = null;

		Set<String> keySet = sharedPreferences.getAll().keySet();
		for (String key : keySet) {
			PendingIntent pendingIntent = null;
			alarmData = sharedPreferences.getString(key, null);

			if (alarmData != null) {
				// Records that deserialize to null are skipped but stay in storage.
				alarmClass = getFromXML(alarmData);

				if (alarmClass == null) {
					continue;
				}

				type = alarmClass.getType();
				triggerAtMillis = alarmClass.getTriggerAtMillis();
				requestCode = alarmClass.getPendingIntentRequestCode();
				intentFlag = alarmClass.getPendingIntentFlags();
				intervalMillis = alarmClass.getIntervalmillis();
				intent = alarmClass.getIntent();

				// Besides building the PendingIntent, this overwrites the remembered request code,
				// flags and Intent with this record's values.
				pendingIntent = getPendingIntent(requestCode, intent,
						intentFlag);

				// setRepeating Alarm
				if (intervalMillis > 0) {
					// A null PendingIntent, which getBroadcast returns when FLAG_NO_CREATE is set
					// and no matching intent exists, drops the stored record.
					if (pendingIntent != null) {
						android.util.Log.d(TAG, "re setRepeating Alarm");
						// A start time still in the future is kept; one already past is moved
						// forward in whole intervals so the repeat phase is preserved.
						if (triggerAtMillis > currentTime) {
							setRepeating(type, triggerAtMillis,
									intervalMillis, pendingIntent, null);
						} else {
							// advance to the first trigger time after now
							long trigger = triggerAtMillis + intervalMillis;
							// Example: start 1000, interval 300, now 2000: trigger goes 1300,
							// 1600, 1900, 2200 and stops at 2200, the first step not before now.
							while (trigger < currentTime) {
								trigger = trigger + intervalMillis;
							}
							setRepeating(type, trigger, intervalMillis,
									pendingIntent, null);
						}
					} else {
						android.util.Log.e(TAG, "Alarm Remove!!!! key = " + key);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.remove(key);
						editor.commit();
					}
				}
				// set Alarm
				else {
					// A one-shot alarm whose time has passed is removed rather than fired late.
					if (triggerAtMillis > currentTime) {
						if (pendingIntent != null) {
							android.util.Log.d(TAG, "re set Alarm");
							set(type, triggerAtMillis, pendingIntent, null);
						} else {
							android.util.Log.e(TAG, "Alarm Remove!!!! key = " + key);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.remove(key);
							editor.commit();
						}
					} else {
						android.util.Log.e(TAG, "Alarm Remove!!!! key = " + key);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.remove(key);
						editor.commit();
					}
				}
			}
		}
	}

	/**
	 * Writes a one-shot record, leaving the interval at 0 so restoreAllAlarm reads it as
	 * non-repeating; saving again under the same action replaces the earlier record.
	 */
	private void saveAlarm( int type, long triggerAtMillis, String action ) {
		AlarmHandler alarmClass = new AlarmHandler();
		alarmClass.setType( type );
		alarmClass.setTriggerAtMillis( triggerAtMillis );

		alarmClass.setPendingIntentFlags( pendingIntentFlags );
		alarmClass.setPendingIntentRequestCode( pendingIntentRequestCode );
		alarmClass.setIntent( intent );

		SharedPreferences.Editor editor = sharedPreferences.edit();
		String xml = convertToXML(alarmClass);
		editor.putString(action, xml);
		editor.commit();
	}

	/**
	 * Writes a repeating record under action, including the interval that restoreAllAlarm uses to
	 * step a past start time forward.
	 */
	private void saveAlarm( int type, long triggerAtMillis, long intervalMillis, String action ) {
		AlarmHandler alarmClass = new AlarmHandler();
		alarmClass.setType( type );
		alarmClass.setTriggerAtMillis( triggerAtMillis );
		alarmClass.setIntervalmillis(intervalMillis);

		alarmClass.setPendingIntentFlags( pendingIntentFlags );
		alarmClass.setPendingIntentRequestCode( pendingIntentRequestCode );
		alarmClass.setIntent( intent );

		SharedPreferences.Editor editor = sharedPreferences.edit();
		String xml = convertToXML( alarmClass );
		editor.putString( action, xml );
		editor.commit();
	}

	/**
	 * Uses XStream's default reflection-based mapping, so the stored XML mirrors AlarmHandler's
	 * field names.
	 */
	private String convertToXML( Object object ) {
		String resultXML = null;
		XStream xstream = new XStream();
		resultXML = xstream.toXML( object );
		return resultXML;
	}

	private AlarmHandler getFromXML( String xml ) {
		XStream xstream = new XStream();
		// Only types in com.lge.ia.util and in android or any of its subpackages may be rebuilt;
		// XStream rejects any other type named in the XML.
		xstream.allowTypesByWildcard(new String[] { "com.lge.ia.util.*", "android.**" });
		AlarmHandler obj = (AlarmHandler) xstream.fromXML( xml );
		return obj;
	}

}
