/*
 * Checks that a reminder adds a fence for its place, and that removing the reminder removes the
 * fence, leaving the place first if the user is inside.
 */
package com.lge.ia.place.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lge.ia.place.reminder.PlaceReminder;
import com.lge.ia.place.reminder.ReminderDatabase.ReminderInfo;
import com.lge.ia.place.type.Place;

import org.junit.Test;

public class SingleFenceTest extends PlaceStackFixture {

	@Test
	public void isAddedAndRemovedWithAReminder() throws Exception {
		startAndFence();
		PlaceReminder reminder = placeManager.getPlaceReminder();
		// The bank is not among the server's stored places.
		Place bank = new Place("bank", "Bank", LAT - 0.02, LNG);

		assertTrue(reminder.addReminder(new ReminderInfo(bank, ARRIVED, "cash")).isSuccess());
		walkTo(bank.getLatitude());
		await(() -> events.contains("entered Bank"));
		// Removed while the user is in it: it is left first.
		assertTrue(reminder.removeReminder("bank").isSuccess());
		await(() -> events.contains("left Bank"));

		walkTo(START);
		walkTo(bank.getLatitude());
		// A second visit would make the count two; events.toString() shows the list if this fails.
		assertEquals(events.toString(), 1, count("entered Bank"));
	}
}
