/*
 * Checks that entering a place with an arrival reminder gives both the onEntered event and the
 * reminder's broadcast, carrying the reminder's user data and the place.
 */
package com.lge.ia.place.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.ia.place.reminder.ReminderDatabase.ReminderInfo;
import com.lge.ia.place.type.Place;

import org.junit.Test;

public class EnteringAPlaceTest extends PlaceStackFixture {

	@Test
	public void givesOnEnteredAndTheBroadcastOfItsReminder() throws Exception {
		start();
		// Set before the first fix: the shop gets its fence from the reminder.
		assertTrue(placeManager.getPlaceReminder()
				.addReminder(new ReminderInfo(shop, ARRIVED, "buy milk")).isSuccess());
		walkTo(START);
		await(() -> fenced(shop));

		walkTo(shop.getLatitude());
		// Both are awaited together, in case the event and the broadcast arrive in different
		// looper passes.
		await(() -> events.contains("entered Shop") && arrival() != null);
		assertEquals("buy milk", arrival().getStringExtra("userData"));
		assertEquals(shop.getUniqueId(),
				((Place) arrival().getParcelableExtra("place")).getUniqueId());
	}
}
