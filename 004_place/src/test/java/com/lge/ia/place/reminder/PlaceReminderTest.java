/*
 * Checks that removing a reminder still reports success when the request for favorite places
 * fails. A dynamic proxy implements the place informant and answers each call at once, through the
 * listener passed as its first argument.
 */
package com.lge.ia.place.reminder;

import static org.junit.Assert.assertTrue;

import com.lge.ia.place.UserPlaceInformant;
import com.lge.ia.place.listener.PlaceResultListener;
import com.lge.ia.place.reminder.ReminderDatabase.ReminderInfo;
import com.lge.ia.place.type.Place;
import com.lge.ia.place.type.ResultStatus;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceReminderTest {

	@Test
	public void removingAReminderSurvivesAFailedFavoritesRequest() {
		// The frequently visited places arrive; the favorites request fails.
		UserPlaceInformant informant = (UserPlaceInformant) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {UserPlaceInformant.class},
				(proxy, method, args) -> {
					// Calls to getAllFrequentlyVisitedPlace get an empty list with success; any
					// other informant call gets null places with a network-disconnected failure.
					boolean frequent = method.getName().equals("getAllFrequentlyVisitedPlace");
					((PlaceResultListener) args[0]).onResultPlaces(
							frequent ? new ArrayList<Place>() : null, frequent ? ResultStatus.ofSuccess()
									: ResultStatus.ofFail(ResultStatus.Cause.NETWORK_DISCONNECTED));
					// The proxy returns true for every informant method this test triggers.
					return true;
				});
		ReminderDatabase database = new ReminderDatabase(RuntimeEnvironment.getApplication());
		// Inserting p1 first gives removeReminder a stored reminder to delete.
		database.insert(new ReminderInfo(new Place("p1", "Home", 37.5, 127.0), "a", "b"));

		assertTrue(new PlaceReminder(RuntimeEnvironment.getApplication(), database, informant, null)
				.removeReminder("p1").isSuccess());
	}
}
