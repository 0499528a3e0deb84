package com.lge.ia.place.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoredPlaceFencesTest extends PlaceStackFixture {

	@Test
	public void theFavouriteAndTheOftenVisitedPlaceGetFences() throws Exception {
		startAndFence();

		assertTrue(fenced(cafe));
		// Nearer than the gym, but neither a favourite nor visited often.
		assertFalse(fenced(shop));
	}

	@Test
	public void aManagerStartedWithTheServerDownGetsItsFencesOnceItIsBack() throws Exception {
		port = server.getPort();
		server.stop();
		start();
		walkTo(START);
		await(() -> logged("ERROR_GET_ALLFVP : "));

		setUp(); // the server back on its port, with the places
		tenMinutesPass();
		await(() -> fenced(gym));
		assertTrue(fenced(cafe));
	}
}
