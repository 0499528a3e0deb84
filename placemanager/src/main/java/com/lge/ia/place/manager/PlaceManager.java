package com.lge.ia.place.manager;

import android.content.Context;

import com.elrilor.android.sdk.AROPlaceRecognizer;
import com.elrilor.android.sdk.AROSensorReceiver;
import com.elrilor.android.sdk.Utils;
import com.elrilor.android.sdk.apiobjects.Category;
import com.elrilor.android.sdk.http.WebException;
import com.elrilor.android.sdk.http.WebListener;
import com.lge.ia.place.BlackListFilter;
import com.lge.ia.place.PlaceManagerFacilities;
import com.lge.ia.place.PlaceSearcher;
import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.facility.AndroidGeoFencer;
import com.lge.ia.place.facility.AndroidPlaceManagerFacilities;
import com.lge.ia.place.geofence.GeoFenceBrokenEvent;
import com.lge.ia.place.geofence.GeoFenceManager;
import com.lge.ia.place.listener.PlaceEventListener;
import com.lge.ia.place.location.logging.LocationAndSensorLogger;
import com.lge.ia.place.location.logging.database.LoggingSQLiteDatabase;
import com.lge.ia.place.log.Logger;
import com.lge.ia.place.manager.relay.DeclarePlaceEventListener;
import com.lge.ia.place.manager.relay.GeofenceRegistrationListener;
import com.lge.ia.place.network.aro.category.CategoryConvertor;
import com.lge.ia.place.reminder.PlaceReminder;
import com.lge.ia.place.reminder.ReminderDatabase;
import com.lge.ia.place.type.Place;
import com.lge.ia.util.Log;

import java.util.List;

/**
 * The start of the place stack: creates the Android facilities, the ARO place recognizer, the
 * geofence manager, the place reminder, the location and sensor logger and the sensor receiver,
 * and joins them. Create it on the main thread, which the geofences and the logger run on; close()
 * stops them all.
 */
public class PlaceManager implements DeclarePlaceEventListener, GeofenceRegistrationListener,
		GeoFenceBrokenEvent, BlackListFilter, Logger {
	private static final String TAG = PlaceManager.class.getSimpleName();

	private final AROPlaceRecognizer recognizer;
	private final GeoFenceManager geoFenceManager;
	private final PlaceReminder reminder;
	private final LocationAndSensorLogger locationAndSensorLogger;

	/**
	 * @param baseUrl the ARO server's, starting with https://
	 * @param listener receives the place events
	 */
	public PlaceManager(Context context, String baseUrl, PlaceEventListener listener) {
		PlaceManagerFacilities facilities = new AndroidPlaceManagerFacilities(context);
		recognizer = new AROPlaceRecognizer(context, baseUrl);
		recognizer.setPlaceManagerFacilities(facilities);
		recognizer.setEventListener(listener);
		recognizer.setLogger(this);
		recognizer.loadCategories(new WebListener<List<Category>>() {
			@Override
			public void sendWebSuccess(List<Category> categories) {
				recognizer.setCategoryConverter(new CategoryConvertor(
						Utils.getLgeCategoriesFroAroCategories(categories)));
			}

			@Override
			public void sendWebFailure(WebException e) {
				log("ERROR_LOAD_CATEGORIES", String.valueOf(e.getCode()));
			}

			@Override
			public void sendWebFailure() {
				log("ERROR_LOAD_CATEGORIES", "");
			}
		});

		// The first fix is answered on the main looper, so the reminder is set before it arrives.
		geoFenceManager = new GeoFenceManager(new AndroidGeoFencer(context),
				recognizer.getGeoFenceObserverCriteria(), recognizer.getUserPlaceInformant(),
				facilities.getLocationProvider(), this, this, this, this, this);
		reminder = new PlaceReminder(context, new ReminderDatabase(context),
				recognizer.getUserPlaceInformant(), geoFenceManager);
		geoFenceManager.setReminder(reminder);

		locationAndSensorLogger = new LocationAndSensorLogger(context,
				facilities.getLocationProvider(), facilities.getWIFISensor(),
				recognizer.getLocationAndSensorLoggingCriteria(), new LoggingSQLiteDatabase(context));
		facilities.getWIFISensor().request(new AROSensorReceiver(context));
	}

	public AROPlaceRecognizer getPlaceRecognizer() {
		return recognizer;
	}

	public PlaceSearcher getPlaceSearcher() {
		return recognizer.getPlaceSearcher();
	}

	public UserPlaceInformant getUserPlaceInformant() {
		return recognizer.getUserPlaceInformant();
	}

	public PlaceReminder getPlaceReminder() {
		return reminder;
	}

	/**
	 * Stops the logger, removes every geofence (a place the user is in is left first), closes the
	 * reminder database and the recognizer.
	 */
	public void close() {
		locationAndSensorLogger.close();
		geoFenceManager.clear();
		reminder.close();
		recognizer.close();
	}

	@Override
	public void onTime2DeclareEnteredPlace(Place place) {
		recognizer.declareEnteredPlace(place);
		reminder.checkAndSendIntent(place, true);
	}

	@Override
	public void onGeofenceRegistration() {
		log("GEOFENCE_REGISTRATION", "");
	}

	@Override
	public void notifyGeoFenceBroken() {
		log("GEOFENCE_BROKEN", "");
	}

	@Override
	public void notifyGeoFenceOut() {
		log("GEOFENCE_OUT", "");
	}

	/**
	 * Nothing in the place stack names places to keep out of the geofences.
	 */
	@Override
	public boolean isBlackList(String uniqueId) {
		return false;
	}

	@Override
	public void log(String event, String data) {
		Log.i(TAG, event + " : " + data);
	}
}
