/*
 * The device's geocoder for these tests: a few known places, looked up by name and, in reverse,
 * by coordinates (the nearest known place within a mile). Robolectric's own Geocoder shadow
 * answers neither the blocking name lookup nor, for a Geocoder the app creates itself, the
 * reverse lookup.
 */
package com.brarovan.android.loggedout;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PlacesGeocoder {
    /** Name, locality, country, latitude, longitude. */
    static final Object[][] PLACES = {
            {"Oxford Circus", "London", "United Kingdom", 51.5154, -0.1410},
            {"Trafalgar Square", "London", "United Kingdom", 51.5080, -0.1281},
            {"Fort William", "Fort William", "United Kingdom", 56.8198, -5.1052},
    };

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (name.toLowerCase(Locale.ROOT).contains(((String) place[0]).toLowerCase(Locale.ROOT)) && found.size() < maxResults) {
                found.add(address(place));
            }
        }
        return found;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Object[] place : PLACES) {
            if (Math.abs((double) place[3] - latitude) < 0.01 && Math.abs((double) place[4] - longitude) < 0.01 && found.size() < maxResults) {
                found.add(address(place));
            }
        }
        return found;
    }

    private static Address address(Object[] place) {
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, (String) place[0]);
        address.setLocality((String) place[1]);
        address.setCountryName((String) place[2]);
        address.setLatitude((double) place[3]);
        address.setLongitude((double) place[4]);
        return address;
    }
}
