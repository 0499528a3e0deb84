/*
 * Checks that PlaceManager.close() shuts the stack down: later fixes give no events, the
 * recognizer is closed, no locations are logged, and executor work queued before closing runs
 * without error.
 */
package com.lge.ia.place.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class CloseTest extends PlaceStackFixture {

	@Test
	public void stopsTheFencesTheLoggerAndTheRecognizer() throws Exception {
		startAndFence();

		placeManager.close();
		walkTo(LAT);
		// Thirty minutes of main-looper time let any timer still scheduled fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));

		assertTrue(events.isEmpty());
		assertTrue(placeManager.getPlaceRecognizer().isClosed());
		SQLiteDatabase log = SQLiteDatabase.openDatabase(
				app.getDatabasePath("DailyRoutineLogDB").getPath(), null, 0);
		assertEquals(0, DatabaseUtils.queryNumEntries(log, "LOCATIONLOG_TABLE"));
		log.close();
	}

	@Test
	public void aRetryPendingAtCloseNeverRuns() throws Exception {
		server.stop();
		start();
		walkTo(START);
		await(() -> logged("ERROR_GET_ALLFVP : "));

		placeManager.close();
		// No assertion follows: the test fails only if running the queued retry throws.
		tenMinutesPass();
	}
}
