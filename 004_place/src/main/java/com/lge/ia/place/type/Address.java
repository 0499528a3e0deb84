/*
 * Immutable postal address of five text parts, built directly or copied from an Android geocoder
 * Address.
 */
package com.lge.ia.place.type;

/**
 * A place's postal address.
 */
public class Address {
	private final String street;
	private final String city;
	private final String state;
	private final String code;
	private final String country;

	public Address(String street, String city, String state, String code, String country) {
		this.street = street;
		this.city = city;
		this.state = state;
		this.code = code;
		this.country = country;
	}

	/**
	 * Takes the thoroughfare as street, the locality as city and the admin area as state; any part
	 * the source lacks is null.
	 */
	public static Address of(android.location.Address address) {
		return new Address(address.getThoroughfare(), address.getLocality(),
				address.getAdminArea(), address.getPostalCode(), address.getCountryName());
	}

	public String getStreet() {
		return street;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}
}
