package com.lge.ia.place.manager;

import org.junit.Test;

public class LeavingAPlaceTest extends PlaceStackFixture {

	@Test
	public void givesOnLeaved() throws Exception {
		startAndFence();
		walkTo(LAT);
		await(() -> events.contains("entered Cafe"));

		walkTo(START);
		await(() -> events.contains("left Cafe"));
	}
}
