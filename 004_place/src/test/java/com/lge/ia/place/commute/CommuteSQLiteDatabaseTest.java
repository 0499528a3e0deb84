/*
 * Checks that commute events saved for places come back in the order saved, with their place and
 * event type. It also checks that removing by place ID, or removing all, empties them.
 */
package com.lge.ia.place.commute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.ia.place.commute.CommuteSQLiteDatabase.CommuteInfo;
import com.lge.ia.place.type.Place;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommuteSQLiteDatabaseTest {

	@Test
	public void storesReadsBackAndRemovesCommuteEvents() {
		CommuteSQLiteDatabase database = new CommuteSQLiteDatabase(RuntimeEnvironment.getApplication());
		Place home = new Place("home", "Home", 37.5, 127.0);
		assertTrue(database.saveData(home, "ENTER"));
		assertTrue(database.saveData(home, "LEAVE"));
		assertTrue(database.saveData(new Place("work", "Work", 37.4, 127.1), "ENTER"));
		// A null place is refused rather than stored, so three events remain.
		assertFalse(database.saveData(null, "ENTER"));

		List<CommuteInfo> events = database.requestAllData();
		assertEquals(3, events.size());
		assertEquals("home", events.get(0).placeID);
		assertEquals("Home", events.get(0).place.getName());
		assertEquals("LEAVE", events.get(1).eventType);

		// Removing by ID drops both home events, leaving the work event first.
		assertTrue(database.removeData("home"));
		assertEquals("work", database.requestAllData().get(0).placeID);
		assertTrue(database.removeAllData());
		assertTrue(database.requestAllData().isEmpty());
	}

	@Test
	public void aNumericLookingPlaceIdReadsBackUnchanged() {
		CommuteSQLiteDatabase database = new CommuteSQLiteDatabase(RuntimeEnvironment.getApplication());
		database.saveData(new Place("0042", "Home", 37.5, 127.0), "ENTER");
		// The ID's leading zeros must survive the store, so it is not read back as the number 42.
		assertEquals("0042", database.requestAllData().get(0).placeID);
	}
}
