/*
 * Checks that the reminder database stores each reminder with its place, action and user data,
 * reads it back by place id, lists stored places and reminders, and deletes by place id. The
 * second test stores strings that look like numbers and checks they come back as the same text.
 */
package com.lge.ia.place.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lge.ia.place.reminder.ReminderDatabase.ReminderInfo;
import com.lge.ia.place.type.Place;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReminderDatabaseTest {

	@Test
	public void storesReadsBackAndRemovesReminders() {
		ReminderDatabase database = new ReminderDatabase(RuntimeEnvironment.getApplication());
		Place home = new Place("p1", "Home", 37.5665, 126.978);
		// Roles are set so the round trip covers a list field as well as the scalar place fields.
		home.setRoles(new ArrayList<String>(Arrays.asList("Home")));
		// insert returns true once the row is stored.
		assertTrue(database.insert(new ReminderInfo(home, "com.example.REMIND", "buy milk")));
		database.insert(new ReminderInfo(new Place("p2", "Office", 37.4, 127.1), "a", "b"));

		// getReminder returns a list for a place id, and index 0 is the only reminder stored for
		// p1.
		ReminderInfo reminder = database.getReminder("p1").get(0);
		assertEquals("buy milk", reminder.userData);
		assertEquals("com.example.REMIND", reminder.action);
		assertEquals("Home", reminder.place.getName());
		assertEquals(126.978, reminder.place.getLongitude(), 0);
		assertEquals(Arrays.asList("Home"), reminder.place.getRoles());
		// ReminderInfo was built without a creation time, so the database supplies one; only a
		// positive value is required.
		assertTrue(reminder.createdDate > 0);
		assertEquals(2, database.getAllPlace().size());
		assertEquals(2, database.getAddedReminders().size());

		// remove reports whether a row was deleted: true the first time, false once p1 is gone.
		assertTrue(database.remove("p1"));
		assertTrue(database.getReminder("p1").isEmpty());
		assertFalse(database.remove("p1"));
		assertEquals(1, database.getAddedReminders().size());
	}

	@Test
	public void numericLookingTextReadsBackUnchanged() {
		ReminderDatabase database = new ReminderDatabase(RuntimeEnvironment.getApplication());
		// If stored as numbers, '0042' would lose its leading zeros and the twenty-digit action
		// would not fit in a long.
		database.insert(new ReminderInfo(new Place("007", "Gym", 37.5, 127.0), "12345678901234567890", "0042"));

		ReminderInfo reminder = database.getReminder("007").get(0);
		assertEquals("0042", reminder.userData);
		assertEquals("12345678901234567890", reminder.action);
	}
}
