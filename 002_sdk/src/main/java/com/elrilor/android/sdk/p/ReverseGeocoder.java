/*
 * Looks up a street address for a coordinate with the Android Geocoder and copies an address's
 * street, city, state, postal code and country into a Place. getAddress asks for one match and
 * gives null when there is none or the lookup fails with an I/O error. changeAddress reads the
 * five fields through the other Address type's getters, builds the SDK Address from them, and
 * returns the Place from Place.setAddress, or null when that building throws JSONException.
 */
package com.elrilor.android.sdk.p;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import com.elrilor.android.sdk.apiobjects.Place;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class ReverseGeocoder {

    public static Address getAddress(Context context, double lat, double lng) {
        Geocoder geocoder = new Geocoder(context);
        try {
            // A maximum of 1 result means only the first match is ever used; a null or empty list
            // falls through to the null return.
            List<Address> addrs = geocoder.getFromLocation(lat, lng, 1);
            if ((addrs != null) && (addrs.size() > 0))
                return addrs.get(0);

        } catch (IOException e) {
        }
        return null;
    }

    public static Place changeAddress(Place place, Address andoidAddress) {
        // Both place and andoidAddress are dereferenced here, so neither may be null.
        Log.d("ARO", "changeAddress " + place.getName() + " " + andoidAddress.getCountryName());
        com.lge.ia.place.type.Address address = com.lge.ia.place.type.Address.of(andoidAddress);
        String street = address.getStreet();
        Log.d("ARO", "  street "+street);
        String city = address.getCity();
        Log.d("ARO", "  city "+city);
        String state = address.getState();
        Log.d("ARO", "  state "+state);
        String postalCode = address.getCode();
        Log.d("ARO", "  postalCode "+postalCode);
        String country = address.getCountry();
        Log.d("ARO", "  country "+country);

        com.elrilor.android.sdk.apiobjects.Address aroAddress = null;
        try {
            Log.d("ARO", "  Make aroAddress");
            // A JSONException from newInstance or setAddress lands in the catch below, so the
            // caller gets null instead of the updated Place.
            aroAddress = com.elrilor.android.sdk.apiobjects.Address.newInstance(street, city, state, postalCode, country);
            Log.d("ARO", "  Make place");
            place = Place.setAddress(place, aroAddress);
            return place;
        } catch (JSONException e) {
            Log.d("ARO", "Failed to make new place " + e.getMessage());
        }
        return null;
    }

}
