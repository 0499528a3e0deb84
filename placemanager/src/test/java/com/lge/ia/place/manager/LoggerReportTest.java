/*
 * Checks that the logger's readings reach the server only after a day of simulated time.
 */
package com.lge.ia.place.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class LoggerReportTest extends PlaceStackFixture {

	@Test
	public void reachesTheServerAsObservations() throws Exception {
		startAndFence();
		// Nothing has been uploaded yet at start.
		assertEquals(0, server.getSecureMessageCount());

		// A reading every ten minutes, reported once a day.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24));
		await(() -> server.getSecureMessageCount() > 0);
	}
}
