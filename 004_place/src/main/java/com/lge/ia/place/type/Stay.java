package com.lge.ia.place.type;

/**
 * Time spent at one place.
 */
public class Stay extends Activity {
	private Place place;

	public void setPlace(Place place) {
		this.place = place;
	}
}
