/*
 * Ties place reminders to geofences and broadcasts. Adding a reminder stores it in the reminder
 * database and, only if that succeeds, registers its place with the geofence manager. Removing one
 * deletes its rows, then checks through the informant's listeners whether the place is still a
 * frequently visited or favorite place, and drops the geofence only if it is neither. When a place
 * is entered, every reminder stored for it is broadcast. addReminder, removeReminder and
 * checkAndSendIntent are synchronized on this object; the other methods are not.
 */
package com.lge.ia.place.reminder;

import android.content.Context;
import android.content.Intent;

import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.geofence.GeoFenceManager;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.reminder.ReminderDatabase.ReminderInfo;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;
import com.lge.ia.util.Log;

import java.util.ArrayList;

public class PlaceReminder {
	private static final String TAG = PlaceReminder.class.getSimpleName();
	private Context context;
	private ReminderDatabase database;
	private UserPlaceInformant informant;
	private GeoFenceManager geoFenceManager;

	public PlaceReminder(Context context, ReminderDatabase database,
			UserPlaceInformant informant, GeoFenceManager geoFenceManager) {
		this.context = context;
		this.database = database;
		this.informant = informant;
		this.geoFenceManager = geoFenceManager;
	}

	public synchronized ResultStatus addReminder(ReminderInfo reminderInfo) {
		if (this.geoFenceManager == null) {
			Log.e(TAG, "GeoFenceManager is not created");
			return ResultStatus.ofFail(ResultStatus.Cause.UNINITIALIZED);
		}

		// The geofence is added only after the row is stored; if the insert fails, nothing is
		// registered and DATABASE_FAIL is returned.
		if (this.database.insert(reminderInfo) == true) {
			this.geoFenceManager.addGeofencePlace(reminderInfo.place);
		} else {
			Log.d(TAG, "Add Reminder Failed");
			return ResultStatus.ofFail(ResultStatus.Cause.DATABASE_FAIL);
		}

		return ResultStatus.ofSuccess();
	}

	public synchronized ResultStatus removeReminder(final String uniqueId) {
		// A delete that matched no rows means no reminder had this id, so the call fails with
		// UNEXPECTED_ARGUMENT and the geofence is not touched.
		if (this.database.remove(uniqueId) == true) {
			// A frequently visited or favorite place with the same id may still need the geofence,
			// so it is removed only when neither list holds the id. The lists arrive through
			// listeners, so the geofence may still be registered when this method returns success.
			this.informant.getAllFrequentlyVisitedPlace(new PlaceResultListener() {
				@Override
				public void onResultPlaces(ArrayList<Place> placeList,
						ResultStatus resultStatus) {
					// A failed lookup keeps the geofence in place.
					if (resultStatus.isSuccess() == false) {
						return;
					}

					boolean remove = true;
					for (Place p : placeList) {
						if (p.getUniqueId().equals(uniqueId)) {
							remove = false;
							break;
						}
					}

					if (remove) {
						PlaceReminder.this.informant
								.getAllFavoritePlace(new PlaceResultListener() {
									@Override
									public void onResultPlaces(ArrayList<Place> placeList,
											ResultStatus resultStatus) {
										if (resultStatus.isSuccess() == false) {
											return;
										}

										boolean remove = true;
										for (Place p : placeList) {
											if (p.getUniqueId().equals(uniqueId)) {
												remove = false;
												break;
											}
										}

										if (remove) {
											PlaceReminder.this.geoFenceManager
													.removeGeofencePlace(uniqueId);
										}
									}
								});
					}

				}
			});

			return ResultStatus.ofSuccess();
		} else {
			return ResultStatus.ofFail(ResultStatus.Cause.UNEXPECTED_ARGUMENT);
		}
	}

	public synchronized void checkAndSendIntent(Place place, boolean isEntered) {
		ArrayList<ReminderInfo> arrayList = this.database
				.getReminder(place.getUniqueId());
		// Exit events send nothing. getReminder returns an empty list rather than null, so a place
		// with no reminders simply skips the loop.
		if (arrayList == null || isEntered == false) {
			return;
		}

		Log.d(TAG, "send Intent! entered event!");
		// Each stored reminder gets its own broadcast, sent under the action it registered and
		// carrying the place and that reminder's user data.
		for (ReminderInfo reminderInfo : arrayList) {
			Intent intent = new Intent(reminderInfo.action);
			intent.putExtra("place", place);
			intent.putExtra("userData", reminderInfo.userData);
			this.context.sendBroadcast(intent);
		}
	}

	public ArrayList<Place> getPlaces() {
		Log.d(TAG, "getPlaces");
		return this.database.getAllPlace();
	}

	public ArrayList<ReminderInfo> getAddedReminders() {
		Log.d(TAG, "getReminders");
		return this.database.getAddedReminders();
	}

	public void close() {
		this.database.close();
	}
}
