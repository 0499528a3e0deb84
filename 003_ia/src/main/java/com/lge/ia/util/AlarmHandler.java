/*
 * Plain holder for one alarm's scheduling data: alarm type, trigger time and repeat interval, plus
 * the request code, flags and Intent needed to rebuild its PendingIntent. RecoverableAlarmManager
 * fills it and serializes it to XML for SharedPreferences, then reads it back to reschedule the
 * alarm.
 */
package com.lge.ia.util;

import android.content.Intent;

class AlarmHandler {

	private int type = 0;
	private long triggerAtMillis = 0;
	/**
	 * Zero marks a one-shot alarm; restoreAllAlarm treats any value above zero as repeating.
	 */
	private long intervalmillis = 0;

	private int pendingIntentFlags = 0;
	private int pendingIntentRequestCode = 0;
	/**
	 * Serialized together with the other fields, so restoring depends on XStream being able to
	 * rebuild this Intent.
	 */
	private Intent intent = null;

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public int getPendingIntentFlags() {
		return pendingIntentFlags;
	}

	public void setPendingIntentFlags(int pendingIntentFlags) {
		this.pendingIntentFlags = pendingIntentFlags;
	}

	public int getPendingIntentRequestCode() {
		return pendingIntentRequestCode;
	}

	public void setPendingIntentRequestCode(int pendingIntentRequestCode) {
		this.pendingIntentRequestCode = pendingIntentRequestCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTriggerAtMillis() {
		return triggerAtMillis;
	}

	public void setTriggerAtMillis(long triggerAtMillis) {
		this.triggerAtMillis = triggerAtMillis;
	}

	public long getIntervalmillis() {
		return intervalmillis;
	}

	public void setIntervalmillis(long intervalmillis) {
		this.intervalmillis = intervalmillis;
	}
}
