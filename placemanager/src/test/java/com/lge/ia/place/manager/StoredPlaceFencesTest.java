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
}
