/*
 * A Robolectric shadow for the platform Geocoder. Forward lookups search a static JSON array of
 * sites that the test supplies, and reverse lookups always return null.
 */
package com.brarovan.android.services;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Test geocoder: a place name that holds a data paypoint's postcode is found at that site. */
@Implements(Geocoder.class)
public class PlacesGeocoder {
    /**
     * Static, so every geocoder instance shares it; ServicesJobsTest sets it before each test, and
     * each element is read for Postcode, Latitude and Longitude.
     */
    static JSONArray places = new JSONArray();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> out = new ArrayList<>();
        // Scans the sites in order and stops as soon as maxResults addresses are collected.
        for (int i = 0; i < places.length() && out.size() < maxResults; i++) {
            JSONObject site = places.optJSONObject(i);
            // A substring match on the postcode: "EC1A 1BB" or a longer name ending in it finds
            // the site, while "Leeds" finds none.
            if (!name.contains(site.optString("Postcode"))) continue;
            Address address = new Address(Locale.UK);
            address.setLatitude(site.optDouble("Latitude"));
            address.setLongitude(site.optDouble("Longitude"));
            address.setPostalCode(site.optString("Postcode"));
            out.add(address);
        }
        return out;
    }

    /** No reverse lookup service answers: null, as the platform documents. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return null;
    }
}
