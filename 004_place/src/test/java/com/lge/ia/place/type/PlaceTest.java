/*
 * Checks that a place written into a Parcel and read back keeps its id, coordinates, original id,
 * address, roles, favorite flag, radius and last-visit time, including a null address field. It
 * also checks that a place made from the four-argument constructor is temporary while the
 * parcelled one is not. Finally it checks that parsing JSON from text that is no place gives null.
 */
package com.lge.ia.place.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceTest {

	@Test
	public void travelsThroughAParcelWhole() {
		Place place = new Place("p1", "Office", 37.4, 127.1);
		place.setOriginalId("aro-1");
		place.setAddress(new Address("1 Main St", "Seoul", null, "04524", "Korea"));
		place.setRoles(new ArrayList<String>(Arrays.asList("Work")));
		place.setFavorite(true);
		place.setRadius(150f);
		place.setLastVisited(1234L);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(place, 0);
		// The parcel must be rewound to position 0 before reading, or readParcelable would start
		// after the written data.
		parcel.setDataPosition(0);

		Place copy = parcel.readParcelable(Place.class.getClassLoader());
		assertEquals("p1", copy.getUniqueId());
		assertEquals(127.1, copy.getLongitude(), 0);
		assertEquals("aro-1", copy.getOriginalId());
		assertEquals("Seoul", copy.getAddress().getCity());
		// The null state given to Address must come back as null, not as an empty string.
		assertNull(copy.getAddress().getState());
		assertEquals(Arrays.asList("Work"), copy.getRoles());
		assertTrue(copy.isFavorite());
		assertFalse(copy.isTemporary());
		assertEquals(150f, copy.getRadius(), 0);
		assertEquals(1234L, copy.getLastVisited());
		// A place made only from id, name and coordinates reports itself as temporary.
		assertTrue(new Place("p2", "Here", 0, 0).isTemporary());
		assertNull(Place.fromJSON("not a place"));
	}
}
